/*
 * Handles the two buttons of a ConfirmDialog. OK hides the main frame, marks the program transfer
 * as disconnected, disposes the dialog, closes the connection and ends the process. Cancel only
 * disposes the dialog and ignores any failure while doing so.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitConfirmListener implements ActionListener
{
	private final ConfirmDialog owner;

	ExitConfirmListener(final ConfirmDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent event)
	{
		Object source;

		if ((source = event.getSource()) == owner.okButton)
		{
			// An exception in one of the steps is printed, and the process still ends.
			try
			{
				owner.mainFrame.setVisible(false);
				owner.mainFrame.programTransfer.connected = false;
				owner.dispose();
				owner.mainFrame.connection.disconnect();
				System.exit(0);
			}
			catch (Exception exception) { System.out.println(exception); System.exit(0); }
		}
		else if (source == owner.cancelButton)
		{
			try
			{
				owner.dispose();
			}
			catch (Exception exception1) { }
		}
	}
}
