// Stand-in for Minecraft's ResourceManager: the loaded data files, keyed by namespace and path.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public class ResourceManager {
	private final Map<Identifier, Resource> resources;

	public ResourceManager(Map<Identifier, Resource> resources) {
		this.resources = Map.copyOf(resources);
	}

	/** Every file under the directory (e.g. "fabricating" for data/ns/fabricating/...) that passes the filter. */
	public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
		Map<Identifier, Resource> found = new TreeMap<>();
		resources.forEach((id, resource) -> {
			if (id.getPath().startsWith(path + "/") && filter.test(id)) {
				found.put(id, resource);
			}
		});
		return found;
	}
}
