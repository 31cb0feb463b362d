package DorsaRo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class PageScrollListener implements AdjustmentListener
{
	private final CustomFieldPane switcher;

	PageScrollListener(final CustomFieldPane m)
	{
		this.switcher = m;
	}

	/**
	 * Any scroll hides the field editor and repaints and refocuses the currently selected view, so
	 * the editor is not left floating over content that has moved.
	 */
	public final void adjustmentValueChanged(final AdjustmentEvent event)
	{
		CustomFieldPane.ownerOf(this.switcher).editField.setVisible(false);
		CustomFieldPane.ownerOf(this.switcher).pages[CustomFieldPane.ownerOf(this.switcher).currentPage].rowCanvas.repaint();
		CustomFieldPane.ownerOf(this.switcher).pages[CustomFieldPane.ownerOf(this.switcher).currentPage].rowCanvas.requestFocus();
		CustomFieldPane.ownerOf(this.switcher).setVisible(true);
	}
}
