/*
 * Calls the dialog's dismiss method when the close request comes from that dialog's own window,
 * and ignores closes from any other source.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowAdapter extends WindowAdapter
{
	private final HelpDialog dialog;
	DialogWindowAdapter(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e)
	{
		Object obj = e.getSource();
		if (obj == this.dialog)
		{
			this.dialog.dismiss();
		}
	}
	
}
