/*
 * Stand-in for the client's own player: its keys, crouching while shift is held, and its sprint
 * state.
 */
package net.minecraft.client.player;

public class LocalPlayer {
	public ClientInput input = new ClientInput();
	private boolean sprinting;

	public boolean isCrouching() {
		return input.shift;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}
}
