/*
 * Stand-in for Bukkit's click Action: the stand-in console clicks blocks only.
 */
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK
}
