/*
 * Carries out a portal's action for a player who triggers it: a world teleport, a console command,
 * a command run as the player, or a connect request sent as a plugin message on
 * SolnoLinPlugin.CHANNEL. Work that touches the player or the world goes through a scheduler. That
 * is Bukkit's main-thread scheduler normally, or Folia's entity and global region schedulers when
 * the Folia server class was found at construction. The Folia schedulers are reached by
 * reflection, and a reflection failure runs the task directly on the calling thread instead.
 */
package com.solnolin.bukkit;

import com.solnolin.common.Portal;
import com.solnolin.common.PortalAction;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class PortalExecutor {
    private final SolnoLinPlugin plugin;
    private final boolean folia;

    PortalExecutor(SolnoLinPlugin plugin) {
        this.plugin = plugin;
        // Checked once; this flag sets the scheduling path that runAtEntity and runGlobal take for
        // the lifetime of the object.
        this.folia = classExists("io.papermc.paper.threadedregions.RegionizedServer");
    }

    void execute(Player player, Portal portal) {
        PortalAction action = portal.action();
        switch (action.type()) {
            case WORLD -> teleport(player, action);
            case COMMAND -> dispatchConsole(player, action.value());
            case PLAYER_COMMAND -> runPlayerCommand(player, action.value());
            case SERVER -> sendToServer(player, action.value());
        }
    }

    private void teleport(Player player, PortalAction action) {
        // For WORLD actions the action value holds the target world name.
        World world = Bukkit.getWorld(action.value());
        if (world == null) {
            plugin.getLogger().warning("Portal target world does not exist: " + action.value());
            return;
        }

        // Coordinates and rotation left unset keep the player's current values
        Location current = player.getLocation();
        // Example: an action with only y = 100 moves a player at (10, 64, -3) to (10, 100, -3) in
        // the target world, keeping their yaw and pitch.
        Location target = new Location(
                world,
                action.x() == null ? current.getX() : action.x(),
                action.y() == null ? current.getY() : action.y(),
                action.z() == null ? current.getZ() : action.z(),
                action.yaw() == null ? current.getYaw() : action.yaw(),
                action.pitch() == null ? current.getPitch() : action.pitch()
        );
        // The target is worked out before scheduling, so the teleport uses the position at trigger
        // time even if the task runs a tick later.
        runAtEntity(player, () -> player.teleport(target));
    }

    private void dispatchConsole(Player player, String command) {
        // Console dispatch is not tied to the player's region, so it uses the global scheduler;
        // the placeholders are filled in inside the task.
        runGlobal(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), placeholders(command, player)));
    }

    private void runPlayerCommand(Player player, String command) {
        // performCommand runs with the player's own permissions, unlike the console path.
        runAtEntity(player, () -> player.performCommand(placeholders(command, player)));
    }

    private void sendToServer(Player player, String server) {
        try {
            // Message layout: "connect", player UUID, target server name
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF("connect");
            out.writeUTF(player.getUniqueId().toString());
            out.writeUTF(server);
            // sendPluginMessage needs the outgoing channel to be registered, which
            // SolnoLinPlugin.onEnable does.
            player.sendPluginMessage(plugin, SolnoLinPlugin.CHANNEL, bytes.toByteArray());
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not send Velocity connect message: " + ex.getMessage());
        }
    }

    /**
     * Example: give %player% diamond for a player named Alex becomes give Alex diamond; %uuid%
     * becomes the dashed UUID string.
     */
    private String placeholders(String command, Player player) {
        return command
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString());
    }

    // On Folia the entity scheduler is looked up reflectively so the plugin also runs on plain Bukkit
    private void runAtEntity(Player player, Runnable runnable) {
        if (!folia) {
            Bukkit.getScheduler().runTask(plugin, runnable);
            return;
        }
        try {
            Object scheduler = player.getClass().getMethod("getScheduler").invoke(player);
            Method run = scheduler.getClass().getMethod("run", Plugin.class, Consumer.class, Runnable.class);
            // The third argument, passed as null, is the callback for when the entity is gone
            // before the task runs, so nothing extra happens then.
            run.invoke(scheduler, plugin, (Consumer<Object>) task -> runnable.run(), null);
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().warning("Folia entity scheduler failed, falling back: " + ex.getMessage());
            // The fallback runs the task immediately on the current thread.
            runnable.run();
        }
    }

    private void runGlobal(Runnable runnable) {
        if (!folia) {
            Bukkit.getScheduler().runTask(plugin, runnable);
            return;
        }
        try {
            // getGlobalRegionScheduler is static, so invoke receives null as its target.
            Object globalScheduler = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
            Method run = globalScheduler.getClass().getMethod("run", Plugin.class, Consumer.class);
            run.invoke(globalScheduler, plugin, (Consumer<Object>) task -> runnable.run());
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().warning("Folia global scheduler failed, falling back: " + ex.getMessage());
            runnable.run();
        }
    }

    private boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
