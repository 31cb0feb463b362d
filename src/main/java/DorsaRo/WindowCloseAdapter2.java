/*
 * Hides the LogDialog when its own window is closing, and ignores closing events from any other
 * window.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter2 extends WindowAdapter
{
	private final LogDialog owner;

	WindowCloseAdapter2(final LogDialog owner)
	{
		this.owner = owner;
	}

	public final void windowClosing(final WindowEvent event)
	{
		if (event.getSource() == owner)
			owner.setVisible(false);
	}
}
