package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MessageWindowListener extends WindowAdapter {
  private final MessageDialog target;
  MessageWindowListener(MessageDialog target) {
    this.target = target;
  }

  /**
   * Closing only hides the dialog; it is not disposed here.
   */
  public final void windowClosing(WindowEvent e) {
    Object source = e.getSource();
    if (source == target) {
      target.setVisible(false);
    }
  }
}
