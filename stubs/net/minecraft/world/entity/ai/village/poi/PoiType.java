// Stand-in for Minecraft's PoiType: a kind of village point of interest, such as a bed or a bell.
package net.minecraft.world.entity.ai.village.poi;

/**
 * Carries none of Minecraft's fields.
 */
public class PoiType {
}
