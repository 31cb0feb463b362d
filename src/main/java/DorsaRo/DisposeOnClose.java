/*
 * Disposes its ConfirmDialog when the user closes that window, ignoring any exception from
 * dispose; close events from other windows do nothing.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DisposeOnClose extends WindowAdapter {
    private final ConfirmDialog window;

    DisposeOnClose(final ConfirmDialog window) {
	this.window = window;
    }

    public final void windowClosing(final WindowEvent e) {
        if (e.getSource() == window) {
            try {
                window.dispose();
            }
            catch (Exception _ex) { }
        }
    }
}
