package DorsaRo;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/** EEPROM manager. This is a popup window from where all EEPROM data
to/from Data EEP area can be managed. */

public final class EepromManager extends Frame
{
	private FileDialog fileDialog;
	private Panel contentPanel; 
	Button writeButton;
	Button saveButton;
	Button readIntegerButton;
	TextArea integerArea;
	Button loadButton;
	Button readStringButton;
	Button helpButton;
	private TextArea stringArea;
	private Label integerLabel;
	private Label stringLabel;
	private Label statusLabel;
	Checkbox hexCheckbox;
	TL50 mainApp;
	InputDialog retrieveIntegerDialog;
	private InputDialog retrieveStringDialog;
	private int validLineCount;
	private boolean insetsAdjusted=false;
	private String newline=String.valueOf('\n');

/** EEPROM manager class constructor. 

@param mainApp	reference to TL50
*/
public EepromManager(TL50 mainApp)
{
	fileDialog=new FileDialog(this);
	contentPanel=new Panel();
	writeButton=new Button();
	saveButton=new Button();
	readIntegerButton=new Button();
	integerArea=new TextArea();
	loadButton=new Button();
	readStringButton=new Button();
	helpButton=new Button();
	stringArea=new TextArea();
	integerLabel=new Label();
	stringLabel=new Label();
	statusLabel=new Label();
	hexCheckbox=new Checkbox();

	this.mainApp=mainApp;
	// Components are placed with absolute bounds; addNotify later shifts them by the frame insets
	// once the peer exists.
	this.setLayout(null);
	setLocation(50,50); 
	setSize(447,535);
	setVisible(false);   // initially invisible

	// setup the fileDialog prototype
	
	fileDialog.setMode(FileDialog.LOAD); 
	fileDialog.setTitle("Open");
	
	//setup the main panel

	contentPanel.setLayout(null); 
	// The panel fills the whole frame, so every control is positioned relative to it rather than
	// to the frame.
	this.add(contentPanel); 
	contentPanel.setBackground(new Color(200,255,200));
	contentPanel.setBounds(0,0,444,540);

	// write button at top

	writeButton.setLabel("Write EEP Buffers to PLC");
	contentPanel.add(writeButton);            
	writeButton.setBackground(Color.yellow);
	writeButton.setFont(new Font("Dialog",Font.BOLD,14));
	writeButton.setBounds(120,48,204,28);
	
	// save button at bottom

	contentPanel.add(saveButton);             
	saveButton.setLabel("Save Buffer to File");
	saveButton.setBounds(220,492,140,28);

	// read integer button
		
	contentPanel.add(readIntegerButton);   
	readIntegerButton.setLabel("Get INTEGER EEP data from PLC");
	readIntegerButton.setBounds(12,12,204,28);
			
	// load button

	contentPanel.add(loadButton);   
	loadButton.setBounds(24,492,168,28);
	loadButton.setLabel("Load from File into Buffer");

	// read string button

	contentPanel.add(readStringButton);   
	readStringButton.setLabel("Get STRING EEPdata from PLC");
	readStringButton.setBounds(228,12,204,28);

	// help button

	contentPanel.add(helpButton);   
	helpButton.setLabel("Help");
	helpButton.setBounds(390,510,50,20);
	
	// integer edit area
		
	contentPanel.add(integerArea);            
	integerArea.setBackground(new Color(42,28,91));
	integerArea.setForeground(Color.white);
	integerArea.setBounds(5,96,140,360);

	// string edit area

	contentPanel.add(stringArea);            
	stringArea.setBackground(new Color(42,28,91));
	stringArea.setForeground(Color.white);
	stringArea.setBounds(156,96,280,360);

	// integer label

	integerLabel.setText("Integer EEP Buffer");
	integerLabel.setAlignment(Label.CENTER);
	contentPanel.add(integerLabel);   
	integerLabel.setBounds(0,72,144,28);
		
	// string label

	stringLabel.setText("String EEP Buffer");
	stringLabel.setAlignment(Label.CENTER);
	contentPanel.add(stringLabel);   
	stringLabel.setBounds(168,72,228,28);

	// status label

	statusLabel.setBackground(Color.red); 
	statusLabel.setForeground(Color.white);         
	statusLabel.setAlignment(Label.CENTER);
	statusLabel.setBounds(50,470,340,15);
	statusLabel.setText("");
	// Hidden until showStatus or showError supplies a message; hideStatus hides it again once a
	// line validates.
	statusLabel.setVisible(false);
	contentPanel.add(statusLabel);

	// hex checkbox

	hexCheckbox.setBounds(12,40,100,24);
	hexCheckbox.setLabel("Hex Data");
	contentPanel.add(hexCheckbox);
	this.setTitle("PLC Data EEPROM Manager");

	// Closing only hides the frame, so buffer contents survive until it is shown again.
	this.addWindowListener(new MainWindowCloseListener(this));

	// One listener instance serves all six buttons and must tell them apart by event source.
	EepromActionListener listener = new EepromActionListener(this);
	readIntegerButton.addActionListener(listener);
	readStringButton.addActionListener(listener);
	writeButton.addActionListener(listener);
	loadButton.addActionListener(listener);
	saveButton.addActionListener(listener);
	helpButton.addActionListener(listener);
}

/** Show error in warning color. */

private void showError(String msg)
{
	statusLabel.setBackground(Color.red);         
	statusLabel.setForeground(Color.white);         
	statusLabel.setText(msg);
	statusLabel.setVisible(true);
}

/** Show status message in normal color. */

final void showStatus(String msg)
{
	statusLabel.setBackground(Color.blue);
	statusLabel.setForeground(Color.white); 
	statusLabel.setText(msg);
	statusLabel.setVisible(true);
}

private void hideStatus()
{
	statusLabel.setVisible(false);
}

/** Parse integer address into internal value.
Prefix &H denotes hex value 
@param s	string containing address
@return object containing value or index set to -1 if invalid address */

final ItemState parseAddress(String s)
{
	ItemState tuple;

	s=s.trim();
	tuple=new ItemState(this);
	// Length over 2 rejects a bare "&H", which would otherwise parse an empty string.
	if (s.length()>2 && s.substring(0,2).equalsIgnoreCase("&h"))
	{	
		try
		{
			tuple.intValue=Integer.parseInt(s.substring(2),16);
		}
		catch (Exception e)
		{
			tuple.index=-1;
			return (tuple);
		};
		// index is used as a success flag here (1 = valid, -1 = invalid); intValue carries the parsed
		// value, e.g. "&H1F" gives intValue 31.
		tuple.index=1;
	}
	else
	{		
		try
		{
			tuple.intValue=Integer.parseInt(s);
		}
		catch (Exception e)
		{
			tuple.index=-1;
			return (tuple);
		};
		tuple.index=1;
	}

	return (tuple);
}

/** Parse integer entry into two integers. The data can be either decimal or hex
indicated by &H prefix.
@param s	string containing the two expressions
@return tuple containing the results or tuple index set to -1 if errors */

private ItemState parseIntegerEntry(String s)
{
	int comma;
	ItemState tuple,tuple1,tuple2;
	
	tuple=new ItemState(this);
	tuple2=new ItemState(this);
	// With no comma the tuple is returned with its default index, so callers see whatever
	// ItemState initialises it to.
	if ((comma=s.indexOf(','))<0) return (tuple);
	
	if ((tuple1=parseAddress(s.substring(0,comma))).index<0)
	{
		tuple.index=-1;
		return (tuple);
	};
	// For integer entries index holds the address and intValue the value, e.g. "5,&H10" gives index
	// 5, intValue 16.
	tuple.index=tuple1.intValue;
	if ((tuple2=parseAddress(s.substring(comma+1).trim())).index<0)
	{
		tuple.index=-1;
		return (tuple);
	};
	tuple.intValue=tuple2.intValue;
	
	return (tuple);
}

/** Parse string entry into two values. One integer and one string.
The integer and remainder of string is separated by comma as $#,abc$7.
The '#' may be prefixed by &H for a hex number
@param s	input string
@return ItemState object containing results */

private ItemState parseStringEntry(String s)
{
	int comma;
	ItemState tuple,tuple2;
	String s1;

	tuple=new ItemState(this);
	tuple2=new ItemState(this);
	if ((comma=s.indexOf(','))<0) return (tuple);
	
	// A line beginning with "," has no '$' before the comma and is refused like any other.
	if (!(s1=s.substring(0,comma)).startsWith("$"))
	{
		return (tuple);
	};
	// Tests index<1 rather than <0; parseAddress sets only -1 or 1, so both reject the same
	// inputs.
	if ((tuple2=parseAddress(s1.substring(1))).index<1)
	{
		return (tuple);
	};
	tuple.index=tuple2.intValue;
	// The text keeps everything after the first comma, so further commas belong to the string.
	tuple.text=s.substring(comma+1);
	
	return (tuple);
}

/** Carries out error checking before EEPROM can be accessed.

@return true if ok to continue accessing EEP memory */

final boolean checkPlcReady()
{
	String model;
	MessageDialog2 errorDialog;
	int revision;
	
	// An empty reply to "IR" is treated as no connection and aborts before any other check.
	if (mainApp.connection.sendCommand("IR").equals(""))
	{
		return (false);
	};
	// Access levels above 2 may not touch EEPROM.
	if (mainApp.accessLevel>2)
	{
		errorDialog=new MessageDialog2(this,Resources.accessViolationTitle,
			Resources.accessLevelMessage,
			Resources.operationNotPermittedMessage);
		errorDialog.setVisible(true);
		return (false);
	};

	mainApp.programTransfer.loadDeviceInfo();
	
	if ((model=mainApp.connection.sendCommand("VM")).equals("")) return (false);
	
	// check to see if firmware revision has this capability

	try { revision=Integer.parseInt(model.substring(10,12)); }
	catch (Exception e) { revision=-1; };
	// EEPROM Host Link commands require firmware r47 or later.
	if (revision<47)
	{
		errorDialog=new MessageDialog2(this,"EEPROM Read/Write Not Supported",
			"The firmware revision of this PLC = r"+revision+
			" cannot use EEPROM Manager",
			"Only firmware r47 and above supports EEPROM Host Link commands");
		errorDialog.setVisible(true);
		return (false);
	};
	
	return (true);
}

/** Convears data from hex to integer if necessary and appends to integer text area.
@param data	holds hex data read from PLC, four hex digits per value
@param addr	beginning address to start sending data to display
@param count	number of values to append
@param hex	true to show the values in hex */

final void appendEepData(String data,int addr,int count,boolean hex)
{
	String s="";
	int i;
	
	// Each value occupies four hex digits, so value i is at data[4i, 4i+4); data shorter than
	// 4*count throws on substring.
	for (i=0;i<count;i++)
	{
		if (hex)
			s=s+(addr+i)+","+"&H"+
				data.substring(i<<2,(i<<2)+4)+"\n"; 
		else
		{
			try
			{
				int value=Integer.parseInt(data.substring(i<<2,(i<<2)+4),16);
				// Converts 16-bit two's complement to signed, e.g. FFFF becomes -1 and 8000
				// becomes -32768.
				if (value>32767) value-=65536;
				s=s+(addr+i)+","+value+"\n"; 
			}			
			catch (Exception e) { System.out.println(e); }
		};
	};
	integerArea.setText(integerArea.getText()+s);
}

/** Parse a hex number into an integer. A number must not contain & or H prefix.
@param s	input string
@result integer result after hex parse */

private static int parseHexByte(String s)
{
	int value;
	
	// Only the first two characters are parsed; invalid or short input yields 0, which
	// unescapeString treats as "not an escape".
	if (s.length()<2) return (0);
	s=s.substring(0,2);
	try
	{
		value=Integer.parseInt(s,16);
	} 
	catch (Exception e) { value=0; };
	
	return (value);
}

/** Escape string. Non-printable characters are written as \ followed by their hex code. */

private String escapeString(String s)
{
	String s1="";
	char ch;
	int i;

	for (i=0;i<s.length();i++)
	{
		ch=s.charAt(i);
		// Characters below space or from 127 up become a backslash plus two hex digits, e.g. a tab
		// becomes \09.
		if (ch<' ' || ch>=127) s1=s1+"\\"+PlcConnection.toHex2(ch);
		else s1=s1+String.valueOf(ch);
	};
	
	return (s1);		
}

/** Unescape string. See escapeString() about format.
@param s	pointer to input string to be unescaped
@return the unescaped version of input string 
@see #escapeString */

private String unescapeString(String s)
{
	int code,i;
	char ch;
	String s1="";

	for (i=0;i<s.length();i++)
	{
		ch=s.charAt(i);
		if (ch=='\\')
		{
			// A backslash with fewer than two following characters is no escape and is dropped. A \00
			// escape is not decoded, so its backslash is dropped and the two digits are kept as
			// text.
			if ((code=parseHexByte(s.substring(i+1,Math.min(i+3,s.length()))))!=0)
			{
				s1=s1+(char)code;
				i+=2;
			};
		}
		else
			s1=s1+String.valueOf(ch);
	};
	return (s1);
}

/** Retrieve EEPROM string by address range. */

final void retrieveStringData()
{
	ItemState tuple;
	String resp;
	int i,from,to,maxStrings;

	if (!checkPlcReady()) return;
	
	// The number of strings is taken as programmer.limits[7] divided by 20, e.g. 2000 gives 100
	// strings.
	maxStrings=TL50.plcState.limits[7]/20;
	if (retrieveStringDialog==null)
		retrieveStringDialog=new InputDialog(this);
	retrieveStringDialog.setTitle("Retrieve String EEPROM Data from PLC");
	retrieveStringDialog.firstLabel.setText("From Address #(1-"+maxStrings+")");
	retrieveStringDialog.secondLabel.setText("To Address # (max="+maxStrings+")");
	retrieveStringDialog.okButton.setBounds(40,120,140,24);
	retrieveStringDialog.okButton.setLabel("Get String Data");
	retrieveStringDialog.cancelButton.setLabel("Close");
	retrieveStringDialog.messageLabel.setBackground(Color.red); 
	retrieveStringDialog.messageLabel.setForeground(Color.white);		
	retrieveStringDialog.messageLabel.setBounds(50,90,250,24);
	retrieveStringDialog.messageLabel.setVisible(false);
	retrieveStringDialog.setModal(true);
	
	// The modal dialog is shown again after every validation error, so the user can retry until
	// the input is valid or cancelled.
	while (true)
	{	
		retrieveStringDialog.setVisible(true); 	// modal
		if (!retrieveStringDialog.confirmed) return;
		retrieveStringDialog.messageLabel.setVisible(true);

		if ((tuple=parseAddress(retrieveStringDialog.firstField.getText())).index<0)
		{
			retrieveStringDialog.messageLabel.setText("Invalid address. For HEX prefixed with &H");
			Toolkit.getDefaultToolkit().beep();
			continue;
		};
		from=tuple.intValue;
		
		tuple=parseAddress(retrieveStringDialog.secondField.getText());
		if (tuple.index<0)
		{
			retrieveStringDialog.messageLabel.setText("Invalid address. For HEX prefixed with &H");
			Toolkit.getDefaultToolkit().beep();
			continue;
		};
		to=tuple.intValue;
		// String addresses are 1-based, so 0 and anything above maxStrings are rejected.
		if (from<=0 || to<=0 || from>maxStrings || to>maxStrings)
		{
			retrieveStringDialog.messageLabel.setText("Error: Address out-of-range");
			Toolkit.getDefaultToolkit().beep();
			continue;
		};
		if (from>to)
		{
			retrieveStringDialog.messageLabel.setText("Error: 'From' is greater than 'To' ");
			Toolkit.getDefaultToolkit().beep();
			continue;
		};
		
		stringArea.setText("");
		for (i=from;i<=to;i++)
		{
			showStatus("Retrieving EEP String #"+i);
			// The reply is escaped before display so control characters survive editing and saving
			// as text.
			resp=escapeString(mainApp.connection.sendCommand("RX$"+PlcConnection.toHex4(i)));
			try
			{
				// The first three characters and the last one of the reply are taken to be framing
				// and are stripped.
				stringArea.setText(stringArea.getText()+"$"+i+","+
					resp.substring(3,resp.length()-1)+"\n");
			}	
			catch (Exception e)
			{ 
				System.out.println("Exception: resp="+resp);
			};
		};
		break;
	};
	
}

/** Write integer and string EEPROM data. */

final void writeEepromData()
{
	String s,s1,s2,resp;
	int comma,i,ok;
	ItemState itemState;
	
	if (!checkPlcReady()) return;

	// check the format of both arrays

	s=integerArea.getText();
	i=0;
	validLineCount=0;
	// First pass only validates both buffers; nothing is sent to the PLC unless every non-blank
	// line parses.
	check:
	while (true)
	{
		if ((comma=s.indexOf(newline))==-1)
			s1=s;
		else
			s1=s.substring(0,comma);
		itemState=parseIntegerEntry(s1.trim());
		if (!s1.equals(""))
		{
			if (itemState.index<0)
			{
				integerArea.setCaretPosition(i);
				integerArea.select(i,i+s1.length());
				integerArea.requestFocus();
				showError("Invalid data");		
				ok=0;
				break;
			}
			else hideStatus();
			validLineCount++;
		};
		// With comma at -1 this skips to s.substring(0), leaving s unchanged; the loop then ends
		// in the branch below.
		s=s.substring(comma+newline.length());
		i=i+comma+newline.length();
		if (comma==-1) 
		{
			s=stringArea.getText()+newline;
			i=0;
			// The newline added above makes a last string line with no trailing newline checked
			// here too, as in the integer pass.
			while ((comma=s.indexOf(newline))!=-1)
			{
				s1=s.substring(0,comma).trim();
				itemState=parseStringEntry(s1.trim());
				if (!s1.equals(""))
				{
					if (itemState.index<0)
					{					
						stringArea.setCaretPosition(i);
						stringArea.select(i,i+s1.length());
						stringArea.requestFocus();
						showError("Invalid data");			
						ok=0;
						break check;
					}
					else hideStatus();
				};
				s=s.substring(comma+newline.length());
				i=i+comma+newline.length();
				if (comma==-1) break;
			};
			ok=1;
			break;
		};
	};
	// ok is assigned on every path out of the loop, so the compiler accepts this read.
	if (ok==0) return;

	// confirm command
	
	MessageDialog confirmDialog=new MessageDialog(this);
	confirmDialog.setTitle("Confirmation");
	confirmDialog.line1Label.setText("You are about to WRITE to data EEPROM");
	confirmDialog.line2Label.setText("ARE YOU SURE?");
	confirmDialog.setModal(true);
	confirmDialog.setVisible(true);
	if (!confirmDialog.confirmed) return;

	// writing integers
	
	s=integerArea.getText();
	while (true)
	{
		if ((comma=s.indexOf(newline))==-1)
			s1=s;
		else
			s1=s.substring(0,comma);
		itemState=parseIntegerEntry(s1.trim());
		if (!s1.equals(""))
		{
			showStatus("Writing to EEP Integer #"+itemState.index);
			s2="WXI"+PlcConnection.toHex4(itemState.index)+
				"01"+PlcConnection.toHex4(itemState.intValue);
			resp=mainApp.connection.sendCommand(s2);
			// An empty reply stops the integer writes, but the string writes that follow still
			// run.
			if (resp.equals("")) break;
		};
		if (comma==-1) break;
		s=s.substring(comma+newline.length()); 
		// A 10 ms pause between commands spaces out successive EEPROM writes.
		try { Thread.sleep(10); } catch (Exception e) {};
	};
	
	// write string
	
	s=stringArea.getText();
	while (true)
	{
		if ((comma=s.indexOf(newline))==-1)
			s1=s.trim();
		else
			s1=s.substring(0,comma).trim();
		itemState=parseStringEntry(s1.trim());
		if (!s1.equals(""))
		{
			showStatus("Writing String EEP #"+itemState.index);
			s2="WX$"+PlcConnection.toHex4(itemState.index)+
				unescapeString(itemState.text);
			resp=mainApp.connection.sendCommand(s2);
			if (resp.equals("")) break;
		};
		if (comma==-1) break;
		s=s.substring(comma+newline.length());
		try { Thread.sleep(10); } catch (Exception e) { };
	};

	statusLabel.setText(statusLabel.getText()+"..Done!");	
}

/** Load the buffer from file. */

final boolean loadBufferFromFile()
{
	JFileChooser fileDialog;
	BufferedReader fileIn;
	String line,folder,filename;
	StringBuffer intBuf,strBuf;
	
	if (TL50.fileHandler.directory.equals(""))
		TL50.fileHandler.directory=mainApp.installDir+"usr"+File.separatorChar;
	fileDialog=new JFileChooser(TL50.fileHandler.directory);
	fileDialog.setDialogTitle("Load EEP buffer from Disk");
	fileDialog.setFileFilter(new CsvFileFilter(this));
	fileDialog.setSelectedFile(new File("*.csv"));
	if (fileDialog.showOpenDialog(this)==JFileChooser.CANCEL_OPTION) return(false);
	filename=fileDialog.getSelectedFile().getName();
	folder=fileDialog.getCurrentDirectory().toString()+File.separatorChar;
	
	if (filename==null) return(false);
	try
	{
		fileIn=new BufferedReader(new FileReader(folder+filename));
	}
	catch (Exception e) 
	{ 
		System.err.println(Resources.fileNotFoundMessage);
		return(false);
	};
	
	integerArea.setText("");
	stringArea.setText("");
	intBuf=new StringBuffer();
	strBuf=new StringBuffer();
	while (true)
	{
		try
		{
			if ((line=fileIn.readLine())==null) break;
		}
		catch (Exception e) { continue; };
		
		if ((line=line.trim()).equals("")) continue; 
		// Lines are sorted by their first character: lines starting with '$' go to the string
		// buffer, all others to the integer buffer.
		if (line.charAt(0)!='$')
			intBuf.append(line+newline);
		else
			strBuf.append(line+newline);
	};
	try { fileIn.close(); } catch (Exception e) { };	
	integerArea.setText(String.valueOf(intBuf));
	stringArea.setText(String.valueOf(strBuf));
	hideStatus();
	
	return (true);
}

/** Save the buffer to file. */

final boolean saveBufferToFile()
{
	JFileChooser fileDialog;
	String filename,folder;
	PrintWriter printWriter;
	
	fileDialog=new JFileChooser(TL50.fileHandler.directory);
	fileDialog.setDialogTitle("Save EEP Buffer to Disk");
	fileDialog.setFileFilter(new CsvFileFilter(this));
	fileDialog.setSelectedFile(new File("*.csv"));
	if (fileDialog.showSaveDialog(mainApp)==JFileChooser.CANCEL_OPTION) return(false);
	filename=fileDialog.getSelectedFile().getName();
	// ".csv" is appended only when the name contains no dot at all.
	if (filename.indexOf(".")==-1) filename+=".csv";
	folder=fileDialog.getCurrentDirectory().toString()+File.separatorChar;

	try
	{
		printWriter=new PrintWriter(new FileWriter(folder+filename));
		// Both buffers go into one file; loadBufferFromFile splits them again by the leading '$'.
		printWriter.println(integerArea.getText());
		printWriter.println(stringArea.getText());
		printWriter.close();
	}
	catch (IOException e)
	{ 
		System.err.println(e);
		return(false);
	};
	
	return(true);
}

/** Adjust the frame size and component positions for the frame insets. */

public final void addNotify()
{
	Point p;
	Component[] c;
	int i;
	Dimension d = getSize();
	 
	super.addNotify();

	// Insets are known only after the peer is created; the flag stops frame growth and component
	// shifting on repeated addNotify calls.
	if (insetsAdjusted) return;
	 
	// The frame is enlarged so the client area keeps the size it was designed with.
	setSize(getInsets().left+getInsets().right+d.width,
		getInsets().top+getInsets().bottom+d.height);

	c=this.getComponents();
	for (i=0;i<c.length;i++)
	{
		p=c[i].getLocation();
		p.translate(getInsets().left,getInsets().top);
		c[i].setLocation(p);
	};
	insetsAdjusted = true;
}

} // end of class EepromManager
