// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
	private final World world;
	private final double x, y, z;
	private final float yaw, pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	/** Unit vector of the view: yaw 0 looks along +Z and turns towards -X, pitch 90 looks down. */
	public Vector getDirection() {
		double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
		double horizontal = Math.cos(pitchRad);
		return new Vector(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
	}

	/**
	 * Bukkit also prints world, pitch and yaw; this prints only x, y, z.
	 */
	@Override
	public String toString() {
		return x + ", " + y + ", " + z;
	}
}
