/*
 * Shows a static instruction screen: three lines of small plain text on white, left-aligned one
 * pixel from the edge.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Help extends Canvas {

	String s1 = "F\u00F6r instruktioner:";
	String s2 = "www.spelportal.example/hjalp";
	String s3 = "";
	
	public void paint(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		
		Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);

		// Each line ends at a multiple of the font height, so the first line sits at the top and
		// lines never overlap.
		int h = font.getHeight();
		
		// Draw help text, one line per row
		g.drawString(s1, 1, h, g.BOTTOM|g.LEFT);
		g.drawString(s2, 1, 2*h, g.BOTTOM|g.LEFT);
		g.drawString(s3, 1, 3*h, g.BOTTOM|g.LEFT);

	}
}
