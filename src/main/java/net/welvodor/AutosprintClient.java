package net.welvodor;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Autosprint mod implementation for Fabric.
 * This class registers client-side tick events and the `/sprint` command to toggle auto sprinting.
 * It interacts with the client player to enable sprinting while the forward key is pressed.
 */
@Environment(EnvType.CLIENT)
public class AutosprintClient implements ClientModInitializer {
	// Minecraft client instance
	private static final class_310 mc = class_310.method_1551();

	// Flag to enable or disable auto sprinting
	public static boolean autoSprintEnabled = true;

	/**
	 * Entry point of the client-side initializer.
	 * Registers the tick event listener to handle auto sprinting.
	 * Registers the `/sprint` command to toggle auto-sprinting.
	 */
	@Override
	public void onInitializeClient() {
		// Register the tick event to check if auto-sprinting should be applied.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Ensure the player exists before checking auto-sprint logic
			if (mc.field_1724 != null) {
				// Check if auto-sprint should be initiated
				if (autoSprintEnabled) {
					// Runs on every client tick, so sprint is reasserted each tick while forward
					// is held.
					shouldAutoSprint();
				}
			}
		});

		// Register the `/sprint` command
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			// Client-side command, so it works without the command being present on the server.
			dispatcher.register(ClientCommandManager.literal("sprint")
					.executes(this::toggleAutoSprint));
		});
	}

	/**
	 * Toggles the auto-sprint feature and sends a feedback message to the player.
	 * The message changes color depending on the current sprint state.
	 *
	 * @param context The command context containing the command source.
	 * @return        A value indicating the success of the command (1 for success).
	 */
	private int toggleAutoSprint(CommandContext<FabricClientCommandSource> context) {
		// Toggle the auto-sprint state
		autoSprintEnabled = !autoSprintEnabled;

		// Build the feedback message based on the auto-sprint state
		class_5250 sprintText;
		// Both parts get the same color, so the combined message reads as one colored line.
		class_5250 toggleText;

		// The state was already flipped, so this branch describes the new state.
		if (autoSprintEnabled) {
			// Pink color for "Sprint enabled"
			class_5251 enabledColor = class_5251.method_27717(16556754);
			sprintText = class_2561.method_43470("Sprint ").method_27696(class_2583.field_24360.method_27703(enabledColor));
			toggleText = class_2561.method_43470("enabled").method_27696(class_2583.field_24360.method_27703(enabledColor));
		} else {
			// Red color for "Sprint disabled"
			class_5251 disabledColor = class_5251.method_27717(14887723);
			sprintText = class_2561.method_43470("Sprint ").method_27696(class_2583.field_24360.method_27703(disabledColor));
			toggleText = class_2561.method_43470("disabled").method_27696(class_2583.field_24360.method_27703(disabledColor));
		}

		// Combine the two parts of the message
		class_5250 mainMessage = sprintText.method_10852(toggleText);

		// Send the feedback message to the player
		context.getSource().sendFeedback(mainMessage);

		// Brigadier treats a positive result as success; the toggle cannot fail.
		return 1; // Command success
	}

	/**
	 * Determines whether the player should start sprinting based on their movement input.
	 * If the forward key is pressed and the player is not already sprinting, auto-sprint is activated.
	 */
	private void shouldAutoSprint() {
		// Ensure the player has input and is pressing forward
		if (mc.field_1724.field_3913 != null && mc.field_1724.field_3913.field_3910) {
			// Check if the player is not already sprinting
			if (!mc.field_1724.method_5624()) {
				// Set the player's sprinting state to true
				mc.field_1724.method_5728(true);
			}
		}
	}
}
