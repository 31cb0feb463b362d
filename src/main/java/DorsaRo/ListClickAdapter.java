/*
 * Turns presses in the strip x 15 to 31, from y 60 down, into a tagChoice selection, then shows
 * that tag.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListClickAdapter extends MouseAdapter {
    private final QuickTagsDialog owner;

    ListClickAdapter(QuickTagsDialog owner) {
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent e) {
        int x = e.getX();
        final int y = e.getY();
        if (x >= 15 && x < 32 && y >= 60 && y < 60 + 22 * this.owner.tagChoice.getItemCount()) {
            // Rows are 22 pixels tall: y 104 gives (104 - 60) / 22 = 2, the third item.
            int row = (y - 60) / 22;
            this.owner.tagChoice.select(row);
            this.owner.showSelectedTag();
        }

    }
}
