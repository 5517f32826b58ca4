package com.solnolin.bukkit;

import com.solnolin.common.Cuboid;
import com.solnolin.common.Portal;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class PortalVisuals {
    private PortalVisuals() {
    }

    /**
     * Turns each air block of the portal's cuboid into a Nether portal block. Physics is off so the
     * blocks stay without a frame. Nothing happens when the world is not loaded.
     */
    static void fillWithNetherPortalBlocks(Portal portal) {
        Cuboid cuboid = portal.cuboid();
        World world = Bukkit.getWorld(cuboid.world());
        if (world == null) {
            return;
        }
        for (int x = cuboid.minX(); x <= cuboid.maxX(); x++) {
            for (int y = cuboid.minY(); y <= cuboid.maxY(); y++) {
                for (int z = cuboid.minZ(); z <= cuboid.maxZ(); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() == Material.AIR) {
                        block.setType(Material.NETHER_PORTAL, false);
                    }
                }
            }
        }
    }
}
