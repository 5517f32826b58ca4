/*
 * Stand-in console for the stand-in Bukkit server: it loads the plugin jar named on the command line
 * and reads lines from standard input, one action each, as the README lists them. After each line
 * the tasks that were due run.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public final class Console {
    private static final String USAGE = "usage: world, join, cmd, tab, click, move, portal, block or stop, as the README shows";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line);
            } catch (RuntimeException ex) {
                server.print(USAGE + " (" + ex + ")");
            }
            // Due tasks run only after each input line here, whereas a real Bukkit server ticks on
            // its own, about twenty times a second, whether or not anything is typed.
            server.tick();
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "world" -> server.loadWorld(words[1]);
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "cmd" -> server.dispatchCommand(server.sender(words[1]), line.split(" ", 3)[2]);
            case "tab" -> server.print(server.tabComplete(server.sender(words[1]), line.split(" ", 3)[2]).toString());
            case "click" -> {
                Player player = (Player) server.sender(words[1]);
                Action action = Action.valueOf(words[2].toUpperCase(Locale.ROOT) + "_CLICK_BLOCK");
                player.click(action, player.getLocation().getWorld().getBlockAt(Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])));
            }
            case "move" -> ((Player) server.sender(words[1])).move(
                    new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
            case "portal" -> server.print("portal travel " + (((Player) server.sender(words[1])).portal() ? "cancelled" : "not cancelled"));
            case "block" -> server.print(world(words[1]).getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])).getType().toString());
            default -> server.print(USAGE);
        }
    }

    private static World world(String name) {
        World world = Bukkit.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("No world " + name);
        }
        return world;
    }
}
