package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Listener for Y and N keys in a confirmation dialog box. */

final class ConfirmDialogKeyListener extends KeyAdapter
{
	private final MessageDialog dialog;

/** Constructor. N or n will cause Confirm dialog to return with FALSE state.
Y or y will cause Confirm dialog to return with TRUE state.
@param d	reference to Confirm dialog */

ConfirmDialogKeyListener(MessageDialog d)
{
	dialog=d;
}

public final void keyPressed(KeyEvent e)
{
	Object source;
	
	source=e.getSource();

	// Escape only hides the dialog, leaving its confirmed state as it was.
	if (e.getKeyCode()==KeyEvent.VK_ESCAPE) 
	{
		dialog.setVisible(false);
		return;
	};
	
	// N and Y keys act as shortcuts regardless of case.
	if (Character.toUpperCase(e.getKeyChar())=='N')	
		dialog.cancel();
	else 
		if (Character.toUpperCase(e.getKeyChar())=='Y')	
			dialog.confirm();

	// Enter activates whichever button has focus.
	if (e.getKeyCode()!=KeyEvent.VK_ENTER) return;
	 
	if (source==dialog.okButton) 
		dialog.confirm();	
	else
		if (source==dialog.cancelButton) 
			dialog.cancel();
}

} // end of class ConfirmDialogKeyListener
