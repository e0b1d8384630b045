// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/** Runs the task once, as soon as it can, on the server's main thread. */
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task);
}
