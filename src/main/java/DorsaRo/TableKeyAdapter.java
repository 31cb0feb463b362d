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
          // End does nothing when the table is already at its end or the pane is not editable.
          if (!CharClassifier.isEditingNumber(CustomFieldPane.ownerOf(pane)))
            if (pane.editable) {
              CustomFieldPane.ownerOf(pane).editField.setVisible(false);
              CustomFieldPane.ownerOf(pane).startNumberEdit();
            }
          break;
        case KeyEvent.VK_PAGE_UP:
          // Paging moves the view by lineHeight times 20, so with a row height of 16 one page is
          // 320 pixels.
          offset
              = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                  .getVAdjustable().getValue();
          CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
              .getVAdjustable().setValue(offset - CustomFieldPane.ownerOf(pane).lineHeight * 20);
          break;
        case KeyEvent.VK_PAGE_DOWN:
          offset
              = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                  .getVAdjustable().getValue();
          CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
              .getVAdjustable().setValue(offset + CustomFieldPane.ownerOf(pane).lineHeight * 20);
          break;
        case KeyEvent.VK_F1:
          String s;
          if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(pane)))
            s = Resources.systemHelpIoWindow;
          else
            s = Resources.systemHelpIoSelect;
          CustomFieldPane.ownerOf(pane).owner.helpDialog.showText(s, "iotable");
          break;
        case KeyEvent.VK_RIGHT:
          CustomFieldPane.ownerOf(pane).nextPage();
          break;
        case KeyEvent.VK_LEFT:
          CustomFieldPane.ownerOf(pane).prevPage();
          break;
        case KeyEvent.VK_UP:
          // Focus is requested first so that further keys keep coming to the table's scroll view.
          CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage].requestFocus();
          if (pane.selected > 0) {
            pane.rowCanvas.drawCursor(false);
            pane.selected--;
            pane.rowCanvas.drawCursor(true);
            offset
              = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                  .getVAdjustable().getValue();
            // The view scrolls back only when the new row's top, selected times lineHeight, lies
            // above the current offset; for example, row 3 at height 16 sits at 48.
            if (offset > pane.selected * CustomFieldPane.ownerOf(pane).lineHeight)
              CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                .getVAdjustable()
                .setValue(offset - CustomFieldPane.ownerOf(pane).lineHeight * 20);
          }
          break;
        case KeyEvent.VK_ESCAPE:
          CustomFieldPane.ownerOf(pane).selecting = false;
          CustomFieldPane.ownerOf(pane).returnToMain();
          break;
        case KeyEvent.VK_ENTER:
          // with an editable row Enter moves down like the Down key
          if (!(CharClassifier.isMenuMode(CustomFieldPane.ownerOf(pane)) && pane.labelsEditable)) {
            CustomFieldPane.ownerOf(pane).selectEntry();
            CustomFieldPane.ownerOf(pane).returnToMain();
            break;
          }
          // fall through
        case KeyEvent.VK_DOWN:
          CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage].requestFocus();
          // The selection stops at the last row, count minus 1, and at 0 going up, so moving never
          // goes out of range.
          if (pane.selected < (pane.count - 1)) {
            pane.rowCanvas.drawCursor(false);
            pane.selected++;
            pane.rowCanvas.drawCursor(true);
            Dimension d
                = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                    .getViewportSize();
            offset
              = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                  .getVAdjustable().getValue();
            // The view scrolls when the bottom of the selected row, (selected + 1) times
            // lineHeight, goes past the viewport height plus the offset.
            if (d.height + offset < (pane.selected + 1) * CustomFieldPane.ownerOf(pane).lineHeight)
              CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
                .getVAdjustable()
                .setValue(offset + CustomFieldPane.ownerOf(pane).lineHeight * 20);
          }
          break;
        case KeyEvent.VK_INSERT:
          if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(pane)) && pane.labelsEditable)
            CustomFieldPane.ownerOf(pane).showShiftIoDialog();
       }
    } else {
      // The offset is read before setEditingNumber so the editor's position matches the current scroll
      // position.
      offset
          = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
              .getVAdjustable().getValue();
      CharClassifier.setEditingNumber(CustomFieldPane.ownerOf(pane), false);
      // typing on an editable row opens the in-place editor
      if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(pane)) && pane.labelsEditable) {
        CustomFieldPane.ownerOf(pane).editField.setText(pane.labels[pane.selected]);
        // The editor is placed over the selected row: its y is the row top minus the scroll offset
        // plus contentTop, and it is 7 pixels taller than a row.
        CustomFieldPane.ownerOf(pane).editField.setBounds(33,
                             pane.selected * CustomFieldPane.ownerOf(pane).lineHeight - offset
                             + CustomFieldPane.ownerOf(pane).contentTop,
                             CustomFieldPane.ownerOf(pane).pageWidth - 6,
                             CustomFieldPane.ownerOf(pane).lineHeight + 7);
        CustomFieldPane.ownerOf(pane).editField.setVisible(true);
        // The main frame is marked modified as the in-place edit opens.
        CustomFieldPane.ownerOf(pane).owner.pendingUpdate = true;
        CustomFieldPane.ownerOf(pane).editField.requestFocus();
      }
    }
  }

  @Override
  public final void keyTyped(KeyEvent e) {
    int offset;

    switch (e.getKeyChar()) {
      case ' ':
        offset
         = CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage]
             .getVAdjustable().getValue();
        CharClassifier.setEditingNumber(CustomFieldPane.ownerOf(pane), false);
        // Space opens the editor using the selection of the table's scroll view, not the pane's
        // own selected index.
        if (CharClassifier.isMenuMode(CustomFieldPane.ownerOf(pane)) && pane.labelsEditable) {
          CustomFieldPane.ownerOf(pane).editField.setText(
              CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage].
                  labels[CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage].selected]);
          CustomFieldPane.ownerOf(pane).editField.setBounds(33,
                             CustomFieldPane.ownerOf(pane).pages[CustomFieldPane.ownerOf(pane).currentPage].selected
                             * CustomFieldPane.ownerOf(pane).lineHeight - offset
                             + CustomFieldPane.ownerOf(pane).contentTop,
                             CustomFieldPane.ownerOf(pane).pageWidth - 6,
                             CustomFieldPane.ownerOf(pane).lineHeight + 7);
          CustomFieldPane.ownerOf(pane).editField.setVisible(true);
          CustomFieldPane.ownerOf(pane).owner.pendingUpdate = true;
          CustomFieldPane.ownerOf(pane).editField.requestFocus();
        }
        break;
    }
  }

  TableKeyAdapter(CustomFieldPane pane) {
    this.pane = pane;
  }

  private final CustomFieldPane pane;
}
