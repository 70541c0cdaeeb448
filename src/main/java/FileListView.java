/*
 * Draws a scrollable list of FileEntry rows on the host canvas and turns key presses into
 * selection moves, marking and calls back into FtpMid. setEntries replaces the list and resets the
 * selection to row 1 and the scroll position to the top. paint draws from the scroll position for
 * as many rows as fit and stores that count in visibleRows, which keyPressed then uses for
 * scrolling. Row 0 gets an open-folder icon and key navigation skips it. When entries is null, a
 * centred not-connected message is drawn and keys are ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileListView extends CanvasComponent {

   public FileListView(CanvasHost canvas, FtpMid parent) {
      super(canvas, "Нет соед.");
      try {
         // The soft-key codes are static, so each new view overwrites them with the current
         // PlatformDetector values.
         keyBack = PlatformDetector.softKeyBack;
         keyClear = PlatformDetector.softKeyClear;
         documentIcon = Image.createImage("/document.png");
         folderIcon = Image.createImage("/folder_green.png");
         folderOpenIcon = Image.createImage("/folder_green_open.png");
         fileCloseIcon = Image.createImage("/fileclose.png");
      } catch (java.lang.Exception ex) {
      }
      this.mid = parent;
      this.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.fontHeight = this.normalFont.getHeight();
      // Rows are spaced by the small font's height; rowHeight is the fill height and fontHeight
      // the step between rows.
      this.rowHeight = this.fontHeight;

   }

   public final void setEntries(final FileEntry[] newEntries, String heading) {
      this.entries = newEntries;
      if (newEntries != null) {
         // Checks whether the first entry's name fits in the width left after the icon column,
         // using the same icon width + 7 offset as textX in paint; paint then right-aligns row 0
         // when it does not fit.
         this.nameOverflows = 
            (this.normalFont.stringWidth(newEntries[0].name) 
               > (owner.getCanvas().getWidth()
               - (documentIcon.getWidth() + 7)));
         this.title = heading;
      } else {
         this.title = "Нет соед.";
      }
      // Selection starts at 1 because row 0 cannot be reached with the keys.
      selected = 1;
      top = 0;
      repaint();
   }

   public final void keyPressed(int keyCode) {
      if (entries == null) {
         return;
      }
      int key = owner.getCanvas().getGameAction(keyCode);
      // The back and clear soft keys are checked before the entry count, so they work even on a
      // one-row list.
      if (keyCode == keyBack) {
         mid.goUp(this);
      } else if (keyCode == keyClear) {
         mid.deleteSelected();
      } else if (entries.length > 1) {
         if (key == Canvas.DOWN) {
            if (selected < entries.length - 1) {
               selected++;
               // Scrolls once the selection reaches the row just past the visible window; e.g.
               // with visibleRows 5, top 0 and selected moving 4→5, 0 <= 5-5 gives top 1.
               // visibleRows comes from the last paint, so it is 0 until the list has been
               // painted.
               if (top <= selected - visibleRows) {
                  top++;
               }
            } else {
               // Moving down past the last entry wraps back to row 1 with the window at the top.
               top = 0;
               selected = 1;
            }
         } else if (key == Canvas.UP) {
            if (selected > 1) {
               selected--;
               if (selected < top) {
                  top--;
                  // Scrolling back up to top 1 snaps to 0 so row 0 shows again; e.g. top 2,
                  // selected 2→1 gives top 1, then 0.
                  if (top == 1) {
                     top = 0;
                  }
               }
            } else {
               // Wrapping up from row 1 selects the last entry and scrolls so it is the bottom
               // visible row; e.g. 10 entries and visibleRows 5 give selected 9 and top 5, showing
               // rows 5 to 9.
               selected = entries.length - 1;
               top = selected - visibleRows + 1;
               if (selected == 0) {
                  selected = 1;
               }
               if (top < 0) {
                  top = 0;
               }
            }
         } else if (key == Canvas.FIRE) {
            // Opening a directory hands control to FtpMid and returns without repainting here; for
            // a file, FIRE toggles its marked flag.
            if (entries[selected].isDirectory()) {
               mid.openEntry(entries[selected].name, this);
               return;
            } else if (entries[selected].marked) {
               entries[selected].marked = false;
            } else {
               entries[selected].marked = true;
            }
         } else {
            return;
         }
         repaint();
      }
   }

   public final void keyRepeated(int keyCode) {
      if (entries == null) {
         return;
      }
      int key = owner.getCanvas().getGameAction(keyCode);
      // Only UP and DOWN repeat, so holding FIRE or a soft key does not toggle, open or delete
      // again.
      if ((key == Canvas.DOWN) || (key == Canvas.UP)) {
         keyPressed(keyCode);
      }
   }

   public static Image folderIcon = null;
   public static Image documentIcon = null;

   private void drawRowIcon(int index, int x, int y, Graphics g) {

      // Row 0 clears a white area from just left of the icon before drawing, so that text drawn
      // earlier in the row is covered under the icon.
      if (index == 0) {
         g.setColor(0xffffff);
         g.fillRect(x - 1, y, x + documentIcon.getWidth() + 1, fontHeight);
         g.drawImage(folderOpenIcon, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (entries[index].isDirectory()) {
         g.drawImage(folderIcon, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(documentIcon, x, y, Graphics.TOP | Graphics.LEFT);
      }
      return;
   }
   public static Image folderOpenIcon = null;
   public static Image fileCloseIcon = null;

   private void drawEmptyMessage(Graphics g) {
      int centerX = g.getClipX() + (g.getClipWidth() / 2);
      int centerY = g.getClipY() + (g.getClipHeight() / 2);
      // The icon sits with its bottom at the clip centre and the bold caption starts 2 pixels
      // below it.
      g.drawImage(fileCloseIcon, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
      centerY += 2;
      g.setFont(this.boldFont);
      g.setColor(0x565656);
      g.drawString("Не соединено", centerX, centerY, Graphics.TOP | Graphics.HCENTER);
      return;
   }

   public final void paint(Graphics offGraphics) {
      try {
         if (entries != null) {
            final int x = offGraphics.getClipX();
            int iconX = x + 1;
            int y = offGraphics.getClipY();
            final int width = offGraphics.getClipWidth();
            final int height = offGraphics.getClipHeight();
            // Names start 7 pixels right of the icon column, whose width is taken from the
            // document icon.
            final int textX = x + documentIcon.getWidth() + 7;
            int rowY = y + 3;//top padding
            // Counts whole rows that fit below the 3-pixel top padding; e.g. a clip height of 200
            // and a font height of 14 give 197 / 14 = 14 rows.
            visibleRows = (height - 3) / fontHeight;
            offGraphics.setFont(normalFont);
            final int rowsLimit = this.top + visibleRows;
            int index;
            for (index = this.top; index < rowsLimit && index < entries.length; index++) {
               // The selected row gets a dark fill and white text, in bold when marked; font and
               // colour are then reset for the next row.
               if (selected == index) {
                  offGraphics.setColor(0x000040);// highlight;
                  offGraphics.fillRect(x, rowY, width, rowHeight);
                  drawRowIcon(index, iconX, rowY, offGraphics);
                  offGraphics.setColor(255, 255, 255);//fileForeHighlight;
                  if (entries[index].marked) {
                     offGraphics.setFont(this.boldFont);
                  }
                  offGraphics.drawString(entries[index].name,
                     textX, rowY, Graphics.TOP | Graphics.LEFT);
                  offGraphics.setFont(normalFont);
                  offGraphics.setColor(0x000000);
               } else if (entries[index].marked) {
                  // Marked rows that are not selected get a light green fill.
                  offGraphics.setColor(0x85E1B8);//marked
                  offGraphics.fillRect(x, rowY, width, rowHeight);
                  drawRowIcon(index, iconX, rowY, offGraphics);
                  offGraphics.setColor(0x000000);
                  offGraphics.drawString(entries[index].name,
                     textX, rowY, Graphics.TOP | Graphics.LEFT);
               } else {
                  offGraphics.setColor(0x000000);
                  if (index == 0) {
                     // An overflowing row 0 is right-aligned at the clip width, so the end of the
                     // name stays visible.
                     if (nameOverflows) {
                        offGraphics.drawString(entries[index].name,
                           width, rowY, Graphics.TOP | Graphics.RIGHT);

                     } else {
                        offGraphics.drawString(entries[index].name,
                           textX, rowY, Graphics.TOP | Graphics.LEFT);
                     }
                  } else {
                     offGraphics.drawString(entries[index].name,
                        textX, rowY, Graphics.TOP | Graphics.LEFT);
                  }
                  // Here the icon is drawn after the text, so for row 0 its white background hides
                  // any text running under the icon.
                  drawRowIcon(index, iconX, rowY, offGraphics);
               }
               rowY = rowY + fontHeight;

            }
         } else {
            drawEmptyMessage(offGraphics);
         }
      } catch (ArrayIndexOutOfBoundsException ex) {
         //ignore it like nothing happened
      }
      return;
   }

   public final FileEntry getSelectedEntry() {
      if (entries != null) {
         // Returns the element at selected, so callers see and may change the same FileEntry the
         // view draws.
         return entries[selected];

      } else {
         return null;
      }
   }

   public final FileEntry[] getEntries() {
      if (entries != null) {
         // Returns the list array itself, so marked flags set by the keys can be read from it
         // directly.
         return entries;
      } else {
         return null;
      }
   }
   // --- public fields --------------------------------------------------------
   public FileEntry[] entries = null;
   // --- private fields: static -----------------------------------------------
   private static int keyBack;
   private static int keyClear;
   // --- private fields: object -----------------------------------------------
   private FtpMid mid;
   /**
    * Index into entries of the highlighted row; the keys keep it at 1 or above.
    */
   private int selected = 0;
   /**
    * Index of the first entry drawn at the top of the list.
    */
   private int top = 0;
   private Font normalFont;
   private Font boldFont;
   private int rowHeight;
   private int fontHeight;
   private boolean nameOverflows = false;
   private int visibleRows = 0;
}
