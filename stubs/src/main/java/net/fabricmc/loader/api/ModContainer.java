/*
 * Stand-in for the Fabric loader's view of one loaded mod.
 */
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
	ModMetadata getMetadata();

	ModOrigin getOrigin();
}
