/*
 * Routes actions from the LoginDialog's fields and buttons. Enter in a field moves focus on, from
 * host to user to password to OK. Enter in the ID field first checks the ID, then moves on or
 * submits. The detect button asks the controller connection for its identity and fills the ID
 * field from the reply. Invalid IDs and error replies are reported through the dialog or a modal
 * popup.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogActionListener2 implements ActionListener {
    private final LoginDialog dialog;

    DialogActionListener2(final LoginDialog dialog) {
	this.dialog = dialog;
    }

    public final void actionPerformed(final ActionEvent e) {
	final Object source = e.getSource();
	if (source == dialog.cancelButton) {
	    // In samples mode the button fills in the sample login; otherwise it closes the dialog.
	    if (dialog.samplesMode) {
		dialog.userField.setText("samples");
		dialog.passwordField.setText("samples");
	    }
	    else {
		dialog.close();
	    }
	}
	else if (source == dialog.userField) {
	    // Enter in the user field moves focus to the password field, and Enter in the password
	    // field moves it to OK.
	    dialog.passwordField.requestFocus();
	}
	else if (source == dialog.passwordField) {
	    dialog.okButton.requestFocus();
	}
	else if (source == dialog.idField) {
	    // While userField is editable, idField moves focus on through the form; otherwise Enter
	    // submits straight away.
	    if (dialog.userField.isEditable()) {
                if (dialog.idField.isEditable()) {
		    try {
		        // The ID is read as hex and must fit in one byte. For example, 1F gives 31 and
		        // passes, while 100 gives 256 and fails, as does any non-hex text. Either failure
		        // shows the error and returns without moving focus.
		        int value = Integer.parseInt(dialog.getId(), 16);
                        if (value < 0 || value > 255) {
		            dialog.showInvalidId();
                            return;
                        }
                    }
		    catch (Exception _ex) {
		        dialog.showInvalidId();
                        return;
                    }
                }
                // With the password field locked, focus skips straight to OK instead of going back
                // to the user field.
                if (!dialog.passwordField.isEditable()) {
                    dialog.okButton.requestFocus();
                    return;
                }
		dialog.userField.requestFocus();
            }
	    else {
		dialog.submit();
            }
        }
	else if (source == dialog.okButton) {
	    dialog.submit();
        }
	else if (source == dialog.detectIdButton) {
	    // The detect message is hidden again whatever readIdentity returns.
	    dialog.messageLabel.setText(Resources.autoIdDetectMessage);
	    dialog.messageLabel.setVisible(true);
	    String result;
	    if (!(result = dialog.mainWindow.connection.readIdentity()).equals("LogOnFailure")) {
		dialog.messageLabel.setVisible(false);
		// For an empty reply, the no-response popup appears only when checkPlcIdentity on the
		// current plcNumber returns true.
		if (result.equals(Resources.blankText)) {
		    if (dialog.mainWindow.connection.checkPlcIdentity(dialog.mainWindow.connection.plcNumber)) {
			MessageDialog2 popup = new MessageDialog2(dialog.mainWindow, false, Resources.noControllerResponse, Resources.pleaseCheckMessage, Resources.onlyOnePlcMessage, Resources.plcPowerMessage, 0);
			popup.setModal(true);
			popup.setVisible(true);
		    }
		}
		else if (result.substring(0, 2).equals("IR")) {
		    // A bare "IR" means an error reply; otherwise characters 2 to 3, for example "IR0A"
		    // giving "0A", fill idField.
		    if (result.equals("IR")) {
			MessageDialog2 popup = new MessageDialog2(dialog.mainWindow, false, Resources.plcResponseErrorTitle, Resources.plcResponseErrorMessage1, Resources.plcResponseErrorMessage2, Resources.plcResponseErrorMessage3, 0);
			popup.setModal(true);
			popup.setVisible(true);
        }
		    else {
			dialog.idField.setText(result.substring(2, 4));
        }
		}
	    }
	    else {
		dialog.messageLabel.setVisible(false);
	    }
	}
	else if (source == dialog.hostField) {
	    // Enter in the host field moves focus to the user field.
	    dialog.userField.requestFocus();
        }
    }
}
