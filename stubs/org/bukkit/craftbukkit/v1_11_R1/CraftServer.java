// Stand-in for the CraftBukkit 1.11 server, which is not rebuilt here: it keeps the online players,
// the IP bans and one world, loads the plug-in that plugin.yml names as a server does, runs the
// scheduled tasks on its main thread and a console that reads System.in. Start it with the names of
// the players that are online.
package org.bukkit.craftbukkit.v1_11_R1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer implements Server {
	private final List<CraftPlayer> players = new CopyOnWriteArrayList<CraftPlayer>();
	private final Set<String> bannedIPs = new HashSet<String>();
	private final World world = new World() {
		public Location getSpawnLocation() {
			return new Location(this, 0.5, 64, 0.5, 0, 0);
		}
	};
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private final BukkitScheduler scheduler = new BukkitScheduler() {
		private int lastId;

		public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
			tasks.add(task);
			return ++lastId;
		}
	};
	private boolean running = true;
	public JavaPlugin plugin;

	public CraftServer(String... names) {
		for (String name : names)
			join(name);
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(args);
		server.load();
		// onLoad builds the window, and with it the plug-in's System.in, on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		Thread console = new Thread(new Runnable() {
			public void run() {
				server.runConsole();
			}
		});
		console.setDaemon(true);
		console.start();
		server.runTasks();
		System.exit(0);
	}

	public CraftPlayer join(String name) {
		int n = players.size() + 1;
		CraftPlayer player = new CraftPlayer(this, name, world.getSpawnLocation(),
				new InetSocketAddress("127.0.0." + n, 25565), 20 + 7 * n);
		players.add(player);
		return player;
	}

	/** Creates the class that plugin.yml names, hands it this server and calls onLoad. */
	public void load() throws Exception {
		String main = null;
		BufferedReader yml = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml"), "UTF-8"));
		// Only a plain "main:" line is read, where Bukkit parses plugin.yml as YAML.
		for (String line; (line = yml.readLine()) != null;)
			if (line.startsWith("main:"))
				main = line.substring(5).trim();
		yml.close();
		plugin = (JavaPlugin) Class.forName(main).newInstance();
		plugin.init(this);
		plugin.onLoad();
	}

	public void runConsole() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null;) {
				// Only "list" is known, where CraftBukkit's console runs every server command.
				if (line.trim().equals("list")) {
					StringBuilder names = new StringBuilder();
					for (CraftPlayer player : players)
						names.append(names.length() > 0 ? ", " : "").append(player.getName());
					System.out.println("There are " + players.size() + " players online: " + names);
				} else
					System.out.println("Unknown command: " + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The server's main thread: runs the scheduled tasks until the server shuts down. */
	public void runTasks() {
		try {
			while (isRunning()) {
				Runnable task = tasks.poll(50, TimeUnit.MILLISECONDS);
				if (task != null)
					task.run();
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public Set<String> getIPBans() {
		return bannedIPs;
	}

	public String getVersion() {
		return "stand-in server (MC: 1.11)";
	}

	public String getBukkitVersion() {
		return "1.11-R0.1-SNAPSHOT";
	}

	public List<CraftPlayer> getOnlinePlayers() {
		return players;
	}

	public void banIP(String address) {
		bannedIPs.add(address);
		System.out.println("Banned IP " + address);
	}

	public void unbanIP(String address) {
		bannedIPs.remove(address);
		System.out.println("Unbanned IP " + address);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void reload() {
		// Reloads this one plug-in only, where Bukkit reloads all plug-ins and settings.
		plugin.onDisable();
		try {
			load();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void shutdown() {
		plugin.onDisable();
		running = false;
	}
}
