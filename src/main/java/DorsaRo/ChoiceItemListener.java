/*
 * Forwards item-state changes from the owner's page chooser to its onPageChosen handler and
 * ignores events from any other source.
 */
package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ChoiceItemListener implements ItemListener {
    private final CharClassifier owner;

    ChoiceItemListener(CharClassifier owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.owner.pageChooser) {
            this.owner.onPageChosen(event);
        }

    }
}
