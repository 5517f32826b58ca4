/*
 * Models a named portal region and the action it triggers. The constructor normalizes the id and
 * rejects a null cuboid or action, so every instance holds a valid id and non-null parts. contains
 * hands the world and block position to the cuboid.
 */
package com.solnolin.common;

import java.util.Locale;
import java.util.Objects;

public final class Portal {
    private final String id;
    private final Cuboid cuboid;
    private final PortalAction action;

    public Portal(String id, Cuboid cuboid, PortalAction action) {
        this.id = normalizeId(id);
        this.cuboid = Objects.requireNonNull(cuboid, "cuboid");
        this.action = Objects.requireNonNull(action, "action");
    }

    public String id() {
        return id;
    }

    public Cuboid cuboid() {
        return cuboid;
    }

    public PortalAction action() {
        return action;
    }

    public boolean contains(String world, int x, int y, int z) {
        return cuboid.contains(world, x, y, z);
    }

    /**
     * Trims and lowercases with Locale.ROOT so the same id matches under any default locale. For
     * example, " Spawn_1 " becomes "spawn_1", while "my portal" or a blank string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static String normalizeId(String raw) {
        String id = Objects.requireNonNull(raw, "id").trim().toLowerCase(Locale.ROOT);
        if (!id.matches("[a-z0-9_-]{1,32}")) {
            throw new IllegalArgumentException("Portal id must be 1-32 chars: a-z, 0-9, _ or -");
        }
        return id;
    }
}
