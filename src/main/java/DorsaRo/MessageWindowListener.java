/*
 * Hides the message dialog when its own window is asked to close; close events from any other
 * source are ignored.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MessageWindowListener extends WindowAdapter {
  private final MessageDialog dialog;
  MessageWindowListener(MessageDialog dialog) {
    this.dialog = dialog;
  }

  public final void windowClosing(WindowEvent e) {
    Object source = e.getSource();
    if (source == dialog) {
      dialog.setVisible(false);
    }
  }
}
