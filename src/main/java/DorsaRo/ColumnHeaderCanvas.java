package DorsaRo;

import java.awt.Canvas;
import java.awt.Graphics;

final class ColumnHeaderCanvas extends Canvas
{
    private final CharClassifier editor;
    
    ColumnHeaderCanvas(final CharClassifier editor) {
        this.editor = editor;
    }
    
    /**
     * Column lines follow editor.pageWidth: '#' up to x 26, then the label, then a value column
     * from pageWidth+19 to pageWidth+94. The "Set Value" heading appears only on editable pages.
     */
    @Override
    public final void paint(final Graphics graphics) {
        graphics.drawLine(this.editor.pageWidth + 19, 0, this.editor.pageWidth + 19, 24);
        graphics.drawLine(0, 0, this.editor.pageWidth + 94, 0);
        graphics.drawLine(26, 0, 26, 24);
        graphics.drawLine(this.editor.pageWidth + 94, 0, this.editor.pageWidth + 94, 24);
        graphics.drawLine(0, 0, 0, 24);
        graphics.drawString("#", 12, 16);
        graphics.drawString("Label Name", 38, 16);
        if (this.editor.pages[this.editor.currentPage].editable) {
            graphics.drawString("Set Value", this.editor.pageWidth + 30, 16);
        }
    }
}
