// Stand-in for Minecraft's BlockEntityRenderState: only the fields Cherry reads, plus the GeckoLib data it carries.
package net.minecraft.client.renderer.blockentity.state;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** What a block entity renderer took from its block entity for one frame. */
public class BlockEntityRenderState implements GeoRenderState {
	public BlockPos blockPos = BlockPos.ZERO;
	public BlockState blockState = Blocks.AIR.defaultBlockState();
	public int lightCoords;
	private final Map<DataTicket<?>, Object> dataMap = new HashMap<>();

	@Override
	public Map<DataTicket<?>, Object> getDataMap() {
		return dataMap;
	}
}
