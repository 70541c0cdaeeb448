/*
 * Full-screen start-up canvas on white. It draws the logo image centred, the text image under it
 * with its right edge in line with the logo's right edge, and the caption in grey near the bottom
 * edge. If an image failed to load in the constructor, paint draws nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
	private Image logoImage = null;
	private Image textImage = null;
	private String text = null;
	private Font font = null;

	public SplashCanvas(String str) {
		try {
			logoImage = Image.createImage("/whale.png");
			textImage = Image.createImage("/text1.png");
			text = str;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			setFullScreenMode(true);
		} catch (Exception e) {

		}
	}

	public final void paint(Graphics graphics) {
		if (logoImage == null || textImage == null) return;

		int x = (getWidth() - logoImage.getWidth()) / 2;
		// Centres the logo, the 10-pixel gap and the text image as one block, then raises it by
		// 10. For example, height 320, logo 100 and text 20 give (320-130)/2-10 = 85.
		int y = (getHeight() - (logoImage.getHeight() + textImage.getHeight() + 10)) / 2;
		y -= 10;

		graphics.setFont(font);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.drawImage(logoImage, x, y, Graphics.TOP | Graphics.LEFT);

		int theY = y + logoImage.getHeight() + 10;
		int theX = x + logoImage.getWidth();
		graphics.drawImage(textImage, theX, theY, Graphics.TOP | Graphics.RIGHT);

		graphics.setColor(0x565656);
		graphics.drawString(text, getWidth() / 2, getHeight() - font.getHeight() - 3,
				Graphics.TOP | Graphics.HCENTER);
	}
}
