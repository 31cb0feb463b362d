package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ArrowClickAdapter extends MouseAdapter {
    private final FieldGrid owner;

    ArrowClickAdapter(FieldGrid owner) {
        this.owner = owner;
    }

    /**
     * A press left of x 20 moves to the previous cell and one right of x 128 to the next; in every
     * case focus goes to the current cell's input field.
     */
    public final void mousePressed(MouseEvent e) {
        if (e.getX() < 20) {
            FieldGrid.gridOf(this.owner).movePrevious();
        } else if (e.getX() > 128) {
            FieldGrid.gridOf(this.owner).moveNext();
        }

        FieldGrid.gridOf(this.owner).cells[FieldGrid.gridOf(this.owner).current].inputField.requestFocus();
    }
}
