/*
 * Escape sets the number input dialog's okEnabled to true and hides it; all other keys are
 * ignored.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyHandler extends KeyAdapter {
  private final NumberInputDialog dialog;
  EscapeKeyHandler(NumberInputDialog dialog) {
    this.dialog = dialog;
  }

  public final void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      dialog.okEnabled = true;
      dialog.setVisible(false);
    }
  }
}
