/*
 * Hides its QuickTagsDialog when the user closes it, so the dialog can be shown again later with
 * setVisible(true).
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HideOnClose extends WindowAdapter {
    private final QuickTagsDialog window;

    HideOnClose(final QuickTagsDialog window) {
	this.window = window;
    }

    public final void windowClosing(final WindowEvent e) {
        if (e.getSource() == window) {
            window.setVisible(false);
        }
    }
}
