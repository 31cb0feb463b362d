/*
 * Maps MessageDialog button clicks onto the dialog: OK calls confirm, Cancel calls cancel, and any
 * other source does nothing.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelActionListener implements ActionListener
{
	private final MessageDialog owner;

	PanelActionListener(final MessageDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent event)
	{
		Object source;

		if ((source = event.getSource()) == owner.okButton)
			owner.confirm();
		else if (source == owner.cancelButton)
			owner.cancel();
	}
}
