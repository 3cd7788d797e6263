package com.drarivel.v1.common.entity.guard;

public enum GuardStance {
    RELAXED,
    HALBERD,
    CROSSBOW,
    SHIELD;

    // Bone names in the guard model.
    public static final String BONE_HALBERD = "halberd";
    public static final String BONE_HALBERD_BACK = "halberd_back";
    public static final String BONE_CROSSBOW = "crossbow";
    public static final String BONE_SHIELD = "shield";
    public static final String BONE_SHIELD_BACK = "shield_back";

    public boolean drawn() {
        return this != RELAXED;
    }

    public boolean shows(String bone) {
        return shows(bone, false);
    }

    /**
     * @param crossbowInHand whether a crossbow occupies the hand; with the shield up, the halberd then shows
     * on the back and the crossbow shows in hand.
     */
    public boolean shows(String bone, boolean crossbowInHand) {
        // With the shield up and a crossbow in hand, the halberd moves to the back and the
        // crossbow shows, so exactly one weapon is in hand.
        boolean shieldOverCrossbow = this == SHIELD && crossbowInHand;
        return switch (bone) {
            case BONE_HALBERD -> this == HALBERD || (this == SHIELD && !crossbowInHand);
            case BONE_HALBERD_BACK -> this == RELAXED || this == CROSSBOW || shieldOverCrossbow;
            case BONE_CROSSBOW -> this == CROSSBOW || shieldOverCrossbow;
            case BONE_SHIELD -> this == SHIELD;
            // The shield is on the back in every stance but SHIELD, so exactly one shield bone
            // shows.
            case BONE_SHIELD_BACK -> this != SHIELD;
            // Bones not named here always show, whatever the stance.
            default -> true;
        };
    }

    public static GuardStance byId(int id) {
        GuardStance[] values = values();
        // Out-of-range ids clamp rather than throw: -1 gives RELAXED and 9 gives SHIELD, so the
        // declaration order of the constants must not change.
        return values[Math.clamp(id, 0, values.length - 1)];
    }
}
