/*
 * Registered for mouse releases on the login dialog, mouseReleased only reads the event source and
 * discards it, so a release triggers no action.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DialogMouseListener extends MouseAdapter {

    private final LoginDialog dialog;

    DialogMouseListener(LoginDialog login) {
        dialog = login;
    }

    public final void mouseReleased(MouseEvent event) {
        event.getSource();
    }

}
