// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	String getVersion();

	String getBukkitVersion();

	Collection<? extends Player> getOnlinePlayers();

	void banIP(String address);

	void unbanIP(String address);

	void reload();

	void shutdown();

	BukkitScheduler getScheduler();
}
