/*
 * Repaints the pane's content on every scrollbar adjustment, so the view follows the scroll
 * position as it changes.
 */
package DorsaRo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollRepaintListener implements AdjustmentListener
{
	private final ChannelPane panel;
	ScrollRepaintListener(ChannelPane panel)
	{
		this.panel = panel;
	}

	@Override
	public final void adjustmentValueChanged(AdjustmentEvent event)
	{
		this.panel.content.repaint();
	}
}
