package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableEditListener implements ActionListener
{
	private final QuickTagsDialog dialog;
	TableEditListener(QuickTagsDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == this.dialog.changeButton)
		{
			// The circuit field is parsed as the value and the description field becomes the text.
			int index = this.dialog.tagChoice.getSelectedIndex();
			try
			{
				// An unparsable number skips both assignments, and the frame is not marked dirty.
				this.dialog.tags[index].circuit = Integer.parseInt(this.dialog.circuitField.getText());
				this.dialog.tags[index].description = this.dialog.descriptionField.getText();
			}
			catch (Exception e)
			{
				System.out.println(e);
				return;
			}
			this.dialog.tagCanvas.repaint();
			this.dialog.mainFrame.pendingUpdate = true;
		}
	}
	
}
