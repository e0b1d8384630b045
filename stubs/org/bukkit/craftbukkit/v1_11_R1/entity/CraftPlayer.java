// Stand-in for CraftBukkit's player, which a real CraftBukkit 1.11 server supplies. Each action
// prints one line, so that its effect shows in the server console.
package org.bukkit.craftbukkit.v1_11_R1.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
	private final CraftServer server;
	private final String name;
	private final UUID uuid;
	private final InetSocketAddress address;
	private final EntityPlayer handle = new EntityPlayer();
	private Location location;
	private double health = 20;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean whitelisted;

	public CraftPlayer(CraftServer server, String name, Location location, InetSocketAddress address, int ping) {
		this.server = server;
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.location = location;
		this.address = address;
		handle.ping = ping;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public boolean isWhitelisted() {
		return whitelisted;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getCustomName() {
		return null;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		System.out.println(name + " was teleported to " + location);
		return true;
	}

	public double getHealth() {
		return health;
	}

	/**
	 * This stub sets any value, even one below 0 or above the maximum health, for which Bukkit's
	 * CraftPlayer throws IllegalArgumentException.
	 */
	public void setHealth(double health) {
		this.health = health;
		System.out.println(name + "'s health is now " + health);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setWhitelisted(boolean value) {
		whitelisted = value;
		System.out.println(name + (value ? " was whitelisted" : " was removed from the whitelist"));
	}

	public void kickPlayer(String message) {
		server.getOnlinePlayers().remove(this);
		System.out.println(name + " was kicked: " + message);
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	/**
	 * This stub knows only gamemode with a digit 0 to 3 and prints every other command as unknown,
	 * unlike CraftBukkit, which dispatches the command through the server's commands.
	 */
	public boolean performCommand(String command) {
		String[] words = command.split(" ");
		if (words.length == 2 && words[0].equals("gamemode") && words[1].matches("[0-3]")) {
			gameMode = GameMode.values()[Integer.parseInt(words[1])];
			System.out.println(name + " is now in game mode " + gameMode);
			return true;
		}
		System.out.println(name + " issued an unknown command: " + command);
		return false;
	}
}
