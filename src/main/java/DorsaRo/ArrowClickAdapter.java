package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ArrowClickAdapter extends MouseAdapter {
    private final ArrowCanvas owner;

    ArrowClickAdapter(ArrowCanvas owner) {
        this.owner = owner;
    }

    /**
     * A press left of x 20 moves to the previous page and one right of x 128 to the next; in every
     * case focus goes to the current page's row canvas.
     */
    public final void mousePressed(MouseEvent e) {
        if (e.getX() < 20) {
            ArrowCanvas.dialogOf(this.owner).prevPage();
        } else if (e.getX() > 128) {
            ArrowCanvas.dialogOf(this.owner).nextPage();
        }

        ArrowCanvas.dialogOf(this.owner).pages[ArrowCanvas.dialogOf(this.owner).currentPage].rowCanvas.requestFocus();
    }
}
