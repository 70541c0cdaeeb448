import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileListView extends CanvasComponent {

   public FileListView(CanvasHost canvas, FtpMid parent) {
      super(canvas, "Нет соед.");
      try {
         keyBack = PlatformDetector.softKeyClear;
         keyMenu = PlatformDetector.softKeyBack;
         documentIcon = null;
         folderIcon = null;
         documentIcon = Image.createImage("/document.png");
         folderIcon = Image.createImage("/folder_green.png");
         folderOpenIcon = Image.createImage("/folder_green_open.png");
         fileCloseIcon = Image.createImage("/fileclose.png");
      } catch (java.lang.Exception ex) {
      }
      this.owner2 = parent;
      this.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.fontHeight = this.normalFont.getHeight();
      this.rowHeight = this.fontHeight + 0;

   }

   public final void setEntries(final FileEntry[] newEntries, String heading) {
      this.entries = newEntries;
      if (newEntries != null) {
         this.nameOverflows = 
            (this.normalFont.stringWidth(newEntries[0].name) 
               > (owner.getCanvas().getWidth()
               - (documentIcon.getWidth() + 7)));
         this.title = heading;
      } else {
         this.title = "Нет соед.";
      }
      selected = 1;
      top = 0;
      repaint();
   }

   public final void keyPressed(int keyCode) {
      if (entries == null) {
         return;
      }
      int key = owner.getCanvas().getGameAction(keyCode);
      if (keyCode == keyBack) {
         owner2.goUp(this);
      } else if (keyCode == keyMenu) {
         owner2.deleteSelected();
      } else if (entries.length > 1) {
         if (key == Canvas.DOWN) {
            if (selected < entries.length - 1) {
               selected++;
               if (top <= selected - visibleRows) {
                  top++;
               }
            } else {
               top = 0;
               selected = 1;
            }
         } else if (key == Canvas.UP) {
            if (selected > 1) {
               selected--;
               if (selected < top) {
                  top--;
                  if (top == 1) {
                     top = 0;
                  }
               }
            } else {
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
            if (entries[selected].isDirectory()) {
               owner2.openEntry(entries[selected].name, this);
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
      if ((key == Canvas.DOWN) || (key == Canvas.UP)) {
         keyPressed(keyCode);
      }
   }

   public static Image folderIcon = null;
   public static Image documentIcon = null;

   private void drawRowIcon(int index, int x, int y, Graphics g) {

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
      int mcrX = g.getClipX() + (g.getClipWidth() / 2);
      int mcrY = g.getClipY() + (g.getClipHeight() / 2);
      g.drawImage(fileCloseIcon, mcrX, mcrY, Graphics.BOTTOM | Graphics.HCENTER);
      mcrY += 2;
      g.setFont(this.boldFont);
      g.setColor(0x565656);
      g.drawString("Не соединено", mcrX, mcrY, Graphics.TOP | Graphics.HCENTER);
      return;
   }

   public final void paint(Graphics offGraphics) {
      try {
         if (entries != null) {
            final int x = offGraphics.getClipX();
            int mcrX = x + 1;
            int y = offGraphics.getClipY();
            final int MCRWidth = offGraphics.getClipWidth();
            final int MCRHeight = offGraphics.getClipHeight();
            final int x2 = x + documentIcon.getWidth() + 7;
            int mcrY = y + 3;//top padding
            visibleRows = (MCRHeight - 3) / (fontHeight + 0);
            offGraphics.setFont(normalFont);
            final int rowsLimit = this.top + visibleRows;
            int index;
            for (index = this.top; index < rowsLimit && index < entries.length; index++) {
               if (selected == index) {
                  offGraphics.setColor(0x000040);// highlight;
                  offGraphics.fillRect(x, mcrY - 0, MCRWidth, rowHeight);
                  drawRowIcon(index, mcrX, mcrY, offGraphics);
                  offGraphics.setColor(255, 255, 255);//fileForeHighlight;
                  if (entries[index].marked) {
                     offGraphics.setFont(this.boldFont);
                  }
                  offGraphics.drawString(entries[index].name,
                     x2, mcrY, Graphics.TOP | Graphics.LEFT);
                  offGraphics.setFont(normalFont);
                  offGraphics.setColor(0x000000);
               } else if (entries[index].marked) {
                  offGraphics.setColor(0x85E1B8);//marked
                  offGraphics.fillRect(x, mcrY - 0, MCRWidth, rowHeight);
                  drawRowIcon(index, mcrX, mcrY, offGraphics);
                  offGraphics.setColor(0x000000);
                  offGraphics.drawString(entries[index].name,
                     x2, mcrY, Graphics.TOP | Graphics.LEFT);
               } else {
                  offGraphics.setColor(0x000000);
                  if (index == 0) {
                     if (nameOverflows) {
                        offGraphics.drawString(entries[index].name,
                           MCRWidth, mcrY, Graphics.TOP | Graphics.RIGHT);

                     } else {
                        offGraphics.drawString(entries[index].name,
                           x2, mcrY, Graphics.TOP | Graphics.LEFT);
                     }
                  } else {
                     offGraphics.drawString(entries[index].name,
                        x2, mcrY, Graphics.TOP | Graphics.LEFT);
                  }
                  drawRowIcon(index, mcrX, mcrY, offGraphics);
               }
               mcrY = mcrY + fontHeight + 0;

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
         return entries[selected];

      } else {
         return null;
      }
   }

   public final FileEntry[] getEntries() {
      if (entries != null) {
         return entries;
      } else {
         return null;
      }
   }
   // --- public fields --------------------------------------------------------
   public FileEntry[] entries = null;
   // --- private fields: static -----------------------------------------------
   private static int keyBack;
   private static int keyMenu;
   // --- private fields: object -----------------------------------------------
   private FtpMid owner2;
   private int selected = 0;
   private int top = 0;
   private Font normalFont;
   private Font boldFont;
   private int rowHeight;
   private int fontHeight;
   private boolean nameOverflows = false;
   private int visibleRows = 0;
}
