/*
 * Sends the InputDialog's OK presses to confirm() and Cancel presses to cancel() by comparing the
 * event source; other sources do nothing.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TwoButtonListener implements ActionListener {
    private final InputDialog owner;

    TwoButtonListener(InputDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Object source;
        if ((source = e.getSource()) == this.owner.okButton) {
            this.owner.confirm();
        } else if (source == this.owner.cancelButton) {
            this.owner.cancel();
        }

    }
}
