/*
 * Turns mouse presses on the grid editor into selection, edit and caret actions. A press first
 * maps its y position to a line through lineRows. Moving to another line commits any open edit,
 * and a press below the line being edited commits it and stops. Outside edit mode a double click
 * starts editing the selected line. In edit mode, clicks near the caret cell's edges step the
 * caret. Right or double clicks on a cell open the matching function in the function editor or
 * rename the contact.
 */
package DorsaRo;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GridMouseAdapter extends MouseAdapter
{
	private final FieldEditor grid;
	GridMouseAdapter(FieldEditor grid)
	{
		this.grid = grid;
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		int topLine = this.grid.topLine;
		int clicks = e.getClickCount();
		// Rows are 30 pixels tall, so y is a row index, e.g. a press at pixel 95 gives row 3.
		int y = e.getY() / 30;
		int x = e.getX();
		int line = topLine;
		// Moves past each visible line whose starting row is at or above y, so line - 1 ends up as
		// the line under the press.
		while (line < this.grid.lineCount && this.grid.lineRows[line - topLine] <= y)
		{
			line++;
		}
		if (this.grid.selected != line - 1)
		{
			if (this.grid.commitEdit(true))
			{
				this.grid.setScrollMax(this.grid.lineCount + 1);
			}
			this.grid.editing = false;
		}
		else if ((y > this.grid.lineRows[line - topLine]) && this.grid.editing)
		{
			// commit edit field
			if (this.grid.commitEdit(true))
			{
				this.grid.setScrollMax(this.grid.lineCount + 1);
			}
			return;
		}
		this.grid.previousSelected = this.grid.selected;
		if (line > 0)
		{
			this.grid.selected = line - 1;
		}
		else
		{
			this.grid.selected = line;
		}
		if (!this.grid.editing)
		{
			this.grid.drawArea.repaint();
			if (clicks > 1)
			{
				if (this.grid.mainFrame.helpDialog.isVisible())
				{
					this.grid.mainFrame.helpDialog.closeDialog();
				}
				this.grid.beginEdit(this.grid.selected);
			}
		}
		else
		{
			// Cells are 80 pixels wide with a left margin of about 8 pixels and a top margin of 6,
			// which gives the column and row of the clicked cell.
			int cellX = (x - 9 + 1) / 80;
			int cellY = (e.getY() - 6 + 1) / 30;
			// right and left measure the press from the caret cell's right and left edges. Within
			// 5 pixels inside either edge, the caret steps instead of jumping. E.g. caretCol 2 and
			// x 245 give right = 3*80+8-245 = 3, so the caret steps forward.
			int right = (this.grid.caretCol + 1) * 80 + 8 - x;
			if (right < 5 && right >= 0)
			{
				this.grid.stepForward();
				this.grid.repaintActiveLine();
				return;
			}
			int left = (x - 8) - this.grid.caretCol * 80;
			if (left < 5 && left >= 0)
			{
				this.grid.stepBackward();
				this.grid.repaintActiveLine();
				return;
			}
			this.grid.jumpTo(cellX, cellY);
			// A double click during range selection calls selectRange(0) and clears the status
			// highlight with -1. The right-click test below needs the modifiers to equal
			// BUTTON3_MASK exactly, so a right click with a modifier key held does not match.
			if (clicks > 1 && this.grid.selectingRange)
			{
				this.grid.selectRange(0);
				TL50.statusPanel.setHighlightedSlot(-1);
			}
			else if ((e.getModifiers() == MouseEvent.BUTTON3_MASK) || (clicks > 1))
			{
				// right mouse button or double click
				String name = this.grid.currentName();
				int functionNumber = 1;
				CharPosition charPosition = new CharPosition();
				this.grid.ioTable.findEntry(name, charPosition);
				// An 'f' tabCode names a function, and row gives the function to show in the editor.
				if (charPosition.tabCode == 'f')
				{
					int index = charPosition.row;
					// update view select
					this.grid.mainFrame.functionEditor.selectFunction(index);
					this.grid.mainFrame.functionEditor.applyTabSize();
					this.grid.mainFrame.functionFrame.setVisible(true);
					this.grid.mainFrame.functionFrame.setState(Frame.NORMAL);
					this.grid.mainFrame.functionFrame.requestFocusInWindow();
					this.grid.mainFrame.functionEditor.revalidate();
					this.grid.mainFrame.functionEditor.doLayout();
					this.grid.mainFrame.functionEditor.repaint();
					this.grid.refocusFunctionEditor = true;
					return;
				}
				else
				{
					// check for an Fn_# function name
					if ((name.length() > 4) && name.substring(0, 4).equalsIgnoreCase("Fn_#"))
					{
						try
						{
							functionNumber = Integer.parseInt(name.substring(4));
						}
						catch (Exception ex)
						{
						}
						// Fn_# names are 1-based, e.g. Fn_#12 selects function index 11. An
						// unparsable suffix leaves functionNumber at 1, so function 0 opens.
						if (functionNumber > 0 && functionNumber <= 256)
						{
							this.grid.mainFrame.functionEditor.selectFunction(functionNumber - 1);
							this.grid.mainFrame.functionEditor.applyTabSize();
							this.grid.mainFrame.functionFrame.setVisible(true);
							this.grid.mainFrame.functionFrame.setState(Frame.NORMAL);
							this.grid.mainFrame.functionEditor.revalidate();
							this.grid.mainFrame.functionFrame.requestFocusInWindow();
							this.grid.mainFrame.functionEditor.doLayout();
							this.grid.mainFrame.functionEditor.repaint();
							this.grid.refocusFunctionEditor = true;
							return;
						}
					}
					// Names that match no function fall through to renaming the contact.
					this.grid.renameContact();
				}
			}
		}
	}
	
}
