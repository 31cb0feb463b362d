/*
 * Draws the quick-tags table: a header row, then five numbered rows showing each tag's circuit and
 * description from the dialog's tags array.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

final class TagListCanvas extends Canvas {
    private final QuickTagsDialog dialog;

    public TagListCanvas(final QuickTagsDialog dialog) {
        this.dialog = dialog;
    }

    public final void paint(final Graphics gc) {
        int i = 0;
        // Drawing goes through a new context from getGraphics, not through the gc passed to paint.
        Graphics tableArea = getGraphics();
        Point listOrigin = new Point(0, 0);
        listOrigin.x = 15; listOrigin.y = 60;
        tableArea.setColor(Color.black);
        tableArea.drawString("Tag No.", 15, 15);
        tableArea.drawString("Circuit #", 80, 15);
        tableArea.drawString("Description", 160, 15);
        // Exactly five rows are drawn, so dialog.tags must hold at least five entries with
        // non-null descriptions.
        while (i < 5) {
            tableArea.setColor(Color.blue);
            // Rows are 22 pixels apart starting at y 60; for example, row index 2 puts its badge
            // at y 104 and its text baseline at 117.
            tableArea.fillRoundRect(listOrigin.x, listOrigin.y + i * 22, 17, 17, 5, 5);
            tableArea.setColor(Color.black);
            tableArea.drawRoundRect(listOrigin.x, listOrigin.y + i * 22, 17, 17, 5, 5);
            tableArea.setColor(Color.white);
            tableArea.drawString(String.valueOf(i + 1), listOrigin.x + 5, listOrigin.y + 13 + i * 22);
            tableArea.setColor(Color.black);
            tableArea.drawString(String.valueOf(dialog.tags[i].circuit), 85, listOrigin.y + 13 + i * 22);
            tableArea.drawString(dialog.tags[i].description, 165, listOrigin.y + 13 + i * 22);
            ++i;
        }
    }
}
