/*
 * Shows the end-of-game screen: a white background with a large bold centered message, two lines
 * for a win or one for a loss, picked by win_, which the midlet sets through setWin or setLoose
 * before showing it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EndGame extends Canvas {

	String str_ = "";

	Image b1h_, b2h_, b3h_, b4h_, b5h_;
	boolean win_;

	public EndGame(boolean win) {

		win_ = win;
	}

	public void setWin() {
		win_ = true;
	}

	public void setLoose() {
		win_ = false;
	}

	public void paint(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		
		Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		g.setFont(font);

		if (win_) {
			
			String msg1 = "GRATULERAR!";
			String msg2 = "DU VANN SLAGET!";

			int w1 = font.stringWidth(msg1);
			int w2 = font.stringWidth(msg2);
			int x1 = (getWidth() - w1)/2;
			int x2 = (getWidth() - w2)/2;
			int h = font.getHeight();
			// With bottom anchors the two lines end h above and h below the vertical center; a
			// height of 200 with h of 20 gives 80 and 120.
			int y1 = (getHeight() - 2 * h)/2;
			int y2 = (getHeight() + 2 * h)/2;
			
			g.drawString(msg1, x1, y1, g.BOTTOM|g.LEFT);
			g.drawString(msg2, x2, y2, g.BOTTOM|g.LEFT);
		} else {
			
		  String msg1 = "DU F\u00D6RLORADE!";
		  int w1 = font.stringWidth(msg1);
			int x1 = (getWidth() - w1)/2;
			int h = font.getHeight();
			// The single loss line ends half a line above the center.
			int y1 = (getHeight() - h)/2;
			g.drawString(msg1, x1, y1, g.BOTTOM|g.LEFT);
		}

	}
}
