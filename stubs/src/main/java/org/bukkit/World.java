package org.bukkit;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Paper's World: a name, and items dropped into it are printed.
 */
public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only prints; Paper spawns an item entity here and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print(name, "dropped " + Server.describe(item) + " at " + location);
    }
}
