/*
 * Runs the plug-in on a CraftServer started with three online players and checks, through its
 * Swing window, what each button, dialog and list does. For each test, load() points System.out at
 * a buffer, loads the plug-in, runs the server's task loop on a daemon thread and waits until the
 * player list shows all three. close() shuts the server down, stops the refresh threads, disposes
 * every window and restores System.out. The helpers find components by walking the component tree,
 * press buttons and answer JOptionPane dialogs on the event thread, and poll with waitFor for
 * changes made on other threads.
 */
package main;

import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.OK_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job of JOBS.md, each on the plug-in as the stand-in server loads it. */
public class JobsTest {
	/**
	 * Kept so close() can give back the real System.out after load() has redirected it into
	 * printed.
	 */
	private static final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private CraftServer server;
	/**
	 * The plug-in created by this load; a reload replaces server.plugin with a new instance, which
	 * is why close() reads server.plugin again.
	 */
	private Main main;
	private ActivePlayersPanel panel;
	/**
	 * The first two joined players; join numbers addresses by join order, so Alice has 127.0.0.1.
	 */
	private CraftPlayer alice, bob;

	@BeforeClass
	public static void writeProperties() throws Exception {
		// ServerProperties.read loads this file from the working folder; loadOpensTheWindow checks
		// the motd from it.
		Files.write(new File("server.properties").toPath(), "motd=Test server\n".getBytes());
	}

	@AfterClass
	public static void deleteProperties() {
		new File("server.properties").delete();
	}

	@Before
	public void load() throws Exception {
		// Autoflush is on, so each println lands in printed at once.
		System.setOut(new PrintStream(printed, true));
		server = new CraftServer("Alice", "Bob", "Carol");
		alice = server.getOnlinePlayers().get(0);
		bob = server.getOnlinePlayers().get(1);
		server.load();
		// runTasks loops until shutdown; the daemon flag keeps a test that never shuts down from
		// holding the JVM open.
		Thread mainThread = new Thread(server::runTasks);
		mainThread.setDaemon(true);
		mainThread.start();
		main = (Main) server.plugin;
		panel = main.panel_activePlayers;
		// Proves the refresh has filled the list; waitFor fails after about 5 s.
		waitFor(() -> list().getModel().getSize() == 3);
	}

	@After
	public void close() throws Exception {
		// Only a running server is shut down, since shutdown calls onDisable again.
		if (server.isRunning())
			server.shutdown();
		stop(panel.update);
		// After a reload the new plug-in has its own panel and refresh thread; otherwise this is
		// the same thread and stop returns at once.
		stop(((Main) server.plugin).panel_activePlayers.update);
		// Disposing every window keeps dialog() and the component lookups of the next test from
		// finding leftovers.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
		System.setOut(stdout);
	}

	@Test
	public void loadOpensTheWindow() throws Exception {
		assertTrue(printed.toString().contains("[CraftGUI] Plugin started"));
		assertEquals("Test server", ServerProperties.properties.getProperty("motd"));
		JFrame frame = Main.frame;
		assertEquals("CraftBukkit", frame.getTitle());
		assertTrue(frame.isShowing());
		assertFalse(frame.getIconImages().isEmpty());
		// button throws when no button has the text, so this loop asserts each exists.
		for (String text : new String[] { "Reload Server", "Stop Server", "Update GUI" })
			button(frame, text);
		assertEquals("Server version: " + server.getVersion() + ", Bukkit version:" + server.getBukkitVersion(),
				versionLabel().getText());
		JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
		assertEquals("Active Players", tabs.getTitleAt(0));
		assertEquals("General", tabs.getTitleAt(1));
		assertTrue(panel.update.isAlive());
	}

	@Test
	public void disablePrintsStopped() throws Exception {
		server.shutdown();
		// Waits until the event thread has run the work the shutdown queued.
		sync();
		assertTrue(console().contains("[CraftGUI] Plugin stopped."));
		assertFalse(Main.frame.isDisplayable());
		panel.update.join(2000);
		assertFalse(panel.update.isAlive());
		// The line must reach printed again, so disabling is expected to hand back the stream it
		// replaced.
		System.out.println("after disable");
		assertTrue(printed.toString().contains("after disable"));
	}

	@Test
	public void reloadOpensANewWindow() throws Exception {
		JFrame old = Main.frame;
		SwingUtilities.invokeAndWait(button(old, "Reload Server")::doClick);
		// Reload is done once the server holds a new plug-in.
		waitFor(() -> server.plugin != main);
		sync();
		assertFalse(old.isDisplayable());
		assertNotSame(old, Main.frame);
		assertTrue(Main.frame.isShowing());
	}

	@Test
	public void stopShutsTheServerDown() throws Exception {
		SwingUtilities.invokeAndWait(button(Main.frame, "Stop Server")::doClick);
		// Gives the refresh thread up to 2 s to end.
		panel.update.join(2000);
		assertFalse(panel.update.isAlive());
		assertFalse(server.isRunning());
	}

	@Test
	public void updateGuiReadsVersionAndPlayers() throws Exception {
		// With the refresh stopped only the Update GUI button can refill the label and the list,
		// so the test cannot pass on a refresh.
		stop(panel.update);
		versionLabel().setText("");
		server.join("Dave");
		SwingUtilities.invokeAndWait(button(Main.frame, "Update GUI")::doClick);
		assertTrue(versionLabel().getText().contains(server.getVersion()));
		assertEquals(4, list().getModel().getSize());
	}

	@Test
	public void closingAsksWhetherToShutDown() throws Exception {
		// closeWindow posts the event later, so the modal confirmation can open without blocking
		// this thread.
		closeWindow();
		assertEquals("Shut down the server?", answer(CANCEL_OPTION, null));
		sync();
		assertTrue(Main.frame.isShowing());
		closeWindow();
		answer(NO_OPTION, null);
		sync();
		assertFalse(Main.frame.isDisplayable());
		assertTrue(server.isRunning());
		// NO leaves the server running without a window, so a fresh server and plug-in are loaded
		// to try YES; close() then sees only this newest server.
		load();
		closeWindow();
		answer(YES_OPTION, null);
		sync();
		assertFalse(Main.frame.isDisplayable());
		assertFalse(server.isRunning());
	}

	@Test
	public void playerListFollowsTheServerAndKeepsTheSelection() throws Exception {
		JList<String> list = list();
		CraftPlayer carol = server.getOnlinePlayers().get(2);
		// The listener adds from the event thread while the test thread reads.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		list.addListSelectionListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		assertEquals("Alice {" + alice.getUniqueId() + "}", list.getModel().getElementAt(0));
		// Carol is at index 2 now and at index 1 after Alice leaves, so the asserts below show the
		// selection follows the player, not the index.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		// Kicking removes Alice from the online list; the refresh thread notices it on its own.
		alice.kickPlayer("left");
		waitFor(() -> list.getModel().getSize() == 2);
		assertEquals("Bob {" + bob.getUniqueId() + "}", list.getModel().getElementAt(0));
		assertEquals("Carol {" + carol.getUniqueId() + "}", list.getSelectedValue());
		assertSame(carol, panel.thisPlayer);
		carol.kickPlayer("left");
		waitFor(() -> list.getModel().getSize() == 1);
		// When the selected player leaves, both the selection and panel.thisPlayer are cleared.
		assertNull(list.getSelectedValue());
		assertNull(panel.thisPlayer);
		assertFalse(onEventThread.contains(false));
	}

	@Test
	public void selectingShowsTheDetails() throws Exception {
		select(0);
		List<JLabel> labels = all(panel, JLabel.class);
		// Labels are taken by tree order, so indexes 5 to 9 are the detail values; reordering the
		// panel's labels moves them.
		assertEquals(alice.getUniqueId().toString(), labels.get(5).getText());
		assertEquals("Alice", labels.get(6).getText());
		assertNull(labels.get(7).getText());
		// Spawn is 0.5, 64, 0.5 with yaw and pitch 0: block coordinates floor to 0, 64, 0, and the
		// direction (−sin 0, −sin 0, cos 0) gives 0, 0, 1.
		assertEquals("X: 0, Y: 64, Z: 0, Direction: 0, 0, 1", labels.get(8).getText());
		// join sets ping to 20 + 7n, so Alice, joined first, has 27.
		assertEquals(String.valueOf(alice.getHandle().ping), labels.get(9).getText());
		assertTrue(button(panel, "Survival").isSelected());
	}

	@Test
	public void kickAsksForAReason() throws Exception {
		select(0);
		// click uses invokeLater so the modal dialog it opens does not block the test.
		click(button(panel, "Kick"));
		answer(CANCEL_OPTION, null);
		sync();
		assertTrue(server.getOnlinePlayers().contains(alice));
		click(button(panel, "Kick"));
		// The first answer types the reason into the input dialog; the second closes the message
		// that follows.
		answer(OK_OPTION, "griefing");
		answer(OK_OPTION, null);
		assertFalse(server.getOnlinePlayers().contains(alice));
		assertTrue(console().contains("Alice was kicked: griefing"));
	}

	@Test
	public void banAndUnbanTheAddress() throws Exception {
		select(0);
		click(button(panel, "Ban-IP"));
		answer(OK_OPTION, null);
		assertEquals("[127.0.0.1]", server.getIPBans().toString());
		click(button(panel, "Unban-IP"));
		answer(OK_OPTION, null);
		assertTrue(server.getIPBans().isEmpty());
	}

	@Test
	public void whitelistAndUnwhitelist() throws Exception {
		select(0);
		click(button(panel, "Whitelist"));
		answer(OK_OPTION, null);
		assertTrue(alice.isWhitelisted());
		click(button(panel, "Unwhitelist"));
		answer(OK_OPTION, null);
		assertFalse(alice.isWhitelisted());
	}

	@Test
	public void killSetsHealthToZero() throws Exception {
		select(0);
		click(button(panel, "Kill"));
		answer(OK_OPTION, null);
		assertEquals(0, alice.getHealth(), 0);
	}

	@Test
	public void sendMessageButNotAnEmptyOne() throws Exception {
		select(0);
		JTextField field = all(panel, JTextField.class).get(0);
		// With an empty field, Send must open no dialog.
		click(button(panel, "Send"));
		sync();
		assertNull(dialog());
		field.setText("hello Alice");
		click(button(panel, "Send"));
		answer(OK_OPTION, null);
		// The console holds exactly this line, so sending printed nothing else.
		assertEquals("[to Alice] hello Alice" + System.lineSeparator(), console());
	}

	@Test
	public void teleportToSpawn() throws Exception {
		select(0);
		alice.teleport(new Location(alice.getWorld(), 100, 70, 100));
		click(button(panel, "Teleport to spawn"));
		answer(OK_OPTION, null);
		// Compared as text, since each call of getSpawnLocation makes a new Location.
		assertEquals(alice.getWorld().getSpawnLocation().toString(), alice.getLocation().toString());
	}

	@Test
	public void teleportToAChosenPlayer() throws Exception {
		select(0);
		Location start = alice.getLocation();
		CraftPlayer carol = server.getOnlinePlayers().get(2);
		carol.teleport(new Location(carol.getWorld(), 5, 70, 5));
		// The dialog exists before it is shown, so its OK button can be found now.
		AbstractButton ok = button(main.onlinePlayersDialog, "OK");
		click(button(panel, "Teleport to player"));
		waitFor(main.onlinePlayersDialog::isShowing);
		// OK with nothing chosen: the location object stays the same, so no teleport ran at all.
		SwingUtilities.invokeAndWait(ok::doClick);
		answer(OK_OPTION, null);
		assertSame(start, alice.getLocation());
		click(button(panel, "Teleport to player"));
		waitFor(main.onlinePlayersDialog::isShowing);
		// Bob leaves while the dialog is open, and the refresh runs.
		SwingUtilities.invokeAndWait(() -> {
			bob.kickPlayer("left");
			panel.update();
			all(main.onlinePlayersDialog, JList.class).get(0).setSelectedIndex(2);
			ok.doClick();
		});
		// The message must name Carol even though Bob left and the refresh ran before the choice
		// at index 2.
		assertEquals("Teleported \"Alice\" to \"Carol {" + carol.getUniqueId() + "}\" successfully.", answer(OK_OPTION, null));
		// Polled, as the move may land after the message is shown.
		waitFor(() -> alice.getLocation() == carol.getLocation());
	}

	@Test
	public void teleportToCoordinatesOnlyWithAllThree() throws Exception {
		select(0);
		String spawn = alice.getLocation().toString();
		List<JTextField> fields = all(panel, JTextField.class);
		// Z is left empty, so Teleport must do nothing: no dialog, no output, no move.
		fields.get(1).setText("1.5");
		fields.get(2).setText("70");
		click(button(panel, "Teleport"));
		sync();
		assertNull(dialog());
		assertEquals("", console());
		assertEquals(spawn, alice.getLocation().toString());
		fields.get(3).setText("-3");
		click(button(panel, "Teleport"));
		answer(OK_OPTION, null);
		// Location prints doubles, so 70 shows as 70.0.
		assertEquals("1.5, 70.0, -3.0", alice.getLocation().toString());
		assertSame(alice.getWorld(), alice.getLocation().getWorld());
	}

	@Test
	public void gameModeButtonRunsTheCommand() throws Exception {
		select(0);
		click(button(panel, "Creative"));
		answer(OK_OPTION, null);
		// The player's game mode changes only through performCommand with gamemode and a digit 0
		// to 3, and CREATIVE is value 1.
		assertEquals(GameMode.CREATIVE, alice.getGameMode());
	}

	@Test
	public void heartsShowAndSetTheHealth() throws Exception {
		// Health 7 gives three full hearts, one half and six empty: FFFHEEEEEE.
		alice.setHealth(7);
		select(0);
		HealthRenderer hearts = panel.healthRenderer;
		assertEquals("FFFHEEEEEE", slots(hearts, -1));
		// each half heart is 20 pixels wide, so x = 245 points at health 12
		hearts.dispatchEvent(new MouseEvent(hearts, MouseEvent.MOUSE_ENTERED, 0, 0, 245, 10, 0, false));
		assertEquals("FFFFFFEEEE", slots(hearts, -1));
		hearts.dispatchEvent(new MouseEvent(hearts, MouseEvent.MOUSE_CLICKED, 0, 0, 245, 10, 1, false));
		assertEquals(12, alice.getHealth(), 0);
	}

	@Test
	public void heartSlotsForEveryHealth() {
		for (int health = 0; health <= 20; health++) {
			String expected = "";
			for (int slot = 0; slot < 10; slot++)
				expected += slot < health / 2 ? "F" : slot == health / 2 && health % 2 == 1 ? "H" : "E";
			assertEquals("health " + health, expected, slots(panel.healthRenderer, health));
		}
	}

	@Test
	public void everyPlayerButtonNeedsASelection() throws Exception {
		int buttons = 0;
		for (AbstractButton button : all(panel, AbstractButton.class)) {
			// Buttons without text are skipped; the 14 counted are the player action buttons.
			if (button.getText().isEmpty())
				continue;
			click(button);
			// The button text is the assertion message, naming the button that failed.
			assertEquals(button.getText(), "No player selected.", answer(OK_OPTION, null));
			buttons++;
		}
		assertEquals(14, buttons);
		assertEquals("", console());
	}

	/**
	 * The timeout ends the test if readLine below blocks because no line arrives.
	 */
	@Test(timeout = 10000)
	public void consoleShowsOutputAndTakesTypedLines() throws Exception {
		System.out.println("hello console");
		sync();
		assertTrue(console().contains("hello console"));
		JTextField field = all(main.panel_General, JTextField.class).get(0);
		// Reads System.in as the plug-in has set it, the way the server console does.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Both lines are entered in one event task; each Enter queues the text plus a line end, so
		// readLine returns them in order.
		SwingUtilities.invokeAndWait(() -> {
			field.setText("list");
			field.postActionEvent();
			field.setText("help");
			field.postActionEvent();
		});
		assertEquals("list", in.readLine());
		assertEquals("help", in.readLine());
		assertEquals("", field.getText());
	}

	private JList<String> list() {
		// The suppression covers the cast from the raw JList that all returns.
		@SuppressWarnings("unchecked")
		JList<String> list = all(panel, JList.class).get(0);
		return list;
	}

	private JLabel versionLabel() {
		for (JLabel label : all(Main.frame, JLabel.class))
			if (label.getText().startsWith("Server version: "))
				return label;
		throw new AssertionError("no version label");
	}

	private String console() {
		return main.panel_General.getOutputStreamTextField().getText();
	}

	/** Stops the refresh thread, so that it does not race the test, and selects a row. */
	private void select(int row) throws Exception {
		stop(panel.update);
		SwingUtilities.invokeAndWait(() -> list().setSelectedIndex(row));
	}

	/**
	 * Keeps clearing the shared flag and joining in 600 ms steps until the thread ends; a thread
	 * already ended returns at once.
	 */
	private static void stop(Thread refresh) throws InterruptedException {
		while (refresh.isAlive()) {
			Main.do_update = false;
			refresh.join(600);
		}
	}

	private static void closeWindow() {
		JFrame frame = Main.frame;
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}

	private static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void sync() throws Exception {
		// The empty task returns only after all earlier event-thread work has run.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * At most 100 polls 50 ms apart, about 5 s, before it fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 100);
			Thread.sleep(50);
		}
	}

	private static JOptionPane dialog() {
		// Gives the option pane of the first showing window that has one, or null if none is
		// showing.
		for (Window window : Window.getWindows())
			if (window.isShowing() && !all(window, JOptionPane.class).isEmpty())
				return all(window, JOptionPane.class).get(0);
		return null;
	}

	/** Waits for a dialog, types the input if any, presses the option and returns the message. */
	private static String answer(int option, String input) throws Exception {
		waitFor(() -> dialog() != null);
		JOptionPane pane = dialog();
		SwingUtilities.invokeAndWait(() -> {
			if (input != null)
				pane.setInputValue(input);
			// The input goes in before the option, because setting the value closes the dialog and
			// the caller then reads the input value.
			pane.setValue(option);
		});
		return String.valueOf(pane.getMessage());
	}

	/**
	 * Paints the hearts (the renderer itself for a negative health) and names the image in each of
	 * the ten slots: F full, H half, E empty.
	 */
	private static String slots(HealthRenderer hearts, int health) {
		BufferedImage image = new BufferedImage(450, 40, BufferedImage.TYPE_INT_RGB);
		if (health < 0)
			hearts.paint(image.getGraphics());
		else
			hearts.paintHearts(image.getGraphics(), health, 0, 0, 5);
		String slots = "";
		for (int slot = 0; slot < 10; slot++) {
			// One pixel a slot, 41 pixels apart from x 18, is mapped by its exact colour; '?'
			// marks any other colour, such as an unpainted slot.
			int rgb = image.getRGB(slot * 41 + 18, 18) & 0xffffff;
			slots += rgb == 0xdc1414 ? "F" : rgb == 0x780a0a ? "H" : rgb == 0xc8c8c8 ? "E" : "?";
		}
		return slots;
	}

	private static AbstractButton button(Container root, String text) {
		for (AbstractButton button : all(root, AbstractButton.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			// A JList keeps its renderer in a CellRendererPane; skipping it keeps renderer labels
			// out of the found labels and their indexes.
			if (child instanceof Container && !(child instanceof CellRendererPane))
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
