/*
 * Popup list menu anchored by its bottom-left corner, with optional submenus that open to the
 * right of the selected item. Keys go to the deepest open submenu. Up and down wrap, right or fire
 * opens a submenu, and fire on a leaf closes the menu and reports the item index and menu id to
 * the listener. isOpen passes a child's closing on to its parent, and the dirty flag tells the
 * canvas when the content behind the menu must be redrawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu {
	/**
	 * Shared by all menus and reset from PlatformDetector by every constructor.
	 */
	public static int keyAction;
	public static int keyBack;
	public static int keySoft;
	public int width = 0;
	public int height = 0;
	public int itemHeight = 0;
	private String[] items = null;
	private Menu[] subMenus = null;
	private Canvas canvas = null;
	private int selected = 0;
	private Font font;
	private int lineHeight;
	private FtpMid listener = null;
	private boolean active = false;
	/**
	 * Set by open, close and submenu changes; consumeDirty reports it once.
	 */
	private boolean dirty = true;
	/**
	 * Index of the item whose submenu is open, or -1 when none is open.
	 */
	private int openIndex = -1;
	private int menuId;
	private int textPadding = 0;
	private int subMenuMarkerWidth = 6;
	private int itemPadding = 3;
	private int textPaddingLeft = 6;

	public Menu(String[] items, Canvas canvas, FtpMid listener, int menuId) {
		keyAction = PlatformDetector.softKeyLeft;
		keyBack = PlatformDetector.softKeyBack;
		keySoft = PlatformDetector.softKeyRight;

		this.items = items;
		this.canvas = canvas;
		this.listener = listener;
		this.menuId = menuId;
		// One submenu slot per item, all empty until setSubMenu fills them.
		this.subMenus = new Menu[items.length];

		layout();
	}

	private void layout() {
		for (int i = 0; i < this.subMenus.length; i++)
			this.subMenus[i] = null;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.lineHeight = this.font.getHeight();
		// The height fits every row plus padding above and below, so 4 items with a 14-pixel font
		// give 4 * 14 + 6 = 62; the width is the widest item plus left padding and room for the
		// submenu marker.
		this.height = (this.lineHeight + this.textPadding)
				* this.items.length + itemPadding * 2;
		this.itemHeight = this.lineHeight + this.textPadding;

		int w = 0;
		for (int i = 0; i < this.items.length; i++) {
			int iw;
			if ((iw = this.font.stringWidth(this.items[i])) > w)
				w = iw;
		}
		this.width = w + this.textPaddingLeft + this.subMenuMarkerWidth;
	}

	public final void handleKey(int key) {
		int action = this.canvas.getGameAction(key);
		// Back, the right soft key or GAME_A closes this menu and any open submenu, whatever the
		// current state.
		if ((key == keyBack) || (key == keySoft) || (action == Canvas.GAME_A)) {
			if (this.openIndex != -1)
				this.subMenus[this.openIndex].close();
			close();
			return;
		}
		// While a submenu is open, LEFT closes only that submenu and every other key is passed to
		// it.
		if (this.openIndex != -1) {

			if (action == Canvas.LEFT) {
				this.openIndex = -1;
				// selected still equals openIndex here, because the selection cannot move while
				// keys are being forwarded.
				this.subMenus[this.selected].close();
				this.dirty = true;
				return;
			}

			this.subMenus[this.openIndex].handleKey(key);
			return;
		}

		// Up and down wrap, so down from the last item goes to the first.
		if (action == Canvas.DOWN) {
			if (this.selected < this.items.length - 1)
				this.selected += 1;
			else
				this.selected = 0;

			this.canvas.repaint();
		} else if (action == Canvas.UP) {
			if (this.selected > 0)
				this.selected -= 1;
			else
				this.selected = (this.items.length - 1);

			this.canvas.repaint();
		} else if (action == Canvas.RIGHT) {
			if (this.subMenus[this.selected] != null) {
				this.openIndex = this.selected;
				this.subMenus[this.selected].open();
			}
		} else if ((action == Canvas.FIRE) || (key == keyAction)) {

			// Fire or the action key opens the item's submenu if it has one; otherwise the menu
			// closes before the listener gets the item index and this menu's id.
			if (this.subMenus[this.selected] != null) {
				this.openIndex = this.selected;
				this.subMenus[this.selected].open();
			} else {
				close();
				this.listener.onMenu(this.selected, this.menuId);
			}
		} else if ((key == keyBack) || (key == keySoft) || (action == Canvas.GAME_A))
			close();
	}

	public final void handleRepeat(int key) {
		int action = this.canvas.getGameAction(key);
		// Only up and down repeat, and they go to the deepest open submenu.
		if ((action == Canvas.DOWN) || (action == Canvas.UP))
			if (this.openIndex != -1)
				this.subMenus[this.openIndex].handleRepeat(key);
			else
				handleKey(key);
	}

	public final boolean isOpen() {
		// When the open submenu has closed itself, for example after a leaf was chosen or back was
		// pressed, the parent closes too, so one selection dismisses the whole chain; LEFT avoids
		// this by clearing openIndex first.
		if ((this.openIndex != -1) && (!this.subMenus[this.openIndex].isOpen())) {
			this.active = false;
			this.openIndex = -1;
			this.dirty = true;
		}
		return this.active;
	}

	public final boolean consumeDirty() {
		if (this.dirty) {
			this.dirty = false;
			return true;
		}
		return false;
	}

	public final void open() {
		this.active = true;
		this.dirty = true;
		// Reopening always starts at the first item.
		this.selected = 0;
		this.canvas.repaint();
	}

	public final void close() {
		this.active = false;
		this.dirty = true;
		this.canvas.repaint();
	}

	private int itemOffset(int idx) {
		// Height of the rows below item idx: 28 for idx 1 of 4 items with 14-pixel rows. paint
		// raises an open submenu by this much so its bottom lines up near that item's row.
		return (this.lineHeight + this.textPadding)
				* (this.items.length - idx - 1);
	}

	public final void paint(Graphics g, int x, int y) {
		int menuX = x;
		// y is the bottom edge, and the menu is drawn upward from it.
		int menuY = y - this.height;
		g.setColor(12566463);
		g.fillRect(menuX, menuY, this.width, this.height);
		g.setColor(0);
		g.drawRect(menuX, menuY, this.width - 1, this.height - 1);
		menuY += itemPadding;
		g.setFont(this.font);

		for (int i = 0; i < this.items.length; i++) {
			if (this.selected == i) {
				g.setColor(64);
				g.fillRect(menuX,
						menuY - this.textPadding / 2,
						this.width,
						this.itemHeight);
				g.setColor(-1);
				g.drawString(this.items[i],
						menuX + textPaddingLeft,
						menuY,
						Graphics.TOP | Graphics.LEFT);
				// Right-pointing marker for items that have a submenu.
				if (this.subMenus[i] != null)
					g.fillTriangle(this.width
							- this.subMenuMarkerWidth,
							menuY + 4,
							this.width
									- this.subMenuMarkerWidth,
							menuY
									+ 4
									+ this.subMenuMarkerWidth,
							this.width,
							menuY
									+ 4
									+ this.subMenuMarkerWidth
									/ 2);
				g.setColor(0);
			} else {
				g.drawString(this.items[i],
						menuX + textPaddingLeft,
						menuY,
						Graphics.TOP | Graphics.LEFT);
				if (this.subMenus[i] != null)
					g.fillTriangle(this.width
							- this.subMenuMarkerWidth,
							menuY + 4,
							this.width
									- this.subMenuMarkerWidth,
							menuY
									+ 4
									+ this.subMenuMarkerWidth,
							this.width,
							menuY
									+ 4
									+ this.subMenuMarkerWidth
									/ 2);
			}
			menuY = menuY + this.lineHeight + this.textPadding;
		}

		// An open submenu is drawn last, 25 pixels to the right, so it overlaps this menu.
		if (this.openIndex != -1) {
			int subY = y - itemOffset(this.openIndex);
			this.subMenus[this.openIndex].paint(g,
					x + 25,
					subY);
		}
	}

	public final void setSubMenu(Menu sub, int range) {
		// range is the item index; an index outside the items throws
		// ArrayIndexOutOfBoundsException.
		this.subMenus[range] = sub;
	}
}
