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
        // Escape (27) cancels from any component; only Enter (10) goes on to act on the focused
        // button.
        if (keyEvent.getKeyCode() == 27) {
            this.owner.cancel();
        }
        if (keyEvent.getKeyCode() != 10) {
            return;
        }
        final Object source;
        if ((source = keyEvent.getSource()) == this.owner.okButton) {
            final InputDialog owner;
            (owner = this.owner).confirm();
        }
        else if (source == this.owner.cancelButton) {
            final InputDialog owner2;
            (owner2 = this.owner).cancel();
        }
    }
}
