/*
 * Stand-in for the game's start, doing the host's part and no more: it loads the mods from
 * <gameDir>/mods, creates the client, calls the "main" then the "client" entrypoints, registers
 * the client commands and fires client-started. Then it reads a player's actions from standard
 * input, one a line, until quit or the end of input, and prints what the player would see:
 *   join                    enter a world
 *   tick [forward] [sneak]  one client tick with those keys held, then whether the player sprints
 *   /<command>              run a client command: its chat lines as [#RRGGBB] text, or the error
 */
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class Main {
	private static Minecraft client;
	private static CommandDispatcher<FabricClientCommandSource> dispatcher;

	public static void main(String[] args) throws IOException {
		int gameDir = Arrays.asList(args).indexOf("--gameDir");
		start(Path.of(gameDir < 0 ? "." : args[gameDir + 1]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			System.out.println(act(line.trim()));
		}
	}

	/**
	 * Starts the client in gameDir and returns the class loader the mods run in.
	 */
	public static ClassLoader start(Path gameDir) throws IOException {
		FabricLoader loader = FabricLoader.load(gameDir);
		client = new Minecraft(gameDir.toFile());
		loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		dispatcher = new CommandDispatcher<>();
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
		return loader.getClassLoader();
	}

	/**
	 * Carries out one action line and returns what it prints.
	 */
	public static String act(String line) {
		if (line.startsWith("/")) {
			StringBuilder chat = new StringBuilder();
			try {
				// Chat text with no colour of its own is white.
				dispatcher.execute(line.substring(1), message -> chat.append(String.format("[#%06X] %s%n",
						Objects.requireNonNullElse(message.style().color(), 0xFFFFFF), message.text())));
			} catch (CommandSyntaxException e) {
				return "error: " + e.getMessage();
			}
			return chat.toString().trim();
		}
		List<String> words = Arrays.asList(line.split("\\s+"));
		switch (words.get(0)) {
			case "join":
				client.player = new LocalPlayer();
				return "joined a world";
			case "tick":
				if (client.player != null) {
					client.player.input.forward = words.contains("forward");
					client.player.input.shift = words.contains("sneak");
				}
				client.tick();
				return client.player == null ? "not in a world" : "sprinting: " + client.player.isSprinting();
			default:
				return "unknown action: " + line;
		}
	}
}
