package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Hides the EEPROM manager window when it is closing. */

final class MainWindowCloseListener extends WindowAdapter
{
	private final EepromManager frame;

MainWindowCloseListener(EepromManager manager)
{
	frame=manager;
}

public final void windowClosing(WindowEvent e)
{
	Object target;

	target=e.getSource();
	// Only the close event of the manager's own frame hides it; the frame stays alive for reuse.
	if (target==frame)
	{
		frame.setVisible(false);
	}
}

}
