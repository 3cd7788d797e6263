/*
 * Draws the turret's container panel and reads all of its status from the menu. extractBackground
 * paints the panel, a border, a box behind every menu slot and the power bar, filled in proportion
 * to menu.permille(). extractLabels then writes the title, the two slot captions and four status
 * lines, whose rows line up with the bar. The reserve line divides the menu's reserve by
 * capacity(), the magazine size of whatever item sits in the gun slot, so the magazine count
 * follows the gun slot.
 */
package com.drarivel.v1.client.defense;

import com.drarivel.v1.common.defense.AutoTurretMenu;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Plain drawn panel for the automatic turret: the gun and magazine slots, status lines for
 * state, reserve, loaded rounds and power, and the power bar.
 */
public final class AutoTurretScreen extends AbstractContainerScreen<AutoTurretMenu> {
    public static final int WIDTH = 176;
    public static final int HEIGHT = 176;

    // Panel palette (ARGB).
    static final int PANEL = 0xF0141A24;
    static final int EDGE = 0xFFE8448F;
    static final int SLOT = 0xFF0B0F14;
    static final int SLOT_EDGE = 0xFF3F454E;
    static final int CYAN = 0xFF7FE3FF;
    static final int WHITE = 0xFFECEFF3;
    static final int DIM = 0xFF8F959E;
    static final int RED = 0xFFFF5A5A;
    static final int AMBER = 0xFFF2B01E;

    // Menu-frame coordinates of the status lines, top to bottom.
    static final int LINE_X = 8;
    /**
     * The rows work out to 55, 64, 73 and 83. The power text at 83 sits inside the bar, whose top
     * is POWER_Y - 1 = 82 and whose height is BAR_H = 10.
     */
    static final int STATE_Y = 17 + 38;
    static final int RESERVE_Y = STATE_Y + 9;
    static final int LOADED_Y = RESERVE_Y + 9;
    static final int POWER_Y = LOADED_Y + 10;

    // Menu-frame coordinates of the power bar.
    static final int BAR_X = 6;
    static final int BAR_W = 164;
    static final int BAR_H = 10;

    public AutoTurretScreen(AutoTurretMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Moves the inventory label to the bottom edge of the panel.
        inventoryLabelX = 8;
        inventoryLabelY = imageHeight;
    }

    /**
     * The switch expression has no default, so a new State constant will not compile until both
     * this and stateColour map it.
     */
    static Component stateLine(AutomaticTurretBlockEntity.State state) {
        return switch (state) {
            case NO_GUN -> Component.translatable("gui.cherry.auto_turret.state.no_gun");
            case NO_MAGAZINE -> Component.translatable("gui.cherry.auto_turret.state.no_magazine");
            case OUT_OF_AMMO -> Component.translatable("gui.cherry.auto_turret.state.out_of_ammo");
            case NO_POWER -> Component.translatable("gui.cherry.auto_turret.state.no_power");
            case IDLE -> Component.translatable("gui.cherry.auto_turret.state.idle");
            case TRACKING -> Component.translatable("gui.cherry.auto_turret.state.tracking");
            case ENGAGING -> Component.translatable("gui.cherry.auto_turret.state.engaging");
        };
    }

    static int stateColour(AutomaticTurretBlockEntity.State state) {
        return switch (state) {
            case NO_GUN, NO_MAGAZINE -> AMBER;
            case OUT_OF_AMMO, NO_POWER -> RED;
            case IDLE -> DIM;
            case TRACKING -> CYAN;
            case ENGAGING -> EDGE;
        };
    }

    /** The inserted gun's magazine capacity, for reading the reserve as magazines. */
    int capacity() {
        // No gun, or an unknown item, gives capacity 0.
        FirearmType type = CherryFirearmItem.typeOf(menu.getSlot(AutomaticTurretBlockEntity.GUN_SLOT).getItem());
        return type == null ? 0 : type.capacity();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractBackground(graphics, mouseX, mouseY, partial);
        int x = leftPos;
        int y = topPos;
        // Panel with a one-pixel edge, each slot box, and the power bar with its fill.
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, PANEL);
        // The border is painted after the panel fill, so these four one-pixel strips (top, bottom,
        // left, right) overwrite the panel's outer ring.
        graphics.fill(x, y, x + WIDTH, y + 1, EDGE);
        graphics.fill(x, y + HEIGHT - 1, x + WIDTH, y + HEIGHT, EDGE);
        graphics.fill(x, y, x + 1, y + HEIGHT, EDGE);
        graphics.fill(x + WIDTH - 1, y, x + WIDTH, y + HEIGHT, EDGE);

        for (Slot slot : menu.slots) {
            // An 18 by 18 edge box starts one pixel outside the 16 by 16 slot, and the slot fill
            // then covers its inside, leaving a one-pixel frame.
            graphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, SLOT_EDGE);
            graphics.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, SLOT);
        }

        int by = y + POWER_Y - 1;
        graphics.fill(x + BAR_X, by, x + BAR_X + BAR_W, by + BAR_H, SLOT_EDGE);
        graphics.fill(x + BAR_X + 1, by + 1, x + BAR_X + BAR_W - 1, by + BAR_H - 1, SLOT);
        // The inner width is BAR_W - 2 = 162 pixels, so permille 500 gives 162 * 500 / 1000 = 81.
        // The long multiply keeps a large permille from overflowing int. The clamp keeps values
        // below 0 or above 1000 inside the bar.
        int filled = Math.clamp(((long) (BAR_W - 2)) * menu.permille() / 1000L, 0, BAR_W - 2);
        if (filled > 0) {
            graphics.fill(x + BAR_X + 1, by + 1, x + BAR_X + 1 + filled, by + BAR_H - 1, 0x66297FA0);
        }
    }

    /**
     * Positions here add no leftPos or topPos, so they are menu-frame offsets like the status-line
     * constants.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, EDGE, false);
        graphics.text(font, Component.translatable("gui.cherry.auto_turret.gun"),
                AutoTurretMenu.GUN_X, 17 + 7, DIM, false);
        graphics.text(font, Component.translatable("gui.cherry.auto_turret.magazines"),
                AutoTurretMenu.MAG_X, 17 + 7, DIM, false);

        AutomaticTurretBlockEntity.State state = menu.state();
        graphics.text(font, stateLine(state), LINE_X, STATE_Y, stateColour(state), false);
        int reserve = menu.reserve();
        int capacity = capacity();
        // Reserve is shown as rounds and whole magazines: 75 rounds with capacity 30 gives 75 / 30
        // = 2, rounded down. With no gun the capacity is 0, and the count shows 0 instead of
        // dividing by zero.
        graphics.text(font, Component.translatable("gui.cherry.auto_turret.reserve",
                        reserve, capacity > 0 ? reserve / capacity : 0),
                LINE_X, RESERVE_Y, WHITE, false);
        graphics.text(font, Component.translatable("gui.cherry.auto_turret.loaded", menu.loaded()),
                LINE_X, LOADED_Y, WHITE, false);
        // The power text comes ready-made from the menu and is drawn on the bar's row, over its
        // fill.
        graphics.text(font, menu.powerLine(), LINE_X, POWER_Y, WHITE, false);
    }
}
