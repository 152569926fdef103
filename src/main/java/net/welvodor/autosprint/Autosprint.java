/*
 * Holds the mod id and a logger named after it, and builds identifiers in the mod's namespace; the
 * common initializer does no work.
 */
package net.welvodor.autosprint;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Autosprint implements ModInitializer {
	public static final String MOD_ID = "autosprint";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
	}

	/**
	 * Prefixes path with MOD_ID, so id("x") yields the identifier autosprint:x.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
