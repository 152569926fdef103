/*
 * Stand-in for the player's movement keys, as the start sets them for a tick.
 */
package net.minecraft.client.player;

public class ClientInput {
	public boolean forward;
	public boolean shift;

	public boolean hasForwardImpulse() {
		return forward;
	}
}
