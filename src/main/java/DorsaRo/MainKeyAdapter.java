package DorsaRo;

import java.awt.Adjustable;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes key presses in the ladder editor window to the field editor and main frame; one instance
 * per editor, holding no state of its own.
 */
final
class MainKeyAdapter
    extends KeyAdapter {
  @Override
  public final void keyPressed(KeyEvent e) {
    // character shortcuts for the ladder editing tools
    switch (Character.toUpperCase(e.getKeyChar())) {
      // Character shortcuts return at once, so a key that matches here never reaches the key-code
      // switch below, even when editing is off.
      case 'E':
        if (edit.editing)
          edit.renameContact();
        return;
      case '^':
        if (edit.editing)
          edit.toggleRisingEdge();
        return;
      case '/':
        if (edit.editing)
          edit.toggleNormallyClosed();
        return;
      case '1':
        if (edit.editing) {
          // The negated flag must be set before setTool, and the tool is reset to -1 after
          // inserting, so the tool state only lasts for one insertion.
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(0);
          edit.insertContact(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '2':
        if (edit.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(0);
          edit.insertContact(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '3':
        if (edit.editing) {
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(1);
          edit.insertBranch(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '4':
        if (edit.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(1);
          edit.insertBranch(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      // Unlike the insert keys, the tool stays set after selectRange, so the range selection stays
      // active until Enter or Escape ends it.
      case '5':
        if (edit.editing) {
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(2);
          edit.selectRange(0);
        }
        return;
      case '6':
        if (edit.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(2);
          edit.selectRange(1);
        }
        return;
      case '7':
        if (edit.editing) {
          TL50.statusPanel.setHighlightedSlot(3);
          edit.insertOperation(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '8':
        if (edit.editing) {
          TL50.statusPanel.setHighlightedSlot(4);
          edit.insertParallel(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '9':
        if (edit.editing) {
          TL50.statusPanel.setHighlightedSlot(5);
          edit.insertOperation(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '0':
        if (edit.editing) {
          TL50.statusPanel.setHighlightedSlot(6);
          edit.insertParallel(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
    }

    switch (e.getKeyCode()) {
      // Tab and Shift both flip the connector side between 0 and 1; any other value becomes 1.
      case KeyEvent.VK_TAB:
      case KeyEvent.VK_SHIFT:
        if (edit.editing) {
          if (edit.connectorSide == 1)
            edit.connectorSide = 0;
          else
            edit.connectorSide = 1;
          edit.repaintActiveLine();
        }
        break;
      case KeyEvent.VK_DELETE:
        if (edit.editing)
          edit.deleteCell();
        break;
      case KeyEvent.VK_SPACE:
        if (!edit.editing) {
          if (main.helpDialog.isVisible())
            main.helpDialog.closeDialog();
          // The popup is closed before editing begins so it does not stay over the line being
          // edited.
          edit.beginEdit(edit.selected);
        }
        break;
      case KeyEvent.VK_PAGE_UP:
        if (!edit.editing) {
          // The modifiers must equal CTRL_MASK exactly; Ctrl combined with Shift or Alt falls back
          // to the plain paging action.
          if (e.getModifiers() == InputEvent.CTRL_MASK)
            edit.selectLine(0);
          else
            edit.pageUp();
          // The vertical scrollbar is set to the selected line index, so its units are lines.
          main.vScroll.setValue(edit.selected);
        }
        break;
      case KeyEvent.VK_PAGE_DOWN:
        if (!edit.editing) {
          if (e.getModifiers() == InputEvent.CTRL_MASK)
            edit.selectLine(edit.lineCount - 1);
          else
            edit.scrollPageDown();
          main.vScroll.setValue(edit.selected);
        }
        break;
      case KeyEvent.VK_ENTER:
        if (edit.editing) {
          // While dragging, Enter only finishes the range selection and keeps the current line
          // open for editing.
          if (edit.dragging) {
            edit.selectRange(0);
            TL50.statusPanel.setHighlightedSlot(-1);
            break;
          }
          // The scroll maximum is raised by one past the line count only when the commit reports a
          // change.
          if (edit.commitEdit(true))
            edit.setScrollMax(edit.lineCount + 1);
          edit.moveDown();
          main.vScroll.setValue(edit.selected);
          edit.drawLines();
          // Enter commits the line, moves down and reopens the editor, so lines can be entered one
          // after another.
          edit.beginEdit(edit.selected);
        } else {
          if (edit.markMode)
            edit.moveMarked(true);
        }
        break;
      case KeyEvent.VK_ESCAPE:
        // Escape first cancels a drag; only when no drag is active does it end mark mode or commit
        // the edit.
        if (edit.dragging) {
          edit.anchorPos = -1;
          edit.dragging = false;
          TL50.statusPanel.mode = 1;
          TL50.statusPanel.setHighlightedSlot(-1);
          edit.repaintActiveLine();
        } else {
          if (edit.markMode)
            edit.moveMarked(false);
          else {
            if (edit.commitEdit(true))
              edit.setScrollMax(edit.lineCount + 1);
          }
        }
        break;
      case KeyEvent.VK_RIGHT:
        if (edit.editing) {
          edit.stepForward();
          edit.repaintActiveLine();
        } else {
          Adjustable horizontal = edit.getHAdjustable();
          // The editor view moves 80 units per key press while the frame scrollbar moves by 1, so
          // the two scrollbars use different units.
          horizontal.setValue(edit.getHAdjustable().getValue() + 80);
          main.hScroll.setValue(main.hScroll.getValue() + 1);
        }
        break;
      case KeyEvent.VK_LEFT:
        if (edit.editing) {
          edit.stepBackward();
          edit.repaintActiveLine();
        } else {
          Adjustable horizontal = edit.getHAdjustable();
          horizontal.setValue(edit.getHAdjustable().getValue() - 80);
          main.hScroll.setValue(main.hScroll.getValue() - 1);
        }
        break;
      case KeyEvent.VK_UP:
        if (edit.editing) {
          edit.stepUp();
          edit.repaintActiveLine();
        } else {
          edit.moveUp();
          main.vScroll.setValue(edit.selected);
        }
        break;
      case KeyEvent.VK_DOWN:
        if (edit.editing) {
          edit.stepDown();
          edit.repaintActiveLine();
        } else {
          edit.moveDown();
          main.vScroll.setValue(edit.selected);
        }
        break;
      case KeyEvent.VK_F1:
        if (!edit.editing)
          main.helpDialog.showText(Resources.systemHelpIntro, "content");
        else
          main.helpDialog.showText(Resources.systemHelpEditLadder
                           +Resources.systemHelpEditLadderKeys, "editladder");
        break;
      case KeyEvent.VK_F2:
        TL50.ioTable.closeTabs();
        // The I/O table opens without blocking; focus goes back to the ladder and the main frame
        // is shown again.
        TL50.ladderEditor.requestFocus();
        main.setVisible(true);
        break;
      case KeyEvent.VK_F3:
        edit.setShowAddresses(!edit.showAddresses);
        break;
      case KeyEvent.VK_F5:
        TL50.statusPanel.repaint();
        edit.repaint();
        break;
      case KeyEvent.VK_R:
        if (e.getModifiers() == InputEvent.CTRL_MASK) {
          TL50.plcState.reset(1);
          TL50.ladderEditor.drawArea.repaint();
        }
        break;
      case KeyEvent.VK_F7:
        main.gotoFunction(false);
        break;
      case KeyEvent.VK_F8:
        if (e.getModifiers() == InputEvent.CTRL_MASK)
          main.runSimulation(2);
        else
          main.compiler.compile(1);
        break;
      case KeyEvent.VK_F9:
        if (e.getModifiers() == InputEvent.CTRL_MASK)
          main.runSimulation(1);
        else
          main.runSimulation(0);
        break;
      case KeyEvent.VK_F12:
        break;
    }
  }

  public MainKeyAdapter(TL50 main, FieldEditor edit) {
    this.main = main;
    this.edit = edit;
  }

  private FieldEditor edit;
  private final TL50 main;
}
