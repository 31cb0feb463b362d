/*
 * Routes a close request on its own ProgressDialog to that dialog's closeDialog; events from any
 * other window are ignored.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseDialogAdapter extends WindowAdapter
{
    private final ProgressDialog dialog;
    
    CloseDialogAdapter(final ProgressDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        if (windowEvent.getSource() == this.dialog) {
            this.dialog.closeDialog();
        }
    }
}
