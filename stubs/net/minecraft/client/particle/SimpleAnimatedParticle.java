// Stand-in for Minecraft's SimpleAnimatedParticle: a quad particle that steps through its sprites and fades its colour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SimpleAnimatedParticle extends SingleQuadParticle {
	protected final SpriteSet sprites;
	private float fadeR;
	private float fadeG;
	private float fadeB;
	private boolean hasFade;

	protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, float gravity) {
		super(level, x, y, z);
		this.sprites = sprites;
		this.gravity = gravity;
		this.friction = 0.91F;
	}

	/** Sets the colour from packed RGB. */
	public void setColor(int rgb) {
		setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
	}

	/** The colour it fades towards over the second half of its life, packed RGB. */
	public void setFadeColor(int rgb) {
		fadeR = (rgb >> 16 & 0xFF) / 255.0F;
		fadeG = (rgb >> 8 & 0xFF) / 255.0F;
		fadeB = (rgb & 0xFF) / 255.0F;
		hasFade = true;
	}

	/** Picks the sprite for this point of its life. */
	public void setSpriteFromAge(SpriteSet sprites) {
		setSprite(sprites.get(age, lifetime));
	}

	@Override
	public void tick() {
		super.tick();
		setSpriteFromAge(sprites);
		if (age > lifetime / 2) {
			alpha = 1.0F - ((float) age - lifetime / 2) / lifetime;
			if (hasFade) {
				rCol += (fadeR - rCol) * 0.2F;
				gCol += (fadeG - gCol) * 0.2F;
				bCol += (fadeB - bCol) * 0.2F;
			}
		}
	}

	@Override
	public Layer getLayer() {
		return Layer.TRANSLUCENT;
	}
}
