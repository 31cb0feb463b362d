/*
 * Treats closing its InputDialog's window as a cancel by calling the dialog's cancel method;
 * events from other windows are ignored.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowListener extends WindowAdapter
{
    private final InputDialog dialog;
    
    DialogWindowListener(final InputDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        if (windowEvent.getSource() == this.dialog) {
            this.dialog.cancel();
        }
    }
}
