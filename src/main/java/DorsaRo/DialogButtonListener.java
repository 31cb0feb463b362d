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
     * Exactly one outcome per button: Open (Local) sets openLocal, Open (TLServer) sets openServer,
     * Cancel clears both.
     * Events from any other source are ignored and the dialog stays open.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == owner.localButton) {
            owner.openLocal = true;
            owner.openServer = false;
            owner.setVisible(false);
        } else if (source == owner.serverButton) {
            owner.openLocal = false;
            owner.openServer = true;
            owner.setVisible(false);
        } else if (source == owner.closeButton) {
            owner.openLocal = false;
            owner.openServer = false;
            owner.setVisible(false);
        }
    }
}
