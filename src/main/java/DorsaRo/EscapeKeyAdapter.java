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
        // 27 is KeyEvent.VK_ESCAPE; Escape hides the dialog with aborted set to false.
        if (keyEvent.getKeyCode() == 27) {
            this.owner.aborted = false;
            this.owner.setVisible(false);
        }
    }
}
