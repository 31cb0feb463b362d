package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ListKeyListener extends KeyAdapter
{
    private final ConfigWindow owner;
    
    ListKeyListener(final ConfigWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        // Enter confirms, Escape cancels, Delete removes the selection; any other key does a
        // letter jump.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_ENTER: {
                this.owner.onActivate();
                return;
            }
            case KeyEvent.VK_ESCAPE: {
                this.owner.cancel();
                return;
            }
            case KeyEvent.VK_DELETE: {
                this.owner.deleteSelected();
                return;
            }
            default: {
                // jump to the first item starting with the typed letter
                final char c = Character.toUpperCase(keyEvent.getKeyChar());
                for (int i = 0; i < this.owner.dirList.getItemCount(); ++i) {
                    // An empty list item would throw here, because charAt(0) needs at least one
                    // character.
                    if (Character.toUpperCase(this.owner.dirList.getItem(i).charAt(0)) == c) {
                        this.owner.dirList.select(i);
                        // select() fires no item event, so copy the entry as ChoiceSyncListener does.
                        this.owner.pathField.setText(this.owner.dirList.getSelectedItem());
                        return;
                    }
                }
            }
        }
    }
}
