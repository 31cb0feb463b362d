/*
 * On any mouse click, hides the list dialog first and then has it apply its selection.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DismissClickListener extends MouseAdapter
{
	private final ListDialog dialog;

	DismissClickListener(final ListDialog dialogRef)
	{
		this.dialog = dialogRef;
	}

	public final void mouseClicked(final MouseEvent event)
	{
		this.dialog.setVisible(false);
		this.dialog.applySelection();
	}
}
