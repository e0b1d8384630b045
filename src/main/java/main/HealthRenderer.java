/*
 * Draws a row of ten heart images for a health value from 0 to 20, where each step is half a
 * heart. render stores the value and repaints. While the pointer is over the panel, paintComponent
 * ignores the stored value and previews the value under the pointer instead. A click then gives
 * that previewed value to the player selected in the active players panel. Nothing is drawn while
 * no player is selected.
 */
package main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class HealthRenderer extends JPanel {
	private static final long serialVersionUID = 1L;
	private BufferedImage img_heart, img_half_heart, img_empty_heart;
	private int health;
	/**
	 * Holds the last pointer event, from entering the panel or moving over it; paintComponent
	 * reads its x position while hover is true.
	 */
	private MouseEvent event;
	private boolean hover = false;
	/**
	 * Computed during painting, not in the mouse handlers, so a click uses the value from the
	 * latest repaint.
	 */
	private int hover_health;
	private Main main;

	public HealthRenderer(Main main) {
		this.main = main;
		setBackground(Color.white);
		try {
			img_heart = ImageIO.read(HealthRenderer.class.getResource("/heart.png"));
			img_half_heart = ImageIO.read(HealthRenderer.class.getResource("/half_heart.png"));
			img_empty_heart = ImageIO.read(HealthRenderer.class.getResource("/empty_heart.png"));
		} catch (IOException e1) {
		}
		this.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				HealthRenderer.this.hover = false;
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				HealthRenderer.this.hover = true;
				HealthRenderer.this.event = e;
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Applies the health value last computed in paintComponent from the pointer
				// position, when a player is selected.
				if(hover && main.panel_activePlayers.thisPlayer != null) main.panel_activePlayers.thisPlayer.setHealth(hover_health);
			}
		});
		this.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseMoved(MouseEvent e) {
				HealthRenderer.this.event = e;
				// Repainting on every move lets the preview follow the pointer.
				HealthRenderer.this.repaint();
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
			}
		});
	}
	public void render(double health) {
		// The fraction is truncated, so 7.9 becomes 7, which draws three and a half hearts.
		this.health = (int) health;
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (main.panel_activePlayers.thisPlayer != null) {
			if (hover) {
				// each half heart covers half an image width plus spacing
				hover_health = event.getX() / (img_heart.getWidth()/2 + 2);
				// Past the twentieth step nothing is painted, but hover_health keeps the larger
				// value.
				if(hover_health <= 20) paintHearts(g, hover_health, 0, 0, 5);
			} else {
				paintHearts(g, health, 0, 0, 5);
			}
		}
	}
	public void paintHearts(Graphics g, int health, int x, int y, int distance_between_hearts) {
		// With an even value, health / 2 full hearts come first, each one image width plus the
		// spacing to the right of the last. For example, 6 draws three full hearts and then seven
		// empty ones.
		if (health % 2 == 0) {
			int hearts = health / 2;
			g.drawImage(img_heart, x, y, null);
			for (int i = 1; i < hearts; i++) {
				g.drawImage(img_heart, x + (i *img_heart.getWidth() + i*distance_between_hearts), y,  null);
			}
			int emptyhearts = 10 - hearts;
			if(emptyhearts > 0) {
				g.drawImage(img_empty_heart, x+hearts*(img_heart.getWidth()+distance_between_hearts), y, null);
				for(int i = 1; i < emptyhearts; i++) {
					g.drawImage(img_empty_heart, x+(((hearts*(img_heart.getWidth()+distance_between_hearts)) + i*img_empty_heart.getWidth())+i*distance_between_hearts), y, null);
				}
			}
		} else {
			// With an odd value, the full hearts come first, then one half heart, then 9 - hearts
			// empty hearts. For example, 7 gives three full hearts, one half heart and six empty
			// ones.
			int hearts = (health - 1) / 2;
			g.drawImage(img_heart, x, y, null);
			for(int i = 1; i < hearts; i++) {
				g.drawImage(img_heart, x + (i *img_heart.getWidth() + i*distance_between_hearts), y,  null);
			}
			g.drawImage(img_half_heart, x+hearts*(img_half_heart.getWidth()+distance_between_hearts), y, null);
			int emptyhearts = 9 - hearts;
			if(emptyhearts > 0) {
				g.drawImage(img_empty_heart, x+((hearts*(img_heart.getWidth()+distance_between_hearts))+img_half_heart.getWidth()+distance_between_hearts), y, null);
				for(int i = 0; i < emptyhearts; i++) {
					g.drawImage(img_empty_heart, x+((hearts*(img_heart.getWidth()+distance_between_hearts))+img_half_heart.getWidth()+distance_between_hearts+i*(img_empty_heart.getWidth() + distance_between_hearts)), y, null);
				}
			}
		}
	}
}
