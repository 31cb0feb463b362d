package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the dialog, recording which of its three buttons was pressed.
 */
final class DialogButtonListener implements ActionListener {
    private final ConnectionInfoDialog owner;

    DialogButtonListener(ConnectionInfoDialog owner) {
        this.owner = owner;
    }

    /**
     * Exactly one outcome per button: OK sets confirmed, Cancel sets cancelled, Close clears both.
     * Events from any other source are ignored and the dialog stays open.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == owner.okButton) {
            owner.wasConfirmed = true;
            owner.wasCancelled = false;
            owner.setVisible(false);
        } else if (source == owner.cancelButton) {
            owner.wasConfirmed = false;
            owner.wasCancelled = true;
            owner.setVisible(false);
        } else if (source == owner.closeButton) {
            owner.wasConfirmed = false;
            owner.wasCancelled = false;
            owner.setVisible(false);
        }
    }
}
