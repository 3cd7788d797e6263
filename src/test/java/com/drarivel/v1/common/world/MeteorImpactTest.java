/*
 * Checks that MeteorImpact.replaceable follows whatever the METEOR_REPLACEABLE block tag is bound
 * to, rebinding the tag in the registry between checks. The geyser is refused even when tagged,
 * and air is accepted even when untagged.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.registry.CherryTags;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Which blocks a meteor strike may carve out. */
class MeteorImpactTest {
    @Test
    void theDataTagDecidesButBlockEntitiesAreSpared() {
        // With an empty binding, lunar stone is refused.
        BuiltInRegistries.BLOCK.bindTag(CherryTags.METEOR_REPLACEABLE, List.of());
        assertFalse(MeteorImpact.replaceable(LunarBlocks.LUNAR_STONE.defaultBlockState()));

        BuiltInRegistries.BLOCK.bindTag(CherryTags.METEOR_REPLACEABLE,
                List.of(CherryMod.id("lunar_stone"), CherryMod.id("helium3_geyser")));
        assertTrue(MeteorImpact.replaceable(LunarBlocks.LUNAR_STONE.defaultBlockState()));
        assertFalse(MeteorImpact.replaceable(LunarBlocks.LUNAR_BASALT.defaultBlockState()));
        assertFalse(MeteorImpact.replaceable(LunarBlocks.HELIUM3_GEYSER.defaultBlockState()));
        // Air is not in the bound list, yet it counts as replaceable.
        assertTrue(MeteorImpact.replaceable(Blocks.AIR.defaultBlockState()));
    }
}
