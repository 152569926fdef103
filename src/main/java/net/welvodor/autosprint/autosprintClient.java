/*
 * Client side of the mod. At the end of each client tick it sets the local player sprinting
 * whenever they press forward without crouching. A /sprint client command flips that behaviour,
 * and a static flag shares the on/off state between the command and the tick handler. Startup also
 * launches the background update check and, once the client has started, adds one entry to the
 * saved multiplayer server list a single time.
 */
package net.welvodor.autosprint;

import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.welvodor.autosprint.update.ModUpdater;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class autosprintClient implements ClientModInitializer {
	private static final Minecraft mc = Minecraft.getInstance();
	/**
	 * Written by the /sprint command and read by the tick handler; every launch starts with
	 * sprinting enabled.
	 */
	public static boolean autoSprintEnabled = true;

	@Override
	public void onInitializeClient() {
		// Returns at once because the check runs on a background thread, so client startup never
		// waits on the network.
		ModUpdater.check();

		ClientTickEvents.END_CLIENT_TICK.register((Minecraft client) -> {
			// There is no player outside a world, so nothing happens until one is joined.
			if (client.player == null) return;
			if (autoSprintEnabled) {
				shouldEnableSprint();
			}
		});

		// Registers the argument-less literal sprint; running it calls toggleAutoSprint.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
		dispatcher.register(ClientCommands.literal("sprint")
		.executes(this::toggleAutoSprint))
		);
		
		ClientLifecycleEvents.CLIENT_STARTED.register(this::addDefaultServer);
	}

	private void addDefaultServer(Minecraft client) {
		Path configDir = FabricLoader.getInstance().getConfigDir();
		Path flagFile = configDir.resolve("autosprint_server_added.flag");

		// The flag file makes this a one-time action: later launches return here without touching
		// the server list, even if the user has since removed the entry.
		if (Files.exists(flagFile)) {
			return;
		}

		ServerList serverList = new ServerList(client);
		serverList.load();

		String serverName = "Minecraft Server";
		String serverIp = "mc.server.example";

		boolean serverExists = false;
		// Matches on address only, ignoring case, so an existing entry under any name prevents a
		// duplicate.
		for (int i = 0; i < serverList.size(); i++) {
			ServerData data = serverList.get(i);
			if (data.ip.equalsIgnoreCase(serverIp)) {
				serverExists = true;
				break;
			}
		}

		if (!serverExists) {
			ServerData newServer = new ServerData(serverName, serverIp, ServerData.Type.OTHER);
			serverList.add(newServer, false);
			serverList.save();
		}

		// The flag is created whether or not an entry was added; if creating it fails, the trace
		// is printed and the whole check runs again next launch.
		try {
			Files.createFile(flagFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private int toggleAutoSprint(CommandContext<FabricClientCommandSource> context) {
		autoSprintEnabled = !autoSprintEnabled;
		int color = autoSprintEnabled ? 0xFCA2D2 : 0xE32B2B;
		Component message = Component.literal(autoSprintEnabled ? "Sprint enabled" : "Sprint disabled")
                              .withStyle(Style.EMPTY.withColor(color));

		context.getSource().sendFeedback(message);
		// Returning 1 reports success to the command dispatcher.
		return 1;
	}

	private void shouldEnableSprint() {
		if (mc.player == null) return;
		// This only ever turns sprinting on, never off; the isSprinting test avoids calling
		// setSprinting again on every tick while already sprinting.
		if (mc.player.input != null && mc.player.input.hasForwardImpulse() && !mc.player.isCrouching() && !mc.player.isSprinting()) {
			mc.player.setSprinting(true);
		}
	}
}
