/*
 * Paints the outcome of a transfer from the fields of its TransferDialog. When transferring is
 * set, it draws a red title on a white strip and a boxed table of circuits, ladder words, function
 * words and total size, with the values in a column at x 310. Checksum and one-shot lines appear
 * depending on mainFrame.cursorMode. Otherwise it draws the failing circuit number and two centred
 * message lines.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

final class AboutCanvas extends Canvas {
   private final TransferDialog transferDialog;

   AboutCanvas(TransferDialog transferDialog) {
      this.transferDialog = transferDialog;
   }

   public final void paint(Graphics graphics) {
      if(this.transferDialog.transferring) {
         String title = Resources.successMessage;
         int titleWidth = graphics.getFontMetrics().stringWidth(title);
         graphics.setColor(Color.white);
         // The white strip is 100 pixels wider than the title and centred in a 400 pixel width. A
         // 200 pixel title gives a strip from x 50 to 350, with the text itself starting at x 100.
         graphics.fillRect((400 - titleWidth - 100) / 2, 10, titleWidth + 100, 18);
         graphics.fillRect(20, 35, 350, 130);
         graphics.setColor(Color.red);
         graphics.drawString(title, (400 - titleWidth) / 2, 23);
         graphics.setColor(Colors.ink);
         graphics.drawRect(20, 35, 350, 130);
         graphics.drawString(Resources.totalCircuitsLabel, 30, 55);
         graphics.drawLine(20, 67, 370, 67);
         graphics.drawString(String.valueOf(this.transferDialog.circuit), 310, 55);
         graphics.drawString(Resources.ladderWordsLabel, 30, 87);
         // In cursorMode 2 the counts are halved rounding up, in mode 1 halved rounding down, and
         // otherwise shown as they are. ladderWords 7 shows 4, 3 or 7.
         if(this.transferDialog.mainFrame.cursorMode == 2) {
            graphics.drawString(String.valueOf((this.transferDialog.ladderWords + 1) / 2), 310, 87);
         } else if(this.transferDialog.mainFrame.cursorMode == 1) {
            graphics.drawString(String.valueOf(this.transferDialog.ladderWords / 2), 310, 87);
         } else {
            graphics.drawString(String.valueOf(this.transferDialog.ladderWords), 310, 87);
         }

         // Only mode 2 has a function word row. Other modes leave that row blank and leave
         // functionWords out of the total.
         if(this.transferDialog.mainFrame.cursorMode == 2) {
            graphics.drawString(Resources.cusFnWordsLabel, 30, 112);
            graphics.drawString(String.valueOf((this.transferDialog.functionWords + 1) / 2), 310, 112);
         }

         graphics.drawLine(20, 125, 370, 125);
         graphics.drawLine(300, 35, 300, 165);
         graphics.drawString(Resources.totalCodeSizeLabel, 30, 150);
         // In mode 2 both counts are added before halving with rounding up, so 7 ladder and 4
         // function words give 6. Mode 1 halves the ladder words rounding down. Only modes 1 and 2
         // show the checksum, and only mode 2 shows the one-shot count.
         if(this.transferDialog.mainFrame.cursorMode == 2) {
            graphics.drawString(String.valueOf((this.transferDialog.ladderWords + this.transferDialog.functionWords + 1) / 2), 310, 150);
            graphics.drawString(new StringBuffer().append(Resources.checksumLabel).append(this.transferDialog.checksum).toString(), 90, 190);
            graphics.drawString(new StringBuffer().append("DIFU+DIFD+ One-shot contact = ").append(this.transferDialog.mainFrame.compiler.oneShotCount).append(" (max=256)").toString(), 20, 210);
         } else if(this.transferDialog.mainFrame.cursorMode == 1) {
            graphics.drawString(String.valueOf(this.transferDialog.ladderWords / 2), 310, 150);
            graphics.drawString(new StringBuffer().append(Resources.checksumLabel).append(this.transferDialog.checksum).toString(), 90, 190);
         } else {
            graphics.drawString(String.valueOf(this.transferDialog.ladderWords), 310, 150);
         }
      } else {
         // circuit is shown plus one, as a 1-based circuit number.
         String failure = new StringBuffer().append(Resources.failedAtCircuitLabel).append(this.transferDialog.circuit + 1).toString();
         graphics.drawString(failure, 150 - graphics.getFontMetrics().stringWidth(failure) / 2, 21);
         int textWidth = graphics.getFontMetrics().stringWidth(this.transferDialog.message);
         int detailWidth;
         // Both lines start at the same x, centred on x 150 by the wider of the two. Widths 120
         // and 180 give x 60 for both.
         if((detailWidth = graphics.getFontMetrics().stringWidth(this.transferDialog.detail)) > textWidth) {
            textWidth = detailWidth;
         }

         graphics.drawString(this.transferDialog.message, 150 - textWidth / 2, 60);
         graphics.drawString(this.transferDialog.detail, 150 - textWidth / 2, 80);
      }

   }
}
