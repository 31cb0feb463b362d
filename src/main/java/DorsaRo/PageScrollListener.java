/*
 * On each scrollbar change, hides the owner's edit field, repaints the current page's row canvas
 * and gives it focus, then shows the owner again.
 */
package DorsaRo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class PageScrollListener implements AdjustmentListener
{
	private final CustomFieldPane pane;

	PageScrollListener(final CustomFieldPane pane)
	{
		this.pane = pane;
	}

	public final void adjustmentValueChanged(final AdjustmentEvent event)
	{
		// The owner is looked up again through CustomFieldPane.ownerOf on every use.
		CustomFieldPane.ownerOf(this.pane).editField.setVisible(false);
		CustomFieldPane.ownerOf(this.pane).pages[CustomFieldPane.ownerOf(this.pane).currentPage].rowCanvas.repaint();
		CustomFieldPane.ownerOf(this.pane).pages[CustomFieldPane.ownerOf(this.pane).currentPage].rowCanvas.requestFocus();
		CustomFieldPane.ownerOf(this.pane).setVisible(true);
	}
}
