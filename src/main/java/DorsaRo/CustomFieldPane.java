/*
 * Keeps a fixed-size table of rows as parallel arrays indexed by row (label, name hash, number and
 * flags) and shows it on a RowNumberCanvas inside a scroll pane. Mouse clicks either select a row
 * or edit it through the owner's shared editField. editRow inserts or deletes rows by shifting the
 * arrays; on the owner's page 5 it shifts the function editor's texts as well, so row i and
 * function text i stay paired. Edits set the owner's pendingUpdate flag, and the ladder editor is
 * repainted after each editRow call unless the user declines a warning.
 */
package DorsaRo;

import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

final class CustomFieldPane extends ScrollPane {
    public String[] labels;
    /**
     * The four arrays are parallel and each has count entries; a number of -1 is shown as a blank
     * field when edited.
     */
    public short[] nameHashes;
    public short[] numbers;
    public short[] flags;
    public short count;
    /**
     * Row index under the cursor. handleMouse sets it from the click position, and editRow inserts
     * or deletes at it.
     */
    public short selected = 0;
    public RowNumberCanvas rowCanvas;
    /**
     * editable allows the number column to be edited. When labelsEditable is false, clicks take
     * the select-and-return path even in menu mode.
     */
    public boolean editable = false;
    boolean labelsEditable = true;
    private PageScrollListener adjustmentListener = new PageScrollListener(this);
    TableKeyAdapter keyHandler = new TableKeyAdapter(this);
    private CanvasMouseHandler mouseHandler = new CanvasMouseHandler(this);
    private final CharClassifier owner;

    /**
     * The arrays are sized once from count and never grow. The canvas is sized from
     * owner.pageWidth and owner.lineHeight, so the owner must have set both before this pane is
     * built.
     */
    public CustomFieldPane(final CharClassifier owner,final short count) {
        this.owner = owner;
        this.count = count;
        labels = new String[this.count];
        nameHashes = new short[this.count];
        numbers = new short[this.count];
        flags = new short[this.count];
        // Rows start with -1 in numbers and nameHashes, meaning empty.
        clearRows();
        addKeyListener(keyHandler);
        rowCanvas = new RowNumberCanvas(this);
        this.invalidate();
        this.add(rowCanvas);
        this.validate();
        // The canvas is count rows tall; for example, 100 rows of 16 pixels make it 1600 pixels
        // high.
        rowCanvas.setBounds(0, 5, owner.pageWidth + 30, owner.lineHeight * this.count);
        rowCanvas.addMouseListener(mouseHandler);
        rowCanvas.addKeyListener(keyHandler);
        setVisible(false);
        getVAdjustable().setUnitIncrement(owner.lineHeight);
        getVAdjustable().setBlockIncrement(owner.lineHeight * 20);
        getVAdjustable().addAdjustmentListener(adjustmentListener);
    }

    /**
     * Resets every row to blank text, zero flags and -1 numbers and hashes, keeping the array
     * sizes.
     */
    public final void clearRows() {
        for (int i = 0; i < count; i++) {
            labels[i] = Resources.blankText;
            flags[i] = 0;
            numbers[i] = -1; 
            nameHashes[i] = -1;
        }
    }

    // action 0 inserts a blank row at the selection, action 1 deletes the selected row
    public final void editRow(final int action) {
        switch (action) {
            case 0: {
                // Inserting pushes the last row off the end, so on page 5 the user is asked first
                // whenever the last function text would be lost. Declining leaves everything
                // unchanged.
                if (owner.currentPage == 5 && !owner.owner.functionEditor.functionTexts[count - 1].equals("")) {
                    MessageDialog warnDialog = new MessageDialog(owner.owner);
                    warnDialog.line1Label.setText("Warning: Content of CusF #" + count + " will be lost.");
                    warnDialog.line2Label.setText("Proceed?");
                    warnDialog.setModal(true);
                    Toolkit.getDefaultToolkit().beep();
                    warnDialog.setVisible(true);
                    if (!warnDialog.confirmed) {
                        return;
                    }
                }
                int i;
                // Example with count 5 and selected 1: i runs 4, 3, 2, and each row takes the row
                // above it. The loop ends with i equal to selected, and the old last row is gone.
                for (i = count - 1; i > selected; i--) {
                    labels[i] = labels[i - 1];
                    nameHashes[i] = nameHashes[i - 1];
                    numbers[i] = numbers[i - 1];
                    if (owner.currentPage == 5) {
                        owner.owner.functionEditor.functionTexts[i] = owner.owner.functionEditor.functionTexts[i - 1];
                    }
                }
                labels[i] = Resources.blankText;
                // The new blank row gets hash 0, not the -1 that clearRows uses.
                nameHashes[i] = 0;
                numbers[i] = -1;
                owner.owner.pendingUpdate = true;
                if (owner.currentPage == 5) {
                    owner.owner.functionEditor.functionTexts[i] = "";
                    owner.owner.functionEditor.functionTexts[selected] = "";
                    // The function editor then goes back to entry 0 and shows that entry's text.
                    owner.owner.functionEditor.currentIndex = 0;
                    owner.owner.functionEditor.editorPane.setText(owner.owner.functionEditor.functionTexts[0]);
                }
                break;
            }
            case 1: {
                // Deleting drops the selected row, so on page 5 the warning names it by its
                // 1-based number; for example, selected 2 gives CusF #3.
                if (owner.currentPage == 5 && !owner.owner.functionEditor.functionTexts[selected].equals("")) {
                    MessageDialog warnDialog = new MessageDialog(owner.owner);
                    warnDialog.line1Label.setText("Warning: Content of CusF #" + (selected + 1) + " will be lost.");
                    warnDialog.line2Label.setText("Proceed?");
                    warnDialog.setModal(true);
                    Toolkit.getDefaultToolkit().beep();
                    warnDialog.setVisible(true);
                    if (!warnDialog.confirmed) {
                        return;
                    }
                }
                int i;
                // Example with count 5 and selected 1: i runs 1, 2, 3, and each row takes the row
                // below it. The loop ends at i 4, the last row, which is then blanked.
                for (i = selected; i < count - 1; i++) {
                    labels[i] = labels[i + 1];
                    nameHashes[i] = nameHashes[i + 1];
                    numbers[i] = numbers[i + 1];
                    if (owner.currentPage == 5) {
                        owner.owner.functionEditor.functionTexts[i] = owner.owner.functionEditor.functionTexts[i + 1];
                    }
                }
                labels[i] = Resources.blankText;
                nameHashes[i] = 0;
                numbers[i] = -1;
                if (owner.currentPage == 5) {
                    owner.owner.functionEditor.functionTexts[i] = "";
                }
                owner.owner.pendingUpdate = true;
                break;
            }
            default:
                break;
        }
        // Runs for every action that was not cancelled, including unknown values that change
        // nothing.
        TL50.ladderEditor.drawArea.repaint();
    }

    final void handleMouse(final MouseEvent e) {
        new BitOps();
        // Any exception thrown while handling the click is caught and discarded, so a partly
        // applied change stays as it is.
        try {
            // The row is the click's y divided by lineHeight; for example, y 50 with lineHeight 16
            // gives row 3.
            final short hitRow = (short)(e.getY() / owner.lineHeight);
            // The scroll offset is used only to place the edit field over the row on screen.
            final int scrollOffset = getVAdjustable().getValue();
            // In menu mode a click on another row only moves the cursor, and a click on the
            // already selected row opens an editor.
            if (CharClassifier.isMenuMode(owner) && labelsEditable) {
                if (hitRow == selected) {
                    // A click left of pageWidth+24 edits the label, and a click further right
                    // edits the number, but only when editable.
                    if (e.getX() < owner.pageWidth + 24) {
                        CharClassifier.setEditingNumber(owner, false);
                        // Rechecked after setEditingNumber(false), which only selects label editing.
                        if (CharClassifier.isMenuMode(owner) && labelsEditable) {
                            owner.editField.setText(labels[selected]);
                            // For example, row 3 with lineHeight 16, scroll offset 20 and
                            // contentTop 40 puts the field at y 68.
                            owner.editField.setBounds(33, hitRow * owner.lineHeight - scrollOffset + owner.contentTop, owner.pageWidth - 6, owner.lineHeight + 7);
                            owner.editField.setVisible(true);
                            owner.owner.pendingUpdate = true;
                            owner.editField.requestFocus();
                        }
                    }
                    else if (e.getX() < getSize().width && editable) {
                        CharClassifier.setEditingNumber(owner, true);
                        // A number of -1 marks an empty entry and is shown as a blank field.
                        if (numbers[selected] == -1) {
                            owner.editField.setText(Resources.blankText);
                        }
                        else {
                            owner.editField.setText(String.valueOf(numbers[selected]));
                        }
                        // The edit field is placed on screen at the row's y minus the scroll
                        // offset, plus contentTop.
                        owner.editField.setBounds(owner.pageWidth + 28, hitRow * owner.lineHeight - scrollOffset + owner.contentTop, 56, owner.lineHeight + 7);
                        owner.editField.setVisible(true);
                        owner.owner.pendingUpdate = true;
                        owner.editField.requestFocus();
                    }
                }
                else {
                    // The old cursor is erased before selected changes and drawn at the new row
                    // afterwards. Any open edit is hidden, and focus moves to the current page's
                    // canvas.
                    rowCanvas.drawCursor(false);
                    selected = hitRow;
                    owner.editField.setVisible(false);
                    rowCanvas.drawCursor(true);
                    owner.pages[owner.currentPage].rowCanvas.requestFocus();
                }
            }
            else if (hitRow < count) {
                rowCanvas.drawCursor(false);
                selected = hitRow;
                owner.editField.setVisible(false);
                rowCanvas.drawCursor(true);
                owner.selectEntry();
                owner.returnToMain();
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Static accessor for the private owner field.
     */
    static CharClassifier ownerOf(final CustomFieldPane pane) {
        return pane.owner;
    }
}
