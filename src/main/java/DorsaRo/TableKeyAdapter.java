package DorsaRo;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard handling for the table in a CustomFieldPane; every action goes through the table
 * returned by getTable.
 */
final
class TableKeyAdapter
    extends KeyAdapter {
  @Override
  public final void keyPressed(KeyEvent e) {
    int offset;

    // Only action keys, Space, Escape and Enter reach the navigation switch; any other key opens
    // the in-place editor.
    if (e.isActionKey() || e.getKeyChar() == ' '
        || e.getKeyCode() == KeyEvent.VK_ESCAPE
        || e.getKeyChar() == '\n') {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_END:
          // End does nothing when the table is already at its end or the panel is not editable.
          if (!CharClassifier.isAtEnd(CustomFieldPane.getTable(panel)))
            if (panel.editable) {
              CustomFieldPane.getTable(panel).editor.setVisible(false);
              CustomFieldPane.getTable(panel).selectLastRow();
            }
          break;
        case KeyEvent.VK_PAGE_UP:
          // Paging moves the view by keyHandler times 20, so with a row height of 16 one page is
          // 320 pixels.
          offset
              = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                  .getVAdjustable().getValue();
          CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
              .getVAdjustable().setValue(offset - CustomFieldPane.getTable(panel).keyHandler * 20);
          break;
        case KeyEvent.VK_PAGE_DOWN:
          offset
              = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                  .getVAdjustable().getValue();
          CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
              .getVAdjustable().setValue(offset + CustomFieldPane.getTable(panel).keyHandler * 20);
          break;
        case KeyEvent.VK_F1:
          String s;
          if (CharClassifier.canEdit(CustomFieldPane.getTable(panel)))
            s = Resources.systemHelpIoWindow;
          else
            s = Resources.systemHelpIoSelect;
          CustomFieldPane.getTable(panel).owner.helpBrowser.open(s, "iotable");
          break;
        case KeyEvent.VK_RIGHT:
          CustomFieldPane.getTable(panel).moveRight();
          break;
        case KeyEvent.VK_LEFT:
          CustomFieldPane.getTable(panel).moveLeft();
          break;
        case KeyEvent.VK_UP:
          // Focus is requested first so that further keys keep coming to the table's scroll view.
          CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable].requestFocus();
          if (panel.selected > 0) {
            panel.editor.setHighlighted(false);
            panel.selected--;
            panel.editor.setHighlighted(true);
            offset
              = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                  .getVAdjustable().getValue();
            // The view scrolls back only when the new row's top, selected times keyHandler, lies
            // above the current offset; for example, row 3 at height 16 sits at 48.
            if (offset > panel.selected * CustomFieldPane.getTable(panel).keyHandler)
              CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                .getVAdjustable()
                .setValue(offset - CustomFieldPane.getTable(panel).keyHandler * 20);
          }
          break;
        case KeyEvent.VK_ESCAPE:
          CustomFieldPane.getTable(panel).values = false;
          CustomFieldPane.getTable(panel).refreshRows();
          break;
        case KeyEvent.VK_ENTER:
          // with an editable row Enter moves down like the Down key
          if (!(CharClassifier.canEdit(CustomFieldPane.getTable(panel)) && panel.enabled)) {
            CustomFieldPane.getTable(panel).applyEdit();
            CustomFieldPane.getTable(panel).refreshRows();
            break;
          }
          // fall through
        case KeyEvent.VK_DOWN:
          CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable].requestFocus();
          // The selection stops at the last row, count minus 1, and at 0 going up, so moving never
          // goes out of range.
          if (panel.selected < (panel.count - 1)) {
            panel.editor.setHighlighted(false);
            panel.selected++;
            panel.editor.setHighlighted(true);
            Dimension d
                = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                    .getViewportSize();
            offset
              = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                  .getVAdjustable().getValue();
            // The view scrolls when the bottom of the selected row, (selected + 1) times
            // keyHandler, goes past the viewport height plus the offset.
            if (d.height + offset < (panel.selected + 1) * CustomFieldPane.getTable(panel).keyHandler)
              CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
                .getVAdjustable()
                .setValue(offset + CustomFieldPane.getTable(panel).keyHandler * 20);
          }
          break;
        case KeyEvent.VK_INSERT:
          if (CharClassifier.canEdit(CustomFieldPane.getTable(panel)) && panel.enabled)
            CustomFieldPane.getTable(panel).commitValue();
       }
    } else {
      // The offset is read before prepare so the editor's position matches the current scroll
      // position.
      offset
          = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
              .getVAdjustable().getValue();
      CharClassifier.prepare(CustomFieldPane.getTable(panel), false);
      // typing on an editable row opens the in-place editor
      if (CharClassifier.canEdit(CustomFieldPane.getTable(panel)) && panel.enabled) {
        CustomFieldPane.getTable(panel).editor.setText(panel.labels[panel.selected]);
        // The editor is placed over the selected row: its y is the row top minus the scroll offset
        // plus yOffset, and it is 7 pixels taller than a row.
        CustomFieldPane.getTable(panel).editor.setBounds(33,
                             panel.selected * CustomFieldPane.getTable(panel).keyHandler - offset
                             + CustomFieldPane.getTable(panel).yOffset,
                             CustomFieldPane.getTable(panel).mouseHandler - 6,
                             CustomFieldPane.getTable(panel).keyHandler + 7);
        CustomFieldPane.getTable(panel).editor.setVisible(true);
        // Mark mode is set on the owner so it knows an in-place edit is open.
        CustomFieldPane.getTable(panel).owner.markMode = true;
        CustomFieldPane.getTable(panel).editor.requestFocus();
      }
    }
  }

  @Override
  public final void keyTyped(KeyEvent e) {
    int offset;

    switch (e.getKeyChar()) {
      case ' ':
        offset
         = CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable]
             .getVAdjustable().getValue();
        CharClassifier.prepare(CustomFieldPane.getTable(panel), false);
        // Space opens the editor using the selection of the table's scroll view, not the panel's
        // own selected index.
        if (panel.enabled) {
          CustomFieldPane.getTable(panel).editor.setText(
              CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable].
                  labels[CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable].selected]);
          CustomFieldPane.getTable(panel).editor.setBounds(33,
                             CustomFieldPane.getTable(panel).selected[CustomFieldPane.getTable(panel).editable].selected
                             * CustomFieldPane.getTable(panel).keyHandler - offset
                             + CustomFieldPane.getTable(panel).yOffset,
                             CustomFieldPane.getTable(panel).mouseHandler - 6,
                             CustomFieldPane.getTable(panel).keyHandler + 7);
          CustomFieldPane.getTable(panel).editor.setVisible(true);
          CustomFieldPane.getTable(panel).owner.markMode = true;
          CustomFieldPane.getTable(panel).editor.requestFocus();
        }
        break;
    }
  }

  TableKeyAdapter(CustomFieldPane panel) {
    this.panel = panel;
  }

  private final CustomFieldPane panel;
}
