/*
 * Collects a protection password, a ladder number and a numbered range in a fixed-layout modal
 * dialog. apply checks the input and, on success, stores the values zero-based, marks the dialog
 * authorized and switches the owner's menu item to unprotect. The owner reads isAuthorized after
 * the dialog closes. The hex helpers turn text into hex digits by XORing each character with a
 * repeating password. loadKey uses them to rebuild the password, index, page, first and last from
 * a key string, checking that key against marker.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;

public final class PasswordDialog extends Dialog
{

		/**
		 * Window whose closeItem label is switched between protect and unprotect whenever
		 * authorization changes here.
		 */
		private TL50 owner;
		/**
		 * Guards addNotify so the inset correction runs only once, even if the peer is created
		 * again.
		 */
		private boolean sizeAdjusted = false;

		// Components
		private Panel      	panel = new Panel();
		private Label      	titleLabel = new Label();
		private Label      	hintLabel = new Label();
		private TextField  	passwordField = new TextField();
		private TextField  	confirmField = new TextField();
		private TextField  	indexField = new TextField();
		private TextField  	pageField = new TextField();
		private TextField  	firstField = new TextField();
		private TextField  	lastField = new TextField();
		private Label      	pageLabel = new Label();
		private Label      	pageToLabel = new Label();
		private Label      	rangeLabel = new Label();
		private Label      	rangeToLabel = new Label();
		private Label      	messageLabel = new Label();
		Button okButton = new Button();
		Button cancelButton = new Button();
		private Label      	errorLabel = new Label();

		/**
		 * Set true by apply after every check passes, or by setAuthorized; the owner reads it
		 * through isAuthorized.
		 */
		private boolean  	authorized = false;
		String password = "";
		/**
		 * Used as the XOR key for loadKey's length header and password, and as the check text the
		 * key must decode to under the stored password.
		 */
		String marker = "Wx34UYMder39874Ml345Xwewr";
		/**
		 * index, page, first and last are zero-based; the fields show each value plus one, so
		 * index 0 appears as "1".
		 */
		int index = 0;
		int page = 0;
		int first = 0;
		int last = 0;

		public PasswordDialog(TL50 parent, String title)
		{
				super(parent, title);
				this.setFont(new Font(Resources.dialogFontName,0,(12+Resources.fontIncrement)));
				owner = parent;
				// modal: the View Protect item reads isAuthorized() once this dialog closes
				setModal(true);
				setLayout(null);
				setBackground(new java.awt.Color(245,245,245));
				setSize(350,241);
				setVisible(false);
				panel.setLayout(null);
				this.add(panel);
				panel.setBackground(Color.yellow);
				panel.setForeground(Color.black);
				panel.setBounds(0,0,350,245);
				titleLabel.setText(Resources.protectMenuLabel +Resources.passwordLabel);
				titleLabel.setAlignment(java.awt.Label.RIGHT);
				panel.add(titleLabel);
				titleLabel.setBounds(40,17,150,20);
				hintLabel.setText(Resources.reEnterPasswordLabel);
				hintLabel.setAlignment(java.awt.Label.RIGHT);
				panel.add(hintLabel);
				hintLabel.setBounds(40,48,150,20);
				passwordField.setEchoChar('*');
				panel.add(passwordField);
				passwordField.setBackground(Color.white);
				passwordField.setBounds(200,15,135,25);
				confirmField.setEchoChar('*');
				panel.add(confirmField);
				confirmField.setBackground(Color.white);
				confirmField.setBounds(200,45,135,25);
				indexField.setEditable(false);
				indexField.setText("1");
				panel.add(indexField);
				indexField.setBackground(Color.lightGray);
				indexField.setBounds(180,125,46,25);
				panel.add(pageField);
				pageField.setBackground(Color.white);
				pageField.setBounds(265,125,46,25);
				panel.add(firstField);
				firstField.setBackground(Color.white);
				firstField.setBounds(180,150,46,25);
				panel.add(lastField);
				lastField.setBackground(Color.white);
				lastField.setBounds(265,150,46,25);
				pageLabel.setText(Resources.viewProtectLadderNoLabel);
				panel.add(pageLabel);
				pageLabel.setBounds(20,130,150,20);
				pageLabel.setAlignment(java.awt.Label.RIGHT);
				pageToLabel.setText("to");
				pageToLabel.setAlignment(java.awt.Label.CENTER);
				panel.add(pageToLabel);
				pageToLabel.setBounds(230,130,30,13);
				rangeLabel.setText(Resources.viewProtectCusFnNoLabel);
				panel.add(rangeLabel);
				rangeLabel.setAlignment(java.awt.Label.RIGHT);
				rangeLabel.setBounds(20,155,150,20);
				rangeToLabel.setText("to");
				rangeToLabel.setAlignment(java.awt.Label.CENTER);
				panel.add(rangeToLabel);
				rangeToLabel.setBounds(230,155,30,13);
				messageLabel.setText(Resources.viewProtectRangePrompt);
				messageLabel.setForeground(Color.blue);
				messageLabel.setAlignment(java.awt.Label.CENTER);
				panel.add(messageLabel);
				messageLabel.setBounds(5,95,340,25);
				okButton.setLabel(Resources.protectMenuLabel);
				panel.add(okButton);
				okButton.setBackground(Color.lightGray);
				okButton.setBounds(30,185,120,25);
				cancelButton.setLabel(Resources.cancelButtonLabel);
				panel.add(cancelButton);
				cancelButton.setBackground(Color.lightGray);
				cancelButton.setBounds(200,185,85,25);
				errorLabel.setAlignment(java.awt.Label.CENTER);
				panel.add(errorLabel);
				errorLabel.setForeground(Color.red);
				errorLabel.setBounds(20,220,300,16);
				errorLabel.setVisible(false);
				DialogButtonListener2 lis = new DialogButtonListener2(this);
				okButton.addActionListener(lis);
				cancelButton.addActionListener(lis);
		}

		public final void addNotify()
		{
				// Read before super.addNotify, since the 350 by 241 set in the constructor is the
				// wanted client area without borders.
				Dimension  d = getSize();
				super.addNotify();
				if (sizeAdjusted) return;
				Insets insets = getInsets();
				// Grows the window by the insets known once the peer exists; with insets of 30 on
				// top and 4 on the other sides, 350 by 241 becomes 358 by 275, and each child
				// moves 4 right and 30 down to clear the title bar.
				setSize(insets.left + insets.right + d.width,insets.top + insets.bottom + d.height);
				Component components[] = getComponents();
				for (int i = 0; i < components.length; i++) {
						Point p = components[i].getLocation();
						p.translate(insets.left, insets.top);
						components[i].setLocation(p);
				}
				sizeAdjusted = true;
		}

		/**
		 * Checks run in order, and the first failure shows its message, beeps and leaves the
		 * dialog open: a password of at least four characters, a matching confirmation, a ladder
		 * number from 1 to the editor's lineCount, a first value from 1 to 256, and a last value
		 * from first to 256.
		 */
		final void apply()
		{
				int Page;
				int First;
				int Last;
				if (passwordField.getText().length()<4)
				{
						errorLabel.setText(Resources.viewProtectPasswordLength);
						errorLabel.setVisible(true);
						Toolkit.getDefaultToolkit().beep();
						return;
				}
				if (passwordField.getText().equals(confirmField.getText()))
				{
						try
						{
								Page = Integer.parseInt(pageField.getText());
								if ((Page<1)||(Page>TL50.ladderEditor.lineCount))
								{
										showError();
										return;
								}
								First = Integer.parseInt(firstField.getText());
								if ((First<1)||(First>256))
								{
										showError();
										return;
								}
								Last = Integer.parseInt(lastField.getText());
								if ((Last<First)||(Last>256))
								{
										showError();
										return;
								}
								// Entered numbers are one-based, so entering 3, 10 and 20 stores
								// page 2, first 9 and last 19.
								page = Page-1;
								first = First-1;
								last = Last-1;
								authorized = true;
								password = passwordField.getText();
								errorLabel.setVisible(false);
								owner.closeItem.setLabel(Resources.unprotectMenuLabel);
								this.setVisible(false);
								TL50.ladderEditor.drawArea.repaint();
						}
						catch (Exception ex)
						{
								// Reached when a field is empty or not a decimal integer, because
								// parseInt then throws NumberFormatException.
								showError();
						}
				}
				else
				{
						errorLabel.setText(Resources.viewProtectPasswordMismatch);
						errorLabel.setVisible(true);
						Toolkit.getDefaultToolkit().beep();
				}
		}

		private void showError()
		{
				errorLabel.setText(Resources.viewProtectRangeError);
				errorLabel.setVisible(true);
				Toolkit.getDefaultToolkit().beep();
		}

		/**
		 * Clearing authorization empties both password fields so a new password must be typed; the
		 * stored password string and range values stay as they are.
		 */
		public final void setAuthorized(boolean authorized)
		{
				this.authorized = authorized;
				if (authorized)
				{
						owner.closeItem.setLabel(Resources.unprotectMenuLabel);
				}
				else
				{
						passwordField.setText("");
						confirmField.setText("");
						owner.closeItem.setLabel(Resources.protectMenuLabel);
				}
		}

		public final boolean isAuthorized()
		{
				return authorized;
		}

		/**
		 * Each character becomes eight hex digits: XOR with the password character at the same
		 * position modulo its length, bitwise complement, then the low 16 bits as four uppercase
		 * digits after four leading zeros; pass must not be empty.
		 */
		final String encodeHex(String pass, String s)
		{
				char Out[] = new char[s.length()<<3];
				for (int i=0; i<s.length(); i++)
				{
						// For example, 'A' (0x41) XOR 'B' (0x42) gives 0x03, whose complement
						// masked to 16 bits is FFFC, so the output is "0000FFFC".
						int v = s.charAt(i)^(((int)pass.charAt(i%pass.length()))&0x0000ffff);
						int vv = ~v;
						String ss = Integer.toHexString(vv&0x0000ffff).toUpperCase();
						while (ss.length()<8) ss = "0"+ss;
						char cha[] = ss.toCharArray();
						for (int ii=0; ii<8; ii++)
						{
								Out[(i<<3)+ii] = (char)cha[ii];
						}
				}
				return String.valueOf(Out);
		}

		/**
		 * Reverses encodeHex eight digits at a time: the complement restores the XOR result in the
		 * low 16 bits, XOR with the same password character undoes it, and the char cast drops the
		 * high bits, so "0000FFFC" with 'B' gives back 'A'. A short trailing chunk adds nothing
		 * because its exception is swallowed.
		 */
		final String decodeHex(String pass, String s)
		{
				int v;
				int vv;
				int a;
				String Out = "";
				StringBuffer sb = new StringBuffer("");
				for (int i=0; i<s.length(); i+=8)
				{
						try
						{
								a = atoh8(s.substring(i,i+8));
								vv = ~a;
								v = vv^(((int)pass.charAt((i>>3)%pass.length()))&0x0000ffff);
								sb.append(""+(char)v);
						}
						catch (Exception e)
						{
						}
				}
				Out = sb.toString();
				return Out;
		}

		/**
		 * Gives two uppercase hex digits per character, from the XOR with the repeating password
		 * and keeping only the low 8 bits; for example, 'A' with 'B' gives "03". decodeHexPairs
		 * with the same password recovers a character only when that XOR is below 256.
		 */
		final String decodeChars(String pass, String s)
		{
				String Out = "";
				for (int i=0; i<s.length(); i++)
				{
						Out = Out+toHex2(pass.charAt(i%pass.length())^s.charAt(i));
				}
				return Out;
		}

		/**
		 * Reads two hex digits at a time and XORs each byte with the password character for that
		 * pair (i>>1). A trailing odd digit or an empty password adds nothing because the
		 * exception is caught per pair, while a non-hex pair decodes as 0 through atoh2.
		 */
		final String decodeHexPairs(String pass, String s)
		{
				int v;
				int vv;
				String Out = "";
				int a;
				StringBuffer sb = new StringBuffer("");
				for (int i=0; i<s.length(); i+=2)
				{
						try
						{
								a = atoh2(s.substring(i,i+2));
								vv = (char)a;
								v = (vv^(((int)pass.charAt((i>>1)%pass.length()))&0x0000ffff));
								sb.append(""+(char)v);
						}
						catch (Exception e)
						{
						}
				}
				Out = sb.toString();
				return Out;
		}

	  /**
	   * The key is all hex pairs. The first 8 digits, decoded with marker, give a 4-digit hex
	   * count c of password characters. The next 2c digits, decoded with marker, give the
	   * password. Then two digits per marker character must decode to marker under that password.
	   * The rest, decoded under the password, holds four 4-digit hex values. If the header decodes
	   * to "0006", the password spans digits 8 to 19. Any exception returns false.
	   */
	  public final boolean loadKey(String newkey)
	  {
	  		try
	  		{
						int al = marker.length();
						String s = decodeHexPairs(marker,newkey.substring(0,8));
						int c = atoh4(s);
						c = c<<1;
						password = decodeHexPairs(marker,newkey.substring(8,8+c));
						s = decodeHexPairs(password,newkey.substring(8+c,8+c+(al<<1)));
						// The password and, on later failures, some of the range values are
						// already replaced here even when false is returned; the fields are filled
						// only on success.
						if (!s.equals(marker)) return false;
						s = decodeHexPairs(password,newkey.substring(8+c+(al<<1)));
						index = atoh4(s.substring(0,4));
						page = atoh4(s.substring(4,8));
						first = atoh4(s.substring(8,12));
						last = atoh4(s.substring(12,16));
				}
				catch (Exception e)
				{
						return false;
				}
				indexField.setText(""+(index+1));
				pageField.setText(""+(page+1));
				firstField.setText(""+(first+1));
				lastField.setText(""+(last+1));
				return true;
		}

		/**
		 * Low 8 bits as two uppercase hex digits; 10 gives "0A".
		 */
		private static String toHex2(int i)
		{
				i = i&0x000000ff;
				String a = Integer.toHexString(i).toUpperCase();
				while (a.length()<2) a = "0"+a;
				return a;
		}

	 	/**
	 	 * Low 16 bits as four uppercase hex digits; 0x12345 gives "2345".
	 	 */
	 	public static String toHex4(int i)
	 	{
				i = i&0x0000ffff;
				String a = Integer.toHexString(i).toUpperCase();
				while (a.length()<4) a = "0"+a;
				return a;
		}

		/**
		 * Returns 0 both for a string that is not exactly two characters and for non-hex text,
		 * printing the exception in the second case, so a result of 0 cannot tell "00" from bad
		 * input.
		 */
		private static int atoh2(String s)
		{
				int i;
				if (s.length()!=2) return 0;
				try
				{
						i = Integer.parseInt(s, 16);
				}
				catch (Exception e)
				{
						System.out.println("Exception in atoh2"+e);
						i=0;
				}
				return i;
		}

		/**
		 * Same contract as atoh2 for exactly four digits.
		 */
		private static int atoh4(String s)
		{
				int i;
				if (s.length()!=4) return 0;
				try
				{
						i = Integer.parseInt(s, 16);
				}
				catch (Exception e)
				{
						System.out.println("Exception in atoh4"+e);
						i=0;
				}
				return i;
		}

		/**
		 * Same contract for exactly eight digits; a value above 7FFFFFFF also fails to parse and
		 * gives 0.
		 */
		private static int atoh8(String s)
		{
				int i;
				if (s.length()!=8) return 0;
				try
				{
						i = Integer.parseInt(s, 16);
				}
				catch (Exception e)
				{
						System.out.println("Exception in atoh8"+e);
						i=0;
				}
				return i;
		}

}
