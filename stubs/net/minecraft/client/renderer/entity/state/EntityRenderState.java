// Stand-in for Minecraft's EntityRenderState: only the fields Cherry reads, plus the GeckoLib data it carries.
package net.minecraft.client.renderer.entity.state;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;

/** What an entity renderer took from its entity for one frame. */
public class EntityRenderState implements GeoRenderState {
	public double x;
	public double y;
	public double z;
	public float ageInTicks;
	public int lightCoords;
	private final Map<DataTicket<?>, Object> dataMap = new HashMap<>();

	@Override
	public Map<DataTicket<?>, Object> getDataMap() {
		return dataMap;
	}
}
