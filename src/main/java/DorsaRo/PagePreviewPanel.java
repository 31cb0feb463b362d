/*
 * Draws one page of a Book scaled to fit the panel. The page's PageFormat gives its size; a white,
 * black-outlined page is painted, and the page's Printable then draws onto it at that scale.
 * movePage steps pageIndex within the book's page count and repaints.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

final class PagePreviewPanel extends JPanel
{
    private Book book;
    int pageIndex;
    
    public PagePreviewPanel(final Book book) {
        this.book = book;
        this.pageIndex = 0;
    }
    
    @Override
    public final void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D)g;
        final PageFormat format;
        final double width = (format = this.book.getPageFormat(this.pageIndex)).getWidth();
        final double height = format.getHeight();
        final double availWidth = this.getWidth() - 1;
        final double availHeight = this.getHeight() - 1;
        double scale;
        double tx;
        double ty;
        // fit the page into the panel, keeping its aspect ratio and centring it
        if (width / height < availWidth / availHeight) {
            scale = availHeight / height;
            tx = 0.5 * (availWidth - scale * width);
            ty = 0.0;
        }
        else {
            scale = availWidth / width;
            tx = 0.0;
            ty = 0.5 * (availHeight - scale * height);
        }
        // Translation comes before scaling, so tx and ty are in panel pixels while later drawing
        // is in page units.
        g2.translate((float)tx, (float)ty);
        g2.scale((float)scale, (float)scale);
        final Rectangle2D.Double page = new Rectangle2D.Double(0.0, 0.0, width, height);
        g2.setPaint(Color.white);
        g2.fill(page);
        g2.setPaint(Color.black);
        g2.draw(page);
        final Printable printable = this.book.getPrintable(this.pageIndex);
        try {
            printable.print(g2, format, this.pageIndex);
        }
        catch (PrinterException e) {
            // cross out the page when it cannot be rendered
            g2.draw(new Line2D.Double(0.0, 0.0, width, height));
            g2.draw(new Line2D.Double(width, 0.0, 0.0, height));
        }
    }
    
    public final void movePage(final int step) {
        final int newPage;
        // Steps that would leave the range are ignored. For example, on page 0 a step of −1
        // changes nothing and does not repaint.
        if ((newPage = this.pageIndex + step) >= 0 && newPage < this.book.getNumberOfPages()) {
            this.pageIndex = newPage;
            this.repaint();
        }
    }
}
