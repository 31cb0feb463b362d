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
      PageFormat pageFormat = format;
      CircuitPrinter printer = this;
      // The drawing width is an 18-unit margin plus wireColumns + 1.5 cells of 60 units; 13
      // columns give 888 units. pageHeight is the page height in these same scaled units.
      float width = (float)(18.0D + (printer.owner.wireColumns + 1.5D) * 60.0D);
      printer.scale = (float)pageFormat.getImageableWidth() / width;
      printer.owner.pageHeight = (int)(pageFormat.getImageableHeight() / (double)printer.scale);
      boolean pageBroken = true;
      int pageCount = 0;
      SettingsDialog panel;
      (panel = this.owner).pageStarts[0] = this.startRung;
      panel.measuring = true;
      panel.column = 0;
      SettingsDialog resetPanel = this.owner;
      this.owner.maxRow = 0;
      resetPanel.row = 0;

      for(int rung = this.startRung; rung <= this.lastRung; ++rung) {
         TL50.ladderEditor.loadLineToBuffer(rung);
         this.owner.codeChars = TL50.ladderEditor.lineBuf;
         this.owner.column = 0;
         this.owner.drawRung();
         this.owner.row = this.owner.maxRow + 2;
         float height;
         // A rung that runs past the page bottom is laid out again at the top of a new page.
         // pageBroken keeps a rung taller than a page from starting new pages forever. Such a rung
         // stays on its page, and print marks where it is cut. The first page counts as just
         // started, so a tall first rung leaves no empty page before it.
         if((height = (float)((this.owner.maxRow + 1) * 28)) > (float)this.owner.pageHeight && !pageBroken) {
            // start a new page with this rung
            this.owner.pageStarts[++pageCount] = rung;
            this.owner.column = 0;
            (resetPanel = this.owner).maxRow = 0;
            resetPanel.row = 0;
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
      // Returns 0 while the page exists and 1 when it does not, the Printable page-exists and
      // no-such-page values.
      if(pageIndex <= this.owner.pageCount) {
         int page = pageIndex;
         PageFormat pageFormat = format;
         Graphics2D pageGraphics = g2;
         CircuitPrinter printer = this;
         this.owner.graphics = pageGraphics;
         int firstRung = printer.owner.pageStarts[page];
         int endRung = printer.owner.pageStarts[page + 1];
         int pageWidth = (int)(pageFormat.getImageableWidth() / printer.scale);
         SettingsDialog panel;
         if(!(panel = printer.owner).measuring) {
            panel.graphics.drawLine(18, 0, 18, panel.pageHeight);
         }

         SettingsDialog resetPanel = printer.owner;
         printer.owner.maxRow = 0;
         resetPanel.row = 0;
         String warning = "--Circuit Longer than page length. Content below this line not printed--";

         for(int rung = firstRung; rung < endRung && rung < TL50.ladderEditor.lineCount; ++rung) {
            TL50.ladderEditor.loadLineToBuffer(rung);
            printer.owner.codeChars = TL50.ladderEditor.lineBuf;
            SettingsDialog rungPanel = printer.owner;
            Graphics2D rungGraphics = rungPanel.graphics;
            Point point;
            (point = new Point()).x = rungPanel.column * 60;
            point.y = rungPanel.row * 28 + 24;
            if(!rungPanel.measuring) {
               rungGraphics.setFont(rungPanel.plainFont);
               rungGraphics.drawString(String.valueOf(rung + 1), point.x, point.y);
            }

            printer.owner.drawRung();
            float height;
            if((height = (float)((printer.owner.maxRow + 1) * 28)) > (float)printer.owner.pageHeight) {
               pageGraphics.setColor(Color.red);
               pageGraphics.drawString(warning, (float)(pageWidth - pageGraphics.getFontMetrics().stringWidth(warning)), (float)printer.owner.pageHeight);
            }

            printer.owner.column = 0;
            // Each rung starts two rows below the lowest row of the previous one, and a row is 28
            // units.
            printer.owner.row = printer.owner.maxRow + 2;
         }

         return 0;
      } else {
         return 1;
      }
   }
}
