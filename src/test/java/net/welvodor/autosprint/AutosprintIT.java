/*
 * The mod's jobs as a player meets them: the built jar is put in the mods folder of a game folder
 * and started by the stand-in host's start, which reads fabric.mod.json and calls its entrypoints.
 */
package net.welvodor.autosprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class AutosprintIT {
	@TempDir
	Path game;

	/**
	 * Starts the client in game with the built mod jar, the host in a class loader of its own, so
	 * each launch begins afresh as a new game process does; returns the mods' class loader.
	 */
	static ClassLoader launch(Path game) throws Exception {
		Files.createDirectories(game.resolve("mods"));
		Files.copy(Path.of(System.getProperty("mod.jar")), game.resolve("mods/autosprint.jar"), StandardCopyOption.REPLACE_EXISTING);
		URL[] host = Stream.of(Main.class, Gson.class, LoggerFactory.class)
				.map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
		Class<?> start = new URLClassLoader(host, ClassLoader.getPlatformClassLoader()).loadClass(Main.class.getName());
		return (ClassLoader) start.getMethod("start", Path.class).invoke(null, game);
	}

	/**
	 * Carries out one player action in the launch that mods belongs to and returns what it prints.
	 */
	static String act(ClassLoader mods, String action) throws Exception {
		return (String) mods.getParent().loadClass(Main.class.getName()).getMethod("act", String.class).invoke(null, action);
	}

	@Test
	void sprintsWhileForwardIsHeldInAWorldAndNotCrouching() throws Exception {
		ClassLoader mods = launch(game);
		assertEquals("not in a world", act(mods, "tick forward"));
		act(mods, "join");
		assertEquals("sprinting: true", act(mods, "tick forward"));
		assertEquals("sprinting: false", act(mods, "tick"));
		assertEquals("sprinting: false", act(mods, "tick forward sneak"));
	}

	@Test
	void sprintCommandFlipsAutoSprintAndSaysSoInColour() throws Exception {
		ClassLoader mods = launch(game);
		act(mods, "join");
		assertEquals("[#E32B2B] Sprint disabled", act(mods, "/sprint"));
		assertEquals("sprinting: false", act(mods, "tick forward"));
		assertEquals("[#FCA2D2] Sprint enabled", act(mods, "/sprint"));
		assertEquals("sprinting: true", act(mods, "tick forward"));
		assertTrue(act(mods, "/sprnt").startsWith("error: Unknown or incomplete command"));
	}

	@Test
	void defaultServerIsAddedOnceAndNeverAgainOnceFlagged() throws Exception {
		Path servers = game.resolve("servers.txt");
		launch(game);
		launch(game);
		assertEquals(List.of("Minecraft Server\tmc.server.example"), Files.readAllLines(servers));
		assertTrue(Files.exists(game.resolve("config/autosprint_server_added.flag")));

		Files.write(servers, List.of());
		launch(game);
		assertEquals(List.of(), Files.readAllLines(servers));
	}

	@Test
	void defaultServerIsNotAddedWhenItsAddressIsListedInAnotherCase() throws Exception {
		Path servers = game.resolve("servers.txt");
		Files.write(servers, List.of("Mine\tMC.Server.Example"));
		launch(game);
		assertEquals(List.of("Mine\tMC.Server.Example"), Files.readAllLines(servers));
		assertTrue(Files.exists(game.resolve("config/autosprint_server_added.flag")));
	}

	@Test
	void idIsInTheModsNamespace() throws Exception {
		Class<?> autosprint = launch(game).loadClass("net.welvodor.autosprint.Autosprint");
		assertEquals("autosprint:x", autosprint.getMethod("id", String.class).invoke(null, "x").toString());
	}
}
