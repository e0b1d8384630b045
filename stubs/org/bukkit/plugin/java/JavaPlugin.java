// Stand-in for the Bukkit API, which a real CraftBukkit 1.11 server supplies.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;

	/** Called by the stand-in server when it loads the plug-in, before onLoad. */
	public final void init(Server server) {
		this.server = server;
	}

	public final Server getServer() {
		return server;
	}

	public void onLoad() {
	}

	public void onDisable() {
	}

	/** The plug-in has no config.yml, so there is nothing to reload. */
	public void reloadConfig() {
	}
}
