package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowCloser extends WindowAdapter {
   private final ConnectionInfoDialog window;

   DialogWindowCloser(ConnectionInfoDialog dialog) {
      this.window = dialog;
   }

   /**
    * Closing from the title bar clears both flags, so the caller sees neither confirm nor cancel.
    */
   public final void windowClosing(WindowEvent event) {
      Object source;
      if ((source = event.getSource()) == this.window) {
         ConnectionInfoDialog dialog;
         (dialog = this.window).wasConfirmed = false;
         dialog.wasCancelled = false;
         dialog.setVisible(false);
      }

   }
}
