/*
 * Copies the field's current text into its committedText whenever the field fires an action event,
 * keeping the last committed value.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextCommitListener implements ActionListener
{
	private final EditableField target;
	TextCommitListener(EditableField field)
	{
		target = field;
	}
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		target.committedText = target.getText();
	}
}
