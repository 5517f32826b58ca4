/*
 * Holds each player's two wand corners in memory, keyed by UUID; complete returns the pair only
 * once both are set, for portal creation. Corners are stored as block-aligned copies, without
 * fractions or rotation. This class has no method that clears an entry, so setting one corner
 * keeps the other corner from earlier.
 */
package com.solnolin.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;

final class SelectionManager {
    private final Map<UUID, Selection> selections = new HashMap<>();

    void setFirst(UUID uuid, Location location) {
        Selection selection = selections.computeIfAbsent(uuid, ignored -> new Selection());
        selection.first = blockLocation(location);
    }

    void setSecond(UUID uuid, Location location) {
        Selection selection = selections.computeIfAbsent(uuid, ignored -> new Selection());
        selection.second = blockLocation(location);
    }

    private Location blockLocation(Location location) {
        // getBlockX floors, so an x of -0.5 becomes block -1 rather than 0.
        return new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    Optional<Selection> complete(UUID uuid) {
        Selection selection = selections.get(uuid);
        // A half-finished selection counts as absent, and create turns that into the
        // need-selection error.
        if (selection == null || selection.first == null || selection.second == null) {
            return Optional.empty();
        }
        return Optional.of(selection);
    }

    static final class Selection {
        private Location first;
        private Location second;

        Location first() {
            return first;
        }

        Location second() {
            return second;
        }
    }
}
