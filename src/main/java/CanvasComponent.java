/*
 * Base class for a screen that is drawn inside a CanvasHost. Subclasses must implement paint and
 * may override the empty key handlers, and repaint forwards to the owning host.
 */
import javax.microedition.lcdui.Graphics;

public abstract class CanvasComponent {
    public CanvasHost owner;
    public String title = null;

    public CanvasComponent(CanvasHost owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    public final void repaint() {
        this.owner.repaint();
    }

    public abstract void paint(Graphics g);

    public void keyPressed(int key) {
    }

    public void keyRepeated(int key) {
    }
}
