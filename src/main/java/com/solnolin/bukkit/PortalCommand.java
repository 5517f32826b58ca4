/*
 * Turns /portal subcommands from senders holding solnolin.admin into changes on the shared portal
 * repository, wand items and chat replies. onCommand dispatches on the first argument. create
 * reads the sender's finished wand selection from SelectionManager, builds a Cuboid and a
 * PortalAction from the remaining arguments, stores the portal through the repository, which saves
 * the config, and then fills it with portal blocks. Argument errors are thrown as
 * IllegalArgumentException and shown in red by onCommand. Reply texts come from the config's
 * messages section, with the configured prefix added and & colour codes translated.
 */
package com.solnolin.bukkit;

import com.solnolin.common.Cuboid;
import com.solnolin.common.Portal;
import com.solnolin.common.PortalAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles /portal and its tab completion. Every subcommand and every suggestion requires the
 * solnolin.admin permission.
 */
final class PortalCommand implements CommandExecutor, TabCompleter {
    private final SolnoLinPlugin plugin;
    private final PortalRepository repository;
    private final SelectionManager selections;
    /**
     * Key that marks the wand in an item's persistent data; SolnoLinPlugin hands the same key
     * object to PortalListener, so both places refer to the same tag.
     */
    private final NamespacedKey wandKey;

    PortalCommand(SolnoLinPlugin plugin, PortalRepository repository, SelectionManager selections, NamespacedKey wandKey) {
        this.plugin = plugin;
        this.repository = repository;
        this.selections = selections;
        this.wandKey = wandKey;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("solnolin.admin")) {
            message(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            message(sender, "usage");
            return true;
        }

        // Parse failures inside subcommands end up in this catch and are shown as the exception
        // message. These include an unknown action type and a non-numeric coordinate, because
        // NumberFormatException extends IllegalArgumentException.
        try {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "wand" -> giveWand(sender);
                case "create" -> create(sender, args);
                case "remove", "delete" -> remove(sender, args);
                case "list" -> list(sender);
                case "reload" -> reload(sender);
                default -> message(sender, "usage");
            }
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(color(prefix() + "&c" + ex.getMessage()));
        }
        // Returning true on every path stops Bukkit from printing the usage line from plugin.yml
        // on top of the plugin's own messages.
        return true;
    }

    private void giveWand(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use the portal wand.");
            return;
        }

        ItemStack item = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(plugin.getConfig().getString("messages.wand-name", "&dSolnoLin Wand")));
        meta.setLore(List.of(
                color("&7Left click first corner"),
                color("&7Right click opposite corner")
        ));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // A byte 1 under wandKey is what tells this rod apart from ordinary blaze rods; the name
        // and lore are only for display.
        meta.getPersistentDataContainer().set(wandKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        player.getInventory().addItem(item);
        player.sendMessage(color(prefix() + "&aPortal wand added to your inventory."));
    }

    private void create(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can create portals from wand selections.");
            return;
        }
        // Needs at least the id, the action type and one value, as in /portal create <id> <type>
        // <value>; args[1] to args[3] are read below without further length checks.
        if (args.length < 4) {
            message(sender, "usage");
            return;
        }

        // The configured need-selection text has its colour codes removed because onCommand adds
        // &c itself; a missing config entry gives an empty message through stripColor.
        SelectionManager.Selection selection = selections.complete(player.getUniqueId())
                .orElseThrow(() -> new IllegalArgumentException(stripColor(plugin.getConfig().getString("messages.need-selection"))));
        Location first = selection.first();
        Location second = selection.second();
        // Both corners must be in one world because the Cuboid stores only the first corner's
        // world name.
        if (first.getWorld() == null || second.getWorld() == null || !first.getWorld().equals(second.getWorld())) {
            message(sender, "different-worlds");
            return;
        }

        PortalAction action = parseAction(args);
        // Corners are passed in the order they were selected; the coordinates are already whole
        // blocks because SelectionManager snaps them when they are set.
        Cuboid cuboid = new Cuboid(
                first.getWorld().getName(),
                first.getBlockX(), first.getBlockY(), first.getBlockZ(),
                second.getBlockX(), second.getBlockY(), second.getBlockZ()
        );

        Portal portal = new Portal(args[1], cuboid, action);
        // put saves the config right away, before the portal blocks are placed.
        repository.put(portal);
        PortalVisuals.fillWithNetherPortalBlocks(portal);
        message(sender, "portal-created", "%id%", portal.id());
    }

    /**
     * Example: /portal create spawn world lobby 0 64 0 90 gives args = [create, spawn, world,
     * lobby, 0, 64, 0, 90]. The world case takes args[3] as the world name and args[4..7] as x, y,
     * z and yaw. pitch stays null because args.length is 8.
     */
    private PortalAction parseAction(String[] args) {
        String type = args[2].toLowerCase(Locale.ROOT);
        // Joins every argument from index 3 on with spaces, so multi-word commands survive; for
        // example, command say hi %player% gives the value say hi %player%.
        String value = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        return switch (type) {
            case "world" -> {
                Double x = args.length > 4 ? Double.parseDouble(args[4]) : null;
                Double y = args.length > 5 ? Double.parseDouble(args[5]) : null;
                Double z = args.length > 6 ? Double.parseDouble(args[6]) : null;
                Float yaw = args.length > 7 ? Float.parseFloat(args[7]) : null;
                Float pitch = args.length > 8 ? Float.parseFloat(args[8]) : null;
                yield PortalAction.world(args[3], x, y, z, yaw, pitch);
            }
            case "command" -> PortalAction.command(value);
            case "playercommand", "player_command" -> PortalAction.playerCommand(value);
            // server uses only args[3]; any further words are ignored.
            case "server" -> PortalAction.server(args[3]);
            default -> throw new IllegalArgumentException("Unknown action type: " + args[2]);
        };
    }

    private void remove(CommandSender sender, String[] args) {
        if (args.length < 2) {
            message(sender, "usage");
            return;
        }
        // The repository looks the id up through Portal.normalizeId, so the reply echoes args[1]
        // exactly as typed.
        if (repository.remove(args[1])) {
            message(sender, "portal-removed", "%id%", args[1]);
        } else {
            message(sender, "unknown-portal");
        }
    }

    private void list(CommandSender sender) {
        if (repository.all().isEmpty()) {
            sender.sendMessage(color(prefix() + "&7No portals created yet."));
            return;
        }
        sender.sendMessage(color(prefix() + "&ePortals:"));
        for (Portal portal : repository.all()) {
            sender.sendMessage(color("&8- &f" + portal.id() + " &7(" + portal.action().type() + ": " + portal.action().value() + ")"));
        }
    }

    private void reload(CommandSender sender) {
        plugin.reloadAll();
        message(sender, "reloaded");
    }

    /**
     * replacements are read as search/replace pairs, and with an odd count the last entry is
     * ignored by the i + 1 bound. A missing message key falls back to the key text itself, for
     * example usage.
     */
    private void message(CommandSender sender, String key, String... replacements) {
        String raw = plugin.getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        sender.sendMessage(color(prefix() + raw));
    }

    private String prefix() {
        return plugin.getConfig().getString("messages.prefix", "");
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * A null config value becomes an empty string before colour codes are translated and then
     * stripped.
     */
    private String stripColor(String text) {
        return ChatColor.stripColor(color(text == null ? "" : text));
    }

    /**
     * Suggestions depend on position: the first word lists subcommands, the third word after
     * create lists action types, and the second word after remove or delete lists the stored
     * portal ids.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("solnolin.admin")) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            return filter(List.of("wand", "create", "remove", "list", "reload"), args[0]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("create")) {
            return filter(List.of("world", "command", "playercommand", "server"), args[2]);
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete"))) {
            return filter(repository.all().stream().map(Portal::id).toList(), args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each value's original casing; an empty prefix
     * matches everything, so '' returns all five subcommands.
     */
    private List<String> filter(List<String> values, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matches.add(value);
            }
        }
        return matches;
    }
}
