/*
 * Keeps a ConfigWindow's pathField and selectedIndex in step with its dirList choice: each
 * selection copies the chosen item's text and index.
 */
package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ChoiceSyncListener implements ItemListener {
   private final ConfigWindow panel;

    ChoiceSyncListener(ConfigWindow panel) {
      this.panel = panel;
   }

    public final void itemStateChanged(ItemEvent event) {
      if (event.getSource() == this.panel.dirList) {
         this.panel.pathField.setText(this.panel.dirList.getSelectedItem());
         this.panel.selectedIndex = this.panel.dirList.getSelectedIndex();
      }

   }
}
