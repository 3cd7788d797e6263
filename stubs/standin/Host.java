// The stand-in host: plays Fabric Loader and the game for a run, with one server, its levels and one player.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Host {
	/** How each kind of entrypoint is started; the client start adds "client" with onInitializeClient. */
	private static final Map<String, Consumer<Object>> ENTRYPOINTS = Map.of(
		"main", entrypoint -> ((ModInitializer) entrypoint).onInitialize());
	/** The overworld has no data file: a flat world of bedrock under three layers of stone. */
	private static final List<BlockState> OVERWORLD_LAYERS = List.of(Blocks.BEDROCK.defaultBlockState(),
		Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState());

	private final MinecraftServer server = new MinecraftServer();
	private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
	private final Consumer<String> out;
	private final Map<String, String> language = new HashMap<>();
	private ServerPlayer player;

	private Host(Consumer<String> out) {
		this.out = out;
	}

	public static void main(String[] args) throws IOException {
		Host host = start(System.out::println);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			host.run(line);
		}
		host.stop();
	}

	/** Starts the mods, the server with its levels and data, and joins the player; what the player is sent goes to out. */
	public static Host start(Consumer<String> out) {
		Host host = new Host(out);
		files("assets").forEach((file, lang) -> {
			if (file.getPath().equals("lang/en_us.json")) {
				json(lang).getAsJsonObject().entrySet().forEach(entry -> host.language.put(entry.getKey(), entry.getValue().getAsString()));
			}
		});
		// A mod is started once, from the first fabric.mod.json with its id, as the loader's stand-in lists it.
		Set<String> started = new HashSet<>();
		for (URL modJson : resources("fabric.mod.json")) {
			JsonObject mod = json(new Resource(modJson::openStream)).getAsJsonObject();
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			ENTRYPOINTS.forEach((kind, init) -> {
				if (started.add(mod.get("id").getAsString() + " " + kind) && entrypoints != null && entrypoints.has(kind)) {
					entrypoints.getAsJsonArray(kind).forEach(name -> init.accept(create(name.getAsString())));
				}
			});
		}
		host.startServer();
		host.join();
		return host;
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerPlayer player() {
		return player;
	}

	/** One line of input: "/command" runs as the player's command, "tick N" runs N game ticks. */
	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		if (line.startsWith("/")) {
			CommandSourceStack source = new CommandSourceStack(server, player.level(), player, player.permissions(), this::send);
			try {
				commands.execute(line.substring(1), source);
			} catch (CommandSyntaxException e) {
				out.accept(e.getMessage());
			}
		} else if (words.length == 2 && words[0].equals("tick") && words[1].matches("\\d+")) {
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				server.tickServer();
			}
		} else if (!line.isBlank()) {
			out.accept("Unknown input (use /command or tick N): " + line);
		}
	}

	public void stop() {
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
	}

	/** Loads the data, registers the commands, then makes the levels as the real server does after SERVER_STARTING. */
	private void startServer() {
		ResourceManager data = new ResourceManager(files("data"));
		RegistryAccess registries = new RegistryAccess();
		Registry<DamageType> damageTypes = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
		FileToIdConverter damageFiles = FileToIdConverter.json("damage_type");
		damageFiles.listMatchingResources(data).forEach((file, resource) -> Registry.register(damageTypes,
			ResourceKey.create(Registries.DAMAGE_TYPE, damageFiles.fileToId(file)),
			DamageType.CODEC.decode(json(resource)).result().orElseThrow()));
		bindTags(data, registries);
		DataResourceLoader.get().reload(registries, new PreparableReloadListener.SharedState(data));
		CommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() {
		}, Commands.CommandSelection.DEDICATED);
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);

		long seed = new Random().nextLong();
		server.addLevel(new FlatLevel(server, Level.OVERWORLD, ServerLevel.OVERWORLD_TYPE, seed, registries, OVERWORLD_LAYERS));
		FileToIdConverter typeFiles = FileToIdConverter.json("dimension_type");
		Map<Identifier, DimensionType> types = new HashMap<>();
		types.put(Identifier.withDefaultNamespace("overworld"), ServerLevel.OVERWORLD_TYPE);
		typeFiles.listMatchingResources(data).forEach((file, resource) -> {
			JsonObject type = json(resource).getAsJsonObject();
			types.put(typeFiles.fileToId(file), new DimensionType(type.get("has_skylight").getAsBoolean(),
				type.get("min_y").getAsInt(), type.get("height").getAsInt()));
		});
		FileToIdConverter dimensionFiles = FileToIdConverter.json("dimension");
		dimensionFiles.listMatchingResources(data).forEach((file, resource) -> {
			JsonObject dimension = json(resource).getAsJsonObject();
			JsonObject generator = dimension.getAsJsonObject("generator");
			List<BlockState> layers = new ArrayList<>();
			if (generator.get("type").getAsString().equals("minecraft:flat")) {
				for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
					Identifier id = Identifier.parse(layer.getAsJsonObject().get("block").getAsString());
					Block block = BuiltInRegistries.BLOCK.getOrThrow(ResourceKey.create(Registries.BLOCK, id)).value();
					layers.addAll(Collections.nCopies(layer.getAsJsonObject().get("height").getAsInt(), block.defaultBlockState()));
				}
			}
			DimensionType type = types.get(Identifier.parse(dimension.get("type").getAsString()));
			server.addLevel(new FlatLevel(server, ResourceKey.create(Registries.DIMENSION, dimensionFiles.fileToId(file)), type, seed,
				registries, layers));
		});
	}

	/** Each tag file data/ns/tags/registry/path.json names members of ns:path in that registry. */
	private static void bindTags(ResourceManager data, RegistryAccess registries) {
		FileToIdConverter tagFiles = FileToIdConverter.json("tags");
		Map<Identifier, Map<Identifier, List<Identifier>>> tags = new LinkedHashMap<>();
		tagFiles.listMatchingResources(data).forEach((file, resource) -> {
			Identifier id = tagFiles.fileToId(file);
			int slash = id.getPath().indexOf('/');
			Identifier registry = Identifier.withDefaultNamespace(id.getPath().substring(0, slash));
			Identifier tag = Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(slash + 1));
			List<Identifier> members = tags.computeIfAbsent(registry, r -> new LinkedHashMap<>()).computeIfAbsent(tag, t -> new ArrayList<>());
			for (JsonElement value : json(resource).getAsJsonObject().getAsJsonArray("values")) {
				members.add(Identifier.parse(value.getAsString()));
			}
		});
		tags.forEach((registry, byTag) -> bind(registries.lookupOrThrow(ResourceKey.createRegistryKey(registry)), byTag));
	}

	private static <T> void bind(Registry<T> registry, Map<Identifier, List<Identifier>> byTag) {
		byTag.forEach((tag, members) -> registry.bindTag(TagKey.create(registry.key(), tag), members));
	}

	/** The player joins the overworld standing on its surface at 0, 0, with the gamemaster's rights. */
	private void join() {
		ServerLevel overworld = server.getLevel(Level.OVERWORLD);
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
		player = new ServerPlayer(server, overworld, profile, new PermissionSet(Commands.LEVEL_GAMEMASTERS.level())) {
			@Override
			public void sendOverlayMessage(Component message) {
				send(message);
			}
		};
		// The client is not started yet, so the payloads the server sends it are received by no one.
		ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player, payload -> {
		});
		player.connection = connection;
		overworld.getChunk(0, 0);
		player.snapTo(0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
		server.getPlayerList().add(player);
		overworld.addFreshEntity(player);
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, overworld);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(player, payload), server);
		connection.markClientLoaded();
	}

	private void send(Component message) {
		out.accept(message instanceof MutableComponent text ? text.getString(language) : message.getString());
	}

	private static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create entrypoint " + className, e);
		}
	}

	/** Every file under root/ on the class path, keyed namespace:path for root/namespace/path; the first of a name wins. */
	private static Map<Identifier, Resource> files(String root) {
		Map<Identifier, Resource> files = new LinkedHashMap<>();
		for (URL url : resources(root)) {
			try {
				URI uri = url.toURI();
				if (uri.getScheme().equals("jar")) {
					try {
						FileSystems.newFileSystem(uri, Map.of());
					} catch (FileSystemAlreadyExistsException e) {
						// Opened by an earlier read.
					}
				}
				Path top = Path.of(uri);
				try (Stream<Path> walk = Files.walk(top)) {
					for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
						String name = top.relativize(file).toString().replace(top.getFileSystem().getSeparator(), "/");
						int slash = name.indexOf('/');
						if (slash > 0) {
							files.putIfAbsent(Identifier.fromNamespaceAndPath(name.substring(0, slash), name.substring(slash + 1)),
								new Resource(() -> Files.newInputStream(file)));
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (URISyntaxException e) {
				throw new IllegalStateException(e);
			}
		}
		return files;
	}

	/** Every copy of the named resource on the class path, in class path order. */
	private static List<URL> resources(String name) {
		try {
			return Collections.list(Host.class.getClassLoader().getResources(name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JsonElement json(Resource resource) {
		try (Reader reader = resource.openAsReader()) {
			return JsonParser.parseReader(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A server level laid with its flat generator's layers, one block state per height from the floor up, chunk by chunk. */
	private static final class FlatLevel extends ServerLevel {
		private final List<BlockState> layers;
		private final Set<Long> laid = new HashSet<>();

		FlatLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed, RegistryAccess registries,
				List<BlockState> layers) {
			super(server, dimension, type, seed, registries);
			this.layers = layers;
		}

		/** A chunk is laid the first time it is asked for, as loading generates it. */
		@Override
		public LevelChunk getChunk(int chunkX, int chunkZ) {
			if (laid.add(ChunkPos.pack(chunkX, chunkZ))) {
				BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
				for (int y = 0; y < layers.size(); y++) {
					for (int x = 0; x < 16; x++) {
						for (int z = 0; z < 16; z++) {
							setBlock(pos.set(chunkX * 16 + x, getMinY() + y, chunkZ * 16 + z), layers.get(y), Block.UPDATE_CLIENTS, 0);
						}
					}
				}
			}
			return super.getChunk(chunkX, chunkZ);
		}
	}
}
