/*
 * Key listener for a ConfigDialog that reacts only to the Escape key, acting on the dialog's
 * aborted flag and visibility; all other keys pass untouched.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyAdapter extends KeyAdapter
{
    private final ConfigDialog owner;
    
    EscapeKeyAdapter(final ConfigDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        // Escape hides the dialog with aborted set to false.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.owner.aborted = false;
            this.owner.setVisible(false);
        }
    }
}
