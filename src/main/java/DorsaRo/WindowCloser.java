/*
 * Window listener that hides its LadderFrame instead of disposing it when the frame is closed;
 * closing events from other windows are ignored.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloser extends WindowAdapter
{
    private final LadderFrame owner;
    
    WindowCloser(final LadderFrame owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        if (windowEvent.getSource() == this.owner) {
            this.owner.setVisible(false);
        }
    }
}
