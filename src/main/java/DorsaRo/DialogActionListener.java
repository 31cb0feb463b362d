package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogActionListener implements ActionListener
{
	private final HelpDialog dialog;
	DialogActionListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		// The More Helps button opens the help page rather than closing the dialog.
		if (obj == dialog.okButton)
		{
			dialog.closeDialog();
		}
		else if (obj == dialog.moreHelpButton)
		{
			dialog.showHelp();
		}
	}
}
