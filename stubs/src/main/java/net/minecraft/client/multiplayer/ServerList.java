/*
 * Stand-in for the saved multiplayer server list. It is kept in <gameDir>/servers.txt, one entry a
 * line as name, a tab, then address, so a later launch sees what an earlier one saved.
 */
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
	private final Path file;
	private final List<ServerData> servers = new ArrayList<>();

	public ServerList(Minecraft minecraft) {
		file = minecraft.gameDirectory.toPath().resolve("servers.txt");
	}

	public void load() {
		servers.clear();
		try {
			if (Files.exists(file)) {
				for (String line : Files.readAllLines(file)) {
					String[] entry = line.split("\t", 2);
					if (entry.length == 2) {
						servers.add(new ServerData(entry[0], entry[1], ServerData.Type.OTHER));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save() {
		List<String> lines = new ArrayList<>();
		for (ServerData server : servers) {
			lines.add(server.name + "\t" + server.ip);
		}
		try {
			Files.write(file, lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public ServerData get(int index) {
		return servers.get(index);
	}

	public int size() {
		return servers.size();
	}

	// Hidden entries are not kept apart here; every entry is listed and saved.
	public void add(ServerData server, boolean hidden) {
		servers.add(server);
	}
}
