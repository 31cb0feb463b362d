package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseAdapter extends WindowAdapter {
    private final ConfigDialog dialog;

    DialogCloseAdapter(ConfigDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closing the window counts as a refusal: aborted is set before the dialog is hidden.
     */
    public final void windowClosing(WindowEvent e) {
        if (e.getSource() == this.dialog) {
            this.dialog.aborted = true;
            this.dialog.setVisible(false);
        }

    }
}
