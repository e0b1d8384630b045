// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies. The members that the
// real API inherits from Entity, HumanEntity, OfflinePlayer and CommandSender stand here directly.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;

public interface Player {
	String getName();

	String getDisplayName();

	String getCustomName();

	UUID getUniqueId();

	InetSocketAddress getAddress();

	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	double getHealth();

	void setHealth(double health);

	GameMode getGameMode();

	void setWhitelisted(boolean value);

	void kickPlayer(String message);

	void sendMessage(String message);

	boolean performCommand(String command);
}
