// Stand-in for the Minecraft server's player entity, which a real CraftBukkit 1.11 server supplies.
package net.minecraft.server.v1_11_R1;

public class EntityPlayer {
	public int ping;
}
