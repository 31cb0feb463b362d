/*
 * Mouse handler for a ChannelPane's rows of bits. With I/O control on, a non-right press sets the
 * clicked row's bit through updateBit with code 1 and its release with code 0. A right press uses
 * code 2, and a right release does nothing. Presses first check the control checkbox and the
 * access level. Afterwards they either repaint the ladder editor when paused or, in mode 1,
 * request a scan.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GridMouseHandler extends MouseAdapter
{
    private final ChannelPane owner;
    
    GridMouseHandler(final ChannelPane owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        // With the control box unticked, every press only shows a modal alert.
        if (!TL50.simulatorWindow.controlCheckbox.getState()) {
            final MessageDialog2 alert = new MessageDialog2(TL50.simulatorWindow, Resources.ioControlAlertTitle, Resources.ioControlAlertLine1, Resources.ioControlAlertLine2);
            alert.setModal(true);
            alert.setVisible(true);
            return;
        }
        // In mode 2 above access level 2, a click turns I/O control off instead of changing channels.
        if (TL50.plcState.mode == 2 && this.owner.app.accessLevel > 2) {
            TL50.simulatorWindow.controlCheckbox.setState(false);
            TL50.simulatorWindow.showAccessViolation();
            return;
        }
        if (mouseEvent.getModifiers() != MouseEvent.BUTTON3_MASK) {
            // The row is stored in pressedRow so mouseReleased clears the same row that was pressed.
            if ((this.owner.pressedRow = mouseEvent.getY() / this.owner.rowHeight) >= this.owner.rowCount) {
                return;
            }
            this.owner.plcState.updateBit(this.owner.page, this.owner.pressedRow, 1);
            this.owner.content.redrawCell(this.owner.pressedRow);
        }
        else {
            final int row = mouseEvent.getY() / this.owner.rowHeight;
            if (row >= this.owner.rowCount) {
                return;
            }
            // The right button works on a local row and leaves pressedRow untouched.
            this.owner.plcState.updateBit(this.owner.page, row, 2);
            this.owner.content.redrawCell(row);
        }
        // While paused, the ladder is repainted and the method returns without requesting a scan
        // or moving focus.
        if (this.owner.plcState.paused) {
            TL50.ladderEditor.drawArea.repaint();
            return;
        }
        if (TL50.plcState.mode == 1) {
            TL50.plcState.scanRequested = true;
        }
        TL50.simulatorWindow.viewButton.requestFocus();
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        // Right-button releases are ignored entirely.
        if (mouseEvent.getModifiers() != MouseEvent.BUTTON3_MASK) {
            // The checkbox is tested again at release time, so unticking it between press and
            // release skips clearing the bit.
            if (TL50.simulatorWindow.controlCheckbox.getState()) {
                // A press outside the rows leaves pressedRow out of range, so the release does nothing.
                if (this.owner.pressedRow >= this.owner.rowCount) {
                    return;
                }
                this.owner.plcState.updateBit(this.owner.page, this.owner.pressedRow, 0);
                this.owner.content.redrawCell(this.owner.pressedRow);
                TL50.ladderEditor.drawArea.repaint();
                // The monitor canvas gets disableErase only while its frame is visible.
                if (TL50.monitorFrame.isVisible()) {
                    TL50.monitorFrame.canvas.disableErase();
                }
            }
            if (TL50.plcState.mode == 1) {
                TL50.plcState.scanRequested = true;
            }
        }
    }
}
