/*
 * Dispatches a ConfigWindow's action events to its methods by comparing the event source by
 * identity with each component, so one instance can be registered on all of them.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionListener implements ActionListener {
    private final ConfigWindow owner;

    MenuActionListener(ConfigWindow owner) {
        this.owner = owner;
    }

    /**
     * The list and the path field both call onActivate(); a source that matches no button is ignored.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source;
        if ((source = e.getSource()) == this.owner.makeDirButton) {
            this.owner.createDirectory();
        } else if (source == this.owner.okButton) {
            // OK goes to openTypedPath, while Enter in the path field goes to onActivate instead.
            this.owner.openTypedPath();
        } else if (source == this.owner.dirList) {
            this.owner.onActivate();
        } else if (source == this.owner.deleteButton) {
            this.owner.deleteSelected();
        } else if (source == this.owner.pathField) {
            this.owner.onActivate();
        } else if (source == this.owner.cancelButton) {
            this.owner.cancel();
        }

    }
}
