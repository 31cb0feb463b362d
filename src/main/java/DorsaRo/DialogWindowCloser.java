package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowCloser extends WindowAdapter {
   private final ConnectionInfoDialog window;

   DialogWindowCloser(ConnectionInfoDialog dialog) {
      this.window = dialog;
   }

   /**
    * Closing from the title bar clears both flags, so the caller opens nothing.
    */
   public final void windowClosing(WindowEvent event) {
      Object source;
      if ((source = event.getSource()) == this.window) {
         this.window.openLocal = false;
         this.window.openServer = false;
         this.window.setVisible(false);
      }

   }
}
