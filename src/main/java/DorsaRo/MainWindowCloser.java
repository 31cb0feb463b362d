package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloser extends WindowAdapter {
  private final CharClassifier controller;

  MainWindowCloser(CharClassifier controller) {
    this.controller = controller;
  }

  /**
   * Only the controller window closing clears the selecting state and returns to the main view.
   */
  public final void windowClosing(WindowEvent event) {
    Object source;
    if ((source = event.getSource()) == this.controller) {
      this.controller.selecting = false;
      this.controller.returnToMain();
    }

  }
}
