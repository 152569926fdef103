/*
 * Stand-in for the Fabric loader's "client" entrypoint type.
 */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
