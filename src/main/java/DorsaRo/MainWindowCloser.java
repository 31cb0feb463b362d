package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloser extends WindowAdapter {
  private final CharClassifier ioTable;

  MainWindowCloser(CharClassifier ioTable) {
    this.ioTable = ioTable;
  }

  /**
   * Only the ioTable window closing clears the selecting state and returns to the main view.
   */
  public final void windowClosing(WindowEvent event) {
    if (event.getSource() == this.ioTable) {
      this.ioTable.selecting = false;
      this.ioTable.returnToMain();
    }

  }
}
