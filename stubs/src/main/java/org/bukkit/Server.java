/*
 * Stand-in for a Bukkit server, not a server: it loads one plugin from its plugin.yml, keeps
 * worlds, players, commands, listeners, outgoing channels and tasks in memory, and prints each line
 * that it is given to show. It serves as the plugin manager, messenger and scheduler as well.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    /** Every line printed so far, for the tests to read. */
    public final List<String> lines = new ArrayList<>();
    final Map<String, World> worlds = new HashMap<>();
    final Map<String, Command> commands = new HashMap<>();
    final CommandSender console = new CommandSender("console", true);
    private final File root;
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<String> channels = new HashSet<>();
    private List<Runnable> tasks = new ArrayList<>();
    private JavaPlugin plugin;

    /** The plugins' data folders go under root; world "world" is loaded. */
    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
        loadWorld("world");
    }

    public World loadWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Reads plugin.yml through the loader, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new Command());
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(worlds.get("world"), 0, 64, 0));
        players.put(name, player);
        return player;
    }

    /** The console for "console", else the player who joined under that name. */
    public CommandSender sender(String name) {
        CommandSender sender = name.equals("console") ? console : players.get(name);
        if (sender == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return sender;
    }

    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** A leading slash is optional; a command no plugin declares is only printed. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = words(line);
        Command command = commands.get(words[0]);
        if (command == null) {
            print(sender.getName() + " runs /" + String.join(" ", words));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A trailing space starts an empty last word; an undeclared command completes nothing. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = words(line);
        Command command = commands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static String[] words(String line) {
        return (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each @EventHandler whose parameter is the event's own class. */
    public <T extends PlayerEvent> T callEvent(T event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                    method.setAccessible(true);
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException(ex.getCause());
                    }
                }
            }
        }
        return event;
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        channels.add(channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return channels.contains(channel);
    }

    /** The task runs at the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks that were due; those they schedule wait for the next tick. */
    public void tick() {
        List<Runnable> due = tasks;
        tasks = new ArrayList<>();
        due.forEach(Runnable::run);
    }
}
