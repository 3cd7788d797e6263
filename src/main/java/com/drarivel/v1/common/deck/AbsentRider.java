package com.drarivel.v1.common.deck;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A rider's deck state in serializable form: the tread they stood on, their position in the
 * deck's local frame and their yaw relative to the deck heading.
 */
public record AbsentRider(int tread, double x, double y, double z, float localYaw) {
    /**
     * The field names are the saved keys, so renaming any of them stops earlier saved riders from
     * loading.
     */
    public static final Codec<AbsentRider> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tread").forGetter(AbsentRider::tread),
            Codec.DOUBLE.fieldOf("x").forGetter(AbsentRider::x),
            Codec.DOUBLE.fieldOf("y").forGetter(AbsentRider::y),
            Codec.DOUBLE.fieldOf("z").forGetter(AbsentRider::z),
            Codec.FLOAT.fieldOf("local_yaw").forGetter(AbsentRider::localYaw)
    ).apply(i, AbsentRider::new));

    /** A record paired with the UUID of the rider it belongs to. */
    public record Entry(UUID rider, AbsentRider record) {}

    public static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("rider").forGetter(Entry::rider),
            CODEC.fieldOf("record").forGetter(Entry::record)
    ).apply(i, Entry::new));

    /**
     * The rider's state against a contact: the position is taken into the contact snapshot's
     * local frame and the yaw is stored as an offset from the snapshot heading.
     */
    public static AbsentRider of(Entity rider, DeckContact contact) {
        VehiclePose pose = contact.snapshot();
        Vec3 local = pose.toLocal(rider.position());
        // The offset is wrapped to [-180, 180), so a rider yaw of 350 against a heading of 10 is
        // stored as -20 rather than 340.
        float localYaw = Mth.wrapDegrees((float) (rider.getYRot() - pose.headingDegrees()));
        return new AbsentRider(contact.tread(), local.x, local.y, local.z, localYaw);
    }

    /**
     * A new vector is built on each call from the stored local coordinates.
     */
    public Vec3 local() {
        return new Vec3(x, y, z);
    }
}
