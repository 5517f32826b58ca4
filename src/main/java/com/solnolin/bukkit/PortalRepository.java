package com.solnolin.bukkit;

import com.solnolin.common.Cuboid;
import com.solnolin.common.Portal;
import com.solnolin.common.PortalAction;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Keeps the in-memory portal map in step with the portals section of the plugin config. load
 * rebuilds the map from the config, building a Cuboid and a PortalAction for each entry and
 * remembering ids it could not load. save writes the map back and calls saveConfig. put and remove
 * change the map and save straight away, so the file follows each change. The map is a
 * LinkedHashMap, so all() lists portals in load or insertion order, and it returns the live values
 * view rather than a copy.
 */
final class PortalRepository {
    private final SolnoLinPlugin plugin;
    private final Map<String, Portal> portals = new LinkedHashMap<>();
    /**
     * Raw ids of config entries that could not be loaded; save leaves these entries in the file as
     * they are.
     */
    private final Set<String> skipped = new HashSet<>();

    PortalRepository(SolnoLinPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces all portals. Without a "portals" section the result is empty. Entries that are not
     * sections or that fail to build are skipped with a warning, and kept in the file.
     */
    void load() {
        portals.clear();
        skipped.clear();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("portals");
        if (root == null) {
            return;
        }

        // getKeys(false) returns only the direct children, so each key is one portal entry.
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            if (section == null) {
                skipped.add(id);
                continue;
            }
            try {
                // Missing coordinate keys read as 0, because getInt returns 0 when a key is
                // absent.
                Cuboid cuboid = new Cuboid(
                        section.getString("world"),
                        section.getInt("min.x"),
                        section.getInt("min.y"),
                        section.getInt("min.z"),
                        section.getInt("max.x"),
                        section.getInt("max.y"),
                        section.getInt("max.z")
                );
                PortalAction action = readAction(section.getConfigurationSection("action"));
                // The map key goes through Portal.normalizeId, while the Portal keeps the id as
                // written, and that id is what save uses as its config path.
                portals.put(Portal.normalizeId(id), new Portal(id, cuboid, action));
            } catch (RuntimeException ex) {
                skipped.add(id);
                plugin.getLogger().warning("Skipping invalid portal '" + id + "': " + ex.getMessage());
            }
        }
    }

    /**
     * The section is cleared first, but for skipped entries, so removed portals do not remain in
     * the file. Each call writes to disk.
     */
    void save() {
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("portals");
        if (root != null) {
            // Deletes every entry except the skipped ones, so a portal removed from the map also
            // leaves the file, while entries that failed to load stay.
            root.getKeys(false).stream().filter(id -> !skipped.contains(id)).forEach(id -> root.set(id, null));
        }
        for (Portal portal : portals.values()) {
            String path = "portals." + portal.id();
            Cuboid cuboid = portal.cuboid();
            plugin.getConfig().set(path + ".world", cuboid.world());
            plugin.getConfig().set(path + ".min.x", cuboid.minX());
            plugin.getConfig().set(path + ".min.y", cuboid.minY());
            plugin.getConfig().set(path + ".min.z", cuboid.minZ());
            plugin.getConfig().set(path + ".max.x", cuboid.maxX());
            plugin.getConfig().set(path + ".max.y", cuboid.maxY());
            plugin.getConfig().set(path + ".max.z", cuboid.maxZ());
            writeAction(path + ".action", portal.action());
        }
        // Writes the whole config file to disk, messages included.
        plugin.saveConfig();
    }

    void put(Portal portal) {
        portals.put(portal.id(), portal);
        // The id is now held by a valid portal, so later saves may clear and rewrite its entry.
        skipped.remove(portal.id());
        save();
    }

    boolean remove(String id) {
        boolean removed = portals.remove(Portal.normalizeId(id)) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    Collection<Portal> all() {
        return portals.values();
    }

    Optional<Portal> find(String id) {
        return Optional.ofNullable(portals.get(Portal.normalizeId(id)));
    }

    private PortalAction readAction(ConfigurationSection section) {
        if (section == null) {
            throw new IllegalArgumentException("Missing action");
        }
        // A missing type defaults to WORLD and a missing value defaults to an empty string.
        PortalAction.Type type = PortalAction.parseType(section.getString("type", "WORLD"));
        String value = section.getString("value", "");
        // A switch expression over an enum must cover every constant, so adding an action type
        // needs a case here.
        return switch (type) {
            case WORLD -> PortalAction.world(
                    value,
                    getNullableDouble(section, "x"),
                    getNullableDouble(section, "y"),
                    getNullableDouble(section, "z"),
                    getNullableFloat(section, "yaw"),
                    getNullableFloat(section, "pitch")
            );
            case COMMAND -> PortalAction.command(value);
            case PLAYER_COMMAND -> PortalAction.playerCommand(value);
            case SERVER -> PortalAction.server(value);
        };
    }

    /**
     * Null coordinates go to set, which removes the key in Bukkit's configuration, so non-world
     * actions keep only type and value in the file.
     */
    private void writeAction(String path, PortalAction action) {
        plugin.getConfig().set(path + ".type", action.type().name());
        plugin.getConfig().set(path + ".value", action.value());
        plugin.getConfig().set(path + ".x", action.x());
        plugin.getConfig().set(path + ".y", action.y());
        plugin.getConfig().set(path + ".z", action.z());
        plugin.getConfig().set(path + ".yaw", action.yaw());
        plugin.getConfig().set(path + ".pitch", action.pitch());
    }

    private Double getNullableDouble(ConfigurationSection section, String path) {
        // isSet tells an absent key from 0, so an unset coordinate stays null and the teleport
        // later keeps the player's own value for it.
        return section.isSet(path) ? section.getDouble(path) : null;
    }

    private Float getNullableFloat(ConfigurationSection section, String path) {
        // Read as a double and narrowed, because the section is read here only through getDouble.
        return section.isSet(path) ? (float) section.getDouble(path) : null;
    }
}
