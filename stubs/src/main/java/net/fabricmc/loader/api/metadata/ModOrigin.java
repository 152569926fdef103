/*
 * Stand-in for the Fabric loader's record of where a mod was loaded from.
 */
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
	Kind getKind();

	List<Path> getPaths();

	enum Kind {
		PATH,
		NESTED,
		UNKNOWN
	}
}
