/*
 * Stand-in for the Fabric loader's "main" entrypoint type.
 */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
