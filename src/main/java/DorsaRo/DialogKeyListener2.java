/*
 * Handles keys in the login dialog. Enter on OK submits, Enter on Cancel either fills in guest
 * credentials or closes, and Escape closes. A key typed into a host, user or password field that
 * is read-only shows a hint, while an editable host field ticks the server checkbox instead.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyListener2 extends KeyAdapter {

    private final LoginDialog dialog;

    DialogKeyListener2(LoginDialog login) {
        dialog = login;
    }

    public final void keyPressed(KeyEvent event) {
        Object source = event.getSource();

        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.VK_ENTER) {
            if (source == dialog.okButton) {
                dialog.submit();
                return;
            }

            if ((source == dialog.cancelButton) && (keyCode == KeyEvent.VK_ENTER)) {
                // While a guest offer is pending, the first Enter on Cancel fills in guest/guest,
                // restores the Cancel label, hides the message and clears the flag, so the next
                // Enter on Cancel closes.
                if (dialog.guestPending) {
                    dialog.userField.setText("guest");
                    dialog.passwordField.setText("guest");
                    dialog.cancelButton.setLabel(Resources.cancelButtonLabel);
                    dialog.messageLabel.setVisible(false);
                    dialog.guestPending = false;
                } else {
                    dialog.close();
                }
            }

            return;
        }

        // 27 is the Escape character; only keys other than Enter and Escape reach the field checks
        // below.
        if (event.getKeyChar() == 27) {
            dialog.close();
        } // Escape
        else if (source == dialog.hostField) {
            if (dialog.hostField.isEditable()) {
                dialog.serverCheckbox.setState(true);
            } else {
                dialog.showHint();
            }
            return;
        } else if (source == dialog.userField) {
            if (dialog.userField.isEditable()) {
            } else {
                dialog.showHint();
            }
        } else {
            if (source == dialog.passwordField) {
                if (dialog.passwordField.isEditable()) {
                } else {
                    dialog.showHint();
                }
            }
        }

    }

    public final void keyTyped(KeyEvent event) {

        if (event.getKeyChar() == 27) {
            // An Escape typed also sets hidden before the dialog is hidden.
            dialog.hidden = true;
            dialog.setVisible(false);
        }

    }

}
