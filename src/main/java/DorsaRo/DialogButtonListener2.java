/*
 * Routes button clicks from a PasswordDialog: OK calls apply on the dialog, Cancel only hides it,
 * and any other source is ignored.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogButtonListener2 implements ActionListener
{
	private final PasswordDialog owner;

	DialogButtonListener2(final PasswordDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent event)
	{
		Object source;

		if ((source = event.getSource()) == owner.okButton)
			owner.apply();
		else if (source == owner.cancelButton)
			owner.setVisible(false);
	}
}
