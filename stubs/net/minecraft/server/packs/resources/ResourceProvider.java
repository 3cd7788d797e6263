// Stand-in for Minecraft's ResourceProvider: opens a resource file by its path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceProvider {
	/** Throws when there is no such file. */
	InputStream open(Identifier path) throws IOException;
}
