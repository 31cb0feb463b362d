/*
 * Hides its TransferDialog when the user closes that window and ignores close requests from other
 * windows; once the window has closed, nothing further happens.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogHideAdapter extends WindowAdapter
{
    private final TransferDialog dialog;
    
    DialogHideAdapter(final TransferDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void windowClosed(final WindowEvent windowEvent) {
    }
    
    public final void windowClosing(final WindowEvent windowEvent) {
        if (windowEvent.getSource() == this.dialog) {
            this.dialog.setVisible(false);
        }
    }
}
