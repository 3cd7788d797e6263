// Stand-in for Minecraft's FluidState: a fluid and how much of a block it fills.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
	private final Fluid fluid;
	private final int amount;

	FluidState(Fluid fluid, int amount) {
		this.fluid = fluid;
		this.amount = amount;
	}

	public Fluid getType() {
		return fluid;
	}

	public boolean isEmpty() {
		return fluid == Fluids.EMPTY;
	}

	/** Whether the fluid is in the tag, as the fluid registry's tags say. */
	public boolean is(TagKey<Fluid> tag) {
		return BuiltInRegistries.FLUID.wrapAsHolder(fluid).is(tag);
	}

	/** How high the fluid stands in the block: a full block under the same fluid, else amount / 9. */
	public float getHeight(BlockGetter level, BlockPos pos) {
		if (!isEmpty() && level.getBlockState(pos.above()).getFluidState().getType() == fluid) {
			return 1.0F;
		}
		return amount / 9.0F;
	}
}
