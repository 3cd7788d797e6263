// Stand-in for Minecraft's FogRenderer: the type FogBlendMixin hooks; the stand-in client draws no fog.
package net.minecraft.client.renderer.fog;

public class FogRenderer {
}
