/*
 * Stand-in for Bukkit's ItemFlag: only the flag that the plugin sets.
 */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
