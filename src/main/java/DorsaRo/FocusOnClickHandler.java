/*
 * Clicks and releases send keyboard focus back to the row canvas of the page selected by the
 * dialog's currentPage.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FocusOnClickHandler extends MouseAdapter {
  private final CharClassifier dialog;
  FocusOnClickHandler(CharClassifier dialog) {
    this.dialog = dialog;
  }

  public final void mouseClicked(MouseEvent e) {
    dialog.pages[dialog.currentPage].rowCanvas.requestFocus();
  }

  public final void mouseReleased(MouseEvent e) {
    dialog.pages[dialog.currentPage].rowCanvas.requestFocus();
  }
}
