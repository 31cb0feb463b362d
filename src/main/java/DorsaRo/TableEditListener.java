package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableEditListener implements ActionListener
{
	private final QuickTagsDialog panel;
	TableEditListener(QuickTagsDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == this.panel.changeButton)
		{
			// The circuit field is parsed as the value and the description field becomes the text.
			int idx = this.panel.tagChoice.getSelectedIndex();
			try
			{
				// An unparsable number skips both assignments, and the frame is not marked dirty.
				this.panel.tags[idx].value = Integer.parseInt(this.panel.circuitField.getText());
				this.panel.tags[idx].text = this.panel.descriptionField.getText();
			}
			catch (Exception e)
			{
				System.out.println(e);
				return;
			}
			this.panel.tagCanvas.repaint();
			this.panel.mainFrame.pendingUpdate = true;
		}
	}
	
}
