// Stand-in for Fabric Loader's Version: a semantic version, e.g. 1.2.0 or 2.0.0-beta.3+build.7.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a version into dot-separated numbers and pre-release parts and orders it against others,
 * ignoring the build part. Fabric Loader's Version is an interface whose parse falls back to a
 * plain string version when the string is not semantic. This final class instead throws
 * VersionParsingException for such strings.
 */
public final class Version implements Comparable<Version> {
	private final String friendly;
	private final int[] components;
	/** The pre-release identifiers after '-', empty for a release. */
	private final List<String> prerelease;

	private Version(String friendly, int[] components, List<String> prerelease) {
		this.friendly = friendly;
		this.components = components;
		this.prerelease = prerelease;
	}

	/** Dot-separated non-negative numbers, then an optional -pre-release and +build (the build is not compared). */
	public static Version parse(String string) throws VersionParsingException {
		String rest = string;
		int plus = rest.indexOf('+');
		if (plus >= 0) {
			rest = rest.substring(0, plus);
		}
		List<String> prerelease = new ArrayList<>();
		int dash = rest.indexOf('-');
		if (dash >= 0) {
			for (String part : rest.substring(dash + 1).split("\\.", -1)) {
				if (part.isEmpty()) {
					throw new VersionParsingException("Empty pre-release part in " + string);
				}
				prerelease.add(part);
			}
			rest = rest.substring(0, dash);
		}
		String[] parts = rest.split("\\.", -1);
		int[] components = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].isEmpty() || !parts[i].chars().allMatch(Character::isDigit)) {
				throw new VersionParsingException("Not a semantic version: " + string);
			}
			try {
				components[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException tooLarge) {
				throw new VersionParsingException("Version number too large in " + string);
			}
		}
		return new Version(string, components, List.copyOf(prerelease));
	}

	public String getFriendlyString() {
		return friendly;
	}

	/** Missing numbers count as 0; a pre-release sorts before its release. */
	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(components.length, other.components.length); i++) {
			int mine = i < components.length ? components[i] : 0;
			int theirs = i < other.components.length ? other.components[i] : 0;
			if (mine != theirs) {
				return Integer.compare(mine, theirs);
			}
		}
		if (prerelease.isEmpty() || other.prerelease.isEmpty()) {
			return Boolean.compare(prerelease.isEmpty(), other.prerelease.isEmpty());
		}
		for (int i = 0; i < Math.min(prerelease.size(), other.prerelease.size()); i++) {
			int byPart = comparePart(prerelease.get(i), other.prerelease.get(i));
			if (byPart != 0) {
				return byPart;
			}
		}
		return Integer.compare(prerelease.size(), other.prerelease.size());
	}

	/** Numeric parts compare as numbers and sort before words; words compare as text. */
	private static int comparePart(String a, String b) {
		boolean aNumeric = a.chars().allMatch(Character::isDigit);
		boolean bNumeric = b.chars().allMatch(Character::isDigit);
		if (aNumeric && bNumeric) {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		}
		if (aNumeric != bNumeric) {
			return aNumeric ? -1 : 1;
		}
		return a.compareTo(b);
	}

	@Override
	public String toString() {
		return friendly;
	}
}
