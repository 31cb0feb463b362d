package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionListener implements ActionListener {
    private final ConfigWindow owner;

    MenuActionListener(ConfigWindow owner) {
        this.owner = owner;
    }

    /**
     * Run and the run shortcut both call run(); a source that matches no button is ignored.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source;
        if ((source = e.getSource()) == this.owner.newButton) {
            this.owner.createNew();
        } else if (source == this.owner.runButton) {
            this.owner.run();
        } else if (source == this.owner.loadButton) {
            this.owner.load();
        } else if (source == this.owner.editButton) {
            this.owner.edit();
        } else if (source == this.owner.runShortcutButton) {
            this.owner.run();
        } else if (source == this.owner.exitButton) {
            this.owner.exit();
        }

    }
}
