// Stand-in for Minecraft's FileToIdConverter: maps data/<ns>/<dir>/<path><ext> files to the ids <ns>:<path> and back.
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class FileToIdConverter {
	private final String prefix;
	private final String extension;

	public FileToIdConverter(String prefix, String extension) {
		this.prefix = prefix;
		this.extension = extension;
	}

	public static FileToIdConverter json(String directory) {
		return new FileToIdConverter(directory, ".json");
	}

	public Identifier fileToId(Identifier file) {
		String path = file.getPath();
		return Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length() + 1, path.length() - extension.length()));
	}

	/** Every resource under the directory with the extension, keyed by its file id. */
	public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
		return manager.listResources(prefix, file -> file.getPath().endsWith(extension));
	}
}
