/*
 * Routes button clicks in the EEPROM manager frame. The integer-read button runs an inline
 * dialog-and-fetch sequence. The help, string-read, write, load and save buttons hand off to the
 * frame. The integer read reuses one modal input dialog and checks both addresses in a loop until
 * they pass or the user cancels. It then requests the range from the PLC in chunks and appends
 * each reply to the frame's integer area.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EepromActionListener implements ActionListener
{
	private final EepromManager frame;
	EepromActionListener(EepromManager frame)
	{
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		int from;
		int to;
		int maxAddr;
		ItemState itemState;
		if (src == frame.readIntegerButton)
		{
			if (!frame.checkPlcReady())
			{
				return;
			}
			// The upper address limit comes from limits[7] of the shared PLC state, and it bounds
			// both fields.
			maxAddr = TL50.plcState.limits[7];
			if (frame.retrieveIntegerDialog == null)
			{
				frame.retrieveIntegerDialog = new InputDialog(frame);
			}
			frame.retrieveIntegerDialog.setTitle("Retrieve Integer EEPROM Data from PLC");
			frame.retrieveIntegerDialog.firstLabel.setText("From Address #(1-" + maxAddr + ")");
			frame.retrieveIntegerDialog.secondLabel.setText("To Address # (max=" + maxAddr + ")");
			frame.retrieveIntegerDialog.okButton.setBounds(40, 120, 140, 24);
			frame.retrieveIntegerDialog.okButton.setLabel("Get Integer Data");
			frame.retrieveIntegerDialog.cancelButton.setLabel("Close");
			frame.retrieveIntegerDialog.messageLabel.setBackground(Color.red);
			frame.retrieveIntegerDialog.messageLabel.setForeground(Color.white);
			frame.retrieveIntegerDialog.messageLabel.setBounds(50, 90, 250, 24);
			frame.retrieveIntegerDialog.messageLabel.setVisible(false);
			frame.retrieveIntegerDialog.setModal(true);
			// Each continue reopens the modal dialog with the error label showing. Only a cancel
			// or a finished read leaves the loop.
			do
			{
				frame.retrieveIntegerDialog.setVisible(true);
				if (!frame.retrieveIntegerDialog.confirmed)
				{
					return;
				}
				frame.retrieveIntegerDialog.messageLabel.setVisible(true);
				itemState = frame.parseAddress(frame.retrieveIntegerDialog.firstField.getText());
				if (itemState.index < 0)
				{
					frame.retrieveIntegerDialog.messageLabel.setText("Invalid address. For HEX prefixed with &H");
					Toolkit.getDefaultToolkit().beep();
					continue;
				}
				// parseAddress signals failure with a negative index; the parsed value is in
				// intValue.
				from = itemState.intValue;
				itemState = frame.parseAddress(frame.retrieveIntegerDialog.secondField.getText());
				if (itemState.index < 0)
				{
					frame.retrieveIntegerDialog.messageLabel.setText("Invalid address. For HEX prefixed with &H");
					Toolkit.getDefaultToolkit().beep();
					continue;
				}
				to = itemState.intValue;
				// Addresses are 1-based and must both lie in 1..maxAddr. from may equal to, which
				// reads a single entry.
				if (from <= 0 || to <= 0 || from > maxAddr || to > maxAddr)
				{
					frame.retrieveIntegerDialog.messageLabel.setText("Error: Address out-of-range");
					Toolkit.getDefaultToolkit().beep();
					continue;
				}
				if (from > to)
				{
					frame.retrieveIntegerDialog.messageLabel.setText("Error: 'From' is greater than 'To' ");
					Toolkit.getDefaultToolkit().beep();
					continue;
				}
				frame.integerArea.setText("");
				// get int data
				int i = from;
				// Full 32-entry chunks (hex 20) are fetched while at least 32 remain beyond i, and
				// the last request covers the rest. E.g. from 1 to 70 fetches chunks at 1 and 33,
				// then i=65 fetches 6 entries.
				while (i <= to && to - i >= 32)
				{
					frame.showStatus("Retrieving Integer #" + i + " to " + ((i + 32)));
					frame.appendEepData(frame.mainApp.connection.sendCommand("RXI" + PlcConnection.toHex4(i) + "20").substring(3), i, 32,
							frame.hexCheckbox.getState());
					i += 32;
				}
				frame.showStatus("Retrieving EEP Integer #" + i + " to " + ((to)));
				// substring(3) drops the first three reply characters before the data is appended.
				// The remaining count is sent as two hex digits.
				frame.appendEepData(frame.mainApp.connection.sendCommand("RXI" + PlcConnection.toHex4(i) + PlcConnection.toHex2((to - i) + 1)).substring(
						3), i, ((to - i) + 1), frame.hexCheckbox.getState());
				return;
			} while (true);
		}
		else if (src == frame.helpButton)
		{
			HelpDialog dlg = new HelpDialog(frame, false, frame.mainApp);
			dlg.setPage("EEPMgr");
		}
		else
		{
			if (src == frame.readStringButton)
			{
				frame.retrieveStringData();
			}
			else if (src == frame.writeButton)
			{
				frame.writeEepromData();
			}
			else
			{
				if (src == frame.loadButton)
				{
					frame.loadBufferFromFile();
				}
				else if (src == frame.saveButton)
				{
					frame.saveBufferToFile();
				}
			}
		}
	}
	
}
