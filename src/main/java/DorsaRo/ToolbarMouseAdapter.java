package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ToolbarMouseAdapter extends MouseAdapter {
    private final LadderFrame toolbar;

    ToolbarMouseAdapter(final LadderFrame toolbar) {
	this.toolbar = toolbar;
    }

    public final void mousePressed(final MouseEvent e) {
	final int x = e.getX();
	final int y = e.getY();
	boolean isSecondary;
	// Modifier value 4 corresponds to the right-button mask, so only a right press with no other
	// key selects the alternate action.
	if (e.getModifiers() == 4) {
	    isSecondary = true;
	}
	else {
	    isSecondary = false;
	}
	// Only the strip below y=220 holds the buttons.
	if (y > 220) {
	    int slot = 0;
	    // A click is assigned to the first column whose start plus 50 pixels lies beyond x; clicks
	    // past every column get a slot past the cases handled below.
	    for (; slot < toolbar.columnX.length && x >= toolbar.columnX[slot] + 50; ++slot) {}
            switch (slot) {
	    case 0:
	        if (isSecondary) {
		    toolbar.home();
                    return;
                }
		toolbar.movePrev();
                return;
	    case 1:
	        if (isSecondary) {
		    toolbar.end();
                    return;
                }
		toolbar.moveNext();
                return;
	    case 2:
                toolbar.toggleFlag();
                return;
	    case 3:
                toolbar.enterCommand();
                return;
	    case 4:
                toolbar.setVisible(false);
                return;
	    case 5:
                toolbar.prevMode();
                return;
                case 6:
	            toolbar.nextMode();
                    return;
            }
	}
	else if (x < 35 && y < 12) {
	    toolbar.jumpToDm();
	}
    }
}
