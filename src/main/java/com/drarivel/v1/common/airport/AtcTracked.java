package com.drarivel.v1.common.airport;

/**
 * Marks an entity as visible to ATC radar: {@link VehicleRegistry} tracks only entities that
 * implement this interface.
 */
public interface AtcTracked {
}
