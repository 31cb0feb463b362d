package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckboxStateListener implements ItemListener {
    private final CheckboxPanel owner;

    CheckboxStateListener(CheckboxPanel owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        Object source;
        if ((source = event.getSource()) == this.owner.enableBox) {
            if (this.owner.enableBox.getState()) {
                // In mode 2 the option cannot be turned on once the usage count exceeds 2; the box
                // is unticked again and a notice is shown.
                if (TL50.settings.mode == 2 && this.owner.frame.usageCount > 2) {
                    this.owner.enableBox.setState(false);
                    this.owner.showLimitNotice();
                } else {
                    this.owner.firstOption.setEnabled(true);
                    this.owner.secondOption.setEnabled(true);
                }
            } else {
                // Turning the box off always disables both dependent options.
                this.owner.firstOption.setEnabled(false);
                this.owner.secondOption.setEnabled(false);
            }

        }
    }
}
