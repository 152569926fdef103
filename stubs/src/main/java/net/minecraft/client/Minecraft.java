/*
 * Stand-in for the game client (the game is not rebuilt here): the instance the start creates, the
 * local player once a world is joined, and the client tick.
 */
package net.minecraft.client;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
	private static Minecraft instance;

	public final File gameDirectory;
	public LocalPlayer player;

	public Minecraft(File gameDirectory) {
		this.gameDirectory = gameDirectory;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public void tick() {
		// The game's own rule: letting go of forward ends sprinting.
		if (player != null && !player.input.hasForwardImpulse()) {
			player.setSprinting(false);
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}
