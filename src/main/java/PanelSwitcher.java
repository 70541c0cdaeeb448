/*
 * Shows one panel at a time under a title bar. paint fills a bar with the active panel's number
 * and title, then narrows the clip to the area below and lets that panel paint there. LEFT or
 * RIGHT game actions cycle the active index, while other presses and all repeats go to the active
 * panel. At least one panel must be added before any painting or key handling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Показывает одну из панелей; LEFT и RIGHT переключают их
public final class PanelSwitcher extends CanvasComponent implements CanvasHost {
    private final Vector panels = new Vector();
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public int activeIndex = 0;

    public PanelSwitcher(FtpCanvas canvas) {
        super(canvas, null);
    }

    public final void addPanel(CanvasComponent panel) {
        panels.addElement(panel);
    }

    private CanvasComponent activePanel() {
        return (CanvasComponent) panels.elementAt(activeIndex);
    }

    public final Canvas getCanvas() {
        return owner.getCanvas();
    }

    public final void paint(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();
        int width = g.getClipWidth();
        // One pixel above the text, since it is drawn at y + 1, and one pixel below.
        int height = font.getHeight() + 2;

        g.setColor(8774072);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.setFont(font);
        g.drawString((activeIndex + 1) + ": " + activePanel().title, x + 5, y + 1, Graphics.TOP | Graphics.LEFT);

        g.setClip(x, y + height, width, g.getClipHeight() - height);
        activePanel().paint(g);
    }

    public final void keyPressed(int key) {
        int action = getCanvas().getGameAction(key);
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // LEFT and RIGHT both step forward and wrap around, so with three panels index 2
            // becomes 0.
            activeIndex = (activeIndex + 1) % panels.size();
            repaint();
        } else {
            activePanel().keyPressed(key);
        }
    }

    public final void keyRepeated(int key) {
        activePanel().keyRepeated(key);
    }
}
