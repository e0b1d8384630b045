// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies.
package org.bukkit.plugin;

public interface Plugin {
}
