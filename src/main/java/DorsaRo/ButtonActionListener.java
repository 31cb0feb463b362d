package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {
    private final CheckboxPanel owner;

    ButtonActionListener(CheckboxPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Object source;
        if ((source = e.getSource()) == this.owner.saveButton) {
            this.owner.save();
        } else if (source == this.owner.cancelButton) {
            this.owner.cancel();
        } else if (source == this.owner.dateButton) {
            // The date button opens the shared weekday dialog rather than a method on this panel.
            TL50.weekdayDialog.setVisible(true);
        } else if (source == this.owner.resetButton) {
            this.owner.reset();
        }

    }
}
