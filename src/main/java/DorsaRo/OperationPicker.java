/*
 * Modal list dialog offset 100 right and 50 down from its parent, filled with the editor's
 * opLabels in array order before layout.
 */
package DorsaRo;

import java.awt.Frame;

final class OperationPicker extends ListDialog {
  private final FieldEditor editor;
  public OperationPicker(FieldEditor editor, Frame parent, String title, boolean centered) {
    super(parent, title, true, parent.getLocation().x + 100, parent.getLocation().y + 50, 300);
    this.editor = editor;
    for (int i = 0; i < this.editor.opLabels.length; i++) {
      this.addItem(this.editor.opLabels[i]);
    }
    layoutBounds();
  }
}
