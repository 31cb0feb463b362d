/*
 * Cancels the ConfigWindow it was built for when that window is closing, and ignores closing
 * events from any other window.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConfigWindowCloser extends WindowAdapter {
  private final ConfigWindow target;

  ConfigWindowCloser(ConfigWindow target) {
    this.target = target;
  }

  public final void windowClosing(WindowEvent event) {
    if (event.getSource() == this.target) {
      this.target.cancel();
    }

  }
}
