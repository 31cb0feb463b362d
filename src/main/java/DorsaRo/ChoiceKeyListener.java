/*
 * Handles key presses in a list dialog. Escape hides it, and Enter hides it and then applies the
 * selection. Any other key selects the first item whose text starts with that letter.
 */
package DorsaRo;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ChoiceKeyListener implements KeyListener
{
	private final ListDialog owner;
	ChoiceKeyListener(ListDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void keyPressed(KeyEvent e)
	{
		char c = e.getKeyChar();
		if (c == KeyEvent.VK_ESCAPE)
		{
			this.owner.setVisible(false);
		}
		else if (c == KeyEvent.VK_ENTER)
		{
			this.owner.setVisible(false);
			this.owner.applySelection();
		}
		else
		{
			int count = this.owner.itemList.getItemCount();
			for (int i = 0; i < count; i++)
			{
				// The match ignores case and looks only at the first character. The break keeps
				// the earliest match, so with items Beta and Blue, typing 'b' picks Beta.
				if (Character.toUpperCase(c) == Character.toUpperCase(this.owner.itemList.getItem(i).charAt(0)))
				{
					this.owner.itemList.select(i);
					break;
				}
			}
		}
	}

	@Override
	public final void keyTyped(KeyEvent e)
	{
	}

	@Override
	public final void keyReleased(KeyEvent e)
	{
	}
	
}
