// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
	private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

	/**
	 * Brigadier merges trees that share a root literal; this stub keeps them apart, and execute
	 * follows only the first one whose requirement passes.
	 */
	public void register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
	}

	/** Runs the command written as space-separated words (no leading slash) and returns its result. */
	public int execute(String input, S source) throws CommandSyntaxException {
		List<LiteralArgumentBuilder<S>> candidates = roots;
		LiteralArgumentBuilder<S> node = null;
		for (String word : input.trim().split("\\s+")) {
			node = find(candidates, word, source);
			if (node == null) {
				throw new CommandSyntaxException("Unknown or incomplete command: " + input);
			}
			candidates = node.getArguments();
		}
		Command<S> command = node == null ? null : node.getCommand();
		if (command == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return command.run(new CommandContext<>(source));
	}

	private LiteralArgumentBuilder<S> find(List<LiteralArgumentBuilder<S>> candidates, String word, S source) {
		for (LiteralArgumentBuilder<S> candidate : candidates) {
			if (candidate.getLiteral().equals(word) && candidate.getRequirement().test(source)) {
				return candidate;
			}
		}
		return null;
	}
}
