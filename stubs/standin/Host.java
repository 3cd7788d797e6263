// The stand-in host: plays Fabric Loader and the game for a run, with one server, its levels and one player.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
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
import java.util.OptionalInt;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class Host {
	/** How each kind of entrypoint is started, in this order: every mod's main, then every mod's client. */
	private static final Map<String, Consumer<Object>> ENTRYPOINTS = new LinkedHashMap<>();

	static {
		ENTRYPOINTS.put("main", entrypoint -> ((ModInitializer) entrypoint).onInitialize());
		ENTRYPOINTS.put("client", entrypoint -> ((ClientModInitializer) entrypoint).onInitializeClient());
	}

	/** The overworld has no data file: a flat world of bedrock under three layers of stone. */
	private static final List<BlockState> OVERWORLD_LAYERS = List.of(Blocks.BEDROCK.defaultBlockState(),
		Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState());
	/** The game's own items are made before any mod starts, as its bootstrap makes them, so the data's tags can name them. */
	private static final Item FIRST_ITEM = Items.AIR;

	private final MinecraftServer server = new MinecraftServer();
	private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
	private final Consumer<String> out;
	private final Map<String, String> language = new HashMap<>();
	/** The client of this process, made before the client entrypoints, as the game makes it before it starts the mods. */
	private final Minecraft client = new Minecraft(new Window(854, 480, 2));
	private ServerPlayer player;
	private ClientPacketListener clientConnection;
	/** What each other player's session was sent: their clients are not run here, so it is only kept. */
	private final Map<ServerPlayer, List<CustomPacketPayload>> sentToOthers = new HashMap<>();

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
			// Only en_us is read, whatever the client's language option, unlike the game, which
			// loads the chosen language over en_us.
			if (file.getPath().equals("lang/en_us.json")) {
				json(lang).getAsJsonObject().entrySet().forEach(entry -> host.language.put(entry.getKey(), entry.getValue().getAsString()));
			}
		});
		// A mod is started once, from the first fabric.mod.json with its id, as the loader's stand-in lists it.
		Set<String> started = new HashSet<>();
		ENTRYPOINTS.forEach((kind, init) -> {
			for (URL modJson : resources("fabric.mod.json")) {
				JsonObject mod = json(new Resource(modJson::openStream)).getAsJsonObject();
				JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
				if (started.add(mod.get("id").getAsString() + " " + kind) && entrypoints != null && entrypoints.has(kind)) {
					entrypoints.getAsJsonArray(kind).forEach(name -> init.accept(create(name.getAsString())));
				}
			}
		});
		// SERVER_STARTED is never fired, unlike the real server, which fires it once its levels
		// are made.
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

	/** Another player joins the overworld where the first did, without operator rights; the client stays the first's. */
	public ServerPlayer joinAnother(String name) {
		ServerLevel overworld = server.getLevel(Level.OVERWORLD);
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
		ServerPlayer other = new ServerPlayer(server, overworld, profile, new PermissionSet(0));
		other.connection = new ServerGamePacketListenerImpl(server, other, sentToOthers.computeIfAbsent(other, p -> new ArrayList<>())::add);
		other.snapTo(0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
		server.getPlayerList().add(other);
		overworld.addFreshEntity(other);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(other.connection, payload -> ServerPlayNetworking.send(other, payload), server);
		other.connection.markClientLoaded();
		return other;
	}

	/** A player leaves: the disconnect event, then the body unloads with the player and leaves the list. */
	public void leave(ServerPlayer leaving) {
		ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(leaving.connection, server);
		server.getPlayerList().remove(leaving);
		leaving.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		leaving.level().removePlayerImmediately(leaving, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
	}

	/** A player who left (not the first) joins again: a new body read from the old one's save, where it was. */
	public ServerPlayer rejoin(ServerPlayer left) {
		ServerLevel level = left.level();
		ServerPlayer back = new ServerPlayer(server, level, left.getGameProfile(), left.permissions());
		back.readSavedAttachments(left);
		back.connection = new ServerGamePacketListenerImpl(server, back, sentToOthers.computeIfAbsent(back, p -> new ArrayList<>())::add);
		back.snapTo(left.getX(), left.getY(), left.getZ(), left.getYRot(), left.getXRot());
		server.getPlayerList().add(back);
		level.addFreshEntity(back);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(back.connection, payload -> ServerPlayNetworking.send(back, payload), server);
		back.connection.markClientLoaded();
		return back;
	}

	/** The payloads sent to a session of joinAnother or rejoin, oldest first. */
	public List<CustomPacketPayload> sentTo(ServerPlayer other) {
		return sentToOthers.get(other);
	}

	/**
	 * A player's right click on a block face with the main hand, as the game plays it: the use-block event, the block's
	 * use with the held item, its empty-hand use, then the item's use on the block.
	 */
	public static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
		Level level = player.level();
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5,
			face.getStepZ() * 0.5), face, pos, false);
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
		if (result != InteractionResult.PASS) {
			return result;
		}
		ItemStack stack = player.getMainHandItem();
		BlockState state = level.getBlockState(pos);
		if (!player.isSecondaryUseActive() || stack.isEmpty()) {
			result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
			if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
				result = state.useWithoutItem(level, player, hit);
			}
			if (result != InteractionResult.PASS) {
				return result;
			}
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
	}

	/**
	 * A player breaking a block: the break listeners may refuse it, else the block is told the player destroys it and is
	 * removed (the stand-in rolls no loot).
	 */
	public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
		Level level = player.level();
		BlockState state = level.getBlockState(pos);
		if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos))) {
			// On refusal CANCELED is not fired, and after the break AFTER is not, unlike Fabric's
			// server, which fires both.
			return false;
		}
		state.getBlock().playerWillDestroy(level, pos, state, player);
		return level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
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
				mirror();
				ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
				if (client.gui.screen() != null) {
					client.gui.screen().tick();
				}
				// The player's own step reads its input, as its aiStep does; where it stands is the server's.
				client.player.input.tick();
				for (Entity copy : client.level.entitiesForRendering()) {
					if (copy != client.player && !copy.isRemoved()) {
						client.level.tickNonPassenger(copy);
					}
				}
				client.getSoundManager().tick();
				ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
				frame();
			}
		} else if (!line.isBlank()) {
			out.accept("Unknown input (use /command or tick N): " + line);
		}
	}

	public void stop() {
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(clientConnection, client);
		ClientPlayNetworking.setConnection(null);
		// SERVER_STOPPING is never fired before this, unlike the real server, which fires it
		// first.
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
			// Any other generator type lays no blocks at all here, unlike the game, which
			// generates its terrain.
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
			// Only plain ids are taken: nested "#" tags, object entries and "replace" are not
			// handled as the game handles them, and files of one tag add up.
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

			/** The client opens the screen registered for the menu's type. */
			@Override
			public OptionalInt openMenu(@Nullable MenuProvider provider) {
				OptionalInt id = super.openMenu(provider);
				if (id.isPresent()) {
					openScreen(containerMenu.getType(), id.getAsInt(), provider.getDisplayName());
				}
				return id;
			}
		};
		ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player, ClientPlayNetworking::receive);
		player.connection = connection;
		clientConnection = new ClientPacketListener(payload -> ServerPlayNetworking.receive(player, payload));
		ClientPlayNetworking.setConnection(clientConnection);
		// A button of the open screen reaches the server's menu of the same id.
		client.gameMode = new MultiPlayerGameMode((containerId, buttonId) -> {
			if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
				player.containerMenu.clickMenuButton(player, buttonId);
			}
		});
		overworld.getChunk(0, 0);
		player.snapTo(0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
		mirror();
		server.getPlayerList().add(player);
		overworld.addFreshEntity(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(player, payload), server);
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientConnection, ClientPlayNetworking::send, client);
		connection.markClientLoaded();
	}

	/**
	 * The client's view: a level of the player's dimension at the server's time, copies of the other entities, and the
	 * player with the server player's id, where the server has it, riding, wearing and holding what it does, with its effects.
	 */
	private void mirror() {
		Level level = player.level();
		if (client.level == null || client.level.dimension() != level.dimension()) {
			client.level = new ClientLevel(level.dimension(), level.dimensionType(), level.registryAccess());
			client.player = new LocalPlayer(client.level, player.getGameProfile(), new KeyboardInput(client.options));
			client.player.setId(player.getId());
			client.level.addFreshEntity(client.player);
		}
		client.level.setGameTime(level.getGameTime());
		// The level's other entities, as the server's spawn, move, data and removal packets show them.
		Map<Integer, Entity> gone = new HashMap<>();
		client.level.entitiesForRendering().forEach(copy -> gone.put(copy.getId(), copy));
		gone.remove(client.player.getId());
		for (Entity entity : ((ServerLevel) level).getAllEntities()) {
			Entity copy = gone.remove(entity.getId());
			if (copy == null && !entity.isRemoved() && !(entity instanceof Player)) {
				copy = entity.getType().create(client.level, EntitySpawnReason.LOAD);
				if (copy != null) {
					copy.setId(entity.getId());
					copy.setUUID(entity.getUUID());
					client.level.addFreshEntity(copy);
				}
			}
			if (copy != null && !entity.isRemoved()) {
				copy.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
				copy.getEntityData().assignValues(entity.getEntityData());
			} else if (copy != null) {
				gone.put(copy.getId(), copy);
			}
		}
		gone.keySet().forEach(id -> client.level.removeEntity(id, Entity.RemovalReason.DISCARDED));
		Entity vehicle = player.getVehicle() == null ? null : client.level.getEntity(player.getVehicle().getId());
		if (client.player.getVehicle() != vehicle) {
			client.player.stopRiding();
			if (vehicle != null) {
				client.player.startRiding(vehicle, true);
			}
		}
		client.player.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			if (!ItemStack.matches(client.player.getItemBySlot(slot), player.getItemBySlot(slot))) {
				client.player.setItemSlot(slot, player.getItemBySlot(slot).copy());
			}
		}
		for (MobEffectInstance effect : List.copyOf(client.player.getActiveEffects())) {
			if (!player.hasEffect(effect.getEffect())) {
				client.player.removeEffect(effect.getEffect());
			}
		}
		player.getActiveEffects().forEach(effect -> client.player.addEffect(
			new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier())));
	}

	/** One frame: the level pass's submits from the player's eyes, then the HUD, both drawing nothing. */
	private void frame() {
		LevelRenderState levelState = new LevelRenderState();
		levelState.cameraRenderState.pos = client.player.getEyePosition();
		LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(levelState, new PoseStack(), new SubmitNodeStorage()));
		Window window = client.getWindow();
		HudElementRegistry.extractRenderState(new GuiGraphicsExtractor(new GuiRenderState(), window.getGuiScaledWidth(),
			window.getGuiScaledHeight()), client.getDeltaTracker());
	}

	private <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int id, Component title) {
		MenuScreens.create(type, client, type.create(id, client.player.getInventory()), title);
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

		/** Every chunk counts as loaded, so reading a block of a chunk not yet laid lays it first. */
		@Override
		public BlockState getBlockState(BlockPos pos) {
			if (!laid.contains(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4))) {
				getChunk(pos.getX() >> 4, pos.getZ() >> 4);
			}
			return super.getBlockState(pos);
		}
	}
}
