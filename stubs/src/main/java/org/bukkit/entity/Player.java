/*
 * Stand-in for a Bukkit player: an offline-mode UUID, a place, an inventory. Teleports, commands and
 * plugin messages are printed. click, move and portal are the stand-in's own: they fire the events
 * that a real client's actions would.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends CommandSender {
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Location location;

    public Player(String name, boolean op, Location location) {
        super(name, op);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void teleport(Location target) {
        location = target;
        Bukkit.getServer().print("[" + getName() + "] teleported to " + target);
    }

    public void performCommand(String line) {
        Bukkit.dispatchCommand(this, line);
    }

    /** As a real server, refuses a channel that the plugin did not register as outgoing. */
    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
            throw new IllegalArgumentException("Channel not registered as outgoing: " + channel);
        }
        Bukkit.getServer().print("[" + getName() + "] plugin message " + channel + " " + HexFormat.of().formatHex(message));
    }

    /** Clicks the block with the item in the main hand. */
    public PlayerInteractEvent click(Action action, Block block) {
        return Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(this, action, inventory.getItemInMainHand(), block));
    }

    /** Walks there, unless a listener cancels the move. */
    public void move(Location to) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(this, location, to)).isCancelled()) {
            location = to;
        }
    }

    /** Has stood in Nether portal blocks long enough for vanilla travel; true when that is cancelled. */
    public boolean portal() {
        return Bukkit.getPluginManager().callEvent(new PlayerPortalEvent(this, location)).isCancelled();
    }
}
