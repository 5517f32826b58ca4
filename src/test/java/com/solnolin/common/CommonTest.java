/*
 * Unit tests with no server for the classes in com.solnolin.common: Cuboid's bounds and
 * containment, Portal's id rules, and PortalAction's handling of commands and type names.
 */
package com.solnolin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommonTest {
    @Test
    void cuboidTakesCornersInAnyOrderAndHoldsItsEdges() {
        // Corners (5,70,-1) and (2,64,-4) give min (2,64,-4) and max (5,70,-1); both corners are
        // inside, and one step past a face on any axis is outside.
        Cuboid cuboid = new Cuboid("world", 5, 70, -1, 2, 64, -4);
        assertEquals(2, cuboid.minX());
        assertEquals(64, cuboid.minY());
        assertEquals(-4, cuboid.minZ());
        assertEquals(70, cuboid.maxY());
        assertTrue(cuboid.contains("world", 2, 64, -4));
        assertTrue(cuboid.contains("world", 5, 70, -1));
        assertFalse(cuboid.contains("world", 6, 70, -1));
        assertFalse(cuboid.contains("world", 5, 63, -1));
        assertFalse(cuboid.contains("world", 5, 70, 0));
        // (3,65,-2) lies inside the box, so only the world name makes this false.
        assertFalse(cuboid.contains("nether", 3, 65, -2));
        assertThrows(NullPointerException.class, () -> new Cuboid(null, 0, 0, 0, 0, 0, 0));
    }

    @Test
    void portalIdsAreNormalizedOrRefused() {
        assertEquals("spawn-1_a", Portal.normalizeId(" Spawn-1_A "));
        assertThrows(IllegalArgumentException.class, () -> Portal.normalizeId(" "));
        // 33 characters is one over the limit of 32.
        assertThrows(IllegalArgumentException.class, () -> Portal.normalizeId("a".repeat(33)));
        assertThrows(IllegalArgumentException.class, () -> Portal.normalizeId("a b"));
        assertThrows(NullPointerException.class, () -> Portal.normalizeId(null));
    }

    @Test
    void actionsStripOneSlashFromCommandsAndParseTheirType() {
        assertEquals("spawn", PortalAction.command(" /spawn ").value());
        // After trimming, only one leading slash is removed, so "//x" keeps "/x"; a SERVER value
        // is kept as given, spaces included.
        assertEquals("/x", PortalAction.playerCommand("//x").value());
        assertEquals(" /lobby", PortalAction.server(" /lobby").value());
        assertEquals(PortalAction.Type.PLAYER_COMMAND, PortalAction.parseType(" player_command "));
        assertThrows(IllegalArgumentException.class, () -> PortalAction.parseType("portal"));
    }
}
