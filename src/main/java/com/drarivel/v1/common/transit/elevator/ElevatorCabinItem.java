/*
 * Passes its properties and hint line count straight up to CherryItem and adds no behaviour of its
 * own.
 */
package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.common.item.CherryItem;

import net.minecraft.world.item.Item;

/**
 * An elevator cabin in item form.
 */
public class ElevatorCabinItem extends CherryItem {
    public ElevatorCabinItem(Item.Properties properties, int hintLines) {
        super(properties, hintLines);
    }
}
