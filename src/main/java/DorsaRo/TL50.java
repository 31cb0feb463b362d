/*
 * Builds and runs the main window of an editor for circuit programs that it can compile, simulate
 * and transfer to a controller, started either as a desktop frame by main or inside an applet.
 * initialize creates the helper objects, builds six menus whose command items all report to one
 * MainActionListener, and places the status panel, ladder editor and two scroll bars, while
 * repaint recomputes that layout from the frame's insets. The other methods carry out menu
 * commands: opening and saving files, running the simulator, connecting to and monitoring a
 * controller, and jumping to custom function pages. The editor, status panel, file handler and
 * other helpers sit in static fields, so the most recently built frame owns them and other classes
 * reach them through TL50.
 */
package DorsaRo;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * This is the main editor window. Much of its state is static, such as fileHandler, ladderEditor and
 * statusPanel, so other classes reach it through TL50 directly.
 */
public class TL50 extends Frame
{
	// for educational version
	boolean educational = true; 

	/**
	 * Set only by the applet constructor; it stays null in the desktop version.
	 */
	Applet applet;
	int tabSize = 4;
	// user.language of the system
	String language = "";
	/**
	 * Picks the applet or desktop path in initialize (connection, file handler, icon, local file
	 * items) and in closeSession, where only the desktop saves its configuration.
	 */
	boolean runningAsApplet;
	//for desktop version
	String installDir;
	String serverAddress = "";
	String statusText = "";
	/**
	 * Base window title; initialize appends "(Educational Version)" to it when educational is
	 * true.
	 */
	String title = Resources.versionPrefix;
	boolean autoSave = true;
	/**
	 * These static helpers are assigned in initialize, so building a second frame replaces them
	 * for every class that reads them through TL50.
	 */
	static LadderFrame monitorFrame;
	static CharClassifier ioTable;
	static CheckboxPanel simulatorWindow;
	static FieldEditor ladderEditor;
	/**
	 * Lives inside functionFrame, whose content pane initialize fills with it.
	 */
	FunctionEditorPanel functionEditor;
	{
		new JDialog(this);
	}
	public JFrame functionFrame = new JFrame();
	static FocusRouter statusPanel;
	/**
	 * runSimulation starts nothing unless compile(0) returns a non-zero result.
	 */
	LadderCompiler compiler;
	/**
	 * runSimulation sets its mode to 1 and startMonitoring sets it to 2.
	 */
	static DeviceState plcState;
 	private Font font;
	LadderExecutor executor;
	PlcConnection connection;
	Scrollbar vScroll, hScroll;
	//secondary components
	PasswordDialog menuPanel = new
		PasswordDialog(this, Resources.fileEncryptionTitle);

	int cursorMode = 2;
	/**
	 * When true, promptToSave shows its dialog; openFile clears it after a file loads.
	 */
	boolean pendingUpdate = false;
	EepromManager eepromManager;
	QuickTagsDialog quickTagsDialog;
	boolean statusWarningOpen = false;
	boolean statusWarningHidden = false;
	/**
	 * Initial bounds used by initialize; addNotify later grows the frame by its insets.
	 */
	int windowWidth = 636, windowHeight = 480;
	int lastFmSizeX = 600, lastFmSizeY = 400;
	int lastCmSizeX = 500, lastCmSizeY =240;
	int lastCeSizeX = 700, lastCeSizeY = 600;
	// false until initialize ends
	boolean ready = false;
	// empty: help pages open in the system's browser
	String browserPath = "";
	// the print window, made by the Print item
	SettingsDialog printWindow;
	// the model's custom functions, read by LadderCompiler: 0, none ({CusFn} compiles to operand
	// 0); 1, every model this program knows
	int runMode = 1;
	/**
	 * Built after fileHandler; openMatchingSource sends its controller commands through its comm
	 * field and stores the parsed file name and dates in it.
	 */
	ProgramTransfer programTransfer;


	/**
	 * Applet entry: flags the applet path before initialize runs, because initialize branches on
	 * that flag.
	 */
	public TL50(Applet applet)
	{
		runningAsApplet = true;
		this.applet = applet;
		initialize();
	}

	/**
	 * Desktop entry, used only by main, which passes the computed install directory.
	 */
	private TL50(String startDir)
	{
		runningAsApplet = false;
		installDir = startDir;
		initialize();
	}


	/**
	 * Field initializers, such as the menus, menu items, helpDialog and encodingDialog, run before
	 * this is called from a constructor body, so every item used here already exists. The helper
	 * objects are created before the menus and editor because the editor and listeners take this
	 * frame and read those static fields.
	 */
	private void initialize()
	{
		if (runningAsApplet)
			connection = new PlcConnection(this, applet);
		else
			connection = new PlcConnection(this);

		ioTable = new CharClassifier(this);
		monitorFrame = new LadderFrame(this);
		compiler = new LadderCompiler(this);
		plcState = new DeviceState(this);
		simulatorWindow = new CheckboxPanel(this);
		executor = new LadderExecutor(this);

		// initialize GUI components
		font = new Font(Resources.menuFontName, Font.PLAIN,
			12 + Resources.fontIncrement);
		setFont(font);

		// With no layout manager every child keeps the bounds it is given, so a new component
		// needs its own setBounds call in repaint.
		setLayout(null);
		setBounds(0, 0, windowWidth, windowHeight);
		// The frame stays hidden until main or start shows it.
		setVisible(false);

		// initialize secondary components
     	ioTable.setLocation(getLocation().x + getSize().width - 100, getLocation().y + 50);
     	// With the bounds just set at (0,0) and a width of 636, ioTable is placed at (536, 50) and
     	// the function frame at (50, 30).
     	functionFrame.setLocation(getLocation().x + 50, getLocation().y + 30);
     	functionFrame.setSize(672-12, 480);
		setTitle(title + Resources.untitledFileName);
		fileMenu.setFont(font);
		fileMenu.setLabel(Resources.fileMenuLabel);

		fileMenu.add(newItem);
		newItem.setLabel(Resources.newMenuLabel);
		newItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_N, false));
		fileMenu.add(saveItem);
		saveItem.setLabel(Resources.saveMenuLabel);
		saveItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_S, false));	
		fileMenu.add(fileSeparatorItem2);
		// An AWT menu item whose label is "-" is drawn as a separator; the other "-" items below
		// work the same way.
		fileSeparatorItem2.setLabel("-");

		fileMenu.add(openServerItem);
		openServerItem.setLabel(Resources.openServerMenuLabel);
		openServerItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_O, false));
		fileMenu.add(saveAsServerItem);
		saveAsServerItem.setLabel(Resources.saveAsServerMenuLabel);
		fileMenu.add(exportSeparatorItem);
		exportSeparatorItem.setLabel("-");

		fileMenu.add(openLocalItem);
		openLocalItem.setLabel(Resources.openLocalMenuLabel);
		fileMenu.add(saveAsLocalItem);
		saveAsLocalItem.setLabel(Resources.saveAsLocalMenuLabel);
		fileMenu.add(propertiesSeparatorItem);
		propertiesSeparatorItem.setLabel("-");

		fileMenu.add(closeItem); 
		closeItem.setLabel(Resources.protectMenuLabel);

		fileMenu.add(writeCodeItem);
		writeCodeItem.setLabel(Resources.writeCompiledCodeMenuLabel);

		fileMenu.add(fileSeparatorItem);
		fileSeparatorItem.setLabel("-");
		fileMenu.add(printItem);
		printItem.setLabel(Resources.printMenuLabel);
		fileMenu.add(fileNameItem);
		fileNameItem.setLabel("   -   ");
		fileMenu.add(helpSeparatorItem);
		helpSeparatorItem.setLabel("-");
		fileMenu.add(quitItem);
		quitItem.setLabel(Resources.exitMenuLabel);
		menuBar.add(fileMenu);


		// create the edit menu
		editMenu.setLabel(Resources.editMenuLabel);
		editMenu.setFont(font);

		editMenu.add(abortEditItem);
		abortEditItem.setLabel(Resources.abortEditMenuLabel);
		editMenu.add(undoItem);
		undoItem.setLabel(Resources.undoMenuLabel);
		undoItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_Z, false));

		editMenu.add(cutItem);
		cutItem.setLabel(Resources.cutMenuLabel);
		editMenu.add(copyItem);
		copyItem.setLabel(Resources.copyMenuLabel);
		copyItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_C, false));

		editMenu.add(pasteItem);
		pasteItem.setLabel(Resources.pasteMenuLabel);
		pasteItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_V, false));


		editMenu.add(searchSeparatorItem);
		searchSeparatorItem.setLabel("-");
		editMenu.add(findItem);
		findItem.setLabel(Resources.findMenuLabel);
		findItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_F, false));
		editMenu.add(gotoItem);
		gotoItem.setLabel(Resources.gotoMenuLabel);
		gotoItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_G, false));

		editMenu.add(editSeparatorItem);
		editSeparatorItem.setLabel("-");
		editMenu.add(ioTableItem);
		ioTableItem.setLabel(Resources.ioTableMenuLabel);

		editMenu.add(viewIoTypeItem);
		viewIoTypeItem.setLabel(Resources.viewIoTypeMenuLabel);

		editMenu.add(editCusFnItem);
		editCusFnItem.setLabel(Resources.editCusFnMenuLabel);
		editMenu.add(clearCusFnItem);
		clearCusFnItem.setLabel(Resources.clearCusFnMenuLabel);
		editMenu.add(tabWidthItem);
		tabWidthItem.setLabel("Set TAB character Width");

		menuBar.add(editMenu);

		// create the tools menu
		controllerMenu.setLabel(Resources.controllerMenuLabel);
		controllerMenu.add(selectControllerItem);
		controllerMenu.setFont(font);
		selectControllerItem.setLabel(Resources.selectControllerMenuLabel);
		selectControllerItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_I, false));
		controllerMenu.add(connectServerItem);
		connectServerItem.setLabel(Resources.connectServerMenuLabel);
		controllerMenu.add(monitorItem);
		monitorItem.setLabel(Resources.onLineMonitoringMenuLabel);
		monitorItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_M, false));
		controllerMenu.add(programTransferItem);
		programTransferItem.setLabel(Resources.programTransferMenuLabel);
		programTransferItem.setShortcut(new MenuShortcut(java.awt.event.KeyEvent.VK_T, false));
		controllerMenu.add(openMatchingSourceItem);
		openMatchingSourceItem.setLabel(Resources.openMatchingSourceMenuLabel);
		controllerMenu.add(plcInfoItem);
		plcInfoItem.setLabel(Resources.getPlcInfoMenuLabel);
		controllerMenu.add(setClockItem);
		setClockItem.setLabel(Resources.setRtcMenuLabel);
		controllerMenu.add(eepromItem);
		eepromItem.setLabel("EEPROM Manager");
		menuBar.add(controllerMenu);

		// add the simulate menu
		simulateMenu.setFont(font);
		simulateMenu.setLabel(Resources.simulateMenuLabel);
		runAllResetItem.setLabel(Resources.runAllResetMenuLabel);
		simulateMenu.add(runAllResetItem);
		runResetItem.setLabel(Resources.runResetMenuLabel);
		simulateMenu.add(runResetItem);
		continueRunItem.setLabel(Resources.continueRunMenuLabel);
		simulateMenu.add(continueRunItem);
		compileOnlyItem.setLabel(Resources.compileOnlyMenuLabel);
		simulateMenu.add(compileOnlyItem);
		resetAllIoItem.setLabel(Resources.resetAllIoMenuLabel);
		simulateMenu.add(resetAllIoItem);
		menuBar.add(simulateMenu);
		
		// add the circuit menu
		circuitMenu.add(insertCommentItem);
		insertCommentItem.setLabel(Resources.insertCommentMenuLabel);
		circuitMenu.add(insertCircuitItem);
		insertCircuitItem.setLabel(Resources.insertCircuitMenuLabel);
		circuitMenu.add(moveCircuitItem);
		moveCircuitItem.setLabel(Resources.moveCircuitMenuLabel);   

		circuitMenu.add(appendCircuitItem);
		appendCircuitItem.setLabel(Resources.appendCircuitMenuLabel);

		circuitMenu.add(deleteCircuitItem);
		deleteCircuitItem.setLabel(Resources.deleteCircuitMenuLabel);
		circuitMenu.setLabel(Resources.circuitMenuLabel);
		circuitMenu.setFont(font);
		menuBar.add(circuitMenu);

		// add the help menu
		helpMenu.setFont(font);
		helpMenu.setLabel(Resources.helpMenuLabel);
		helpMenu.add(contentsItem);
		helpMenu.add(keywordItem);
		helpMenu.add(aboutSeparatorItem);
		aboutSeparatorItem.setLabel("-");
		helpMenu.add(aboutItem);
		contentsItem.setLabel(Resources.contentMenuLabel);
		keywordItem.setLabel(Resources.keywordMenuLabel);
		aboutItem.setLabel(Resources.aboutMenuLabel);
		upgradeItem.setLabel(Resources.upgradeMenuLabel);
		// The upgrade item always gets its label and listener but is put in the menu only when
		// educational is false.
		if (!educational)
			helpMenu.add(upgradeItem);
		chineseConverterItem.setLabel(Resources.zhConvMenuLabel);
		helpMenu.add(chineseConverterItem);
		menuBar.add(helpMenu);
		setMenuBar(menuBar);

		// add listeners to the main panel and its components
		addWindowListener(new MainWindowCloser2(this));
		addComponentListener(new ResizeRepainter(this));
		// One shared listener receives every command item registered below; separator items and
		// the placeholder fileNameItem label are added as well, and fileNameItem gets a listener
		// too.
		MainActionListener commandSensor = new MainActionListener(this);
		newItem.addActionListener(commandSensor);
		openServerItem.addActionListener(commandSensor);
		openLocalItem.addActionListener(commandSensor);
		saveItem.addActionListener(commandSensor);
		saveAsServerItem.addActionListener(commandSensor);
		saveAsLocalItem.addActionListener(commandSensor);
		closeItem.addActionListener(commandSensor);
		writeCodeItem.addActionListener(commandSensor);
		printItem.addActionListener(commandSensor);
		fileNameItem.addActionListener(commandSensor);
		quitItem.addActionListener(commandSensor);

		abortEditItem.addActionListener(commandSensor);
		undoItem.addActionListener(commandSensor);
		cutItem.addActionListener(commandSensor);
		copyItem.addActionListener(commandSensor);
		pasteItem.addActionListener(commandSensor);
		findItem.addActionListener(commandSensor);
		gotoItem.addActionListener(commandSensor);
		aboutItem.addActionListener(commandSensor);
		contentsItem.addActionListener(commandSensor);
		keywordItem.addActionListener(commandSensor);
		upgradeItem.addActionListener(commandSensor);
		chineseConverterItem.addActionListener(commandSensor);
		selectControllerItem.addActionListener(commandSensor);
		monitorItem.addActionListener(commandSensor);
		programTransferItem.addActionListener(commandSensor);
		openMatchingSourceItem.addActionListener(commandSensor);
		plcInfoItem.addActionListener(commandSensor);
		setClockItem.addActionListener(commandSensor);
		eepromItem.addActionListener(commandSensor);
		connectServerItem.addActionListener(commandSensor);
		ioTableItem.addActionListener(commandSensor);
		editCusFnItem.addActionListener(commandSensor);
		viewIoTypeItem.addActionListener(commandSensor);
		compileOnlyItem.addActionListener(commandSensor);
		runAllResetItem.addActionListener(commandSensor);
		runResetItem.addActionListener(commandSensor);
		continueRunItem.addActionListener(commandSensor);
		resetAllIoItem.addActionListener(commandSensor);
		appendCircuitItem.addActionListener(commandSensor);
		insertCircuitItem.addActionListener(commandSensor);
		deleteCircuitItem.addActionListener(commandSensor);
		moveCircuitItem.addActionListener(commandSensor);
		clearCusFnItem.addActionListener(commandSensor);
		tabWidthItem.addActionListener(commandSensor);
		insertCommentItem.addActionListener(commandSensor);
		
		// central drawing area
		ladderEditor = new FieldEditor(this);
		add(ladderEditor);
		statusPanel = new FocusRouter();
		statusPanel.setSize(getSize().width - 8, 23);
		add(statusPanel); 
		statusPanel.setLocation(0, 2);
		// Provisional bounds only; repaint replaces them once the frame's insets are known.
		ladderEditor.setBounds(2, 25, getSize().width - 4, getSize().height - 15 );
		ScrollValueHandler adjustListener = new ScrollValueHandler(this);
		    
		// The same handler is attached to the frame, the editor and its drawing area, so key
		// presses reach it whichever of them has focus.
		MainKeyAdapter keyHandler = new MainKeyAdapter(this, ladderEditor);
		addKeyListener(keyHandler);
		ladderEditor.addKeyListener(keyHandler);
		ladderEditor.drawArea.addKeyListener(keyHandler);

		// The vertical bar starts at value 0 with range 0 to 10 and the horizontal one at value 0
		// with range 0 to 6, each with a visible amount of 1.
		vScroll= new Scrollbar(Scrollbar.VERTICAL,
			0, 1, 0, 10); 
		add(vScroll);
		vScroll.addAdjustmentListener(adjustListener);

		hScroll= new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 6);
		add(hScroll);
		ScrollAdjustmentListener adjustListener1 = new ScrollAdjustmentListener(this);
		    hScroll.addAdjustmentListener(adjustListener1);

		functionEditor = new FunctionEditorPanel(this);
		// ioTable is created earlier in this method, so the editor receives a live instance before
		// resetAll.
		functionEditor.ioTable = ioTable;
		functionEditor.resetAll();
		functionFrame.getContentPane().add(functionEditor);

		// The file handler is made after the function editor has been reset, and it takes the
		// applet when running as one.
		if (runningAsApplet)
			fileHandler = new CircuitFileHandler(this, applet);
		else 
			fileHandler = new CircuitFileHandler(this);

		programTransfer = new ProgramTransfer(this);

		if (!runningAsApplet)
		{
			// On the desktop the configuration is read first, then the proxy properties are set
			// from connection.httpProxy.
			fileHandler.loadConfig();
			setProxy(connection.httpProxy);
		}
		else
		{
			// An applet has no local file access here, so both local file items are disabled.
			openLocalItem.setEnabled(false);
			saveAsLocalItem.setEnabled(false);
		}
		eepromManager = new EepromManager(this);
		quickTagsDialog = new QuickTagsDialog(this, true);

		try
		{
			URL iconURL = null;
			// The desktop reads the icon from the class path; the applet resolves "/TL6small.gif"
			// against its code base, and the leading slash makes that path start at the host root.
			if (!runningAsApplet)
			{
				// retrieve the icon image from the jar file 
				iconURL = ClassLoader.getSystemResource("TL6small.gif");
			}
			else 
				iconURL = new URL(applet.getCodeBase(), "/TL6small.gif");
			System.out.println("Starting up");
			setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));
		}
		catch (Exception x)
			{ System.out.println("Get Icon Exception:" + x); }

		// The educational build disables both server file items and marks the title.
		if (educational)
		{
			openServerItem.setEnabled(false);
			saveAsServerItem.setEnabled(false);
			title = title+ "(Educational Version)";
			setTitle(title);
		}
		// Set only after every step above has returned.
		ready = true;
	}

	/**
	 * The applet's start: what main does once the frame is built. False abandons the applet.
	 */
	final boolean start(boolean applet)
	{
		// shown first, as main does: the layout in repaint needs the insets of the shown frame
		setVisible(true);
		ladderEditor.getHAdjustable().setValue(0);
		repaint();
		// The parameter is not read; the result is the ready flag, which initialize has already
		// set if construction finished.
		return ready;
	}

	static boolean setProxy(String url)
   	{               
		try 
      	{
			URL website = new URL("http://" + url);
			Properties systemProperties = System.getProperties();
			systemProperties.put("proxySet","true");
			systemProperties.put("proxyHost", website.getHost());
			systemProperties.put("proxyPort",String.valueOf(website.getPort()));
			System.setProperties(systemProperties);
			return true;               
		}
		catch(MalformedURLException exc)
		{
			System.out.println(exc);
			return false;               
		}
	} 

	// get corner bounds from sizes
	public void repaint()
	{
		// get the dimensions
		Dimension d = getSize();
		// Layout example with insets left 4, right 4, top 30, bottom 4 on a 636 by 480 frame: the
		// status panel sits at (4, 31) sized 628 by 23, the editor at (4, 53) sized 613 by 408,
		// and the vertical bar at x 617 with height 403.
		Insets i = getInsets();
		statusPanel.setBounds(i.left, i.top + 1, 
			getSize().width - 8, 23);

		ladderEditor.setBounds(i.left, i.top
			+ statusPanel.getSize().height,
			d.width - i.left - i.right-15,
			d.height - i.top - i.bottom
			- statusPanel.getSize().height - 15);

		vScroll.setBounds( getSize().width - i.right-15,
			i.top + 25,
			15,
			d.height - i.top - i.bottom
			- statusPanel.getSize().height-20);
		hScroll.setBounds( i.left,
			getSize().height - 15 - i.bottom,
			getSize().width - i.left - i.right - 15,
			15);
		// Each repaint scrolls the horizontal bar back to 0.
		hScroll.setValue(0);
		// The editor's viewport height follows the vertical bar, and its drawing area is kept a
		// fixed 1120 pixels wide.
		ladderEditor.viewportHeight = vScroll.getSize().height;
		ladderEditor.drawArea.setSize(1120, 
			ladderEditor.viewportHeight );

		ladderEditor.repaint();
		// refocusFunctionEditor hands focus to the function editor once, then clears itself.
		if (ladderEditor.refocusFunctionEditor)
		{
			functionFrame.requestFocus();
			ladderEditor.refocusFunctionEditor = false;
		}
	}

	/**
	 * Startup order matters: the install directory is found, the language strings are loaded, the
	 * frame is built, shown, scrolled to the left and laid out, and only then is an optional file
	 * from the command line opened.
	 */
	public static void main(String[] args )
	{
		String language, fullPath, installationDir, location,
			filePath = "";
		// The instance is used only to locate its own class file.
		BitOps lib = new BitOps();
		try
		{
			URL url = lib.getClass().getResource("BitOps.class");
			// The class's own URL locates the install directory. Cutting up to the first '/' drops
			// "file:" from a jar URL, and on Windows the leading slash from a plain path:
			// "/C:/App/DorsaRo/BitOps.class" gives "C:/App/". Elsewhere the slash stays.
			fullPath = url.getPath();
			location = fullPath.substring(fullPath.indexOf('/') + (File.separatorChar == '/' ? 0 : 1));
			// Everything before "DorsaRo/BitOps" is kept, so a jar location still holds the jar
			// name, as in "C:/App/tl.jar!/".
			installationDir =
				location.substring(0, location.indexOf("DorsaRo/BitOps"));
			File currentDir = new File(installationDir);
			// when running from a jar, use the jar's directory
			if (installationDir.toLowerCase().indexOf(".jar") > 0)
			{
				String dirPath = currentDir.getParent();
				currentDir = new File(dirPath);
			}
			// decode %20 escapes back into spaces
			char[] pathChars = currentDir.getAbsolutePath().toCharArray();
			String s1 = "";
			// Only the sequence %20 is turned back; other escapes stay as written, so
			// "My%20App%23" becomes "My App%23".
			for (int ix = 0; ix < pathChars.length; ++ix)
			{
				if (pathChars[ix] == '%' && pathChars[ix + 1] == '2' &&
					pathChars[ix + 2] == '0')
				{
					s1 += ' ';  
					ix = ix + 2;
				}
				else
					s1 += pathChars[ix];
			}
			installationDir = s1;
			// The trailing separator lets file names be appended to the directory directly.
			if (installationDir.charAt(installationDir.length() - 1) !=
				File.separatorChar)
				installationDir += File.separatorChar;
			Properties props = new
				Properties(System.getProperties());
			// The system language selects the strings file: "en" makes it "en_language.txt" in the
			// install directory.
			language = props.getProperty("user.language");
			// directory to find the language files
			Resources.fileBaseDirectory = installationDir;
			Resources.languageFileName = language + 
				"_language.txt";
			// The strings must be loaded before the frame is built, since initialize reads its
			// labels from Resources.
			Resources.loadLocalStrings();
			TL50 mainFrame = new TL50(installationDir);
			System.out.println("Installation Directory = " +
				mainFrame.installDir);
			mainFrame.language = language;
			// The frame is shown before repaint because repaint lays out from the insets of the
			// shown frame.
			mainFrame.setVisible(true);
			// ladderEditor is static and is only assigned inside the constructor, so it can be used
			// only after that line.
			ladderEditor.getHAdjustable().setValue(0);
			mainFrame.repaint();
			// The acknowledgement dialog appears only when the loaded language pack names a
			// translator.
			if (!Resources.translatorName.equals(""))
			{
				MessageDialog2 message2 = new
				MessageDialog2(mainFrame, true,
					"Acknowledgement",
					"This " +
					Resources.languageName + 
					" Language Pack is contributed by",
					Resources.translatorName, 
					Resources.translatorUrl, 1);
				message2.setBackground(new Color(150,
					255, 150));
				message2.setLocation(150, 110);
				message2.setVisible(true);
			}
			// The first argument becomes the last file path and is reloaded; if that fails, the
			// earlier path and its menu label are restored.
			if (args.length != 0)
			{
				filePath = new File(args[0]).getAbsolutePath();
				String earlierPath = TL50.fileHandler.lastFilePath;
				TL50.fileHandler.lastFilePath = filePath; 
				if (!TL50.fileHandler.reloadLastFile())
				{
					TL50.fileHandler.lastFilePath = earlierPath;
					mainFrame.setFileLabel(earlierPath);
				}
				ladderEditor.getHAdjustable().setValue(0);
			}
		}
		catch (Throwable thrown)
		{
			// Any Throwable during startup is printed with its stack trace and ends the process
			// with status 1.
			System.err.println(thrown);
			thrown.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The size is recorded before super.addNotify creates the peer, because only then does
	 * getInsets return real values. The frame then grows by the insets so the recorded size
	 * becomes the client area, e.g. 636 by 480 with insets 4, 4, 30, 4 becomes 644 by 514, and
	 * each child shifts right and down by the left and top insets. packed limits this to the first
	 * call.
	 */
	public void addNotify()
	{
		// Record the size of the frame
		Dimension size = getSize();

		super.addNotify();

		if (packed) return;

		// Adjust components according to the insets
		addedInsets = getInsets();
		setSize(addedInsets.left + addedInsets.right + size.width,
			addedInsets.top + addedInsets.bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
         packed = true;
	}
	// the menu bar
	private MenuBar menuBar = new MenuBar();
	// the file menu
	private Menu fileMenu = new Menu();
	FontMenuItem newItem = new FontMenuItem();
	FontMenuItem openServerItem = new FontMenuItem();
	FontMenuItem openLocalItem = new FontMenuItem();
	FontMenuItem saveItem = new FontMenuItem();
	FontMenuItem saveAsServerItem = new FontMenuItem();
	FontMenuItem saveAsLocalItem = new FontMenuItem();
	FontMenuItem closeItem = new FontMenuItem();
	FontMenuItem writeCodeItem = new FontMenuItem();
	private FontMenuItem fileSeparatorItem = new FontMenuItem();
	private FontMenuItem searchSeparatorItem = new FontMenuItem();
	private FontMenuItem editSeparatorItem = new FontMenuItem();
	private FontMenuItem fileSeparatorItem2 = new FontMenuItem();
	private FontMenuItem exportSeparatorItem = new FontMenuItem();
	private FontMenuItem aboutSeparatorItem = new FontMenuItem();
	private FontMenuItem helpSeparatorItem = new FontMenuItem();
	private FontMenuItem propertiesSeparatorItem = new FontMenuItem();
	FontMenuItem printItem = new FontMenuItem();
	FontMenuItem fileNameItem = new FontMenuItem();
	FontMenuItem quitItem = new FontMenuItem();
	// the edit menu
	private Menu editMenu = new Menu();
	FontMenuItem abortEditItem = new FontMenuItem();
	FontMenuItem undoItem = new FontMenuItem();
	FontMenuItem cutItem = new FontMenuItem();
	FontMenuItem copyItem = new FontMenuItem();
	FontMenuItem pasteItem = new FontMenuItem();
	FontMenuItem gotoItem = new FontMenuItem();
	FontMenuItem findItem = new FontMenuItem();
	private FontMenuItem replaceFindItem = new FontMenuItem();
	FontMenuItem ioTableItem = new FontMenuItem();
	FontMenuItem viewIoTypeItem = new FontMenuItem();
	FontMenuItem editCusFnItem = new FontMenuItem();
	FontMenuItem clearCusFnItem = new FontMenuItem();
	FontMenuItem tabWidthItem = new FontMenuItem();
	// the tools menu
	private Menu controllerMenu = new Menu();
	FontMenuItem selectControllerItem = new FontMenuItem();
	private FontMenuItem fineTuneOffsetItem = new FontMenuItem();
	FontMenuItem monitorItem = new FontMenuItem();
	FontMenuItem programTransferItem = new FontMenuItem();
	FontMenuItem openMatchingSourceItem = new FontMenuItem();
	FontMenuItem plcInfoItem = new FontMenuItem();
	FontMenuItem setClockItem = new FontMenuItem();
	FontMenuItem eepromItem = new FontMenuItem();
	FontMenuItem connectServerItem = new FontMenuItem();
	// the simulate menu
	private Menu simulateMenu = new Menu();
	FontMenuItem compileOnlyItem = new FontMenuItem();
	FontMenuItem runAllResetItem = new FontMenuItem();
	FontMenuItem runResetItem = new FontMenuItem();
	FontMenuItem continueRunItem  = new FontMenuItem(); 
	FontMenuItem resetAllIoItem = new FontMenuItem(); 
	// the circuit menu
	private Menu circuitMenu = new Menu();
	FontMenuItem insertCommentItem = new FontMenuItem();
	FontMenuItem insertCircuitItem = new FontMenuItem();
	FontMenuItem moveCircuitItem = new FontMenuItem();
	FontMenuItem appendCircuitItem = new FontMenuItem();
	FontMenuItem deleteCircuitItem = new FontMenuItem();
	// the help menu
	private Menu helpMenu = new Menu();
	FontMenuItem aboutItem = new FontMenuItem();
	FontMenuItem contentsItem = new FontMenuItem();
	FontMenuItem keywordItem = new FontMenuItem();
	FontMenuItem upgradeItem = new FontMenuItem();
	FontMenuItem chineseConverterItem = new FontMenuItem();
	/**
	 * Set by addNotify after its one-time resize.
	 */
	private boolean packed = false;
	// the insets addNotify added to the size; saveConfig takes them off again
	Insets addedInsets = new Insets(0, 0, 0, 0);
	//miscellaneous
	static CircuitFileHandler fileHandler;
	/**
	 * Created as a field initializer, so it exists before initialize runs.
	 */
	HelpDialog helpDialog = new HelpDialog(this, false, this);
	private ChineseCodeConverterDialog encodingDialog =
		new ChineseCodeConverterDialog(this);
	/**
	 * Starts at 3, a level at which setAccessLevel disables the program transfer item; it is
	 * changed only through setAccessLevel.
	 */
	public int accessLevel = 3;

	/**
	 * Saving is offered before the desktop configuration is written, then the function frame is
	 * hidden, the simulator stopped and the modal confirmation shown; any exception in these steps
	 * is ignored.
	 */
	final void closeSession()
	{
		promptToSave();
		try
		{
			// save config only if on client computer
			if (!runningAsApplet)
				TL50.fileHandler.saveConfig();
			if (functionFrame.isVisible())
				functionFrame.setVisible(false);
			if (simulatorWindow.isVisible())
				simulatorWindow.shutDown();
			ConfirmDialog terminationDialog =
				new ConfirmDialog(this, true);
			terminationDialog.setVisible(true);
		}
		catch (Exception exception)
			{}
	}

	/**
	 * if pending update, prompt user to save
	 */
	final void promptToSave()
	{
		MessageDialog saveDialog;

		saveDialog = new MessageDialog(this, 
			Resources.fileModifiedMessage, true);
		saveDialog.line1Label.setText(
			Resources.saveCurrentFileMessage);
		// The dialog is built on every call but shown only when there are unsaved edits.
		// Confirming saves through saveCurrentFile.
		if (pendingUpdate)
		{
			saveDialog.setVisible(true);
			// save if confirmed
			if (saveDialog.confirmed)
				saveCurrentFile();
		}
	}

	// 1 = open from the server, otherwise from a local file
	final void openFile(int mode)
	{
		// The simulator is stopped and unsaved edits are offered for saving before any new file is
		// chosen.
		simulatorWindow.shutDown();
		promptToSave();
		
		boolean opened;
		int oldSource;

		opened = false;
		// The file source is switched to the requested mode before opening, so the handler works
		// from that source, and it is restored when the open dialog fails or is cancelled.
		oldSource = TL50.fileHandler.fileSource;
		TL50.fileHandler.fileSource = mode;
		if (mode == 1)
		{ 
			if (TL50.fileHandler.openNetworkFile(true))
				opened =
					TL50.fileHandler.loadCircuitFile(false);
			else
			{
				// Only a failed server open clears the status line.
				clearStatus();
				TL50.fileHandler.fileSource = oldSource;
			}
		}
		else
		{
			if (TL50.fileHandler.openLocalFile())          
				opened =
					TL50.fileHandler.loadCircuitFile(false);
			else
				TL50.fileHandler.fileSource = oldSource;
		}
		if (opened)
			pendingUpdate = false;
		// The first line is selected whether or not a file was opened.
		ladderEditor.selectLine(0);
	}

	/**
	 * Commits pending edits and saves the current circuit file.
	 */
	final void saveCurrentFile()
	{
		// A committed edit widens the vertical scroll range to one past the line count, e.g. 12
		// lines give a maximum of 13.
		if (ladderEditor.commitEdit(true))
			ladderEditor.setScrollMax(ladderEditor.lineCount + 1);
		// swap pages
		functionEditor.functionTexts[functionEditor.currentIndex] = functionEditor.editorPane.getText();
		fileHandler.saveCircuit();
		clearStatus();
	}

	/**
	 * Commits pending edits, then saves with the given file number.
	 */
	final void saveFileAs(int fileNo)
	{
		if (ladderEditor.commitEdit(true))
			ladderEditor.setScrollMax(ladderEditor.lineCount + 1);
		// The file number is passed to fileHandler.saveFile unchanged.
		fileHandler.saveFile(fileNo);
		clearStatus();
	}

	/**
	 * Converts the entered Chinese text into BIG5 or GB2312 hex escapes.
	 */
	final void convertToEscapes()
	{
		// Each pass shows the dialog, converts the text of firstField and writes the result to
		// secondField; the loop ends once confirmed is false.
		int len;
		String bigCodes = "";
		ByteBuffer dataMemory;
		ByteBuffer gbBuffer;
		Charset traditionalCharset;
		Charset simplifiedCharset;

		while (true)
		{
			encodingDialog.setVisible(true);
			//traditional chinese
			traditionalCharset = Charset.forName("BIG5");
			//simplified chinese 
			simplifiedCharset = Charset.forName("GB2312");
			try
			{
				dataMemory = traditionalCharset.encode(
					encodingDialog.firstField.getText());
				gbBuffer = simplifiedCharset.encode(
					encodingDialog.firstField.getText());
				// Two bytes are read per character, so two characters produce four
				// backslash-prefixed values from PlcConnection.toHex2.
				len = encodingDialog.firstField.getText().length() * 2;
				bigCodes = "";
				for (int ix = 0; ix < len; ++ix)
				{
					if (encodingDialog.traditionalBox.getState())
					{
						bigCodes += "\\" + PlcConnection.toHex2(
							dataMemory.get());
					}
					else
					{
						bigCodes += "\\" + PlcConnection.toHex2(
							gbBuffer.get());
					}
				}
			}
			catch (Exception except)
			{
				// A character the charset encodes in one byte, or replaces, leaves the buffer
				// short of len bytes, so get throws and the error text is shown instead.
				if (encodingDialog.traditionalBox.getState())
					bigCodes = "Error: Must be 繁體中文字句";
				else
					bigCodes = "Error: Must be 简体中文字句";
				System.out.println("Error:" + except);
			}
			encodingDialog.secondField.setText(bigCodes);
			if (!encodingDialog.confirmed)
				break;
		}
	}

	final void setFileLabel(String fullPath)
	{
		String shortPath;

		shortPath = fullPath;
		// Paths of 30 characters or fewer are shown whole. For "C:/projects/ladder/work/pump.lad",
		// 32 characters with an 8-character name, 19 leading characters are kept and "../pump.lad"
		// appended, making exactly 30; names over 30 characters are shown alone, cut to 38.
		if (fullPath.length() > 30)
		{
			File file = new File(fullPath);
			int len = file.getName().length();
			if (len > 30)
			{
				if (len > 38)
					shortPath = file.getName().substring(0, 38);
				else
					shortPath =
						file.getName().substring(0, len);
			}
			else if (len < 27)
				shortPath = fullPath.substring(0, 
					(30 - len) - 3) + 
					".." + File.separatorChar + 
					file.getName();
			else
				shortPath = file.getName();
		}
		// fileNameItem starts as a placeholder label, and this method writes the shortened file path
		// into it.
		fileNameItem.setLabel(shortPath);
	}

	/**
	 * Pending edits are committed before compiling; a compile result of 0 stops here with nothing
	 * started.
	 */
	final void runSimulation(int region)
	{
		if (ladderEditor.commitEdit(true))
			ladderEditor.setScrollMax(ladderEditor.lineCount + 1);
		// generate code and abort on error
		if (compiler.compile(0) == 0) 
			return;
		// Mode 1 is set and the simulator window shown; a region of 0 or less continues from the
		// current state without a reset.
		simulatorWindow.controlCheckbox.setState(true);
		plcState.mode = 1;
		simulatorWindow.setVisible(true);
		// Only a positive region resets the PLC state and reloads the date and time.
		if (region > 0)
		{
			plcState.paused = false;
			simulatorWindow.setStopHighlight(false);
			plcState.reset(region);
		}
		// An exception from setRunning is ignored, and the status line then keeps its previous
		// text.
		try
		{
			plcState.setRunning(true);
			statusPanel.drawError("");
		}
		catch (Exception except)
		{
			// do nothing
		}
	}

	/**
	 * The menu label changes only when a connection exists afterwards; this method never sets it
	 * back.
	 */
	final void refreshConnection()
	{
		connection.connectIfNeeded();
		if (connection.isConnected())
			connectServerItem.setLabel(
				Resources.disconnectServerMenuLabel); 
	}

	/**
	 * False disconnects, restores the connect label and returns false. True shows the logon dialog
	 * and returns false when it was hidden or connectIfNeeded fails; otherwise it returns true,
	 * changing the label only when isConnected confirms the link.
	 */
	final boolean checkConnection(boolean isConnect)
	{
		boolean connected = true;

		if (!isConnect)
		{
			connection.disconnect();
			connected = false;
			connectServerItem.setLabel(
				Resources.connectServerMenuLabel); 
		}
		else
		{
			connection.logonDialog.openNew();
			if (connection.logonDialog.hidden ||
				!connection.connectIfNeeded())
			{
				return (false);
			}
			if (connection.isConnected())
				connectServerItem.setLabel(
					Resources.disconnectServerMenuLabel); 
		}
		return (connected);
	}

	/**
	 * Each step must pass before the next: a connection, then logon settings if not yet
	 * authenticated, then a matching source file when the current file is untitled, and only then
	 * monitoring mode.
	 */
	final void startMonitoring()
	{
		if (!connection.isConnected())
		{
			// The simulator's control checkbox is cleared whenever a reconnection is attempted.
			refreshConnection();
			simulatorWindow.controlCheckbox.setState(false);
			if (!connection.isConnected())
			{
				checkConnection(false);
				return;
			}
		}
		if (!connection.authenticated)
		{
			connection.logonDialog.detectIdButton.setVisible(true);
			if (!connection.applyLogonSettings())
				return;
		}
		// An untitled file cannot be monitored, so the source matching the controller's program
		// must be opened first.
		if (fileHandler.fileName.equalsIgnoreCase(
			Resources.untitledFileName))
		{
			if (!openMatchingSource())
				return;
		}
		try
		{
			// Mode 2 is monitoring here, where runSimulation uses mode 1.
			plcState.mode = 2;
			statusPanel.drawError(Resources.onLineMonitoringTitle);
			programTransfer.setMonitoring(true);
			simulatorWindow.setVisible(true);
		}
		catch (Exception except)
			{ return; }
		return;
	}

	// queries the controller and offers to open the source matching its program
	final boolean openMatchingSource()
	{
		// Without a connection after one retry, the connection is dropped and the method returns
		// false.
		if (!connection.isConnected())
		{
			refreshConnection();
			if (!connection.isConnected())
			{
				checkConnection(false);
				return (false);
			}
		}
		String sourceFileName = "";
		// The first else belongs to the inner test on "ER" and the second to the outer test, so a
		// null, empty or "Quit" reply leaves the name empty.
		String s = programTransfer.comm.sendCommand("RE");
		if (s != null && !s.equals("") && !s.equals("Quit"))
			if (!s.substring(0, 2).equals("ER"))
			{
				// The name joins characters 2 to 13 with 22 to 51, 12 plus 30 characters, and is
				// trimmed below; the reply must be at least 52 characters long.
				programTransfer.sourceFileName = s.substring(2, 14) +
					s.substring(22, 52);
				// Each field is a digit character minus '0'. With '3','1','0','5' at positions 14
				// to 17 the dateCreated reads "1-3-005", the last field padded to two digits.
				programTransfer.dateCreated = "" +
					(s.charAt(15) - '0') + "-" +
					(s.charAt(14) - '0') + "-";
				String s6 = "" + (s.charAt(16) - '0');
				String s7 = "" + (s.charAt(17) - '0');
				if (s7.length() > 2)
					s7 = "" + (s.charAt(17) - 8119);
				if (s7.length() == 1)
					s7 = "0" + s7;
				programTransfer.dateCreated += s6 + s7;
				// The transfer date follows the same digit scheme on positions 18 to 21:
				// '2','1','0','7' give "1-2-007".
				programTransfer.dateTransferred = "" + (s.charAt(19) - '0') +
					"-" + (s.charAt(18) - '0') + "-";
				s6 = "" + (s.charAt(20) - '0');
				s7 = "" + (s.charAt(21) - '0');
				if (s7.length() == 1)
					s7 = "0" + s7;
				programTransfer.dateTransferred += s6 + s7;
				sourceFileName = programTransfer.sourceFileName;
			}
			else
			{
				// This branch fills the two strings from the "RF" reply. sourceFileName is not updated
				// here, so its earlier value decides whether the dialog below opens.
				String s1 = programTransfer.comm.sendCommand("RF");
				programTransfer.dateCreated = "" +
					(s1.charAt(15) - '0') + "-" +
					(s1.charAt(14) - '0') + "-";
				String s2 = "" + (s1.charAt(16) - '0');
				String s3 = "" + (s1.charAt(17) - '0');
				if (s3.length() > 2)
					s3 = "" + (s1.charAt(17) - 8119);
				if (s3.length() == 1)
					s3 = "0" + s3;
				s2 += s3;
				programTransfer.dateCreated += s2;
				programTransfer.dateTransferred = "" + (s1.charAt(19) - '0') +
					"-" + (s1.charAt(18) - '0') + "-";
				s2 = "" + (s1.charAt(20) - '0');
				s3 = "" + (s1.charAt(21) - '0');
				if (s3.length() == 1)
					s3 = "0" + s3;
				programTransfer.dateTransferred += s2 + s3;
				sourceFileName = programTransfer.sourceFileName;
			}
			else
				sourceFileName = "";
			// An empty name after trimming returns false without showing the dialog.
			sourceFileName = sourceFileName.trim();
			if (!sourceFileName.equals(""))
			{
				ConnectionInfoDialog infoDialog =
					new ConnectionInfoDialog(this, true);
				infoDialog.setTitle(
					Resources.openMatchingSourceMenuLabel);
				infoDialog.fileNameField.setText(sourceFileName);
				infoDialog.createdField.setText(programTransfer.dateCreated);
				infoDialog.transferredField.setText(programTransfer.dateTransferred);     
				// With isXServer the server button is disabled, which closes off the server-fetch
				// branch below.
				if (connection.isXServer)
					infoDialog.serverButton.setEnabled(false);
				else
					infoDialog.serverButton.setEnabled(true);
				infoDialog.setVisible(true);
				// Opening locally uses the ordinary open dialog and loads whatever file is chosen
				// there.
				if (infoDialog.openLocal)
				{
					if (fileHandler.openLocalFile())          
						fileHandler.loadCircuitFile(false);
				}
				else if (infoDialog.openServer)
				{
					// The file named by the key is fetched from the current server directory with
					// an "LD <path>" command, then loaded; the file's name and source are set only then.
					fileHandler.connectToServer(false);
					String serverPath = (fileHandler.netFileDialog.
						getCurrentPath() +
						sourceFileName);
					if (fileHandler.fetchFromServer("LD " +
						serverPath))
					{
						fileHandler.fileName = sourceFileName;
						fileHandler.fileSource = 1;
						fileHandler.filePath = serverPath;
						fileHandler.loadCircuitFile(false);
					}
				}
				ladderEditor.repaint();
				ladderEditor.selectLine(0);
			}
			else
				return (false);
			return (true);
	}

	final void showIoTable()
	{
		try
		{
			// Any exception from these calls is caught and ignored.
			ioTable.closeTabs();
			ioTable.repaint();
			ladderEditor.requestFocus();
			setVisible(true);
		}
		catch (Exception except)
		{
		}
	}

	/**
	 * go to function number on current line
	 *
	 * @param toggleEdit when true, only record the function number
	 *        without showing the editor
	 */
	final void gotoFunction(boolean toggleEdit)
	{
		// The label is the edited buffer or the selected line, and the route is: a label under 4
		// characters opens the current page, a name found in ioTable with tabCode 'f' selects its
		// page, and otherwise an "Fn_#" number is tried before falling back to the current page.
		int lim;
		int len;
		int ix;
		int funcNo;
		String label;
		String funcName;
		CharPosition allocation;
	
		simulatorWindow.shutDown();
		// While editing, only the first 10 characters of the buffer are taken as the label.
		if (ladderEditor.editing)
			label = String.valueOf(ladderEditor.buffer, 0, 10);
		else
			label = ladderEditor.lines[ladderEditor.selected];
		if (label.length() < 4)
		{
			// ensure the last editable fields are updated
			functionEditor.attachIoTable();
			functionEditor.applyTabSize();
			functionFrame.setVisible(true);
			requestFocus();
			functionEditor.showTipOnce();
			return;
		}
		// move to function page no#
		for (ix = 2;  ix < 20; ++ix)
		{
			if (ix >= label.length())
				break;
			else if (!ladderEditor.isNameChar(label.charAt(ix)))
				break;
		}
		// get operator field length
		len = ix - 2;
		funcName = label.substring(2, len + 2);
		allocation = new CharPosition();
		ioTable.findEntry(String.valueOf(funcName), allocation);
		// A tabCode of 'f' means the name resolved to a custom function. Its row is used as the
		// page number.
		if (allocation.tabCode == 'f')
		{
			funcNo = allocation.row;
			if (toggleEdit)
			{
				// With toggleEdit the number is only stored into pages[5].selected, truncated to a
				// short, and the editor is not shown.
				ioTable.pages[5].selected = 
					(short) (funcNo);
				// ensure the last editable fields are updated
				functionEditor.attachIoTable();
			}
			else
			{
				functionEditor.selectFunction(funcNo);
				functionEditor.applyTabSize();
				functionFrame.setVisible(true);
				functionEditor.showTipOnce();
				return;
			}
		}
		else
		{
			// look for a Fn_#<number> reference in the line
			funcNo = 0;
			// "Fn_#" counts only at an index above 0; "LD Fn_#12" reads up to three digits, 12,
			// and selects page 11. With no digits, parseInt("") throws and funcNo stays 0, which
			// falls through to the default page.
			if (label.length() > 4)
			{
				ix = label.indexOf("Fn_#", 0);
				if (ix > 0)
				{
					try
					{
						// count up to 3 digits following Fn_#
						lim = 0;
						while (lim < 3 && ix + 4 + lim < label.length())
						{
							if (Character.isDigit(
								label.charAt(ix + 4 + lim)))
								++lim;
							else
								break;
						}
						funcNo = Integer.parseInt(
							label.substring(ix + 4, 
								ix + 4 + lim));
					}
					catch (Exception except)
					{
						System.out.println(except);
					}
					// Only numbers from 1 to 255 select a page; any other value opens the editor
					// on its current page below.
					if (funcNo>0 && funcNo <256)
					{
						functionEditor.selectFunction(funcNo - 1);
						functionEditor.applyTabSize();
						functionFrame.setVisible(true);
						functionFrame.requestFocus();
						functionEditor.showTipOnce();
						return;
					}
				}
			}
			// no function found: show the editor on its current page
			functionEditor.attachIoTable();
			functionEditor.applyTabSize();
			functionFrame.setVisible(true);
			functionEditor.showTipOnce();
		}
	}

	/**
	 * A non-numeric string leaves the level unchanged. Level 1 enables program transfer, levels 2
	 * and 3 disable it, and any other number is stored without changing the item.
	 */
	final void setAccessLevel(String string)
	{
		
		try
		{
			accessLevel = Integer.parseInt(string);
		}
		catch (Exception exception)
		{
			return;
		}
		System.out.println("Access Level = " + string);
		switch (accessLevel)
		{
			case 3:	
			{	
				programTransferItem.setEnabled(false);
				break;
			}
			case 2:
			{	
				programTransferItem.setEnabled(false);
				break;
			}
			case 1:
			{
				programTransferItem.setEnabled(true);
				break;
			}
		}
	}

	final void gotoCircuit()
	{
		NumberInputDialog numberDialog;

		numberDialog = new NumberInputDialog(this, 
			Resources.gotoCircuitTitle, true);
		numberDialog.promptLabel.setText(Resources.circuitNoLabel);
		numberDialog.setVisible(true);
		if (numberDialog.okEnabled)
			return;
		if (numberDialog.getNumber() > 0)
		{
			ladderEditor.selectLine(numberDialog.getNumber() - 1);
			vScroll.setValue(numberDialog.getNumber() - 1);
		}
	}

	/**
	 * The range is 1-based and inclusive within 1 to 256: "3" to "5" clears pages 2, 3 and 4 with
	 * their caret positions. A reversed or out-of-range pair only beeps, and a cleared page that
	 * is currently loaded is also emptied in the pane.
	 */
	public final void clearFunctions()
	{
		Point range;

		range = new Point();
		if (!getFunctionRange(range))
			return;
		else if (range.x > range.y)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		else if (range.x < 1 || range.y > 256)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		for (int ix = range.x - 1; ix < range.y; ++ix)
		{
			functionEditor.functionTexts[ix] = "";
			functionEditor.caretPositions[ix] = 0;
			// if currently loaded as the current page, 
			//clear that page too
			if (ix == functionEditor.currentIndex)
				functionEditor.editorPane.setText("");
		}
	}

	/**
	 * Returns true only when the dialog is confirmed and both fields parse as integers; range
	 * holds the raw numbers, which clearFunctions then checks.
	 */
	private boolean getFunctionRange(Point range)
	{
		InputDialog dialog = new InputDialog(this, 
			Resources.clearCusFnsTitle, true);
		dialog.firstLabel.setText(
			Resources.fromFunctionLabel);
		dialog.secondLabel.setText(
			Resources.toFunctionLabel);
		dialog.messageLabel.setText(
			Resources.clearCusFnsConfirm);
		dialog.setVisible(true);
		if (dialog.confirmed)
		{
			try
			{
				range.x = Integer.parseInt(
					dialog.firstField.getText());
				range.y = Integer.parseInt(
					dialog.secondField.getText());
				return (true);
			}
			catch (Exception except)
			{
				// do nothing
			}
		}
		return (false);
	}

	/**
	 * Static so that any class can clear the shared status panel's message and error text.
	 */
	static void clearStatus()
	{
		statusPanel.message = "";
		statusPanel.drawError("");
	}

}
