/*
 * Paints a scrolling list of numbered rows for a ChannelPane. Each row has a small marker cell,
 * red with white bold text when the row's bit is set in plcState and grey otherwise, followed by
 * the row's label and, in the wide layout, its numeric value. Only rows inside the pane's viewport
 * are drawn. Callers request partial repaints through requestLabelRedraw and requestValueRedraw,
 * which set a flag and let update paint just that part without clearing the canvas. redrawCell
 * paints one marker immediately.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

final class ScrollRowCanvas extends Canvas
{
    /**
     * Visible row range, recomputed from the scroll position before each pass; lastRow is
     * exclusive in paint.
     */
    private int firstRow;
    private int lastRow;
    /**
     * Set until the first full paint has nudged the vertical scrollbar.
     */
    private boolean initialScroll;
    private boolean redrawLabels;
    private boolean redrawValues;
    private final ChannelPane owner;
    
    ScrollRowCanvas(final ChannelPane owner) {
        this.initialScroll = true;
        this.redrawLabels = false;
        this.redrawValues = false;
        this.owner = owner;
    }
    
    @Override
    public final void update(final Graphics graphics) {
        // With no partial request pending, the inherited update clears the canvas before painting.
        // A partial request paints over what is already there, so untouched parts stay on screen.
        if (!this.redrawLabels && !this.redrawValues) {
            super.update(graphics);
            return;
        }
        this.paint(graphics);
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        if (this.redrawLabels) {
            // Rows come from the scroll offset: with y 45, viewport height 100 and rowHeight 15,
            // firstRow is 3 and lastRow is 145/15+1 = 10, then clamped to rowCount.
            this.firstRow = this.owner.getScrollPosition().y;
            this.lastRow = this.firstRow + this.owner.getViewportSize().height;
            this.firstRow /= this.owner.rowHeight;
            this.lastRow = this.lastRow / this.owner.rowHeight + 1;
            if (this.lastRow >= this.owner.rowCount) {
                this.lastRow = this.owner.rowCount;
            }
            for (int i = this.firstRow; i < this.lastRow; ++i) {
                // This pass repaints only the marker cells, refreshing their bit states.
                this.drawCell(graphics, this.owner.plcState.isBitSet(this.owner.page, i), i + 1, 3, i * this.owner.rowHeight + 2);
            }
            this.redrawLabels = false;
            // When both flags are set, control falls through to the value pass.
            if (!this.redrawValues) {
                return;
            }
        }
        if (this.redrawValues) {
            this.firstRow = this.owner.getScrollPosition().y;
            this.lastRow = this.firstRow + this.owner.getViewportSize().height;
            this.firstRow /= this.owner.rowHeight;
            this.lastRow = this.lastRow / this.owner.rowHeight + 1;
            if (this.lastRow >= this.owner.rowCount) {
                this.lastRow = this.owner.rowCount;
            }
            for (int j = this.firstRow; j < this.lastRow; ++j) {
                graphics.setColor(Colors.ink);
                final int value;
                // Each value cell at x 27 is cleared first; negative values are left blank.
                if ((value = this.owner.plcState.getValue(this.owner.page, j)) < 0) {
                    graphics.clearRect(27, j * this.owner.rowHeight, 32, this.owner.rowHeight);
                }
                else {
                    graphics.clearRect(27, j * this.owner.rowHeight, 32, this.owner.rowHeight);
                    graphics.drawString(String.valueOf(value), 27, j * this.owner.rowHeight + this.owner.rowHeight - 1);
                }
            }
            this.redrawValues = false;
            return;
        }
        this.firstRow = this.owner.getScrollPosition().y;
        this.lastRow = this.firstRow + this.owner.getViewportSize().height;
        this.firstRow /= this.owner.rowHeight;
        this.lastRow = this.lastRow / this.owner.rowHeight + 1;
        if (this.lastRow >= this.owner.rowCount) {
            this.lastRow = this.owner.rowCount;
        }
        // Wide layout: values at x 27, a green divider at x 60 and labels at x 62. Otherwise
        // labels start at x 27.
        if (this.owner.wide) {
            graphics.setColor(Color.green);
            graphics.drawLine(60, 0, 60, this.getSize().height);
        }
        for (int k = this.firstRow; k < this.lastRow; ++k) {
            this.drawCell(graphics, this.owner.plcState.isBitSet(this.owner.page, k), k + 1, 3, k * this.owner.rowHeight + 2);
            graphics.setFont(this.owner.textFont);
            graphics.setColor(Colors.ink);
            if (this.owner.wide) {
                graphics.setColor(Colors.ink);
                final int value;
                if ((value = this.owner.plcState.getValue(this.owner.page, k)) >= 0) {
                    graphics.drawString(String.valueOf(value), 27, k * this.owner.rowHeight + this.owner.rowHeight - 1);
                }
                graphics.drawString(this.owner.labels[k], 62, k * this.owner.rowHeight + this.owner.rowHeight - 1);
            }
            else {
                graphics.drawString(this.owner.labels[k], 27, k * this.owner.rowHeight + this.owner.rowHeight - 1);
            }
        }
        if (this.initialScroll) {
            // Done once: the vertical scrollbar is set to 1 and then back to 0.
            this.owner.getVAdjustable().setValue(1);
            this.owner.getVAdjustable().setValue(0);
            this.initialScroll = false;
        }
    }
    
    public final void redrawCell(final int row) {
        // Draws outside the paint cycle with the canvas's own Graphics, which must be disposed
        // afterwards.
        final Graphics g = this.getGraphics();
        this.drawCell(g, this.owner.plcState.isBitSet(this.owner.page, row), row + 1, 3, row * this.owner.rowHeight + 2);
        g.dispose();
    }
    
    public final void requestLabelRedraw() {
        this.redrawLabels = true;
        this.repaint();
    }
    
    /**
     * Uses the same range arithmetic as paint, but clamps lastRow to rowCount - 1, the last row
     * index. Both ends are passed through PlcConnection.toHex2 and joined, first then last.
     */
    public final String visibleRange() {
        this.firstRow = this.owner.getScrollPosition().y;
        this.lastRow = this.firstRow + this.owner.getViewportSize().height;
        this.firstRow /= this.owner.rowHeight;
        this.lastRow = this.lastRow / this.owner.rowHeight + 1;
        if (this.lastRow >= this.owner.rowCount) {
            this.lastRow = this.owner.rowCount - 1;
        }
        final String firstHex = PlcConnection.toHex2(this.firstRow);
        final String lastHex = PlcConnection.toHex2(this.lastRow);
        return new StringBuffer().append(firstHex).append(lastHex).toString();
    }
    
    public final void requestValueRedraw() {
        this.redrawValues = true;
        this.repaint();
    }
    
    private void drawCell(final Graphics graphics, final boolean marked, final int number, final int x, final int y) {
        String s = String.valueOf(number);
        // Pads the row number: 7 becomes spaceText+"7"+spaceText, 42 becomes spaceText+"42", and
        // three or more digits stay as they are.
        if (s.length() == 1) {
            s = new StringBuffer().append(Resources.spaceText).append(s).append(Resources.spaceText).toString();
        }
        else if (s.length() == 2) {
            s = new StringBuffer().append(Resources.spaceText).append(s).toString();
        }
        // The cell is filled at x 3, 22 pixels wide and one pixel shorter than a row; the number
        // is drawn at x 4, 9 pixels below y.
        if (marked) {
            graphics.setColor(Color.red);
            graphics.fillRect(3, y, 22, this.owner.rowHeight - 1);
            graphics.setColor(Color.white);
            graphics.setFont(this.owner.boldFont);
        }
        else {
            graphics.setColor(Color.gray);
            graphics.fillRect(3, y, 22, this.owner.rowHeight - 1);
            graphics.setFont(this.owner.numberFont);
            graphics.setColor(Colors.ink);
        }
        graphics.drawString(s, 4, y + 9);
    }
}
