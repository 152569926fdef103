/*
 * Stand-in for the Fabric loader. load finds the jars in <gameDir>/mods, reads each one's
 * fabric.mod.json and puts them all in one class loader; the game itself is the mod "minecraft" at
 * version 26.1. Entrypoint classes are created when their key is asked for.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoader {
	private static FabricLoader instance;

	private final Path gameDir;
	private final Map<String, ModContainer> mods = new HashMap<>();
	private final Map<String, List<String>> entrypoints = new HashMap<>();
	private final ClassLoader classLoader;

	private FabricLoader(Path gameDir) throws IOException {
		this.gameDir = gameDir;
		mods.put("minecraft", container("26.1", List.of()));
		Files.createDirectories(getConfigDir());
		Path modsDir = Files.createDirectories(gameDir.resolve("mods"));
		List<URL> jars = new ArrayList<>();
		try (DirectoryStream<Path> found = Files.newDirectoryStream(modsDir, "*.jar")) {
			for (Path jar : found) {
				JsonObject json;
				try (FileSystem zip = FileSystems.newFileSystem(jar)) {
					json = JsonParser.parseString(Files.readString(zip.getPath("fabric.mod.json"))).getAsJsonObject();
				}
				// A second jar with the same id replaces the first here, whereas the real loader
				// refuses to start on duplicate mods.
				mods.put(json.get("id").getAsString(), container(json.get("version").getAsString(), List.of(jar.toAbsolutePath())));
				JsonObject keys = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
				for (String key : keys.keySet()) {
					// Each entry must be a class name string; the real loader also takes objects
					// naming an adapter and value, which would fail here.
					for (JsonElement name : keys.getAsJsonArray(key)) {
						entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(name.getAsString());
					}
				}
				jars.add(jar.toUri().toURL());
			}
		}
		classLoader = new URLClassLoader(jars.toArray(URL[]::new), FabricLoader.class.getClassLoader());
	}

	public static FabricLoader load(Path gameDir) throws IOException {
		instance = new FabricLoader(gameDir);
		return instance;
	}

	public static FabricLoader getInstance() {
		return instance;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}

	// As the real loader does, a launch counts as a development one only when fabric.development is true.
	public boolean isDevelopmentEnvironment() {
		return Boolean.getBoolean("fabric.development");
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> created = new ArrayList<>();
		for (String name : entrypoints.getOrDefault(key, List.of())) {
			try {
				// Each call makes fresh instances, where the real loader creates each entrypoint
				// object once and reuses it.
				created.add(type.cast(classLoader.loadClass(name).getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create entrypoint " + name, e);
			}
		}
		return created;
	}

	private static ModContainer container(String version, List<Path> paths) {
		ModOrigin origin = new ModOrigin() {
			@Override
			public Kind getKind() {
				return paths.isEmpty() ? Kind.UNKNOWN : Kind.PATH;
			}

			@Override
			public List<Path> getPaths() {
				return paths;
			}
		};
		return new ModContainer() {
			@Override
			public ModMetadata getMetadata() {
				return () -> () -> version;
			}

			@Override
			public ModOrigin getOrigin() {
				return origin;
			}
		};
	}
}
