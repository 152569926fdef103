/*
 * Common entry point Fabric loads on both client and server, holding the mod identifier.
 */
package net.welvodor;

import net.fabricmc.api.ModInitializer;

public class Autosprint implements ModInitializer {
	public static final String MOD_ID = "autosprint";

	@Override
	public void onInitialize() {

	}
}
