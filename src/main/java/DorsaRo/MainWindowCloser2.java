/*
 * Calls closeSession on the main TL50 window when the user closes it; close events from other
 * windows do nothing.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloser2 extends WindowAdapter {
    private final TL50 app;

    MainWindowCloser2(final TL50 app) {
	this.app = app;
    }

    public final void windowClosing(final WindowEvent e) {
	if (e.getSource() == app) {
	    app.closeSession();
	}
    }
}
