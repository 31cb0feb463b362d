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

        // Enter confirms in the entry field; on the action button it either fills in guest
        // credentials once or cancels.
        if (keyCode == KeyEvent.VK_ENTER) {
            if (source == dialog.entryField) {
                dialog.confirm();
                return;
            }

            if ((source == dialog.actionButton) && (keyCode == KeyEvent.VK_ENTER)) {
                // The first Enter on the button fills in the guest login and turns the button into
                // Cancel; the next Enter cancels.
                if (dialog.guestPending) {
                    dialog.userField.setText("guest");
                    dialog.passwordField.setText("guest");
                    dialog.actionButton.setLabel(Resources.cancelButtonLabel);
                    dialog.hintLabel.setVisible(false);
                    dialog.guestPending = false;
                } else {
                    dialog.cancel();
                }
            }

            return;
        }

        // Code 27 is Escape; keyTyped also handles Escape by hiding the dialog.
        if (event.getKeyChar() == 27) {
            dialog.cancel();
        } // Escape
        else if (source == dialog.optionField) {
            if (dialog.optionField.isEditable()) {
                dialog.optionBox.setState(true);
            } else {
                dialog.warnReadOnly();
            }
            return;
        } else if (source == dialog.userField) {
            if (dialog.userField.isEditable()) {
            } else {
                dialog.warnReadOnly();
            }
        } else {
            if (source == dialog.passwordField) {
                if (dialog.passwordField.isEditable()) {
                } else {
                    dialog.warnReadOnly();
                }
            }
        }

    }

    public final void keyTyped(KeyEvent event) {

        if (event.getKeyChar() == 27) {
            dialog.cancelled = true;
            dialog.setVisible(false);
        }

    }

}
