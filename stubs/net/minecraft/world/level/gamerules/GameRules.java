// Stand-in for Minecraft's GameRules: the values of the game rules, defaults until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
	public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
	public static final GameRule<Boolean> PVP = new GameRule<>("pvp", true);

	private final Map<GameRule<?>, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(GameRule<T> rule) {
		return (T) values.getOrDefault(rule, rule.defaultValue());
	}

	public <T> void set(GameRule<T> rule, T value) {
		values.put(rule, value);
	}
}
