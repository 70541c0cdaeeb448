/*
 * Full-screen canvas that hosts one screen component, a menu opened with the soft keys and a
 * progress popup, with an optional title bar on top and a bottom bar that can be toggled. The
 * constructor sets up the platform keys and builds the root menu and the popup, then applyTitle
 * computes every layout value from the font and the canvas size. paint and keyPressed give the
 * popup first priority, then an open menu, then the screen. Overlays redraw the content underneath
 * only when a flag asks for it, and the bars are painted last so they stay on top.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FtpCanvas extends Canvas implements CanvasHost {
    private int leftKey;
    private int rightKey;

    private Font font;
    private int titleHeight;
    private int bottomBarHeight;
    private boolean showTitle;
    private boolean showBottomBar;

    private String title;
    private Menu menu;
    private int menuX;
    private int menuY;
    public ProgressView popup;
    private int popupX;
    private int popupY;
    private int detailX;
    private int detailY;
    public CanvasComponent screen;

    private int contentHeight;
    private int contentWidth;
    private boolean shouldRepaint;
    private int menuCounter;

    public FtpCanvas(String title, String[] menu, FtpMid mid) {
        this.menu = null;
        this.popup = null;
        this.screen = null;
        this.shouldRepaint = true;
        this.showTitle = true;
        this.showBottomBar = true;
        this.menuCounter = 0;
        this.title = null;
        this.font = null;

        // Runs before the Menu is built, because the Menu constructor copies PlatformDetector's
        // soft-key codes.
        PlatformDetector.applyPlatformKeys();

        // The root menu gets id 0; addMenu numbers submenus from 1.
        this.menu = new Menu(menu, this, mid, this.menuCounter);
        // The popup must exist before applyTitle runs, because applyTitle reads its sizes.
        this.popup = new ProgressView(this, mid);

        this.setFullScreenMode(true);
        this.applyTitle(title);
    }

    public FtpCanvas(String[] menu, FtpMid mid) {
        this(null, menu, mid);
    }

    public final void applyTitle(String title) {
        // Recomputes the font, menu keys and layout; a null title hides the title bar.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.title = title;
        this.leftKey = PlatformDetector.softKeyLeft;
        this.rightKey = this.getKeyCode(GAME_A);

        if (title == null)
            this.showTitle = false;

        // Both bars are one font line plus 2 pixels tall.
        this.titleHeight = this.font.getHeight() + 2;
        this.bottomBarHeight = this.font.getHeight() + 2;
        this.menuX = 1;
        this.menuY = this.getHeight() - this.bottomBarHeight;
        // Centers the cancelable popup horizontally (a 240-pixel canvas and a 200-pixel popup give
        // x = 20) and places it 8 pixels above the bottom bar; the other form sits 10 pixels from
        // the right edge, below the title.
        this.popupX = (this.getWidth() - this.popup.getWidth(true)) / 2;
        this.popupY = this.getHeight() - this.bottomBarHeight - this.popup.getHeight(true) - 8;
        this.detailX = this.getWidth() - this.popup.getWidth(false) - 10;
        this.detailY = this.titleHeight + 10;
        // The content area leaves out the visible bars: a 320-pixel canvas with a 16-pixel font
        // gives 320 - 18 - 18 = 284 with a title and 302 without.
        if (this.showTitle)
            this.contentHeight = this.getHeight() - this.bottomBarHeight - this.titleHeight;
        else
            this.contentHeight = this.getHeight() - this.bottomBarHeight;

        this.contentWidth = this.getWidth();
    }

    private void drawTitle(Graphics g) {
        if (this.showTitle) {
            g.setColor(8774072);
            g.fillRect(0, 0, this.getWidth(), this.titleHeight);
            g.setColor(0);
            g.drawString(this.title, 5, 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawBottomBar(Graphics g) {
        if (this.showBottomBar || this.menu.isOpen()) {
            g.setColor(8774072);
            // Uses titleHeight as the bar height, which equals bottomBarHeight because both are
            // computed the same way.
            g.fillRect(0, this.getHeight() - this.titleHeight, this.getWidth(), this.titleHeight);
            g.setColor(0);
            // Labels follow the active mode: only a cancel label for a cancelable popup, select
            // and cancel while the menu is open, and the menu label otherwise.
            if (this.popup.visible) {
                if (this.popup.cancelable) {
                    g.drawString("Отмена", this.getWidth() - 5, this.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else if (this.menu.isOpen()) {
                g.drawString("Выбрать", 5, this.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("Отмена", this.getWidth() - 5, this.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString("Меню", 5, this.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

        }
    }

    /**
     * Clears the whole canvas, then clips the screen to the content area below the title so it
     * cannot paint over the bars; the full clip is restored afterwards.
     */
    private void drawContent(Graphics g) {
        g.setColor(-1);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.screen != null) {
            if (!this.showTitle)
                g.setClip(0, 0, this.contentWidth, this.contentHeight);
            else
                g.setClip(0, this.titleHeight, this.contentWidth, this.contentHeight);
            this.screen.paint(g);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        }
    }

    public final void paint(Graphics g) {
        if (this.popup.visible) {
            // The content under the popup is redrawn only when the popup reports a pending redraw
            // or the canvas has just been shown, so popup updates do not repaint the whole screen.
            if (this.popup.consumeRedraw() || this.shouldRepaint) {
                this.drawContent(g);
                this.shouldRepaint = false;
            }

            // Clips to the popup's own rectangle, using the size and position that match its
            // cancelable mode.
            if (this.popup.cancelable)
                g.setClip(this.popupX, this.popupY, this.popup.getWidth(true), this.popup.getHeight(true));
            else
                g.setClip(this.detailX, this.detailY, this.popup.getWidth(false), this.popup.getHeight(false));

            this.popup.paint(g);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        } else if (this.menu.isOpen()) {
            // consumeDirty clears the flag, so the content behind the menu is repainted once after
            // each open, close or submenu change.
            if (this.menu.consumeDirty() || this.shouldRepaint) {
                this.drawContent(g);
                this.shouldRepaint = false;
            }

            this.menu.paint(g, this.menuX, this.menuY);
        } else {
            this.drawContent(g);
        }

        // The bars go last so that they overlay whatever content or menu was just painted.
        g.setFont(this.font);
        this.drawBottomBar(g);
        this.drawTitle(g);
    }

    public final void showNotify() {
        // Forces the next overlay paint to redraw the content, which may be stale after another
        // displayable was shown.
        this.shouldRepaint = true;
    }

    public final void keyPressed(int keyCode) {
        // Routing order: the popup first, then an open menu, then '*' for the bottom bar, then the
        // screen; the two menu keys toggle the menu.
        if (this.popup.visible) {
            this.popup.keyPressed(keyCode);
        } else if (this.menu.isOpen()) {
            this.menu.handleKey(keyCode);
        } else if (keyCode == KEY_STAR) {
            // '*' скрывает или показывает нижнюю панель
            if (this.showBottomBar) {
                this.showBottomBar = false;
                // Gives the bar's height to the content; the other branch takes it back.
                if (this.showTitle)
                    this.contentHeight = this.getHeight() - this.titleHeight;
                else
                    this.contentHeight = this.getHeight();
            } else {
                this.showBottomBar = true;
                if (this.showTitle)
                    this.contentHeight = this.getHeight() - this.bottomBarHeight - this.titleHeight;
                else
                    this.contentHeight = this.getHeight() - this.bottomBarHeight;
            }
            this.repaint();
        } else if (keyCode != rightKey && keyCode != leftKey) {
            if (this.screen != null) {
                this.screen.keyPressed(keyCode);
            }
        } else if (this.menu.isOpen()) {
            this.menu.close();
        } else {
            this.menu.open();
        }
    }

    public final void keyRepeated(int keyCode) {
        // Repeats are dropped while the popup shows; inside the menu they scroll, and outside it
        // every key except '*' and the two menu keys repeats into the screen.
        if (!this.popup.visible) {
            if (this.menu.isOpen()) {
                this.menu.handleRepeat(keyCode);
            } else if (keyCode != KEY_STAR && keyCode != leftKey) {
                if (keyCode == rightKey) {
                } else {
                    if (this.screen != null) {
                        this.screen.keyRepeated(keyCode);
                    }
                }
            }
        }
    }

    public final Canvas getCanvas() {
        return this;
    }

    /**
     * Attaches a new submenu under item id of the root menu and returns the new menu's id, which
     * Menu passes to onMenu with the chosen index; the first call returns 1.
     */
    public final int addMenu(int id, String[] items, FtpMid mid) {
        Menu sub = new Menu(items, this, mid, ++this.menuCounter);
        this.menu.setSubMenu(sub, id);
        return this.menuCounter;
    }
}
