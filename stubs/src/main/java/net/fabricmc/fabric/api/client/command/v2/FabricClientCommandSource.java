/*
 * Stand-in for the Fabric API's client command source: where a client command's feedback goes,
 * the player's chat.
 */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface FabricClientCommandSource {
	void sendFeedback(Component message);
}
