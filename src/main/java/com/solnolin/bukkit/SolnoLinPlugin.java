/*
 * Plugin entry point that wires up the portal components at enable time and saves portals at
 * disable time. onEnable writes the default config if none exists, creates the repository,
 * selection store, executor and listener, and loads the portals. It then registers the listener,
 * the outgoing CHANNEL and the /portal executor and tab completer. reloadAll rereads the config
 * from disk and rebuilds the portal map from it, which drops any in-memory changes that were not
 * saved.
 */
package com.solnolin.bukkit;

import com.solnolin.common.Portal;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class SolnoLinPlugin extends JavaPlugin {
    /**
     * Outgoing plugin-message channel used by PortalExecutor for server connect requests; it must
     * match the name registered here.
     */
    public static final String CHANNEL = "solnolin:main";

    private PortalRepository repository;
    private PortalExecutor portalExecutor;
    private SelectionManager selectionManager;
    private PortalListener portalListener;
    private NamespacedKey wandKey;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        wandKey = new NamespacedKey(this, "wand");

        repository = new PortalRepository(this);
        selectionManager = new SelectionManager();
        portalExecutor = new PortalExecutor(this);
        portalListener = new PortalListener(this, repository, portalExecutor, wandKey, selectionManager);
        // Loaded after the listener is built but before it is registered for events.
        repository.load();

        Bukkit.getPluginManager().registerEvents(portalListener, this);
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, CHANNEL);

        PortalCommand command = new PortalCommand(this, repository, selectionManager, wandKey);
        getCommand("portal").setExecutor(command);
        getCommand("portal").setTabCompleter(command);

        getLogger().info("SolnoLin enabled with " + repository.all().size() + " portal(s).");
    }

    @Override
    public void onDisable() {
        // repository is null if onEnable stopped before creating it, and then nothing is saved.
        if (repository != null) {
            repository.save();
        }
    }

    public void reloadAll() {
        reloadConfig();
        repository.load();
    }

    public Collection<Portal> portals() {
        return repository.all();
    }

    public Optional<Portal> portal(String id) {
        return repository.find(id);
    }
}
