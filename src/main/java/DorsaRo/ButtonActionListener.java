package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {
    private final CheckboxPanel owner;

    ButtonActionListener(CheckboxPanel owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.owner.selectButton) {
            this.owner.goOnline();
        } else if (source == this.owner.pauseButton) {
            this.owner.togglePause();
        } else if (source == this.owner.viewButton) {
            // The View button opens the shared View Variables window rather than a method on this panel.
            TL50.monitorFrame.setVisible(true);
        } else if (source == this.owner.resetButton) {
            this.owner.resetProgram();
        }

    }
}
