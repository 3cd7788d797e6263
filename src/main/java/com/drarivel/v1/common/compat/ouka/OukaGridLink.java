/*
 * Links Cherry's power ports to the optional OUKA energy grid without compiling against it. At
 * server start, resolveAndLog checks the installed OUKA version and walks the MEMBERS table
 * reflectively. For each entry it verifies owner class, signature, modifiers and return type, and
 * it builds method handles for offer and reportAt and reads the reach field. The outcome is an
 * immutable Resolution held in a volatile field. offer and inReach use its handles only while it
 * is LINKED and the off flag is clear. Each port is handed to OUKA as a dynamic proxy of the
 * participant interface, answered by Handler, which forwards demand and receive to the device. Any
 * throw from OUKA turns the bridge off until the next resolveAndLog.
 */
package com.drarivel.v1.common.compat.ouka;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.power.GridLinkState;
import com.drarivel.v1.common.power.PowerPort;
import com.drarivel.v1.common.power.PoweredDevice;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * The optional link to the OUKA grid. OUKA's energy API is resolved by
 * name at runtime, and Cherry power ports are handed to it as proxies
 * of its participant interface; when OUKA is absent or does not match,
 * Cherry runs on wired power only.
 */
public final class OukaGridLink {

	/**
	 * Looked up in the Fabric loader; no container means ABSENT rather than MISMATCH.
	 */
	public static final String MOD_ID = "ouka";

	/** The OUKA versions the member table is accepted for. */
	public static final String VERSION_RANGE = ">=1.2.0";

	/**
	 * The interface the proxies implement; it is loaded by name, never referenced directly.
	 */
	static final String PARTICIPANT = "com.ouka.v1.industry.energy.GridParticipant";

	/**
	 * The touched surface: {@code binaryName#memberName descriptor kind};
	 * a field's entry is {@code name:descriptor}. Any entry that does not
	 * match the live classes resolves to MISMATCH.
	 */
	static final String[] MEMBERS = {
		"com.ouka.v1.industry.energy.GridParticipant#gridPos()Lnet/minecraft/core/BlockPos; abstract",
		"com.ouka.v1.industry.energy.GridParticipant#demand()J default",
		"com.ouka.v1.industry.energy.GridParticipant#receive(J)V default",
		"com.ouka.v1.industry.energy.GridParticipant#storage()Lcom/ouka/v1/industry/energy/GridParticipant$Storage; default",
		"com.ouka.v1.industry.energy.GridService#offer(Lnet/minecraft/server/level/ServerLevel;Lcom/ouka/v1/industry/energy/GridParticipant;)V static",
		"com.ouka.v1.industry.energy.GridService#reportAt(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)Lcom/ouka/v1/industry/energy/GridService$NetworkReport; static",
		"com.ouka.v1.industry.energy.GridTopology#PYLON_REACH:I field",
	};

	/**
	 * Only static entries with these two names become method handles; other static entries are
	 * checked but not kept.
	 */
	private static final String OFFER_NAME = "offer";
	private static final String REPORT_AT_NAME = "reportAt";

	/**
	 * One immutable snapshot of the link, so state and handles are always read together. reach is
	 * -1 and all three nullable parts are null unless the state is LINKED.
	 */
	record Resolution(
		GridLinkState state,
		String detail,
		int reach,
		@Nullable Class<?> participant,
		@Nullable MethodHandle offer,
		@Nullable MethodHandle reportAt
	) {}

	/** Replaceable in tests. */
	static Consumer<String> log = message -> CherryMod.LOGGER.info(message);

	// Replaced at server start and read from other threads.
	private static volatile Resolution current =
		new Resolution(GridLinkState.ABSENT, "", -1, null, null, null);
	/**
	 * Cleared by resolveAndLog and installForTests, set only by goOff. It is kept apart from
	 * current, so turning the bridge off does not rebuild the resolution.
	 */
	private static volatile boolean off;

	private OukaGridLink() {}

	public static GridLinkState state() {
		return current.state();
	}

	public static String detail() {
		return current.detail();
	}

	/**
	 * Returns -1 whenever the state is not LINKED.
	 */
	public static int reach() {
		return current.reach();
	}

	/**
	 * Decide the mode from the installed OUKA version and its live
	 * classes, and log the result. Also switches the bridge back on.
	 */
	public static void resolveAndLog(MinecraftServer server) {
		// Empty Optional when OUKA is not installed; otherwise the friendly version string, which
		// resolve parses again.
		var oukaVersion = FabricLoader.getInstance()
			.getModContainer(MOD_ID)
			.map(OukaGridLink::friendlyVersion);
		// Uses Cherry's own class loader, so OUKA classes are checked as Cherry's code would see
		// them.
		var resolution = resolve(
			oukaVersion, OukaGridLink.class.getClassLoader(), PARTICIPANT, MEMBERS);
		// current is written before off is cleared. A caller running between the two writes sees
		// the new resolution with the old flag and at worst skips one call.
		current = resolution;
		off = false;
		// An empty detail adds no trailing space, for example "CHERRY OUKA GRID: ABSENT"; a linked
		// server logs "CHERRY OUKA GRID: LINKED (ouka 1.2.0, reach N)".
		String line = "CHERRY OUKA GRID: " + resolution.state().name()
			+ (resolution.detail().isEmpty() ? "" : " " + resolution.detail());
		log.accept(line);
	}

	private static String friendlyVersion(ModContainer container) {
		return container.getMetadata().getVersion().getFriendlyString();
	}

	/** Test state setter. */
	static void installForTests(Resolution resolution) {
		current = resolution;
		off = false;
	}

	static Resolution resolve(
		Optional<String> oukaVersion,
		ClassLoader loader,
		String participant,
		String[] members
	) {
		// No OUKA at all is not an error: ABSENT, no handles, reach -1.
		if (oukaVersion.isEmpty()) {
			return new Resolution(GridLinkState.ABSENT, "", -1, null, null, null);
		}
		String raw = oukaVersion.get();
		try {
			// For example, a raw version of 1.1.9 fails ">=1.2.0" and yields "ouka 1.1.9 (needs
			// >=1.2.0)".
			if (!VersionPredicate.parse(VERSION_RANGE).test(Version.parse(raw))) {
				return mismatch("ouka " + raw + " (needs " + VERSION_RANGE + ")");
			}
		} catch (VersionParsingException unparseable) {
			return mismatch("ouka '" + raw + "' (unparseable version)");
		}

		// These accumulators are filled by matching table entries; resolve checks them all at 502.
		MethodHandle offer = null;
		MethodHandle reportAt = null;
		int reach = -1;

		// Every member is checked against the live class, return types
		// included; any failure becomes one MISMATCH reason string.
		for (String member : members) {
			// Stays null when the entry matches; the field branch skips the check below through
			// continue.
			String problem;
			try {
				// A malformed entry throws NoSuchMethodException, caught at 474, so it reports "no
				// such member (unparseable ...)".
				Member parsed = Member.parse(member);
				// initialize=false loads the class without running its static initializers.
				Class<?> owner = Class.forName(parsed.owner, false, loader);
				if (parsed.kind.equals("field")) {
					// getField finds public fields only, so a non-public field surfaces as
					// NoSuchFieldException.
					Field field = owner.getField(parsed.name);
					// A field descriptor such as "I" is wrapped as "()I" so the method-descriptor
					// parser yields its type as the return type, here int.class.
					Class<?> type = MethodType.fromMethodDescriptorString(
						"()" + parsed.descriptor, loader).returnType();
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)
							|| field.getType() != type) {
						throw new NoSuchFieldException(
							"not a public static final " + parsed.descriptor);
					}
					// Only an int field feeds reach; getInt(null) reads the static value.
					if (type == int.class) {
						reach = field.getInt(null);
					}
					continue;
				}
				MethodType type = MethodType.fromMethodDescriptorString(
					parsed.descriptor, loader);
				// getMethod matches on name and parameters only, so the return type is compared
				// separately, e.g. "(J)V" must return void.
				Method method = owner.getMethod(parsed.name, type.parameterArray());
				if (method.getReturnType() != type.returnType()) {
					throw new NoSuchMethodException(
						"returns " + method.getReturnType().getName());
				}
				// The modifiers must match the declared kind.
				int modifiers = method.getModifiers();
				problem = switch (parsed.kind) {
					case "abstract" -> Modifier.isAbstract(modifiers) ? null : "not abstract";
					// A default method is a non-abstract, non-static method on an interface.
					case "default" -> owner.isInterface()
						&& !Modifier.isAbstract(modifiers)
						&& !Modifier.isStatic(modifiers) ? null : "not a default";
					case "static" -> Modifier.isStatic(modifiers) ? null : "not static";
					default -> "unknown kind " + parsed.kind;
				};
				if (problem == null && parsed.kind.equals("static")) {
					if (parsed.name.equals(OFFER_NAME)) {
						// Adapts the declared (ServerLevel, GridParticipant)void to (ServerLevel,
						// Object)void, so offer can call invokeExact with a proxy typed Object;
						// the cast is checked at call time.
						offer = MethodHandles.publicLookup()
							.findStatic(owner, parsed.name, type)
							.asType(MethodType.methodType(
								void.class, ServerLevel.class, Object.class));
					} else if (parsed.name.equals(REPORT_AT_NAME)) {
						// Adapted to return Object, so inReach needs only to test the report for
						// null.
						reportAt = MethodHandles.publicLookup()
							.findStatic(owner, parsed.name, type)
							.asType(MethodType.methodType(
								Object.class, ServerLevel.class, BlockPos.class));
					}
				}
			} catch (ClassNotFoundException | NoClassDefFoundError missing) {
				problem = "no such class";
			} catch (NoSuchMethodException | NoSuchFieldException absent) {
				problem = "no such member (" + absent.getMessage() + ")";
			} catch (ReflectiveOperationException | LinkageError | RuntimeException broken) {
				// Catches the remaining reflective failures, for example access errors from the
				// lookup or a malformed descriptor.
				problem = "unreadable (" + broken.getClass().getSimpleName() + ")";
			}
			if (problem != null) {
				// The first failing entry ends resolution; the detail carries the whole entry text
				// plus the reason.
				return mismatch(member + " (" + problem + ")");
			}
		}

		Class<?> participantClass;
		try {
			participantClass = Class.forName(participant, false, loader);
		} catch (ClassNotFoundException | LinkageError missing) {
			return mismatch(participant + " (no such class)");
		}
		// Collects abstract names from all public methods, inherited ones included.
		Set<String> abstractNames = new HashSet<>();
		for (Method method : participantClass.getMethods()) {
			if (Modifier.isAbstract(method.getModifiers())) {
				abstractNames.add(method.getName());
			}
		}
		// Only gridPos may be abstract on the participant.
		abstractNames.remove("gridPos");
		if (!abstractNames.isEmpty()) {
			// When several names remain, which one is reported depends on HashSet order.
			return mismatch(participant + "#" + abstractNames.iterator().next() + " is abstract");
		}

		// Guards a table that matches but lacks an entry, for example one without PYLON_REACH,
		// which leaves reach at -1.
		if (offer == null || reportAt == null || reach < 0) {
			return mismatch("the member table names no offer, reportAt or reach");
		}
		return new Resolution(
			GridLinkState.LINKED, "(ouka " + raw + ", reach " + reach + ")",
			reach, participantClass, offer, reportAt);
	}

	private static Resolution mismatch(String detail) {
		return new Resolution(GridLinkState.MISMATCH, detail, -1, null, null, null);
	}

	private record Member(String owner, String name, String descriptor, String kind) {

		static Member parse(String text) throws NoSuchMethodException {
			int hash = text.indexOf('#');
			int space = text.lastIndexOf(' ');
			// A '#' at index 0 means an empty owner, and a space index below the hash (including
			// -1) means no kind.
			if (hash < 1 || space < hash) {
				throw new NoSuchMethodException("unparseable member");
			}
			String owner = text.substring(0, hash);
			String kind = text.substring(space + 1);
			String body = text.substring(hash + 1, space);
			if (kind.equals("field")) {
				int colon = body.indexOf(':');
				if (colon < 1) {
					throw new NoSuchMethodException("unparseable field");
				}
				return new Member(owner, body.substring(0, colon), body.substring(colon + 1), kind);
			}
			int paren = body.indexOf('(');
			if (paren < 1) {
				throw new NoSuchMethodException("unparseable method");
			}
			return new Member(owner, body.substring(0, paren), body.substring(paren), kind);
		}
	}

	// --- The bridge: on only when resolve said LINKED. ---

	/**
	 * Offer one port to OUKA: refresh the handler's position snapshot,
	 * then hand OUKA the proxy. Does nothing unless LINKED and not off.
	 */
	public static void offer(ServerLevel level, PowerPort port) {
		// current is read once so the state check and the handle come from the same resolution.
		Resolution resolution = current;
		if (resolution.state() != GridLinkState.LINKED | off || resolution.offer() == null) {
			return;
		}
		Object proxy = proxyFor(port);
		// Refreshes the position before OUKA sees the proxy, so gridPos reports where the device
		// is now.
		if (Proxy.getInvocationHandler(proxy) instanceof Handler handler) {
			handler.snapshot();
		}
		try {
			// invokeExact needs exactly (ServerLevel, Object)void, which is the shape the handle
			// was adapted to at 461.
			resolution.offer().invokeExact(level, proxy);
		} catch (Throwable thrown) {
			// Any throw, including one from OUKA's side, disables the bridge.
			goOff("offer", thrown);
		}
	}

	/**
	 * Whether OUKA reports a network at the position; false whenever
	 * the bridge is not LINKED or is off.
	 */
	public static boolean inReach(ServerLevel level, BlockPos pos) {
		Resolution resolution = current;
		if (resolution.state() != GridLinkState.LINKED | off || resolution.reportAt() == null) {
			return false;
		}
		try {
			Object report = resolution.reportAt().invokeExact(level, pos);
			// Any non-null report counts as a network at the position.
			return report != null;
		} catch (Throwable thrown) {
			goOff("reportAt", thrown);
			return false;
		}
	}

	/**
	 * One throw disables the bridge until the next server start; only
	 * the first is logged.
	 */
	private static synchronized void goOff(String member, Throwable thrown) {
		// Errors such as running out of memory are rethrown, not counted as a bridge failure.
		if (thrown instanceof VirtualMachineError fatal) {
			throw fatal;
		}
		// Synchronized together with this check, so only the first throw sets the flag and logs.
		if (off) {
			return;
		}
		off = true;
		log.accept("CHERRY OUKA GRID: OFF (" + member + " threw "
			+ thrown.getClass().getName() + ": " + thrown.getMessage()
			+ "); wired power only until the server restarts");
	}

	/** The port's grid proxy, built once and cached on the port. */
	static Object proxyFor(PowerPort port) {
		return port.gridHandle(OukaGridLink::newProxy);
	}

	private static Object newProxy(PowerPort port) {
		// Reads the current resolution; a port proxied while not LINKED makes this throw.
		Class<?> participant = current.participant();
		if (participant == null) {
			throw new IllegalStateException("the OUKA grid is not linked");
		}
		// Java proxies also route hashCode, equals and toString through the handler, so Handler
		// answers them too.
		return Proxy.newProxyInstance(
			participant.getClassLoader(),
			new Class<?>[] {participant},
			new Handler(port));
	}

	/**
	 * Gives a default for a return type, so a primitive method never gets null, which would fail
	 * on unboxing; for example long gives 0L.
	 */
	private static @Nullable Object zeroOf(Class<?> type) {
		if (type == void.class || !type.isPrimitive()) {
			return null;
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == int.class) {
			return 0;
		}
		if (type == double.class) {
			return 0.0D;
		}
		if (type == float.class) {
			return 0.0F;
		}
		if (type == short.class) {
			return (short) 0;
		}
		if (type == byte.class) {
			return (byte) 0;
		}
		// After void and the seven checks above, char is the only primitive left.
		return (char) 0;
	}

	/**
	 * Answers the participant's methods for one device. Methods it does
	 * not name are answered, never rejected.
	 */
	static final class Handler implements InvocationHandler {

		private final PoweredDevice device;
		// The device's position, refreshed on each offer.
		private BlockPos snapshot;
		/**
		 * One flag per handler, so each device logs at most one line, whatever the cause.
		 */
		private boolean loggedThrow;

		Handler(PoweredDevice device) {
			this.device = device;
			this.snapshot = device.powerPos();
		}

		void snapshot() {
			this.snapshot = device.powerPos();
		}

		@Override
		public @Nullable Object invoke(Object proxy, Method method, @Nullable Object[] args)
				throws Throwable {
			// Dispatch is by name and parameter count, since the participant's methods are known
			// only by name at runtime.
			String name = method.getName();
			int count = method.getParameterCount();
			if (count == 0) {
				switch (name) {
					case "gridPos":
						return answerGridPos();
					case "demand":
						return answerDemand();
					case "storage":
						return answerStorage(method);
					case "hashCode":
						// Identity hash plus reference equality at 686 keep each proxy usable as a
						// map key.
						return System.identityHashCode(proxy);
					case "toString":
						return "cherry power at " + this.snapshot;
					default:
				}
			} else if (count == 1) {
				if (name.equals("receive")) {
					// receive(long) arrives boxed as Long; absent arguments count as 0.
					answerReceive(args == null ? 0L : (Long) args[0]);
					return null;
				}
				if (name.equals("equals")) {
					return proxy == args[0];
				}
			}
			// Other default methods run their own default body.
			if (method.isDefault()) {
				return answerDefault(proxy, method, args);
			}
			// Anything else is answered with zero.
			logOnce(name, "zero");
			// A non-default method not named above gets a zero and one log line.
			return zeroOf(method.getReturnType());
		}

		private BlockPos answerGridPos() {
			return this.snapshot;
		}

		private long answerDemand() {
			try {
				// A failing device demands zero joules instead of passing the throw back to OUKA.
				return this.device.demandJoules();
			} catch (Throwable thrown) {
				failed(thrown, "demand", "zero");
				return 0L;
			}
		}

		private void answerReceive(long joules) {
			try {
				// A failing device drops the delivered joules and logs once.
				this.device.acceptJoules(joules);
			} catch (Throwable thrown) {
				failed(thrown, "receive", "nothing");
			}
		}

		/** No storage is exposed; always null. */
		private @Nullable Object answerStorage(Method method) {
			return null;
		}

		private @Nullable Object answerDefault(Object proxy, Method method, @Nullable Object[] args) {
			try {
				// If the default body throws, the caller gets a zero and the failure is logged
				// once.
				return InvocationHandler.invokeDefault(proxy, method, args);
			} catch (Throwable thrown) {
				failed(thrown, method.getName(),
					method.getReturnType() == void.class ? "nothing" : "zero");
				return zeroOf(method.getReturnType());
			}
		}

		private void failed(Throwable thrown, String method, String answered) {
			if (thrown instanceof VirtualMachineError fatal) {
				throw fatal;
			}
			logOnce(method, answered, thrown);
		}

		private void logOnce(String method, String answered) {
			logOnce(method, answered, null);
		}

		private void logOnce(String method, String answered, @Nullable Throwable thrown) {
			// Later failures of the same device are answered silently.
			if (this.loggedThrow) {
				return;
			}
			this.loggedThrow = true;
			BlockPos at = this.snapshot;
			// The position comes from the last snapshot, not a fresh device read.
			OukaGridLink.log.accept("CHERRY OUKA DEVICE: device at "
				+ at.getX() + ", " + at.getY() + ", " + at.getZ()
				+ " threw " + (thrown == null ? "nothing (unanswerable method)"
					: thrown.getClass().getName())
				+ " in " + method + "; answered " + answered
				+ " (logged once per device)");
		}
	}
}
