/*
 * Key listener for an InputDialog's components. Escape cancels the dialog. Enter confirms or
 * cancels depending on whether the event came from okButton or cancelButton, and does nothing on
 * any other component.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyListener extends KeyAdapter
{
    private final InputDialog owner;
    
    DialogKeyListener(final InputDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        // Escape cancels from any component; only Enter goes on to act on the focused
        // button.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.owner.cancel();
        }
        if (keyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        final Object source;
        // The event source is compared by identity with the dialog's two button fields.
        if ((source = keyEvent.getSource()) == this.owner.okButton) {
            this.owner.confirm();
        }
        else if (source == this.owner.cancelButton) {
            this.owner.cancel();
        }
    }
}
