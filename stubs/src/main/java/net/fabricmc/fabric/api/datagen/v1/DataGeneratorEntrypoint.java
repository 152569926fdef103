/*
 * Stand-in for the Fabric API's "fabric-datagen" entrypoint type; a client run never calls it.
 */
package net.fabricmc.fabric.api.datagen.v1;

@FunctionalInterface
public interface DataGeneratorEntrypoint {
	void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
