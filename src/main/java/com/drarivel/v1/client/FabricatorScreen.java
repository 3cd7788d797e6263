/*
 * Draws the fabricator menu as a 280x226 panel with slot frames, a progress bar, a five-row
 * scrollable recipe list and a grid of the selected recipe's ingredient counts. Every frame,
 * extractBackground re-reads the recipe list and the menu's synced progress, time and selection.
 * The only local state is the scroll offset, which mouseScrolled clamps and which both drawing and
 * click hit-testing add to the visible row to get a recipe index. Clicking a row goes through
 * select, which applies the menu button locally and forwards it to the server only if the menu
 * accepted it.
 */
package com.drarivel.v1.client;

import com.drarivel.v1.common.block.FabricatorBlockEntity;
import com.drarivel.v1.common.block.FabricatorMenu;
import com.drarivel.v1.common.block.FabricatorRecipes;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The fabricator: a fixed left panel (slots + progress) and a scrollable recipe list on
 * the right, with the selected recipe's material counts underneath.
 */
public final class FabricatorScreen extends AbstractContainerScreen<FabricatorMenu> {

    // Screen layout in unscaled GUI pixels.
    public static final int WIDTH = 280;
    public static final int HEIGHT = 226;
    public static final int LIST_X = 118;
    public static final int LIST_Y = 18;
    /**
     * The list spans x 118 to 270, leaving 10 pixels to the panel's right edge; the scrollbar knob
     * occupies its last 2 pixels.
     */
    static final int LIST_W = 152;
    public static final int ROW = 18;
    public static final int ROWS = 5;

    // Palette: dark glass panels, a hairline edge, cyan for live numbers, red for what is missing.
    static final int PANEL = 0xF0141A24;
    static final int EDGE = 0xFFE8448F;
    static final int SLOT = 0xFF0B0F14;
    static final int SLOT_EDGE = 0xFF3F454E;
    static final int CYAN = 0xFF7FE3FF;
    static final int WHITE = 0xFFECEFF3;
    static final int DIM = 0xFF8F959E;
    static final int RED = 0xFFFF5A5A;

    /**
     * Index of the first visible recipe, kept within 0..max(0, size - ROWS) by mouseScrolled.
     */
    private int scroll;

    public FabricatorScreen(FabricatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        this.inventoryLabelX = 59;
        this.inventoryLabelY = 133;
    }

    /**
     * Fetched on each call rather than cached, so drawing, clicking and scrolling all index the
     * same current list.
     */
    List<FabricatorRecipes.Recipe> recipes() {
        return FabricatorRecipes.all(true);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mx, int my, float partialTick) {
        super.extractBackground(gfx, mx, my, partialTick);
        int px = this.leftPos;
        int py = this.topPos;

        // Panel with a one-pixel edge.
        gfx.fill(px, py, px + WIDTH, py + HEIGHT, PANEL);
        gfx.fill(px, py, px + WIDTH, py + 1, EDGE);
        gfx.fill(px, py + HEIGHT - 1, px + WIDTH, py + HEIGHT, EDGE);
        gfx.fill(px, py, px + 1, py + HEIGHT, EDGE);
        gfx.fill(px + WIDTH - 1, py, px + WIDTH, py + HEIGHT, EDGE);

        // Frame every slot cell.
        for (Slot slot : this.menu.slots) {
            // An 18x18 edge-colored square with a 16x16 dark fill on top leaves a one-pixel border
            // around each item cell.
            gfx.fill(px + slot.x - 1, py + slot.y - 1, px + slot.x + 17, py + slot.y + 17, SLOT_EDGE);
            gfx.fill(px + slot.x, py + slot.y, px + slot.x + 16, py + slot.y + 16, SLOT);
        }

        // Progress bar, in the one living color.
        int barX = px + 52;
        int barY = py + 40 + 6;
        gfx.fill(barX, barY, barX + 34, barY + 4, SLOT_EDGE);
        int time = this.menu.time();
        // The time > 0 guard avoids dividing by zero; with progress 60 of time 120 the cyan bar is
        // 34*60/120 = 17 pixels wide, and min caps it at 34 if progress overshoots.
        if (time > 0 && this.menu.progress() > 0) {
            gfx.fill(barX, barY, barX + Math.min(34, 34 * this.menu.progress() / time), barY + 4, CYAN);
        }

        // Recipe list: one hairline box over the rows.
        gfx.fill(px + LIST_X - 1, py + LIST_Y - 1, px + LIST_X + LIST_W + 1,
                py + LIST_Y + ROWS * ROW + 1, SLOT_EDGE);
        gfx.fill(px + LIST_X, py + LIST_Y, px + LIST_X + LIST_W, py + LIST_Y + ROWS * ROW, SLOT);
        List<FabricatorRecipes.Recipe> recipes = recipes();
        // Stops at five rows or at the end of the list, whichever comes first, so a short list
        // leaves empty rows.
        for (int i = 0; i < ROWS && this.scroll + i < recipes.size(); i++) {
            int index = this.scroll + i;
            FabricatorRecipes.Recipe recipe = recipes.get(index);
            int ry = py + LIST_Y + i * ROW;
            // The selected row's highlight takes precedence over the hover highlight.
            if (index == this.menu.selected()) {
                gfx.fill(px + LIST_X, ry, px + LIST_X + LIST_W, ry + ROW, 0x66E8448F);
            } else if (inRow(mx, my, i)) {
                gfx.fill(px + LIST_X, ry, px + LIST_X + LIST_W, ry + ROW, 0x337FE3FF);
            }
            gfx.item(recipe.resultStack(), px + LIST_X + 1, ry + 1);
            gfx.text(this.font, recipe.resultStack().getHoverName(),
                    px + LIST_X + ROW + 2, ry + 5, WHITE, false);
        }
        if (recipes.size() > ROWS) {
            int track = ROWS * ROW;
            // Knob length is proportional to the visible share of the list but never below 6
            // pixels; with 10 recipes it is max(6, 90*5/10) = 45.
            int knob = Math.max(6, track * ROWS / recipes.size());
            // The knob slides over track - knob pixels; with 10 recipes and scroll 5 it sits at
            // (90-45)*5/5 = 45, so its bottom meets the track's end.
            int top = (track - knob) * this.scroll / Math.max(1, recipes.size() - ROWS);
            gfx.fill(px + LIST_X + LIST_W - 2, py + LIST_Y + top,
                    px + LIST_X + LIST_W, py + LIST_Y + top + knob, EDGE);
        }

        // Requirements for the selected recipe (under the list), red where short.
        FabricatorRecipes.Recipe chosen = FabricatorRecipes.get(true, this.menu.selected());
        // Requirements start 6 pixels below the list's bottom edge.
        int ny = py + LIST_Y + ROWS * ROW + 6;
        // A null result from get shows a prompt instead of any requirements.
        if (chosen == null) {
            gfx.text(this.font, Component.translatable("screen.cherry.fabricator.pick"),
                    px + LIST_X, ny + 4, DIM, false);
        } else {
            for (int i = 0; i < chosen.ingredients().size(); i++) {
                FabricatorRecipes.Ingredient ingredient = chosen.ingredients().get(i);
                // Ingredients wrap three per row in 50-pixel columns; ingredient 4 lands in column
                // 1, row 1, i.e. 50 pixels right and 18 down.
                int ix = px + LIST_X + (i % 3) * 50;
                int iy = ny + (i / 3) * ROW;
                // Counts the ingredient item across FabricatorBlockEntity.INPUTS in the container
                // behind slot 0; the text turns cyan once that count meets the requirement.
                int have = FabricatorRecipes.count(this.menu.getSlot(0).container,
                        FabricatorBlockEntity.INPUTS, ingredient.item());
                gfx.item(new ItemStack(ingredient.item()), ix, iy);
                gfx.text(this.font, have + "/" + ingredient.count(), ix + ROW, iy + 5,
                        have >= ingredient.count() ? CYAN : RED, false);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor gfx, int mx, int my) {
        // Label positions are panel-relative, unlike the background, which adds leftPos and topPos
        // itself.
        gfx.text(this.font, this.title, 8, 6, EDGE, false);
        gfx.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, DIM, false);
    }

    /**
     * Converts the mouse to list-local coordinates; the half-open bounds make a point on a row
     * boundary belong to exactly one row.
     */
    boolean inRow(double mx, double my, int screenRow) {
        double lx = mx - this.leftPos - LIST_X;
        double ly = my - this.topPos - LIST_Y - screenRow * ROW;
        return lx >= 0 && lx < LIST_W && ly >= 0 && ly < ROW;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click with button 1 on a visible row selects that recipe.
        if (event.button() == 1) {
            for (int i = 0; i < ROWS; i++) {
                int index = this.scroll + i;
                // The index check stops clicks on empty rows below a short list from selecting
                // past the end.
                if (index < recipes().size() && inRow(event.x(), event.y(), i)) {
                    select(index);
                    return true;
                }
            }
        }
        // Any other click, or one outside the rows, falls through to normal slot handling.
        return super.mouseClicked(event, doubleClick);
    }

    /** Ask the server to select {@code index} (the menu-button the server validates). */
    public void select(int index) {
        // The local clickMenuButton must succeed before the packet is sent, and nothing is sent
        // when there is no game mode.
        if (this.minecraft.gameMode != null
                && this.menu.clickMenuButton(this.minecraft.player, index)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, index);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // With 7 recipes max is 2; when the list fits in five rows max is 0 and the scroll is left
        // to the superclass.
        int max = Math.max(0, recipes().size() - ROWS);
        if (scrollY != 0 && max > 0) {
            // Scrolling down (negative scrollY) moves one recipe forward, and each notch moves
            // exactly one row regardless of its magnitude, clamped to 0..max.
            this.scroll = Math.max(0, Math.min(max, this.scroll + (scrollY < 0 ? 1 : -1)));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }
}
