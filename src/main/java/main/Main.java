/*
 * A Bukkit plugin whose onLoad reads the server properties, then builds a Swing control window on
 * the event dispatch thread. The window has buttons to reload or stop the server and to refresh
 * its contents, a version label, and tabs for active players and general output. The system input,
 * output and error streams are redirected into the General panel's text fields, and the active
 * players refresh thread is started once the window is visible. onDisable clears do_update,
 * interrupts that thread, disposes the window and puts the saved streams back.
 */
package main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Static so that other classes can reach the window, for example as the owner of a dialog.
	 */
	public static JFrame frame;
	private JButton btn_reload, btn_stop, btn_update;
	private JLabel version;
	private JTabbedPane pane;
	public GeneralPanel panel_General = new GeneralPanel(this);
	public ActivePlayersPanel panel_activePlayers = new ActivePlayersPanel(this);
	public static Player[] onlinePlayers;
	public static boolean do_update;
	public OnlinePlayersDialog onlinePlayersDialog = new OnlinePlayersDialog();
	// The system streams as the server had them, given back when the plug-in is disabled.
	private final InputStream systemIn = System.in;
	private final PrintStream systemOut = System.out, systemErr = System.err;

	@Override
	public void onLoad() {
		
		System.out.println("[CraftGUI] Plugin started");		
		ServerProperties.read();
		// The window is built on the event dispatch thread, so onLoad returns without waiting for
		// it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame = new JFrame("CraftBukkit");
				frame.setSize(1170, 730);
				frame.setResizable(false);
				frame.setLocationRelativeTo(null);
				// With no layout manager, each component is placed by its setBounds call. The tab
				// pane ends at 5 + 1145 = 1150 pixels, inside the 1170-pixel frame.
				frame.setLayout(null);
				frame.getContentPane().setBackground(Color.white);
				// Closing is left to the windowClosing handler, which asks the user first.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				try {
					frame.setIconImage(ImageIO.read(Main.class.getResource("/logo.jpg")));
				} catch (IOException e1) {
				}
				btn_reload = new JButton("Reload Server");
				btn_stop = new JButton("Stop Server");
				btn_update = new JButton("Update GUI");
				version = new JLabel("Server version: " + getServer().getVersion() + ", Bukkit version:" + getServer().getBukkitVersion());
				pane = new JTabbedPane();
				btn_reload.setBounds(5, 5, 100, 25);
				btn_stop.setBounds(110, 5, 100, 25);
				btn_update.setBounds(215, 5, 100, 25);
				version.setBounds(330, 5, 500, 25);
				pane.setBounds(5, 45, 1145, 640);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						int res = JOptionPane.showConfirmDialog(frame,
								"Shut down the server?", "Closing",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						// Yes closes the window and shuts down the server. No closes only the
						// window and leaves the server running. Cancel, or dismissing the
						// question, changes nothing.
						if (res == JOptionPane.YES_OPTION) {
							do_update = false;
							frame.dispose();
							getServer().shutdown();
						} else if (res == JOptionPane.NO_OPTION) {
							do_update = false;
							frame.dispose();
						}
					}
				});
				btn_reload.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The reload runs on the server's main thread.
						getServer().getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {
							public void run() {
								getServer().reload();
							}
						});
						// reloadConfig runs at once on the event dispatch thread, while the server
						// reload waits for the main thread.
						reloadConfig();
						frame.dispose();
					}
				});
				btn_stop.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						do_update = false;
						getServer().shutdown();
					}
				});
				btn_update.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Builds the same text as the label's first value, so it shows any change
						// in the server or Bukkit version.
						version.setText("Server version: " + getServer().getVersion() + ", Bukkit version:" + getServer().getBukkitVersion());
						frame.repaint();
						panel_activePlayers.update();
					}
				});
				
				pane.addTab("Active Players", panel_activePlayers);
				pane.addTab("General", panel_General);
				
				frame.add(btn_reload);
				frame.add(btn_stop);
				frame.add(btn_update);
				frame.add(version);
				frame.add(pane);
				
				// redirect console input and output to the General panel
				TextFieldStreamer ts = new TextFieldStreamer(
						panel_General.getInputStreamTextField());
				// The same TextFieldStreamer is the field's action listener and the new System.in,
				// so text entered in that field is what console reads receive.
				panel_General.getInputStreamTextField().addActionListener(ts);
				System.setIn(ts);
				// The stream autoflushes, and flush replaces the panel text with the whole buffer,
				// so the panel shows all output written since the redirect. Any thread may print,
				// so the text is set on the event dispatch thread.
				final PrintStream out = new PrintStream(
						new ByteArrayOutputStream() {
							@Override
							public synchronized void flush() throws IOException {
								final String text = toString();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										panel_General.getOutputStreamTextField().setText(text);
									}
								});
							}
						}, true);
				// Errors and normal output share one buffer, so both appear interleaved in the
				// same panel.
				System.setErr(out);
				System.setOut(out);
				
				try {
					// The look and feel is changed after the components exist, so both trees are
					// refreshed to pick it up. The final catch covers any other exception.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(frame);
					SwingUtilities.updateComponentTreeUI(onlinePlayersDialog);
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (UnsupportedLookAndFeelException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				frame.setVisible(true);
				frame.toFront();
				// The refresh thread starts only after the window is shown; onDisable interrupts
				// it.
				panel_activePlayers.update.start();
			}
		});
	}
	public static int getPing(Player player) {
		// The cast ties this method to CraftBukkit players of this server build. Any other Player
		// implementation throws ClassCastException.
		return ((CraftPlayer) player).getHandle().ping;
	}
	
	@Override
	public void onDisable() {
		System.out.println("[CraftGUI] Plugin stopped.");
		// Releases the window, the refresh thread and the redirected system streams.
		do_update = false;
		panel_activePlayers.update.interrupt();
		// The window is disposed on the event dispatch thread, the same thread that created it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
		// Restoring the saved streams detaches console input and output from the window's text
		// fields.
		System.setIn(systemIn);
		System.setOut(systemOut);
		System.setErr(systemErr);
	}

	
	public String[] getOnlinePlayerNames() {
		// Hands out the panel's array itself, so callers see the names from its latest refresh.
		return panel_activePlayers.data;
	}
}
