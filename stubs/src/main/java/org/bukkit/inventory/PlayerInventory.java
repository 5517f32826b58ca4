/*
 * Stand-in for a player's inventory: 36 slots, the first of them the main hand.
 */
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlayerInventory {
    private final Player owner;
    private final ItemStack[] slots = new ItemStack[36];

    public PlayerInventory(Player owner) {
        this.owner = owner;
    }

    /** Each item goes to the first empty slot and is printed; with none empty, it is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = item;
                    Bukkit.getServer().print("[" + owner.getName() + "] got " + item);
                    break;
                }
            }
        }
    }

    /** Null when the hand is empty. */
    public ItemStack getItemInMainHand() {
        return slots[0];
    }
}
