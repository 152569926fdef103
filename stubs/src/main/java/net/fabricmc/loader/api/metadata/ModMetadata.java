/*
 * Stand-in for the Fabric loader's mod metadata, read from fabric.mod.json.
 */
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

@FunctionalInterface
public interface ModMetadata {
	Version getVersion();
}
