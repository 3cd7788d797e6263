// Stand-in for Fabric Loader's VersionPredicate: a version range such as ">=1.2.0" or ">=1.0 <2.0".
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * A version passes only when every term holds. Fabric Loader's parser also accepts ~ and ^ ranges
 * and x wildcards, which here throw as unparsable versions.
 */
public final class VersionPredicate implements Predicate<Version> {
	private final List<Predicate<Version>> terms;

	private VersionPredicate(List<Predicate<Version>> terms) {
		this.terms = terms;
	}

	/** Space-separated terms that must all hold; each is >=, <=, >, <, = or a bare version (equal). "*" matches any. */
	public static VersionPredicate parse(String predicate) throws VersionParsingException {
		List<Predicate<Version>> terms = new ArrayList<>();
		for (String term : predicate.trim().split("\\s+")) {
			if (term.equals("*")) {
				continue;
			}
			String operator = term.startsWith(">=") || term.startsWith("<=") ? term.substring(0, 2)
					: term.startsWith(">") || term.startsWith("<") || term.startsWith("=") ? term.substring(0, 1)
					: "";
			Version bound = Version.parse(term.substring(operator.length()));
			IntPredicate accepts = switch (operator) {
				case ">=" -> c -> c >= 0;
				case "<=" -> c -> c <= 0;
				case ">" -> c -> c > 0;
				case "<" -> c -> c < 0;
				default -> c -> c == 0;
			};
			terms.add(version -> accepts.test(version.compareTo(bound)));
		}
		return new VersionPredicate(List.copyOf(terms));
	}

	@Override
	public boolean test(Version version) {
		for (Predicate<Version> term : terms) {
			if (!term.test(version)) {
				return false;
			}
		}
		return true;
	}
}
