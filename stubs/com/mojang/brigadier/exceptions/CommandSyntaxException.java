// Stand-in for Brigadier's CommandSyntaxException: a command could not be parsed or run for its source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	/**
	 * Brigadier's own constructor takes an exception type and a message, not a plain string as
	 * here.
	 */
	public CommandSyntaxException(String message) {
		super(message);
	}
}
