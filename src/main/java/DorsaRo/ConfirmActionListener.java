/*
 * Handles NumberInputDialog actions: Enter in inputField clears okEnabled and stores the typed
 * text in text before hiding the dialog, so code that reads text after it hides sees the entry.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener implements ActionListener {
    private final NumberInputDialog owner;

    ConfirmActionListener(NumberInputDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Object source;
        if ((source = e.getSource()) == this.owner.inputField) {
            this.owner.okEnabled = false;
            this.owner.text = this.owner.inputField.getText();
            this.owner.setVisible(false);
        } else if (source == this.owner.okButton) {
            this.owner.okEnabled = false;
            this.owner.cancelled = true;
            this.owner.setVisible(false);
        }

    }
}
