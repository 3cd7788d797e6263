// Stand-in for Fabric Loader's FabricLoader: the mods found as fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	/** Reads every fabric.mod.json the class path holds, in class path order. */
	private FabricLoader() {
		try {
			for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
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
