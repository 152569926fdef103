/*
 * Stand-in for the Fabric API's data generator; no data generation runs in the stand-in host.
 */
package net.fabricmc.fabric.api.datagen.v1;

public final class FabricDataGenerator {
}
