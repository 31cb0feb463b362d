package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FocusOnClickHandler extends MouseAdapter {
  private final CharClassifier editor;
  FocusOnClickHandler(CharClassifier editor) {
    this.editor = editor;
  }

  /**
   * Both click and release return focus to the current page's edit field.
   */
  public final void mouseClicked(MouseEvent e) {
    editor.pages[editor.currentPage].editor.requestFocus();
  }

  public final void mouseReleased(MouseEvent e) {
    editor.pages[editor.currentPage].editor.requestFocus();
  }
}
