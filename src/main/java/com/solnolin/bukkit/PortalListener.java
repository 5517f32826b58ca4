package com.solnolin.bukkit;

import com.solnolin.common.Portal;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Sets wand corners, runs a portal's action when a player walks into it, and stops the vanilla
 * Nether travel that its portal blocks would start.
 */
final class PortalListener implements Listener {
    private final SolnoLinPlugin plugin;
    private final PortalRepository repository;
    private final PortalExecutor executor;
    private final NamespacedKey wandKey;
    private final SelectionManager selections;

    PortalListener(SolnoLinPlugin plugin, PortalRepository repository, PortalExecutor executor, NamespacedKey wandKey, SelectionManager selections) {
        this.plugin = plugin;
        this.repository = repository;
        this.executor = executor;
        this.wandKey = wandKey;
        this.selections = selections;
    }

    /**
     * Left click on a block sets the first corner, right click the second. Only an item marked with
     * wandKey is the wand, and its click is cancelled so the block is neither broken nor used.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        boolean first = event.getAction() == Action.LEFT_CLICK_BLOCK;
        if (!first && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (item == null || !item.getItemMeta().getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE)) {
            return;
        }
        event.setCancelled(true);

        Player player = event.getPlayer();
        Location corner = event.getClickedBlock().getLocation();
        if (first) {
            selections.setFirst(player.getUniqueId(), corner);
        } else {
            selections.setSecond(player.getUniqueId(), corner);
        }
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&a" + (first ? "First" : "Second")
                + " corner set to " + corner.getBlockX() + ", " + corner.getBlockY() + ", " + corner.getBlockZ() + "."));
    }

    /**
     * Runs once per entry: only when the new block lies in a portal that the old block did not.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Portal portal = portalAt(event.getTo());
        if (portal != null && portal != portalAt(event.getFrom())) {
            executor.execute(event.getPlayer(), portal);
        }
    }

    /**
     * Otherwise the portal blocks would also send the player to the Nether.
     */
    @EventHandler
    public void onPortal(PlayerPortalEvent event) {
        if (portalAt(event.getFrom()) != null) {
            event.setCancelled(true);
        }
    }

    private Portal portalAt(Location location) {
        for (Portal portal : repository.all()) {
            if (portal.contains(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ())) {
                return portal;
            }
        }
        return null;
    }
}
