/*
 * Treats closing the number input window as a dismissal: it sets okEnabled, which
 * CharClassifier.selectEntry reads as a cancel, and hides the dialog.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter {
   private final NumberInputDialog dialog;

    DialogCloseListener(NumberInputDialog dialog) {
      this.dialog = dialog;
   }

    public final void windowClosing(WindowEvent event) {
      if (event.getSource() == this.dialog) {
         this.dialog.okEnabled = true;
         this.dialog.setVisible(false);
      }

   }
}
