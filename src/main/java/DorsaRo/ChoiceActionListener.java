/*
 * Handles the two buttons of a TransferDialog: both hide the dialog, and transferring records
 * whether OK (true) or Abort (false) was pressed.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChoiceActionListener implements ActionListener {
    private final TransferDialog owner;

    ChoiceActionListener(final TransferDialog owner) {
	this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
	final Object source = e.getSource();
	if (source == owner.okButton) {
	    owner.transferring = true;
	    owner.setVisible(false);
	}
	else if (source == owner.abortButton) {
	    owner.transferring = false;
	    owner.setVisible(false);
	}
    }
}
