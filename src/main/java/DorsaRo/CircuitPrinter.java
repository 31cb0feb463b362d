package DorsaRo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints a range of rungs. paginate must run before print, because print reads the page starts
 * stored in pageStarts and the scale paginate sets.
 */
final class CircuitPrinter implements Printable {
   private final SettingsDialog owner;
   private int startRung;
   private int lastRung;
   private float scale;

   /**
    * first and last are 1-based rung numbers and are stored 0-based. A first of 0 or less starts
    * at rung 0, and columns is clamped to 5..13.
    */
   public CircuitPrinter(SettingsDialog panel, int first, int last, int columns) {
      this.owner = panel;
      if(last >= TL50.ladderEditor.lineCount) {
         last = TL50.ladderEditor.lineCount - 1;
      }

      if(first > 0) {
         this.startRung = first - 1;
      } else {
         first = 1;
      }

      // Rungs inside an active skip range are not printed. If nothing is left, the constructor
      // returns before setting wireColumns.
      if(panel.program.menuPanel.isAuthorized()) {
         if(first <= panel.program.menuPanel.page + 1) {
            first = panel.program.menuPanel.page + 2;
            this.startRung = first - 1;
         }

         if(last < first) {
            return;
         }
      }

      if(last > 0) {
         this.lastRung = last - 1;
      }

      if(columns > 13) {
         columns = 13;
      } else if(columns < 5) {
         columns = 5;
      }

      panel.wireColumns = columns;
   }

   public final int paginate(Graphics2D graphics, PageFormat format) {
      // The drawing width is an 18-unit margin plus wireColumns + 1.5 cells of 60 units; 13
      // columns give 888 units. pageHeight is the page height in these same scaled units.
      float width = (float)(18.0D + (this.owner.wireColumns + 1.5D) * 60.0D);
      this.scale = (float)format.getImageableWidth() / width;
      this.owner.pageHeight = (int)(format.getImageableHeight() / this.scale);
      boolean pageBroken = true;
      int pageCount = 0;
      this.owner.pageStarts[0] = this.startRung;
      this.owner.measuring = true;
      this.owner.column = 0;
      this.owner.maxRow = 0;
      this.owner.row = 0;

      for(int rung = this.startRung; rung <= this.lastRung; ++rung) {
         TL50.ladderEditor.loadLineToBuffer(rung);
         this.owner.codeChars = TL50.ladderEditor.lineBuf;
         this.owner.column = 0;
         this.owner.drawRung();
         this.owner.row = this.owner.maxRow + 2;
         // A rung that runs past the page bottom is laid out again at the top of a new page.
         // pageBroken keeps a rung taller than a page from starting new pages forever. Such a rung
         // stays on its page, and print marks where it is cut. The first page counts as just
         // started, so a tall first rung leaves no empty page before it.
         if((this.owner.maxRow + 1) * 28 > this.owner.pageHeight && !pageBroken) {
            // start a new page with this rung
            this.owner.pageStarts[++pageCount] = rung;
            this.owner.column = 0;
            this.owner.maxRow = 0;
            this.owner.row = 0;
            --rung;
            pageBroken = true;
         } else {
            pageBroken = false;
         }
      }

      // This end marker is one past lastRung and closes the last page.
      this.owner.pageStarts[pageCount + 1] = this.lastRung + 1;
      this.owner.measuring = false;
      return pageCount + 1;
   }

   public final int print(Graphics graphics, PageFormat format, int pageIndex) {
      Graphics2D g2;
      (g2 = (Graphics2D)graphics).setPaint(Color.black);
      g2.translate(format.getImageableX(), format.getImageableY());
      g2.scale(this.scale, this.scale);
      if(pageIndex <= this.owner.pageCount) {
         this.owner.graphics = g2;
         int firstRung = this.owner.pageStarts[pageIndex];
         int endRung = this.owner.pageStarts[pageIndex + 1];
         int pageWidth = (int)(format.getImageableWidth() / this.scale);
         if(!this.owner.measuring) {
            g2.drawLine(18, 0, 18, this.owner.pageHeight);
         }

         this.owner.maxRow = 0;
         this.owner.row = 0;
         String warning = "--Circuit Longer than page length. Content below this line not printed--";

         for(int rung = firstRung; rung < endRung && rung < TL50.ladderEditor.lineCount; ++rung) {
            TL50.ladderEditor.loadLineToBuffer(rung);
            this.owner.codeChars = TL50.ladderEditor.lineBuf;
            Point point;
            (point = new Point()).x = this.owner.column * 60;
            point.y = this.owner.row * 28 + 24;
            if(!this.owner.measuring) {
               g2.setFont(this.owner.plainFont);
               g2.drawString(String.valueOf(rung + 1), point.x, point.y);
            }

            this.owner.drawRung();
            if((this.owner.maxRow + 1) * 28 > this.owner.pageHeight) {
               g2.setColor(Color.red);
               g2.drawString(warning, (float)(pageWidth - g2.getFontMetrics().stringWidth(warning)), (float)this.owner.pageHeight);
            }

            this.owner.column = 0;
            // Each rung starts two rows below the lowest row of the previous one, and a row is 28
            // units.
            this.owner.row = this.owner.maxRow + 2;
         }

         return Printable.PAGE_EXISTS;
      } else {
         return Printable.NO_SUCH_PAGE;
      }
   }
}
