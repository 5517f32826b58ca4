/*
 * Stand-in for Bukkit's Material: only the materials that the plugin and its tests name.
 */
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    BLAZE_ROD,
    NETHER_PORTAL
}
