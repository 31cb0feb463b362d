/*
 * When the owner's function window is being closed, reselects the current function entry, marks an
 * update as pending and hides the window rather than disposing it.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConfigWindowCloser2 extends WindowAdapter {
    private final FunctionEditorPanel owner;

    ConfigWindowCloser2(final FunctionEditorPanel owner) {
	this.owner = owner;
    }

    public final void windowClosing(final WindowEvent e) {
	if (e.getSource() == owner.owner.functionFrame) {
	    owner.selectFunction(owner.currentIndex);
	    owner.owner.pendingUpdate = true;
	    owner.owner.functionFrame.setVisible(false);
	}
    }
}
