package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.deck.TransitAboard;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/** Registered data attachments.
 *
 *  <p>{@link #TRANSIT_ABOARD} is persisted and synced only to the target it is attached to
 *  ({@code targetOnly}). */
public final class CherryAttachments {
    private CherryAttachments() {
    }

    /** Transit state of the holder; see {@link TransitAboard}. */
    public static final AttachmentType<TransitAboard> TRANSIT_ABOARD =
            AttachmentRegistry.create(CherryMod.id("transit_aboard"), builder -> builder
                    .persistent(TransitAboard.CODEC)
                    .syncWith(TransitAboard.STREAM_CODEC,
                            AttachmentSyncPredicate.targetOnly()));

    /** Forces class loading; the static initializer above performs the registration, so it
     *  runs exactly once regardless of how often this is called. */
    public static void init() {
    }
}
