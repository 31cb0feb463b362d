/*
 * Maps mouse presses on a LadderFrame to its commands. Below y 220, the x position picks one of
 * seven buttons. A press in the top-left corner calls jumpToDm.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ToolbarMouseAdapter extends MouseAdapter {
    private final LadderFrame frame;

    ToolbarMouseAdapter(final LadderFrame frame) {
	this.frame = frame;
    }

    public final void mousePressed(final MouseEvent e) {
	final int x = e.getX();
	final int y = e.getY();
	boolean rightButton;
	// A press counts as right-button only when its modifiers are exactly BUTTON3_MASK; a right
	// press turns previous and next into home and end.
	if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
	    rightButton = true;
	}
	else {
	    rightButton = false;
	}
	if (y > 220) {
	    int slot = 0;
	    // slot counts the leading columns whose x plus 50 is at or left of the press. For example,
	    // columnX starting 0, 60 with x 70 gives slot 1. Slots above 6 do nothing.
	    for (; slot < frame.columnX.length && x >= frame.columnX[slot] + 50; ++slot) {}
            switch (slot) {
	    case 0:
	        if (rightButton) {
		    frame.home();
                    return;
                }
		frame.movePrev();
                return;
	    case 1:
	        if (rightButton) {
		    frame.end();
                    return;
                }
		frame.moveNext();
                return;
	    case 2:
                frame.toggleHexDisplay();
                return;
	    case 3:
                frame.editVariable();
                return;
	    case 4:
                frame.setVisible(false);
                return;
	    case 5:
                frame.prevMode();
                return;
                case 6:
	            frame.nextMode();
                    return;
            }
	}
	else if (x < 35 && y < 12) {
	    frame.jumpToDm();
	}
    }
}
