/*
 * Lets a component reach its host canvas and ask it to repaint.
 */
import javax.microedition.lcdui.Canvas;

public interface CanvasHost {

   public Canvas getCanvas();

   public void repaint();
}
