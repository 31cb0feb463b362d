package DorsaRo;

import java.awt.Frame;

final class OperationPicker extends ListDialog {
  private final FieldEditor model;
  public OperationPicker(FieldEditor model, Frame parent, String title, boolean centered) {
    // Modal list placed 100px right of and 50px below the parent's corner, with one item per
    // opLabels entry.
    super(parent, title, true, parent.getLocation().x + 100, parent.getLocation().y + 50, 300);
    this.model = model;
    for (int i = 0; i < this.model.opLabels.length; i++) {
      this.addItem(this.model.opLabels[i]);
    }
    layoutBounds();
  }
}
