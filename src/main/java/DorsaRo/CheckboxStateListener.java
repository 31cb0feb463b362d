package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckboxStateListener implements ItemListener {
    private final CheckboxPanel owner;

    CheckboxStateListener(CheckboxPanel owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.owner.controlCheckbox) {
            if (this.owner.controlCheckbox.getState()) {
                // In mode 2 the option cannot be turned on once the access level exceeds 2; the box
                // is unticked again and a notice is shown.
                if (TL50.plcState.mode == 2 && this.owner.app.accessLevel > 2) {
                    this.owner.controlCheckbox.setState(false);
                    this.owner.showAccessViolation();
                } else {
                    this.owner.pauseButton.setEnabled(true);
                    this.owner.resetButton.setEnabled(true);
                }
            } else {
                // Turning the box off always disables both dependent options.
                this.owner.pauseButton.setEnabled(false);
                this.owner.resetButton.setEnabled(false);
            }

        }
    }
}
