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
	if (source == dialog.samplesButton) {
	    // In samples mode the button fills in the sample login; otherwise it submits.
	    if (dialog.samplesMode) {
		dialog.userField.setText("samples");
		dialog.passwordField.setText("samples");
	    }
	    else {
		dialog.submitLogin();
	    }
	}
	else if (source == dialog.userField) {
	    dialog.passwordField.requestFocus();
	}
	else if (source == dialog.passwordField) {
	    dialog.confirmButton.requestFocus();
	}
	else if (source == dialog.codeField) {
	    // While userField is editable, codeField moves focus on through the form; otherwise Enter
	    // submits straight away.
	    if (dialog.userField.isEditable()) {
                if (dialog.codeField.isEditable()) {
		    try {
		        // The code must parse as hex between 00 and FF; otherwise an error is shown and
		        // focus stays put.
		        int value = Integer.parseInt(dialog.readCode(), 16);
                        if (value < 0 || value > 255) {
		            dialog.showCodeError();
                            return;
                        }
                    }
		    catch (Exception _ex) {
		        dialog.showCodeError();
                        return;
                    }
                }
                if (!dialog.passwordField.isEditable()) {
                    dialog.confirmButton.requestFocus();
                    return;
                }
		dialog.userField.requestFocus();
            }
	    else {
		dialog.submitLogon();
            }
        }
	else if (source == dialog.confirmButton) {
	    dialog.submitLogon();
        }
	else if (source == dialog.logonButton) {
	    dialog.statusLabel.setText(Resources.autoIdDetectMessage);
	    dialog.statusLabel.setVisible(true);
	    String result;
	    // "LogOnFailure" only hides the status label; a blank reply leads to a further controller
	    // check.
	    if (!(result = dialog.owner.plc.readIdentity()).equals("LogOnFailure")) {
		dialog.statusLabel.setVisible(false);
		if (result.equals(Resources.blankText)) {
		    if (dialog.owner.plc.checkPlcIdentity(dialog.owner.plc.plcNumber)) {
			MessageDialog2 popup = new MessageDialog2(dialog.owner, false, Resources.noControllerResponse, Resources.pleaseCheckMessage, Resources.onlyOnePlcMessage, Resources.plcPowerMessage, 0);
			popup.setModal(true);
			popup.setVisible(true);
		    }
		}
		else if (result.substring(0, 2).equals("IR")) {
		    // A bare "IR" means an error reply; otherwise characters 2 to 3, for example "IR0A"
		    // giving "0A", fill codeField.
		    if (result.equals("IR")) {
			MessageDialog2 popup = new MessageDialog2(dialog.owner, false, Resources.plcResponseErrorTitle, Resources.plcResponseErrorMessage1, Resources.plcResponseErrorMessage2, Resources.plcResponseErrorMessage3, 0);
			popup.setModal(true);
			popup.setVisible(true);
        }
		    else {
			dialog.codeField.setText(result.substring(2, 4));
        }
		}
	    }
	    else {
		dialog.statusLabel.setVisible(false);
	    }
	}
	else if (source == dialog.clearButton) {
	    dialog.userField.requestFocus();
        }
    }
}
