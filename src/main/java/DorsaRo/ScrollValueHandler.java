/*
 * Each scrollbar change first commits any edit in progress on the ladder editor, then selects the
 * line at the new value.
 */
package DorsaRo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollValueHandler implements AdjustmentListener {
  private FieldEditor editor = TL50.ladderEditor;
  ScrollValueHandler(TL50 mainFrame) {
  }

  public final void adjustmentValueChanged(AdjustmentEvent e) {
    if (editor.editing) {
      editor.commitEdit(true);
    }
    editor.selectLine(e.getValue());
  }
}
