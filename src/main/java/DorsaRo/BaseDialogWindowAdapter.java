/*
 * Hides its BaseDialog when the user closes that window, leaving it intact so it can be shown
 * again.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BaseDialogWindowAdapter extends WindowAdapter {
    private final BaseDialog dialog;


    BaseDialogWindowAdapter(BaseDialog dialog) {
        this.dialog = dialog;
    }


    public final void windowClosed(WindowEvent e) {
        e.getSource();
    }


    public final void windowClosing(WindowEvent e) {
        if (e.getSource() == dialog) {
            dialog.setVisible(false);
        }
    }
}
