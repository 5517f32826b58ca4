/*
 * Stand-in for Bukkit's static entry point, not the Bukkit API: each call goes to the stand-in Server.
 * The plugin manager, messenger and scheduler that it hands out are that Server too.
 */
package org.bukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Server getPluginManager() {
        return server;
    }

    public static Server getMessenger() {
        return server;
    }

    public static Server getScheduler() {
        return server;
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static Command getPluginCommand(String name) {
        return server.commands.get(name);
    }

    public static void dispatchCommand(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }
}
