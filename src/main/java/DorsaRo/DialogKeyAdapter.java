/*
 * Hides the owning dialog when Escape or Enter is pressed, matching by key code; every other key
 * is ignored.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyAdapter extends KeyAdapter
{
	private final HelpDialog dialog;
	DialogKeyAdapter(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE
				|| e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			this.dialog.setVisible(false);
		}
	}
	
}
