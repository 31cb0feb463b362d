/*
 * Hides the watched dialog when a close request comes from that same window; close events from any
 * other window leave it unchanged.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ChildWindowCloseAdapter extends WindowAdapter
{
	private final DateTimeDialog dialog;
	ChildWindowCloseAdapter(DateTimeDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e)
	{
		Object obj = e.getSource();
		if (obj == dialog)
		{
			dialog.setVisible(false);
		}
	}
}
