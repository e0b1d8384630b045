package main;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.bukkit.entity.Player;

/**
 * Modal list of online player names, used to pick a teleport target.
 */
public class OnlinePlayersDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Each dialog instance has its own list, scroll pane and button, so the OK listener of one
	 * dialog keeps no other alive.
	 */
	private JList<String> players = new JList<>();
	private JScrollPane pane = new JScrollPane(players);
	private JButton ok = new JButton("OK");
	public void update(Main main) {
		players.setListData(main.getOnlinePlayerNames());
	}
	public OnlinePlayersDialog() {
		super(Main.frame, true);
		this.setSize(300, 510);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLayout(null);
		pane.setBounds(5,40, 300, 500);
		ok.setBounds(5, 5, 100, 25);
		setLocationRelativeTo(Main.frame);
		add(pane);
		add(ok);
		ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				OnlinePlayersDialog.this.dispose();
			}
		});
		
	}
	public String showTeleportDialog(String title, Player playerToTeleport, Main main) {
		update(main);
		// The refresh replaces Main.onlinePlayers, so the array that matches the names shown is kept.
		final Player[] shown = Main.onlinePlayers;
		ActionListener teleportListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The selected row is used as an index into the players shown, so the names
					// list must be in the same order. With no selection the index is -1, and the
					// exception is caught and turned into a beep. The teleport itself runs on the
					// server's main thread.
					final Player target = shown[players.getSelectedIndex()];
					main.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
						public void run() {
							playerToTeleport.teleport(target.getLocation());
						}
					});
				}catch(Exception e1) {
					Toolkit.getDefaultToolkit().beep();
				}
			}
		};
		// Added before the modal show so the OK button teleports and then, through the
		// constructor's listener, closes the dialog.
		ok.addActionListener(teleportListener);
		// modal: blocks until the dialog is closed
		setVisible(true);
		// Removed after the dialog closes so a later show does not teleport this player again.
		ok.removeActionListener(teleportListener);
		return players.getSelectedValue();
	}
}
