/*
 * Registers the entity renderer factories for the guard villager and the security robot, as one
 * group that CherryRenderers.init calls.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.common.entity.CherryEntities;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/**
 * Entity renderers for the guard villager and the security robot.
 */
public final class DefenseRenderers {

    private DefenseRenderers() {}

    public static void init() {
        EntityRendererRegistry.register(CherryEntities.GUARD_VILLAGER, GuardVillagerRenderer::new);
        EntityRendererRegistry.register(CherryEntities.SECURITY_ROBOT, SecurityRobotRenderer::new);
    }
}
