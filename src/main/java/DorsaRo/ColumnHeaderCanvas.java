package DorsaRo;

import java.awt.Canvas;
import java.awt.Graphics;

final class ColumnHeaderCanvas extends Canvas
{
    private final CharClassifier dialog;
    
    ColumnHeaderCanvas(final CharClassifier dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Column lines follow dialog.pageWidth: '#' up to x 26, then the label, then a value column
     * from pageWidth+19 to pageWidth+94. The "Set Value" heading appears only on editable pages.
     */
    @Override
    public final void paint(final Graphics graphics) {
        graphics.drawLine(this.dialog.pageWidth + 19, 0, this.dialog.pageWidth + 19, 24);
        graphics.drawLine(0, 0, this.dialog.pageWidth + 94, 0);
        graphics.drawLine(26, 0, 26, 24);
        graphics.drawLine(this.dialog.pageWidth + 94, 0, this.dialog.pageWidth + 94, 24);
        graphics.drawLine(0, 0, 0, 24);
        graphics.drawString("#", 12, 16);
        graphics.drawString("Label Name", 38, 16);
        if (this.dialog.pages[this.dialog.currentPage].editable) {
            graphics.drawString("Set Value", this.dialog.pageWidth + 30, 16);
        }
    }
}
