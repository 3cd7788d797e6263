/*
 * Crafting-material item animated by GeckoLib with a single looping hover clip whose name is built
 * from the constructor's id. The instance cache holds the animation state, the registered
 * controller keeps the loop playing, and the renderer comes from CherryRenderHooks.
 */
package com.drarivel.v1.common.item;

import com.drarivel.v1.common.CherryRenderHooks;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;

/** A crafting material rendered with a looping hover animation. */
public class LunarMaterialItem extends CherryItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final RawAnimation hover;

    public LunarMaterialItem(Item.Properties properties, String id, int hintLines) {
        super(properties, hintLines);
        // For id "moonstone" the clip is "animation.moonstone.hover".
        this.hover = RawAnimation.begin().thenLoop("animation." + id + ".hover");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 ticks starts the loop without blending in.
        controllers.add(new AnimationController("hover", 0, test -> test.setAndContinue(hover)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        CherryRenderHooks.provideItemRenderer(this, consumer);
    }
}
