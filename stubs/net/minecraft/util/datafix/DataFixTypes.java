// Stand-in for Minecraft's DataFixTypes: the kind of saved data a data fixer would upgrade. The stand-in
// upgrades nothing, and Cherry's saved data names none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
