/*
 * A Swing panel that lists the server's online players, shows details of the selected one and runs
 * admin actions on it: kick, IP ban and unban, whitelist, kill, private message, teleport and game
 * mode change. The list selection listener maps the selected index into Main.onlinePlayers and
 * stores the result in thisPlayer, which every button handler reads and which
 * updatePlayerProperties renders into the labels, health bar and radio buttons. Starting the
 * update thread sets Main.do_update and runs updater, which queues update on the event dispatch
 * thread. update rebuilds data and Main.onlinePlayers in the same order, so a list index always
 * names the matching array slot.
 */
package main;

import static javax.swing.JOptionPane.INFORMATION_MESSAGE;
import static javax.swing.JOptionPane.QUESTION_MESSAGE;
import static javax.swing.JOptionPane.WARNING_MESSAGE;
import static javax.swing.JOptionPane.showInputDialog;
import static javax.swing.JOptionPane.showMessageDialog;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The constructor turns off the layout manager, so every child is placed by its fixed pixel bounds
 * and moving a control means editing its setBounds call.
 */
public class ActivePlayersPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Each entry is a display name followed by the UUID in braces, built by update; entry i
	 * belongs to Main.onlinePlayers[i].
	 */
	private JList<String> list_onlinePlayers;
	private JScrollPane pane_list_onlinePlayers;
	private JLabel 			 lbl_UUID,
							 lbl_accountName,
							 lbl_customName,
							 lbl_location,
							 lbl_ping;
	/**
	 * The info_ labels are fixed captions; the lbl_ labels to their right hold the values written
	 * by updatePlayerProperties.
	 */
	private JLabel 			 info_UUID,
							 info_accountName,
							 info_customName,
							 info_location,
							 info_ping,
							 info_message,
							 info_tp_x, 
							 info_tp_y, 
							 info_tp_z;
	private JButton 		 btn_kick, 
							 btn_unban_ip, 
							 btn_ban_ip, 
							 btn_whitelist, 
							 btn_unwhitelist, 
							 btn_kill, 
							 btn_send,
							 btn_tp_spawn,
							 btn_tp_player,
							 btn_tp;
	private JTextField 		 field_chatmessage,
							 field_tp_x,
							 field_tp_y,
							 field_tp_z;
	private JRadioButton 	 r_btn_survival,
							 r_btn_creative,
							 r_btn_adventure,
							 r_btn_spectator;
	/**
	 * Grouping makes the four game mode buttons exclusive, so selecting one in
	 * updatePlayerProperties deselects the rest.
	 */
	private ButtonGroup 	 bg_gameMode = new ButtonGroup();
	public  HealthRenderer	 healthRenderer;
	/**
	 * Holds the kick reason from the input dialog only for the duration of one kick and is reset
	 * to null afterwards.
	 */
	private String			 res;
	/**
	 * Parallel to Main.onlinePlayers: both arrays are rebuilt together on each update, in the same
	 * iteration order.
	 */
	public 	String[]		 data;
	/**
	 * In this class only the selection listener assigns it; null means nothing is selected and
	 * makes each action show the "No player selected." warning.
	 */
	public 	Player			 thisPlayer;
	private Player			 tempPlayer;
	private Main 			 main;
	/**
	 * The thread is not started here. Once started, it sets the flag before entering updater, so
	 * the refresh loop runs until something clears Main.do_update.
	 */
	public Thread 			 update = new Thread (new Runnable() {
										@Override
										public void run() {
											Main.do_update = true;
											updater();
										}
	});
	public ActivePlayersPanel(Main main) {
		this.main = main;
		setLayout(null);
		setBackground(Color.white);
		
		list_onlinePlayers = new JList<String>();
		pane_list_onlinePlayers = new JScrollPane(list_onlinePlayers);
		
		healthRenderer	   = new HealthRenderer(main);
		
		info_UUID 			 = new JLabel("UUID", SwingConstants.RIGHT);
		info_accountName 	 = new JLabel("Player Name (Acount)", SwingConstants.RIGHT);
		info_customName 	 = new JLabel("Custom Name (Player Tag)", SwingConstants.RIGHT);
		info_location 		 = new JLabel("Location", SwingConstants.RIGHT);
		info_ping 			 = new JLabel("ping", SwingConstants.RIGHT);
		lbl_UUID 			 = new JLabel();
		lbl_accountName 	 = new JLabel();
		lbl_customName 		 = new JLabel();
		lbl_location 		 = new JLabel();
		lbl_ping 			 = new JLabel();
		
		btn_kick 			 = new JButton("Kick");
		btn_unban_ip 		 = new JButton("Unban-IP");
		btn_ban_ip 			 = new JButton("Ban-IP");
		btn_whitelist 		 = new JButton("Whitelist");
		btn_unwhitelist 	 = new JButton("Unwhitelist");
		btn_kill 			 = new JButton("Kill");
		btn_send			 = new JButton("Send");
		
		field_chatmessage	 = new JTextField();
		
		info_message 		 = new JLabel("Send a private chat message:");
		
		btn_tp_spawn 		 = new JButton("Teleport to spawn");
		btn_tp_player 		 = new JButton("Teleport to player");
		info_tp_x 			 = new JLabel("X");
		info_tp_y 			 = new JLabel("Y");
		info_tp_z 			 = new JLabel("Z");
		
		field_tp_x 			 = new JTextField();
		field_tp_y 			 = new JTextField();
		field_tp_z 			 = new JTextField();
		
		btn_tp 				 = new JButton("Teleport");
		
		r_btn_survival  	 = new JRadioButton("Survival");
		r_btn_creative 		 = new JRadioButton("Creative");
		r_btn_adventure 	 = new JRadioButton("Adventure");
		r_btn_spectator 	 = new JRadioButton("Spectator");
		
		bg_gameMode.add(r_btn_survival);
		bg_gameMode.add(r_btn_creative);
		bg_gameMode.add(r_btn_adventure);
		bg_gameMode.add(r_btn_spectator);
		
		pane_list_onlinePlayers	.setBounds( 5,   5, 400, 600); // 600
		
		healthRenderer			.setBounds(420, 10, 450,  40);
		
		info_UUID 				.setBounds(400, 60, 150, 25);
		info_accountName 		.setBounds(400, 100, 150, 25);
		info_customName 		.setBounds(400, 140, 150, 25);
		info_location 			.setBounds(400, 180, 150, 25);
		info_ping 				.setBounds(400, 220, 150, 25);
		lbl_UUID 				.setBounds(570, 60, 400, 25);
		lbl_accountName 		.setBounds(570, 100, 400, 25);
		lbl_customName 			.setBounds(570, 140, 400, 25);
		lbl_location 			.setBounds(570, 180, 400, 25);
		lbl_ping 				.setBounds(570, 220, 400, 25);
		
		btn_kick 				.setBounds(900, 10, 100, 25);
		btn_ban_ip 				.setBounds(900, 50, 100, 25);
		btn_unban_ip 			.setBounds(900, 90, 100, 25);
		btn_whitelist 			.setBounds(900, 130, 100, 25);
		btn_unwhitelist 		.setBounds(900, 170, 100, 25);
		btn_kill 				.setBounds(900, 210, 100, 25);
		
		btn_send 				.setBounds(900, 580, 100, 25); // 580
		info_message			.setBounds(420, 560, 300, 25);
		field_chatmessage		.setBounds(415, 580, 480, 25); // 580
		
		btn_tp_spawn 			.setBounds(1010, 10, 120, 25);
		btn_tp_player	 		.setBounds(1010, 50, 120, 25);
		info_tp_x		 		.setBounds(1010, 90,  50, 25);
		info_tp_y		 		.setBounds(1010, 130, 50, 25);
		info_tp_z		 		.setBounds(1010, 170, 50, 25);
		field_tp_x				.setBounds(1030, 90,  100, 25);
		field_tp_y				.setBounds(1030, 130, 100, 25);
		field_tp_z				.setBounds(1030, 170, 100, 25);
		btn_tp			 		.setBounds(1010, 210, 120, 25);
		
		r_btn_survival  		.setBounds(1010, 260, 100, 25);
		r_btn_creative 			.setBounds(1010, 300, 100, 25);
		r_btn_adventure 		.setBounds(1010, 340, 100, 25);
		r_btn_spectator 		.setBounds(1010, 380, 100, 25);
		
		r_btn_survival  		.setBackground(Color.white);
		r_btn_creative 			.setBackground(Color.white);
		r_btn_adventure 		.setBackground(Color.white);
		r_btn_spectator 		.setBackground(Color.white);
		
		// getSelectedIndex is -1 when the selection is cleared. If Main.onlinePlayers is null or
		// shorter than the list, the exception is swallowed and thisPlayer keeps its old value.
		// The labels are refreshed in every case.
		list_onlinePlayers.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				try {
					if(list_onlinePlayers.getSelectedIndex() != -1)
						thisPlayer = Main.onlinePlayers[list_onlinePlayers.getSelectedIndex()];
					else
						thisPlayer = null;
				} catch (Exception e1) { }
				updatePlayerProperties();
			}});
		
		btn_kick.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// showInputDialog returns null on Cancel, which skips the kick; OK with an
					// empty field still kicks, with an empty reason.
					res = showInputDialog(Main.frame,"Reason:","Kick",QUESTION_MESSAGE);
					if(res != null){
						thisPlayer.kickPlayer(res);
						showMessageDialog(Main.frame,"Kicked \""+thisPlayer.getName()+"\" successfully. (Reason: "+res+")","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
						res = null;
					}
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_ban_ip.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// The ban and unban use the numeric IP address of the player's current socket
					// address. The same string is read again for the confirmation text.
					main.getServer().banIP(thisPlayer.getAddress().getAddress().getHostAddress());
					showMessageDialog(Main.frame,"Banned IP \""+thisPlayer.getAddress().getAddress().getHostAddress()+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_unban_ip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					main.getServer().unbanIP(thisPlayer.getAddress().getAddress().getHostAddress());
					showMessageDialog(Main.frame,"Unbanned IP \""+thisPlayer.getAddress().getAddress().getHostAddress()+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_whitelist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// Adds the player to the server whitelist; the unwhitelist button below passes
					// false to remove the player again.
					thisPlayer.setWhitelisted(true);
					showMessageDialog(Main.frame,"Whitelisted \""+thisPlayer.getName()+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_unwhitelist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					thisPlayer.setWhitelisted(false);
					showMessageDialog(Main.frame,"Unwhitelisted \""+thisPlayer.getName()+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_kill.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// Setting health to zero kills the player through the normal death path.
					thisPlayer.setHealth(0.0D);
					showMessageDialog(Main.frame,"Killed \""+thisPlayer.getName()+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// An empty field only beeps. A message made of spaces is not empty, so it is
					// still sent.
					if(!field_chatmessage.getText().isEmpty()) {
						thisPlayer.sendMessage(field_chatmessage.getText());
						showMessageDialog(Main.frame,"Sent message \""+field_chatmessage.getText()+"\" to \""+thisPlayer.getName()+"\" sucessfully","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
						field_chatmessage.setText(null);
					}else Toolkit.getDefaultToolkit().beep();
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_tp_spawn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// Uses the spawn of the world the player is in now, not the default world.
					thisPlayer.teleport(thisPlayer.getLocation().getWorld().getSpawnLocation());
					showMessageDialog(Main.frame,"Teleported \""+thisPlayer.getName()+"\" to spawn successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_tp_player.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// showTeleportDialog runs while the message string is being built, so the
					// dialog appears first and its return value becomes the target name in the
					// confirmation text.
					showMessageDialog(Main.frame,"Teleported \""+thisPlayer.getName()+"\" to \""+main.onlinePlayersDialog.showTeleportDialog("Choose a Player",thisPlayer,main)+"\" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});
		
		btn_tp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// If any of the three fields is empty, nothing happens and no message is
					// shown. Each field must parse with Double.valueOf; for example, "10", "64.5"
					// and "-3" give a location in the player's current world. Text that fails to
					// parse throws NumberFormatException before any teleport.
					if(field_tp_x.getText().length() > 0 && field_tp_y.getText().length() > 0 && field_tp_z.getText().length() > 0) {
						thisPlayer.teleport(new Location(thisPlayer.getWorld(),Double.valueOf(field_tp_x.getText()),Double.valueOf(field_tp_y.getText()),Double.valueOf(field_tp_z.getText())));
						showMessageDialog(Main.frame,"Teleported \""+thisPlayer.getName()+"\" to "+field_tp_x.getText()+", "+field_tp_y.getText()+", "+field_tp_z.getText()+" successfully.","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
						// The fields are cleared only after a teleport, so a rejected entry stays
						// in place for correction.
						field_tp_x.setText(null);field_tp_y.setText(null);field_tp_z.setText(null);
					}
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});		
		
		r_btn_survival.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					// performCommand runs the command as if the player had typed it. The next
					// updatePlayerProperties call resets the radio buttons to the game mode the
					// player actually has.
					thisPlayer.performCommand("gamemode 0");
					showMessageDialog(Main.frame,"\""+thisPlayer.getName()+"\" is now in gamemode 0 (Survival)","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});		
		
		r_btn_creative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					thisPlayer.performCommand("gamemode 1");
					showMessageDialog(Main.frame,"\""+thisPlayer.getName()+"\" is now in gamemode 1 (Creative)","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});		
		
		r_btn_adventure.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					thisPlayer.performCommand("gamemode 2");
					showMessageDialog(Main.frame,"\""+thisPlayer.getName()+"\" is now in gamemode 2 (Adventure)","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});		
		
		r_btn_spectator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(thisPlayer != null) {
					thisPlayer.performCommand("gamemode 3");
					showMessageDialog(Main.frame,"\""+thisPlayer.getName()+"\" is now in gamemode 3 (Spectator)","Yepee ya ya, yepee yepee yeah!",INFORMATION_MESSAGE);
				}else
					showMessageDialog(Main.frame,"No player selected.","OH!",WARNING_MESSAGE);
			}
		});		
		
		// With no layout manager, components added earlier sit higher in the z-order and are
		// painted over any later ones where their bounds overlap.
		add(pane_list_onlinePlayers);
		add(healthRenderer);
		add(info_UUID);
		add(info_accountName);
		add(info_customName);
		add(info_location);
		add(info_ping);
		add(lbl_UUID);
		add(lbl_accountName);
		add(lbl_customName);
		add(lbl_location);
		add(lbl_ping);
		add(btn_kick);
		add(btn_ban_ip);
		add(btn_unban_ip);
		add(btn_whitelist);
		add(btn_unwhitelist);
		add(btn_kill);
		add(btn_send);
		add(info_message);
		add(field_chatmessage);
		add(btn_tp_spawn);
		add(btn_tp_player);
		add(info_tp_x);
		add(info_tp_y);
		add(info_tp_z);
		add(field_tp_x);
		add(field_tp_y);
		add(field_tp_z);
		add(btn_tp);
		add(r_btn_survival);
		add(r_btn_creative);
		add(r_btn_adventure);
		add(r_btn_spectator);
	}
	
	// Refreshes the panel every 500 ms while Main.do_update is set. The list and Main.onlinePlayers
	// are read by the Swing listeners, so each refresh runs on the event dispatch thread.
	public void updater() {
		Runnable refresh = new Runnable() {
			public void run() {
				update();
			}
		};
		// The first refresh is queued at once, so the panel fills without waiting for the first
		// 500 ms sleep.
		SwingUtilities.invokeLater(refresh);
		// The flag is checked once per cycle, so clearing it ends the loop within about one sleep.
		// An interrupt during the sleep is ignored and the loop continues.
		while(Main.do_update) {
			try {Thread.sleep(500);} catch (InterruptedException e) { }
			SwingUtilities.invokeLater(refresh);
		}
		update.interrupt();
	}
	
	public void update() {
		try {
			// The selected entry is saved before setListData replaces the model, because replacing
			// the model clears the selection and fires the listener with -1.
			Object selectedValue = list_onlinePlayers.getSelectedValue();
			data = new String[main.getServer().getOnlinePlayers().size()];
			// Main.onlinePlayers is filled before setListData, so any selection event fired during
			// the reselection reads the new array, not the previous one.
			Main.onlinePlayers = new Player[main.getServer().getOnlinePlayers().size()];
			Iterator<? extends Player> players = main.getServer().getOnlinePlayers().iterator();
			for(int i = 0; i < data.length; i++) {
				tempPlayer = players.next();
				// Because the entry includes the display name, a player whose display name changes
				// gets a new string, and reselection will not find it.
				data[i]=(tempPlayer.getDisplayName()+" {"+tempPlayer.getUniqueId().toString()+"}");
				Main.onlinePlayers[i] = tempPlayer;
			}
			list_onlinePlayers.setListData(data);
			// If the saved entry is still present, it is selected again and scrolled into view,
			// which resets thisPlayer through the listener. If the player left, the selection
			// stays cleared and thisPlayer stays null.
			list_onlinePlayers.setSelectedValue(selectedValue, true);
			// Runs on every tick so that location, health and ping keep changing while the same
			// player stays selected. Any exception abandons the rest of this tick silently.
			updatePlayerProperties();
		}catch(Exception e) {
			
		}
	}
	
	public void updatePlayerProperties() {
		try{
			// With no selection the labels keep their last text and are not cleared.
			if(thisPlayer != null) {
				lbl_UUID 		 .setText(thisPlayer.getUniqueId().toString());
				lbl_accountName	 .setText(thisPlayer.getDisplayName());
				lbl_customName	 .setText (thisPlayer.getCustomName());
				// The coordinates are floored to block values. The direction is a unit vector
				// whose components getBlockX, getBlockY and getBlockZ also floor, so each prints
				// as -1, 0 or 1; for example, 0.7 gives 0 and -0.3 gives -1.
				lbl_location	 .setText ("X: "+thisPlayer.getLocation().getBlockX()+", Y: "+
						thisPlayer.getLocation().getBlockY()+", Z: "+thisPlayer.getLocation().getBlockZ()+
						", Direction: "+thisPlayer.getLocation().getDirection().getBlockX()+", "+thisPlayer.getLocation().getDirection().getBlockY()+", "+thisPlayer.getLocation().getDirection().getBlockZ());
				healthRenderer	 .render(thisPlayer.getHealth());
				lbl_ping		 .setText(String.valueOf(Main.getPing(thisPlayer)));
				
				// setSelected does not fire action events, so this refresh does not re-run the
				// gamemode commands bound to these buttons.
				r_btn_survival	 .setSelected(thisPlayer.getGameMode().equals(GameMode.SURVIVAL));
				r_btn_creative	 .setSelected(thisPlayer.getGameMode().equals(GameMode.CREATIVE));
				r_btn_adventure	 .setSelected(thisPlayer.getGameMode().equals(GameMode.ADVENTURE));
				r_btn_spectator	 .setSelected(thisPlayer.getGameMode().equals(GameMode.SPECTATOR));
			}
		}catch(Exception e) {
			
		}
	}
}
