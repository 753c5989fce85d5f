/*
 * Draws a start screen with a white background, a centered image and only the selected item's
 * label below it. The up and down keys cycle the selection through two entries, wrapping at both
 * ends. The midlet reads getSelectedIndex and getLabel to decide which screen to open.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends Canvas {

	Image bg_ = null;
	String[] items_;
	/**
	 * w_ and h_ are read once in the constructor and used for all centering.
	 */
	int w_, h_, selectedIndex_ = 0;

	public Menu() {

		h_ = getHeight();
		w_ = getWidth();

		try {
			// A missing image aborts construction with an unchecked exception.
			bg_ = Image.createImage(SinkShipConst.IMGBASE + "bg.PNG");
		} catch (IOException ex) {
			throw new RuntimeException("Unable to load Image: " + ex);
		}

		items_ = new String[2];
		items_[0] = "Nytt spel";
		items_[1] = "Hjälp";
	}

	/**
	 * The label is centered horizontally by its width in the bold monospace font, and its top sits
	 * 74 pixels below the image's top edge.
	 */
	public void paint(Graphics g) {

		// Paint background
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w_, h_);
		g.setColor(0, 0, 0);

		Font font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);

		// Paint background
		if (bg_ != null) {
			
			// Centers the image: a 176-pixel-wide screen and a 120-pixel-wide image give imgx 28.
			int imgx = (w_ - bg_.getWidth())/2;
			int imgy = (h_ - bg_.getHeight())/2;
						
			g.drawImage(bg_, imgx, imgy, g.TOP|g.LEFT);
		}

		// Calculate width of text
		int w = font.stringWidth(items_[selectedIndex_]);
		// Calculate x-position
		int x = (w_ - w)/2;
		// Calculate y-position
		int y = (h_ - bg_.getHeight())/2 + 74;
		
		// Draw selected item
		g.drawString(items_[selectedIndex_], x, y, g.TOP|g.LEFT);

	}

	/**
	 * Moving up from the first item wraps to the last; moveDown wraps the other way through the
	 * modulo.
	 */
	public void moveUp() {
		selectedIndex_--;
		if (selectedIndex_ < 0)
			selectedIndex_ = items_.length - 1;

	}

	public void moveDown() {
		selectedIndex_ = (selectedIndex_ + 1) % items_.length;
	}

	public int getSelectedIndex() {

		return selectedIndex_;
	}

	public String getLabel(int idx) {
		return items_[idx];
	}

	/**
	 * Only up and down change anything, but every key causes a repaint.
	 */
	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			moveUp();
			break;
		case Canvas.DOWN:
			moveDown();
			break;
		default:
			break;
		}
		repaint();
	}
}
