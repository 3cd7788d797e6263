// Stand-in for Minecraft's ChatFormatting: the text colours Cherry styles its lines with.
package net.minecraft;

public enum ChatFormatting {
	GRAY
}
