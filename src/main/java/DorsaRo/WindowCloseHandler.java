/*
 * Hides its ListDialog when that window's close box is used, leaving the dialog object intact;
 * close requests from other windows are ignored.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter
{
    private final ListDialog dialog;
    
    WindowCloseHandler(final ListDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        if (windowEvent.getSource() == this.dialog) {
            this.dialog.hide();
        }
    }
}
