package DorsaRo;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard handling for the table in a CustomFieldPane; every action goes through the table
 * returned by ownerOf.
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
          if (!CharClassifier.isEditingNumber(CustomFieldPane.ownerOf(panel)))
            if (panel.editable) {
              CustomFieldPane.ownerOf(panel).editField.setVisible(false);
              CustomFieldPane.ownerOf(panel).startEdit();
            }
          break;
        case KeyEvent.VK_PAGE_UP:
          // Paging moves the view by lineHeight times 20, so with a row height of 16 one page is
          // 320 pixels.
          offset
              = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                  .getVAdjustable().getValue();
          CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
              .getVAdjustable().setValue(offset - CustomFieldPane.ownerOf(panel).lineHeight * 20);
          break;
        case KeyEvent.VK_PAGE_DOWN:
          offset
              = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                  .getVAdjustable().getValue();
          CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
              .getVAdjustable().setValue(offset + CustomFieldPane.ownerOf(panel).lineHeight * 20);
          break;
        case KeyEvent.VK_F1:
          String s;
          if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(panel)))
            s = Resources.systemHelpIoWindow;
          else
            s = Resources.systemHelpIoSelect;
          CustomFieldPane.ownerOf(panel).owner.helpDialog.showText(s, "iotable");
          break;
        case KeyEvent.VK_RIGHT:
          CustomFieldPane.ownerOf(panel).nextPage();
          break;
        case KeyEvent.VK_LEFT:
          CustomFieldPane.ownerOf(panel).prevPage();
          break;
        case KeyEvent.VK_UP:
          // Focus is requested first so that further keys keep coming to the table's scroll view.
          CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage].requestFocus();
          if (panel.selected > 0) {
            panel.rowCanvas.drawCursor(false);
            panel.selected--;
            panel.rowCanvas.drawCursor(true);
            offset
              = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                  .getVAdjustable().getValue();
            // The view scrolls back only when the new row's top, selected times lineHeight, lies
            // above the current offset; for example, row 3 at height 16 sits at 48.
            if (offset > panel.selected * CustomFieldPane.ownerOf(panel).lineHeight)
              CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                .getVAdjustable()
                .setValue(offset - CustomFieldPane.ownerOf(panel).lineHeight * 20);
          }
          break;
        case KeyEvent.VK_ESCAPE:
          CustomFieldPane.ownerOf(panel).selecting = false;
          CustomFieldPane.ownerOf(panel).returnToMain();
          break;
        case KeyEvent.VK_ENTER:
          // with an editable row Enter moves down like the Down key
          if (!(CharClassifier.isMenuMode(CustomFieldPane.ownerOf(panel)) && panel.enabled)) {
            CustomFieldPane.ownerOf(panel).selectEntry();
            CustomFieldPane.ownerOf(panel).returnToMain();
            break;
          }
          // fall through
        case KeyEvent.VK_DOWN:
          CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage].requestFocus();
          // The selection stops at the last row, count minus 1, and at 0 going up, so moving never
          // goes out of range.
          if (panel.selected < (panel.count - 1)) {
            panel.rowCanvas.drawCursor(false);
            panel.selected++;
            panel.rowCanvas.drawCursor(true);
            Dimension d
                = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                    .getViewportSize();
            offset
              = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                  .getVAdjustable().getValue();
            // The view scrolls when the bottom of the selected row, (selected + 1) times
            // lineHeight, goes past the viewport height plus the offset.
            if (d.height + offset < (panel.selected + 1) * CustomFieldPane.ownerOf(panel).lineHeight)
              CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
                .getVAdjustable()
                .setValue(offset + CustomFieldPane.ownerOf(panel).lineHeight * 20);
          }
          break;
        case KeyEvent.VK_INSERT:
          if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(panel)) && panel.enabled)
            CustomFieldPane.ownerOf(panel).showShiftIoDialog();
       }
    } else {
      // The offset is read before setEditingNumber so the editor's position matches the current scroll
      // position.
      offset
          = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
              .getVAdjustable().getValue();
      CharClassifier.setEditingNumber(CustomFieldPane.ownerOf(panel), false);
      // typing on an editable row opens the in-place editor
      if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(panel)) && panel.enabled) {
        CustomFieldPane.ownerOf(panel).editField.setText(panel.labels[panel.selected]);
        // The editor is placed over the selected row: its y is the row top minus the scroll offset
        // plus contentTop, and it is 7 pixels taller than a row.
        CustomFieldPane.ownerOf(panel).editField.setBounds(33,
                             panel.selected * CustomFieldPane.ownerOf(panel).lineHeight - offset
                             + CustomFieldPane.ownerOf(panel).contentTop,
                             CustomFieldPane.ownerOf(panel).pageWidth - 6,
                             CustomFieldPane.ownerOf(panel).lineHeight + 7);
        CustomFieldPane.ownerOf(panel).editField.setVisible(true);
        // The main frame is marked modified as the in-place edit opens.
        CustomFieldPane.ownerOf(panel).owner.pendingUpdate = true;
        CustomFieldPane.ownerOf(panel).editField.requestFocus();
      }
    }
  }

  @Override
  public final void keyTyped(KeyEvent e) {
    int offset;

    switch (e.getKeyChar()) {
      case ' ':
        offset
         = CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage]
             .getVAdjustable().getValue();
        CharClassifier.setEditingNumber(CustomFieldPane.ownerOf(panel), false);
        // Space opens the editor using the selection of the table's scroll view, not the panel's
        // own selected index.
        if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(panel)) && panel.enabled) {
          CustomFieldPane.ownerOf(panel).editField.setText(
              CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage].
                  labels[CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage].selected]);
          CustomFieldPane.ownerOf(panel).editField.setBounds(33,
                             CustomFieldPane.ownerOf(panel).pages[CustomFieldPane.ownerOf(panel).currentPage].selected
                             * CustomFieldPane.ownerOf(panel).lineHeight - offset
                             + CustomFieldPane.ownerOf(panel).contentTop,
                             CustomFieldPane.ownerOf(panel).pageWidth - 6,
                             CustomFieldPane.ownerOf(panel).lineHeight + 7);
          CustomFieldPane.ownerOf(panel).editField.setVisible(true);
          CustomFieldPane.ownerOf(panel).owner.pendingUpdate = true;
          CustomFieldPane.ownerOf(panel).editField.requestFocus();
        }
        break;
    }
  }

  TableKeyAdapter(CustomFieldPane panel) {
    this.panel = panel;
  }

  private final CustomFieldPane panel;
}
