package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Listener for Window close event. */

final class WindowCloseAdapter extends WindowAdapter
{
	private final CheckboxPanel window;

/** Constructor. 
@param panel	panel to close when its window is closing */

WindowCloseAdapter(CheckboxPanel panel)
{
	window=panel;
}

public final void windowClosing(WindowEvent e)
{
	// Window closing is handed to the panel's own close logic instead of being disposed here.
	window.shutDown();
}

}
