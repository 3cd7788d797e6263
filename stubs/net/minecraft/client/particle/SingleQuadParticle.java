// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing quad; it draws nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;

public abstract class SingleQuadParticle extends Particle {
	protected float quadSize;
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float alpha = 1.0F;
	protected float roll;
	protected float oRoll;
	protected @Nullable TextureAtlasSprite sprite;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
		this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
	}

	public abstract Layer getLayer();

	protected void setSprite(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	public void setColor(float red, float green, float blue) {
		rCol = red;
		gCol = green;
		bCol = blue;
	}

	/** Which pass the quad is drawn in. */
	public enum Layer {
		OPAQUE,
		TRANSLUCENT
	}
}
