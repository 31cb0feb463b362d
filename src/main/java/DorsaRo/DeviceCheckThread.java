/*
 * Runs a program download to the PLC on its own thread. It checks the device's password state,
 * loads device info and compiles. It then sends two function-address banks, set values, code
 * blocks and file details through the owner's connection, while the progress dialog shows each
 * stage. Any failed step returns early and leaves the dialog as it is. sendDataBlocks packs the
 * compiled code ten entries per CT packet and exchanges the packets in batches of up to five.
 */
package DorsaRo;

import java.awt.Graphics;

final class DeviceCheckThread extends Thread
{
	private final ProgramTransfer owner;
	DeviceCheckThread(ProgramTransfer transfer)
	{
		super();
		this.owner = transfer;
	}

	@Override
	public final void run()
	{
		int success = 0;
		String password = null;
		String response;
		owner.aborted = false;
		if (owner.progressDialog == null)
		{
			owner.progressDialog = new BaseDialog(owner.app, false);
		}
		// A reply shorter than four characters counts as failure. Otherwise characters 2-3 decide
		// the path: PS passes at once, FL leads to a password prompt, and anything else shows the
		// response-error dialog.
		if ((response = owner.comm.sendCommand("$v??????")).length() < 4)
		{
			success = 0;
		}
		else if ((response.charAt(2) == 'P') && (response.charAt(3) == 'S'))
		{
			success = 1;
		}
		else if ((response.charAt(2) == 'F') && (response.charAt(3) == 'L'))
		{
			success = 0;
			// ask for password
			password = owner.promptPassword("");
			// Repeats until a password of at most six characters gets a PS reply, a reply is too
			// short, or the prompt returns an empty string. A longer password is never sent, and
			// the prompt reappears with the error text.
			do
			{
				if (password.length() <= 6)
				{
					response = owner.comm.sendCommand("$v" + password);
					if (response.length() < 4)
					{
						break;
					}
					if ((response.charAt(2) == 'P') && (response.charAt(3) == 'S'))
					{
						// password accepted
						success = 1;
						break;
					}
				}
			}
			while (!(password = owner.promptPassword(Resources.transferPasswordError)).equals(""));
		}
		else
		{
			MessageDialog2 dialog = new MessageDialog2(owner.app, Resources.plcResponseErrorTitle, Resources.plcResponseErrorMessage1, Resources.plcResponseErrorMessage2, Resources.plcResponseErrorMessage3);
			dialog.setModal(true);
			dialog.setVisible(true);
			success = 0;
		}
		if (success == 0)
		{
			return;
		}
		if (!owner.loadDeviceInfo())
		{
			return;
		}
		// A compile(2) result of 0 is treated as failure, and the method returns before the
		// progress dialog is shown.
		if (owner.app.compiler.compile(2) == 0)
		{
			return;
		}
		owner.progressDialog.thirdButton.setVisible(true);
		owner.progressDialog.setVisible(true);
		try
		{
			if (!owner.commandEchoed("C2")) return;
			PlcInfoCanvas canvas = owner.progressDialog.canvas;
			Graphics graphics = canvas.getGraphics();
			canvas.paint(graphics);
			owner.progressDialog.canvas.setMessage(Resources.sendingCusFnAddress + "1-128");
			// The function addresses go in two banks, 1-128 and then 128-256. If writeBank fails
			// for either one, the transfer ends.
			if (!owner.writeBank(0)) return;
			owner.progressDialog.canvas.setMessage(Resources.sendingCusFnAddress + "128-256");
			if (!owner.writeBank(1)) return;
			if (!owner.writeSetValues()) return;
			if (!sendDataBlocks()) return;
			owner.progressDialog.canvas.setMessage(Resources.savingProgramMessage);
			owner.progressDialog.canvas.setMessage(Resources.sendingFileDetails);
			if (!owner.writeFileDetails()) return;
			// The transfer counts as complete only after waitForReady succeeds. The dialog then
			// swaps its third button for the status label and the first and second buttons.
			owner.comm.sendCommand("CS");
			if (!owner.comm.waitForReady()) 
			{
				return;
			}
			owner.progressDialog.canvas.setMessage(Resources.programTransferCompleted);
			owner.progressDialog.thirdButton.setVisible(false);
			owner.progressDialog.statusLabel.setVisible(true);
			owner.progressDialog.secondButton.setLabel("No");
			owner.progressDialog.secondButton.setBounds(220, owner.progressDialog.secondButton.getLocation().y, 60, 24);
			owner.progressDialog.secondButton.setVisible(true);
			owner.progressDialog.firstButton.setVisible(true);
			owner.progressDialog.firstButton.requestFocus();
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
	}
	
	private boolean sendDataBlocks()
	{
		String packet;
		int addr;
		int lastSlot = -1;
		int total;
		// total is the number of code entries to send, e.g. 1900 (0x76C) leaves 1900 % 0x800 >=
		// 0x758 (1880), so it grows by 2048-1900+10 to 2058.
		total = owner.app.compiler.codeLength + owner.app.compiler.emitter.codeLen;
		if ((total % 0x800) >= 0x758)
		{
			// close to the end of a 2048-word block: extend into the next block
			total += 0x800 - (total % 0x800) + 10;
		}
		// Each packet is CT, then the block number addr/10 as four decimal digits, then ten code
		// entries as two hex digits each. The loop works in whole blocks of ten, so code must hold
		// total rounded up to a multiple of ten.
		for (addr = 0; addr < total; addr += 10)	// block of 10
		{
			packet = "CT" + PlcConnection.toPaddedDecimal4(addr / 10);
			for (int i = 0; i < 10; i++)
			{
				packet += PlcConnection.toHex2(owner.app.compiler.code[addr + i]);
			}
			// Slots fill from 0 to 4. At slot 4 the five packets are exchanged, the progress shows
			// words sent at two entries per word, and lastSlot resets to -1.
			owner.sendBuffer[++lastSlot] = owner.comm.buildCommand(packet, owner.comm.plcNumber);
			if (lastSlot >= 4)	// 5 packets queue
			{
				owner.progressDialog.canvas.setMessage(Resources.sendingProgramWord
						+ (addr + 10) / 2);
				if (!owner.comm.exchangeBatch(owner.sendBuffer, owner.recvBuffer, 0, 4))
				{
					return false;
				}
				lastSlot = -1;
				Runtime.getRuntime().gc();
			}
			owner.progressDialog.canvas.repaint();
			if (owner.aborted)
			{
				return false;
			}
		}
		// Sends a final partial batch of slots 0..lastSlot, if any remain.
		if (lastSlot != -1)
		{
			owner.progressDialog.canvas.setMessage(Resources.sendingProgramWord
					+ addr / 2);
			if (!owner.comm.exchangeBatch(owner.sendBuffer, owner.recvBuffer, 0, lastSlot))
				return false;
		}
		return true;
	}
	
}
