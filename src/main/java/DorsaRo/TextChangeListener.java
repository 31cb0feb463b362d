/*
 * Receives text-change events for the owning dialog but only reads the event source, so no state
 * changes.
 */
package DorsaRo;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

final class TextChangeListener implements TextListener
{
	private final LoginDialog owner;
	TextChangeListener(LoginDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void textValueChanged(TextEvent event)
	{
		event.getSource();
	}

	
}
