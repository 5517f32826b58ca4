/*
 * Stand-in for Bukkit's PlayerPortalEvent: vanilla portal travel from where the player stands. The
 * stand-in has no Nether, so there is no destination.
 */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerMoveEvent {
    public PlayerPortalEvent(Player player, Location from) {
        super(player, from, null);
    }
}
