/*
 * Draws a progress overlay on a Canvas: while the task is cancelable, a panel with title, bar and
 * centred detail line, otherwise only an hourglass image. Layout sizes are computed once from the
 * canvas width and the small system font, and setProgress converts the value into a filled bar
 * width and repaints while visible. show and hide set a redraw flag that consumeRedraw hands out
 * once, and the cancel key hides the view and asks the owner to cancel the running task.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Class that represents progress notifier and its view.*/
public final class ProgressView {
    
    // model
     public long maxValue         = 0L;
     private long currentValue     = 0L; 
     public String titleText    = ""; 
     public String detailText      = "";
     private Canvas canvas          = null; 
     public boolean visible         = false;
     
    // view
    private Font font;
    private int lineHeight; 
    private int panelWidth     = 0;
    private int panelHeight    = 0;
    private int barHeight      = 0;
    private int barWidth       = 0;
    private int filledWidth    = 0; 
    private int padding        = 0;
    /**
     * Static, so every new view overwrites it with the right soft key.
     */
    private static int cancelKeyCode;
    private FtpMid owner         = null;
    public boolean cancelable=false;
    private boolean redraw=true;
    
    public static Image hourglass=null;
     
    public ProgressView(Canvas canvas, FtpMid owner) {
        this.canvas=canvas;
        this.owner=owner;
        // calculate key code
        cancelKeyCode=PlatformDetector.softKeyRight; 
        // Layout reads the canvas width, so it runs after canvas is assigned.
        layout();
    }
    
    private void layout(){
        try {
            // On a failed load the static image keeps its previous value.
            hourglass = Image.createImage("/hourglass.png");
        } catch (IOException e) {
        }
        font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();     
        // A 176-pixel-wide canvas gives a 164-pixel panel and a 158-pixel bar.
        panelWidth = canvas.getWidth() - 12;    
        // With a 12-pixel font the bar is 14 high and the panel 1+12+1+14+1+12+1 = 42 high.
        barHeight = font.getHeight() + 2;
        // barWidth is used in setProgress, so we calculate it here
        barWidth = panelWidth - 6;   
        // now we are ready to calculate height of panel
        panelHeight =       1   + 
                    lineHeight  + // space for title text
                            1   +
                     barHeight  + // space for progress bar
                            1   +  
                    lineHeight  + // space for detail text (if any)
                            1;   
        padding = 3;

    }
    public final int getWidth(boolean panel){
        if(panel)
            return panelWidth;
        else
            return hourglass.getWidth();
    }
    public final int getHeight(boolean panel){
        if(panel)
            return panelHeight;
        else
            return hourglass.getHeight();
    }
    /**
     * Returns true once after each show or hide, then false until the next one.
     */
    public final boolean consumeRedraw() {
        if (redraw){
            redraw = false;
            return true;
        }
        return false;
    }
    public final void paint(Graphics g){
        int clipX = g.getClipX();
        int clipY = g.getClipY();

        // Without a cancel option only the hourglass is drawn, at the clip origin.
        if(!cancelable){
            g.drawImage(hourglass,clipX,clipY,Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        g.setFont(font);

        //  background
        g.setColor(0xe1e1e1);
        // The panel is drawn at the clip origin, so the caller positions it by setting the clip.
        g.fillRect(clipX, clipY, panelWidth , panelHeight);

        // rectangle around our ProgressView
        g.setColor(0x000000);
        g.drawRect(clipX, clipY, panelWidth  - 1, panelHeight - 1);        
        int currentY = clipY + 1;

        // text description of current progress
        g.drawString(titleText, clipX + 3, currentY, Graphics.TOP | Graphics.LEFT);
        currentY += lineHeight + 1;

        // background of progress bar
        g.setColor(0xffffff);
        g.fillRect(clipX + padding, currentY, barWidth, barHeight);

        // progress bar itself
        g.setColor(0xb3ecd2);
        g.fillRect(clipX + padding, currentY, filledWidth, barHeight);

        g.setColor(0x000000);
        // thin rectangle around progress bar
        g.drawRect(clipX + padding, currentY, barWidth  - 1, barHeight - 1);  
        currentY += barHeight + 1;

        // anchor of detailText is always in the center no matter what width is used
        int anchorX = clipX + panelWidth / 2;
        g.drawString(detailText, anchorX, currentY, Graphics.TOP | Graphics.HCENTER);
    }
    public final void setProgress(long progress){
        currentValue=progress;
        if(currentValue < maxValue){
            // Multiplying before dividing keeps precision: 50 of 200 on a 158-pixel bar gives 7900
            // / 200 = 39 pixels; values at or above the maximum fill the bar.
            filledWidth = (int)((currentValue * barWidth) / maxValue);
                }
                        else
            filledWidth = barWidth;
        // Hidden views only update the model and do not repaint.
        if(visible)
            canvas.repaint();
    }
    public final void show() {      
        visible   = true;            
        redraw      = true;
        canvas.repaint();
    }    
    
    public final void hide() {
        visible   = false;      
        redraw   = true;
        canvas.repaint();
    }
    
    public final void keyPressed(int key) {
    	int gameCode = canvas.getGameAction(key); 
    	// The cancel key is the right soft key or GAME_A, and only works while the task is
    	// cancelable.
    	if ( (key == cancelKeyCode || gameCode == Canvas.GAME_A) && cancelable) {
    		hide();
                owner.cancelTask();
    	}
    }
    
}
