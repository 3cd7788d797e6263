// Stand-in for Minecraft's ProblemReporter: where a save or load reports a key it could not write or read.
package net.minecraft.util;

@FunctionalInterface
public interface ProblemReporter {
	ProblemReporter DISCARDING = problem -> { };

	void report(String problem);
}
