// Stand-in for Fabric Loader's FabricLoader: the mods found as fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	/**
	 * Reads every fabric.mod.json the class path holds, in class path order, then those of the mod folders the
	 * fabric.addMods system property lists (path separator between them), as a test or a run adds a mod.
	 */
	private FabricLoader() {
		try {
			List<URL> found = Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"));
			String added = System.getProperty("fabric.addMods", "");
			for (String folder : added.isEmpty() ? new String[0] : added.split(File.pathSeparator)) {
				found.add(Path.of(folder, "fabric.mod.json").toUri().toURL());
			}
			for (URL url : found) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					String id = json.get("id").getAsString();
					Version version = Version.parse(json.get("version").getAsString());
					ModMetadata metadata = new ModMetadata() {
						@Override
						public String getId() {
							return id;
						}

						@Override
						public Version getVersion() {
							return version;
						}
					};
					// A repeated id keeps the first file read, while Fabric Loader refuses to
					// start with duplicate mods.
					mods.putIfAbsent(id, () -> metadata);
				} catch (VersionParsingException e) {
					throw new IllegalStateException("Invalid mod version in " + url, e);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}
}
