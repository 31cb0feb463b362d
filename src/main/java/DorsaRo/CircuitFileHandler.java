/*
 * Reads and writes ladder-circuit program files on local disk and through an HTTP file server, and
 * also writes a compiled-code file and the editor's config file. A load first opens `reader`
 * through openLocalFile, reloadLastFile or fetchFromServer. loadCircuitFile then reads a header
 * and five sections in the order that saving writes them: writeFileHeader, writeGates,
 * writeCircuit, writeCustomFunctionBodies, writeCustomLabelLines, writeQuickTagLines. A save opens
 * `writer` on a file or a server request body, runs those writers, then closes it or reads the
 * server's reply. The streams, currentLine, fileName, directory, filePath and utf16Mode are shared
 * instance state, so isUtf16File must run on a name before its lines are read or written.
 */
package DorsaRo;

import java.applet.Applet;
import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFileChooser;

public final class CircuitFileHandler {
  private Applet applet;
  private TL50 mainFrame;
  private CharClassifier ioTable;
  private FieldEditor ladderEditor;

  /**
   * Where the current program came from: 1 means the file server and 2 means local disk, as
   * loadCircuitFile shows in the window title; saveCircuit uses it to pick the save target.
   */
  int fileSource;
  /**
   * A bare '\n' line break, used in ASCII mode instead of println's platform line separator.
   */
  private String newLine = String.valueOf('\n');
  /**
   * Folder of the current file, always kept with a trailing separator so that directory + fileName
   * forms a full path.
   */
  String directory = "";
  /**
   * Starts as the untitled name; saveCircuit checks for it to decide whether to ask for a name
   * first.
   */
  String fileName = Resources.untitledFileName;
  String filePath;
  /**
   * First line of old-format files; loadCircuitFile compares header lines against it, and
   * writeFileHeader writes it for names not ending in PC6 or PC5.
   */
  private String asciiHeader =
    new StringBuffer().append("DorsaRo Ver 3.0").append(String.valueOf('\u001a')).toString();
  /**
   * encryptedHeader is the header of newer files; encryptedMarker opens a file whose following
   * line carries a key and whose later lines pass through the menu panel's transforms.
   */
  private String encryptedHeader, encryptedMarker;
  /**
   * Last line read, shared by the section readers so one reader can hand a line it stopped on to
   * the next loop.
   */
  private String currentLine;

  /**
   * Open input for a load: a local file or the server reply stream, positioned just past the
   * reply's status line.
   */
  BufferedReader reader;
  /**
   * Open output for a save, or the server request body while a command is sent.
   */
  private PrintWriter writer;

  /**
   * Recent-file slot, shown in the file label and stored as LastFile1 in the config; an empty
   * string means no file to reload.
   */
  String lastFilePath = "";
  /**
   * Set by writeFileHeader in the plain branch; when true, writeLine ends lines with '\n', and
   * saveFile skips the label and quick-tag sections.
   */
  private boolean asciiMode = false;
  // set by isUtf16File(); selects which cipher variant protected files use
  private boolean utf16Mode = true;
  private URL serverUrl;
  /**
   * host:port text used in connection error messages; only the host when the URL has no port.
   */
  String hostPort;
  private String host;
  private int port;
  private URLConnection serverConnection;
  /**
   * Server file browser, created on first connect and reused for later opens and saves.
   */
  ConfigWindow netFileDialog;

  /**
   * Applet mode: the applet is kept so connectToServer can take the server URL from its code base.
   */
  public CircuitFileHandler(TL50 mainFrame, Applet applet) {
    encryptedHeader = new StringBuffer().append(String.valueOf('\u00f8')).append(String.valueOf('\u00f5')).append("DorsaRo Ver 5.0").toString();
    encryptedMarker = "*EncryptedPC5*";
    this.applet = applet;
    this.mainFrame = mainFrame;
    this.ioTable = TL50.ioTable;
    this.ladderEditor = TL50.ladderEditor;
  }

  /**
   * Application mode: applet stays null, and connectToServer reads it only when the main frame
   * runs as an applet.
   */
  public CircuitFileHandler(TL50 mainFrame) {
    encryptedHeader = new StringBuffer().append(String.valueOf('\u00f8')).append(String.valueOf('\u00f5')).append("DorsaRo Ver 5.0").toString();
    encryptedMarker = "*EncryptedPC5*";
    this.mainFrame = mainFrame;
    this.ioTable = TL50.ioTable;
    this.ladderEditor = TL50.ladderEditor;
  }

  /**
   * Writes one line in the current mode. Empty lines bypass the password transform and are always
   * written plain. When the menu panel is authorized, the whole line is replaced by its transform
   * with the password: encodeHex for UTF-16 files, decodeChars otherwise. readLine applies the
   * matching inverse on load. In ASCII mode the line ends in '\n'; otherwise println supplies the
   * platform separator.
   */
  private void writeLine(String line) {
    if (line.equals("")) {  
      if (this.asciiMode) {
	    this.writer.print(this.newLine);
      } else {
        this.writer.println("");
      }
    } else if (this.mainFrame.menuPanel.isAuthorized()) {
      if (this.utf16Mode) {
        this.writer.println(this.mainFrame.menuPanel.encodeHex(this.mainFrame.menuPanel.password, line));
      } else {
        this.writer.println(this.mainFrame.menuPanel.decodeChars(this.mainFrame.menuPanel.password, line));
      }
    } else if (this.asciiMode) {
      this.writer.print(new StringBuffer().append(line).append(this.newLine).toString());
    } else { 
    	this.writer.println(line);  	
    }

  }

  // Like writeLine(), but adds no line break of its own; for texts that already end in one.
  private void writeText(String text) {
    // In ASCII mode an empty text still writes one line break, matching writeLine, while in other
    // modes nothing is written.
    if (text.equals("")) {
      if (this.asciiMode) {
        this.writer.print(this.newLine);
      } else {
        this.writer.print("");
      }
    } else if (this.mainFrame.menuPanel.isAuthorized()) {
      // the whole text becomes one obfuscated line, its own final line break replaced by println
      if (this.utf16Mode) {
        // substring drops the final character, which the caller guarantees is '\n'; e.g. "A\nB\n"
        // is transformed as "A\nB" and println ends it.
        this.writer.println(this.mainFrame.menuPanel.encodeHex(this.mainFrame.menuPanel.password, text.substring(0, text.length() - 1)));
      } else {
        this.writer.println(this.mainFrame.menuPanel.decodeChars(this.mainFrame.menuPanel.password, text.substring(0, text.length() - 1)));
      }
    } else if (this.asciiMode) {
      this.writer.print(text);
    } else {
      this.writer.print(text);
    }
  }

  /**
   * Section readers use this instead of reader.readLine, so that authorized files are decoded line
   * by line: decodeHex for UTF-16 files and decodeHexPairs otherwise. utf16Mode must therefore
   * already be set for the open file. An IOException returns null, which every section reader
   * treats as end of input.
   */
  private String readLine() {
    String line;
    try {
      if ((line = this.reader.readLine()) == null) {
        return null;
      } 
      if (!this.mainFrame.menuPanel.isAuthorized()) {
        return line;   
      } 
      if (this.utf16Mode) {
        return this.mainFrame.menuPanel.decodeHex(this.mainFrame.menuPanel.password, line);
      } 
      return this.mainFrame.menuPanel.decodeHexPairs(this.mainFrame.menuPanel.password, line);
    }
    catch (IOException e) {
      System.out.println(e);
      return null;
    }
  }

  /**
   * Shown when a SecurityException refuses local file access while saving.
   */
  private void showCompileErrorDialog() {
    MessageDialog2 dialog;
    (dialog = new MessageDialog2(this.mainFrame, Resources.localFileDeniedMessage, Resources.needAppMessage, Resources.changeSecurityMessage, Resources.permitLocalFileMessage)).setVisible(true);
  }

  public final boolean connectToServer(boolean promptLogin) {
    if (this.mainFrame.runningAsApplet) {
      this.serverUrl = this.applet.getCodeBase();
      System.out.println(new StringBuffer().append("URL=").append(this.serverUrl).toString());

      // A code base without an explicit port is replaced by a fixed local default address.
      if (this.serverUrl == null || this.serverUrl.getPort() == -1) {
        try {
          this.serverUrl = new URL("http://127.0.0.1:9080");
        } catch (MalformedURLException e) {
          System.err.println(e);
        }
      }

      if (this.netFileDialog == null) {
        this.netFileDialog = new ConfigWindow(this.mainFrame);
      }

      // checkConnection(true) runs only when the connection is not already established.
      if (!this.mainFrame.connection.isConnected()) {
        this.mainFrame.checkConnection(true);
      }
    } else {

      this.mainFrame.connection.logonDialog.hostField.setEditable(true);
      // the logon dialog comes first, so the URL is built from the host the user entered there
      if (promptLogin) {
        this.mainFrame.connection.logonDialog.openNew();
      }

      try {
        // getServer is read after the dialog closes, so the URL holds the host just entered; a
        // malformed entry aborts with false.
        this.serverUrl = new URL(new StringBuffer().append("http://").append(this.mainFrame.connection.logonDialog.getServer()).toString());


        if (this.netFileDialog == null) {
          this.netFileDialog = new ConfigWindow(this.mainFrame);
        }
      } catch (MalformedURLException e) {
        System.err.println(e);
        return false;
      }

      // A hidden logon dialog ends the connect with false, even though the URL was already built.
      if (this.mainFrame.connection.logonDialog.hidden) {
        return false;
      }
    }

    this.host = this.serverUrl.getHost();
    this.port = this.serverUrl.getPort();
    if (this.port >= 0) {
      this.hostPort = new StringBuffer().append(this.host).append(":").append(String.valueOf(this.port)).toString();
    } else {
      this.port = 80;
      this.hostPort = this.host;
    }

    return true;
  }
  
  /**
   * Sends one command to the file server and keeps the reply open for reading. The request body is
   * the user name, the encoded password and the command, one per line in UTF-16. Closing the
   * writer ends the body before getInputStream is called. The first reply line must start with
   * "OK"; the text from index 3 on becomes the access level, so "OK 2" sets level "2". On success
   * reader stays open just after that line, so loadCircuitFile can read the file that follows.
   */
  public final boolean fetchFromServer(String command) {
	    try {
	      this.serverConnection = new URL(this.serverUrl, "/PC6FileServer").openConnection();
	      this.serverConnection.setDoOutput(true);

	      this.writer = new PrintWriter(new OutputStreamWriter(this.serverConnection.getOutputStream(), "UTF-16"), true);
	      System.out.println(Resources.serverConnectionOk);

          this.writer.println(this.mainFrame.connection.logonDialog.userField.getText());
          this.writer.println(this.mainFrame.connection.logonDialog.encode(this.mainFrame.connection.logonDialog.passwordField.getText()));
          this.writer.println(command);
        this.writer.close();
        this.reader = new BufferedReader(new InputStreamReader(this.serverConnection.getInputStream(), "UTF-16"));


	      this.currentLine = this.reader.readLine();
	      // An empty reply and a non-OK reply both close the browse dialog and report false
	      // without a message.
	      if (this.currentLine == null) {
	        this.netFileDialog.closeDialog();
	        return false;
	      } else if (!this.currentLine.substring(0, 2).equals("OK")) {
	        this.netFileDialog.closeDialog();
	        this.reader.close();
	        return false;
	      } else {
	        this.mainFrame.setAccessLevel(this.currentLine.substring(3));
	        return true;
	      }
	    } catch (Exception e) {
	      showConnectionError(this.hostPort);
	      return false;
	    }
	  }

  final void showConnectionError(String address) {
    MessageDialog2 dialog;
    (dialog = new MessageDialog2(this.mainFrame, true, Resources.unsuccessfulConnectionMessage, new StringBuffer().append(Resources.indentText).append(Resources.checkServerMessage).append(" ").append(address).toString(), new StringBuffer().append(Resources.indentText).append(Resources.firewallMessage1).toString(), new StringBuffer().append(Resources.indentText).append(Resources.firewallMessage2).toString(), 0)).setVisible(true);
  }

  /**
   * Opens a server request with the user, encoded password and command already written. With
   * awaitReply false the writer stays open, so the caller can stream a file after an "SV" command
   * and read the reply later. With true the body is closed and reader is set to the reply. Returns
   * only whether the request could be set up; the reply is never checked here.
   */
  public final boolean sendToServer(String command, boolean awaitReply) {
    try {
      this.serverConnection = (new URL(this.serverUrl, "/PC6FileServer")).openConnection();
      this.serverConnection.setDoOutput(true);
      this.writer = new PrintWriter(new OutputStreamWriter(this.serverConnection.getOutputStream(), "UTF-16"), true);
      System.out.println(Resources.serverConnectionOk);

          this.writer.println(this.mainFrame.connection.logonDialog.userField.getText());
          this.writer.println(this.mainFrame.connection.logonDialog.encode(this.mainFrame.connection.logonDialog.passwordField.getText()));

      this.writer.println(command);
      if (awaitReply) {
        this.writer.close();
        this.reader = new BufferedReader(new InputStreamReader(this.serverConnection.getInputStream(), "UTF-16"));
      }

      return true;
    } catch (Exception e) {
      showConnectionError(this.hostPort);
      return false;
    }
  }

  /**
   * Runs the server file dialog for an open (true) or a save (false). An open fetches the chosen
   * file with "LD <path>" and leaves reader on its content. A save sends "SV <path>" and leaves
   * writer open for saveFile to fill. fileName and filePath are updated only after the request
   * succeeds. fileSource is not changed here.
   */
  final boolean openNetworkFile(boolean openOrSave) {
    // true makes connectToServer show the logon dialog first in application mode.
    if (!this.connectToServer(true)) {
      return false;
    } else {
      if (openOrSave) {
        this.netFileDialog.setTitle(Resources.openServerFileMessage);
        this.netFileDialog.okButton.setLabel(Resources.openButtonLabel);
      } else {
        this.netFileDialog.setTitle(Resources.saveServerFileMessage);
        this.netFileDialog.okButton.setLabel(Resources.saveButtonLabel);
      }
      try {
        this.netFileDialog.getTitle();
        TL50.statusPanel.drawStatus(Resources.getServerFilesMessage);
        this.netFileDialog.setVisible(true);
        // The dialog is modal; when it has closed without confirming, its showing flag is false
        // and nothing is sent.
        if (!this.netFileDialog.showing) {
          return false;
        }
      } catch (Exception e) {
        ExceptionDialogs.showException(this.mainFrame, "Exception at OpenNetFile", e.toString());
      }

      this.netFileDialog.setTitle(new StringBuffer().append(Resources.versionPrefix).append(this.netFileDialog.getSelectedPath()).toString());
      if (this.netFileDialog.getSelectedPath().equals(Resources.blankText)) {
        return false;
      } else {
        // Full server path is the browser's current folder plus the chosen name, e.g. "/prj/" +
        // "pump.PC6".
        String serverPath = new StringBuffer().append(this.netFileDialog.getCurrentPath()).append(this.netFileDialog.getSelectedPath()).toString();
        if (openOrSave) {
          if (!this.fetchFromServer(new StringBuffer().append("LD ").append(serverPath).toString())) {
            return false;
          }
        } else {
          String chosenName;
          // a name without extension is saved as .PC5
          if (((chosenName = this.netFileDialog.getSelectedPath()).indexOf(".")) == -1) {
        	  // The dialog's selection is also changed, so fileName set below carries the added
        	  // extension.
        	  this.netFileDialog.setSelectedPath(new StringBuffer().append(chosenName).append(".PC5").toString());
              serverPath = new StringBuffer().append(serverPath).append(".PC5").toString();				
          }

          if (!this.sendToServer(new StringBuffer().append("SV ").append(serverPath).toString(), false)) {
            return false;
          }
        }

        this.fileName = this.netFileDialog.getSelectedPath();
        this.filePath = new StringBuffer().append(this.netFileDialog.getCurrentPath()).append(this.fileName).toString();
        return true;
      }
    }
  }

  /**
   * Lets the user pick a local file and opens reader on it, but does not parse it; the caller must
   * follow with loadCircuitFile. The first call starts in the install folder's usr subfolder. The
   * previous named file goes into the recent-file slot. Returns false on cancel or a missing file.
   */
  public final boolean openLocalFile() {
    new File("");
    if (this.directory.equals("")) {
      this.directory = new StringBuffer().append(this.mainFrame.installDir).append("usr").append(File.separatorChar).toString();
    }
    JFileChooser chooser;
    (chooser = new JFileChooser(this.directory)).setDialogTitle(Resources.loadingLocalFileMessage);
    chooser.setFileFilter(new FileNameFilter());
    int result;
    // 1 is JFileChooser.CANCEL_OPTION.
    if ((result = chooser.showOpenDialog(this.mainFrame)) == 1) {
      return false;
    } else {
      String name;
      // a name without extension is opened as .PC6
      if (((name = chooser.getSelectedFile().getName()).indexOf(".")) == -1) {
          name = new StringBuffer().append(name).append(".PC6").toString();				
      }
      String folder = new StringBuffer().append(chooser.getCurrentDirectory().toString()).append(File.separatorChar).toString();
      if (name == null) {
        return false;
      } else {
        try {
          // isUtf16File picks the charset and also sets utf16Mode, which readLine needs later:
          // PC3, PC4, PC5 and PE3 files are read as ISO-8859-1, all others as UTF-16.
          if (!this.isUtf16File(name)) {
        	  this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(folder).append(name).toString()), "ISO-8859-1"));
              System.out.println("ASCII file type");
          } else {
            this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(folder).append(name).toString()), "UTF-16"));
          }
        } catch (FileNotFoundException e) {
          MessageDialog2 dialog;
          (dialog = new MessageDialog2(this.mainFrame, Resources.fileNotFoundMessage, new StringBuffer().append(Resources.fileNameLabel).append(" \"").append(name).append("\"").toString(), Resources.notFoundInFolderMessage)).setModal(true);
          dialog.setVisible(true);
          System.err.println(Resources.fileNotFoundMessage);
          return false;
        } catch (UnsupportedEncodingException e) {
          System.err.println(e);
        }

        // The program being left becomes the recent file unless it is untitled; the check uses
        // fileName before it is replaced below.
        if (!this.fileName.equalsIgnoreCase(Resources.untitledFileName)) {
          this.lastFilePath = new StringBuffer().append(this.directory).append(this.fileName).toString();
          this.mainFrame.setFileLabel(this.lastFilePath);
        }

        this.directory = folder;
        this.fileName = name;
        this.filePath = new StringBuffer().append(this.directory).append(this.fileName).toString();
        this.fileSource = 2;
        return true;
      }
    }
  }

  /**
   * Opens the recent file and loads it, replacing the whole circuit. The file that was open
   * becomes the new recent file, so two calls in a row switch back and forth, e.g. with a/x.PC6
   * open and b/y.PC6 recent, y opens and a/x.PC6 becomes recent. If there is no recent file or it
   * is missing, filePath is restored and false returned.
   */
  final boolean reloadLastFile() {
    String previousPath = new StringBuffer().append(this.directory).append(this.fileName).toString();
    String earlierFilePath = this.filePath;
    this.filePath = this.lastFilePath;
    if (this.filePath.equals("")) {
      this.filePath = earlierFilePath;
      return false;
    } else {
      // directory and fileName are set from the recent path only after it opens, so a missing file
      // leaves them as they were.
      File lastFile = new File(this.lastFilePath);
      try {

          if (!this.isUtf16File(this.filePath)) {
            this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.filePath), "ISO-8859-1"));
          } else {
            this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.filePath), "UTF-16"));
          }
      } catch (FileNotFoundException e) {
        System.err.println(Resources.fileNotFoundMessage);
        this.filePath = earlierFilePath;
        return false;
      } catch (UnsupportedEncodingException e) {
        System.err.println(e);
      }
      this.directory = new StringBuffer().append(lastFile.getParent()).append(File.separatorChar).toString();
      this.fileName = lastFile.getName();
      this.fileSource = 2;

      if (!new File(previousPath).getName().equalsIgnoreCase(Resources.untitledFileName)) {
        this.lastFilePath = previousPath;
      }
      // after an untitled program the slot keeps (and shows) the file just opened
      this.mainFrame.setFileLabel(this.lastFilePath);

      // Scrolls the ladder view back to its left edge before the new circuit is drawn.
      TL50.ladderEditor.getHAdjustable().setValue(0);
      return this.loadCircuitFile(false);
    }
  }

  /**
   * File.lastModified gives 0 for a file that does not exist, as well as on the caught error, so
   * writeFileDetails gets time 0 in both cases.
   */
  final long getFileModifiedTime() {
    File file = new File(new StringBuffer().append(this.directory).append(this.fileName).toString());

    try {
      return file.lastModified();
    } catch (Exception e) {
      System.out.println(e);
      return 0L;
    }
  }

  /**
   * Parses the file open on reader into the editor. With keepCurrent false, the I/O tables,
   * function editor, ladder and PLC state are cleared first. The header is read raw, up to 20
   * lines. The five sections follow in save order, then both streams are closed and the title
   * shows the path and source. Returns false only for a file with no recognised header.
   */
  final boolean loadCircuitFile(boolean keepCurrent) {
    MessageDialog2 errorDialog;
    if (!keepCurrent) {
      TL50.ioTable.clearTables();
      this.mainFrame.functionEditor.resetAll();
      TL50.ladderEditor.reset();
      TL50.plcState.reset(1);
    }

    // Up to 19 lines (indexes 0 to 18) may come before a header; the pass with index 19, or end of
    // input, shows the invalid-file dialog and clears the ladder.
    for (int headerLine = 0; headerLine < 20; ++headerLine) {
      try {
          // Header lines use reader directly, not readLine, so they are never decoded.
          this.currentLine = this.reader.readLine();
        if (this.currentLine == null || headerLine > 18) {
          errorDialog = new MessageDialog2(this.mainFrame, Resources.openFileErrorTitle, new StringBuffer().append(Resources.openFileErrorMessage).append(this.filePath).append(" ").toString(), Resources.invalidFileMessage, Resources.blankText);
          errorDialog.setVisible(true);
          this.reader.close();
          if (this.writer != null) {
            this.writer.close();
          }

          TL50.ladderEditor.clearDocument();
          return false;
        }

        // Either plain header turns the password transform off for the lines that follow.
        if (this.currentLine.equals(asciiHeader)) {
          this.mainFrame.menuPanel.setAuthorized(false);
          break;
        }

        if (this.currentLine.equals(this.encryptedHeader)) {
          this.mainFrame.menuPanel.setAuthorized(false);
          break;
        }

        // The marker turns the transform on, and the next raw line is passed to loadKey. An
        // accepted key ends the header search; a rejected one sets 18, which the loop's ++ makes
        // 19, so the next pass fails.
        if (this.currentLine.equals(this.encryptedMarker)) {
          this.mainFrame.menuPanel.setAuthorized(true);
          if (this.mainFrame.menuPanel.loadKey(this.reader.readLine())) {
            break;
          }
          // a rejected key makes the next pass report an invalid file
          headerLine = 18;
        }
      } catch (IOException e) {
        // An I/O error ends the header search, and loading still goes on with the sections.
        System.err.println(e);
        break;
      }
    }

    // These calls must keep this order, the same order the save path writes; readQuickTags runs
    // after readQuickTagLines so that it sees the loaded codes.
    this.readCircuitBlocks();
    this.readCircuitLines();
    this.readCustomFunctions();
    this.readCustomLabels();
    this.readQuickTagLines();
    this.readQuickTags();
    TL50.ladderEditor.drawArea.repaint();

    try {
      if (this.reader != null) {
        this.reader.close();
      }

      if (this.writer != null) {
        this.writer.close();
      }
    } catch (Exception e) {
      System.err.println(e);
    }

    Runtime.getRuntime().gc();
    String source;
    if (this.fileSource == 1) {
      source = "(Source: TLServer)";
    } else {
      source = "(Source: Local Disk)";
    }

    this.mainFrame.setTitle(new StringBuffer().append(this.mainFrame.title).append("[").append(this.filePath).append("] - ").append(source).toString());
    return true;
  }
  
  /**
   * Reads the five I/O tables, each ended by a line starting with '~'. A line is "index,label",
   * optionally followed by a space and a number that writeGates adds for tables 3 and 4. For
   * example, "7,START 250" sets entry 7 to label "START" with number 250. Without a space, the
   * number is -1. Indexes outside a table's labels array are skipped.
   */
  private void readCircuitBlocks() {
	    for(int tableIndex = 0; tableIndex < 5; ++tableIndex) {    	
	        while(true) {	         		          		        	
	          this.currentLine = this.readLine();
	          if (this.currentLine.charAt(0) == '~') {
	            break;
	          }
	          
	          int extra = -1;
	          int entryIndex = 0;
	          int commaPos = currentLine.indexOf(44);
	          try {
	            // A bad index is printed and leaves entryIndex at 0, so the line then fills entry
	            // 0.
	            entryIndex = Integer.parseInt(currentLine.substring(0, commaPos));
	          } catch (Exception e) {
	            System.err.println(e);
	          }
	
	          String label;
	          int spacePos;
	          // The space must come after the first character; a space at position 0 keeps the
	          // whole text as the label.
	          if ((spacePos = (label = currentLine.substring(commaPos + 1)).indexOf(32)) > 0) {
	            try {
	              extra = Integer.parseInt(label.substring(spacePos + 1));
	            } catch (Exception e) {
	              System.out.println(e);
	            }
	            label = label.substring(0, spacePos);
	          }
	          if (entryIndex >= 0 && entryIndex < ioTable.pages[tableIndex].labels.length) {
	            ioTable.setEntry(tableIndex, entryIndex, label, extra);
	          }
	        } 
	    }
  }

  /**
   * Copies ladder lines until "~END_CIRCUIT~" or end of input. It starts at the editor's current
   * lineCount, so when the editor was not reset the lines are added after the existing ones. The
   * last array slot is never filled from the file and extra lines are dropped, so room always
   * remains for the blank terminator written below.
   */
  private void readCircuitLines() {
    int lineIndex = this.ladderEditor.lineCount;

    for(; ((this.currentLine = this.readLine()) != null)
            && !this.currentLine.equals("~END_CIRCUIT~"); ) {
    	
      if (lineIndex >= 0 && lineIndex < this.ladderEditor.lines.length - 1) {
        this.ladderEditor.lines[lineIndex] = this.currentLine;
        ++lineIndex;
      }
    }

    if (lineIndex >= 0 && lineIndex < this.ladderEditor.lines.length) {
      this.ladderEditor.lines[lineIndex] = Resources.blankText;
    }
    this.ladderEditor.lineCount = lineIndex;
    // One more than the line count lets the view scroll to the blank line after the last circuit
    // line.
    this.ladderEditor.setScrollMax(this.ladderEditor.lineCount + 1);
    this.ladderEditor.repaint();
  }

  /**
   * Reads function bodies until "~END_CUSTFN~". Each body is a line holding only the marker
   * character, then "Fn#n,length", then the body lines. For example, "Fn#12,34" takes the text
   * between "Fn#" and the comma and stores the body in slot 12; the length field is not used. A
   * blank line adds '\n' and every other line adds its text plus '\n'. The body ends at the next
   * marker or the end line.
   */
  private void readCustomFunctions() {

    this.currentLine = this.readLine();

    // the marker line that ends a function body is examined again by the outer loop
    while (this.currentLine != null && !this.currentLine.equals("~END_CUSTFN~")) {
      if (this.currentLine.charAt(0) == '\u00c8') {
        this.currentLine = this.readLine();
        if (this.currentLine.substring(0, 3).equals("Fn#")) {
          // The index is the text between "Fn#" and the first comma; a non-numeric index throws
          // out of the load.
          this.currentLine = this.currentLine.substring(3, this.currentLine.indexOf(44));
          int functionIndex = Integer.parseInt(this.currentLine);
          String body = Resources.blankText;

          while((this.currentLine = this.readLine()) != null
                  && !this.currentLine.equals("~END_CUSTFN~")) {
        	
            if (this.currentLine.equals(Resources.blankText)) {
              body = new StringBuffer().append(body).append('\n').toString();
            } else {
              if (this.currentLine.charAt(0) == '\u00c8') {
                // Breaking here leaves currentLine on the next marker, so the outer loop starts
                // the next function without reading another line.
                break;
              }

              body = new StringBuffer().append(body).append(this.currentLine).append('\n').toString();
            }
          }
          
          if (functionIndex >= 0 && functionIndex < this.mainFrame.functionEditor.functionTexts.length) {
            this.mainFrame.functionEditor.functionTexts[functionIndex] = body;
            // Only the function currently shown in the editor pane is refreshed; the caret is
            // restored when its saved position lies inside the new text.
            if (functionIndex == this.mainFrame.functionEditor.currentIndex) {
              this.mainFrame.functionEditor.editorPane.setText(this.mainFrame.functionEditor.functionTexts[functionIndex]);

              if (functionIndex < this.mainFrame.functionEditor.caretPositions.length
                      && this.mainFrame.functionEditor.caretPositions[functionIndex] < this.mainFrame.functionEditor.functionTexts[functionIndex].length()) {
                this.mainFrame.functionEditor.editorPane.setCaretPosition(this.mainFrame.functionEditor.caretPositions[functionIndex]);
              }
            }
          }
        }
      } else {
        // Lines before the first marker are skipped.
        this.currentLine = this.readLine();
      }
    }

  }

  /**
   * Reads custom function labels as "index,label" into table 5 until "~END_CUSTFNLABEL~" or end of
   * input, so a file without this section reads back with no labels. A line whose index does not
   * parse ends the section at once, and the function lists are then not refreshed. Indexes outside
   * table 5 are skipped.
   */
  private void readCustomLabels() {
    while(true) {
      this.currentLine = this.readLine();
      if (this.currentLine == null) {
        break;
      }

      if (this.currentLine.equals("~END_CUSTFNLABEL~")) {
        break;
      }

      int commaPos = this.currentLine.indexOf(44);
      int entryIndex;
      try {
        entryIndex = Integer.parseInt(this.currentLine.substring(0, commaPos));
      } catch (Exception e) {
        System.out.println(e);
        return;
      }

      String label = this.currentLine.substring(commaPos + 1);
      if (entryIndex >= 0 && entryIndex < this.ioTable.pages[5].labels.length) {
        this.ioTable.setEntry(5, entryIndex, label, -1);
      }
    }

    this.mainFrame.functionEditor.refreshFunctionLists();
  }

  // clears the quick tag codes when all of them are 1
  private void readQuickTags() {

    // Counts leading tags whose code is 1; reaching 5 means every one of the five is 1.
    int tagIndex;
    for(tagIndex = 0; tagIndex < 5 && this.mainFrame.quickTagsDialog.tags[tagIndex].circuit == 1; ++tagIndex) {
      ;
    }

    if (tagIndex == 5) {
      for(tagIndex = 0; tagIndex < 5; ++tagIndex) {
        this.mainFrame.quickTagsDialog.tags[tagIndex].circuit = 0;
      }

    }
  }
  /**
   * Reads quick tags as "index,code,description" until "~END_QUICKTAGS~" or end of input. For
   * example, "2,1,Pump" sets tag 2's code to 1 and its description to "Pump". A line with only one
   * comma is skipped, and a line without a comma is ignored. A parse error, or an index outside
   * the tag array, ends the section.
   */
  private void readQuickTagLines() {
    int commaPos = 0;
    int tagIndex = -1;
    while((this.currentLine = this.readLine()) != null
            && !this.currentLine.equals("~END_QUICKTAGS~")) {

      if ((commaPos = this.currentLine.indexOf(44)) >= 0) {
        try {
          tagIndex = Integer.parseInt(this.currentLine.substring(0, commaPos));
          this.currentLine = this.currentLine.substring(commaPos + 1);
          if ((commaPos = this.currentLine.indexOf(44)) < 0) {
            continue;
          }
          String code = this.currentLine.substring(0, commaPos);
          this.mainFrame.quickTagsDialog.tags[tagIndex].circuit = Integer.parseInt(code);
          this.currentLine = this.currentLine.substring(commaPos + 1);
          this.mainFrame.quickTagsDialog.tags[tagIndex].description = this.currentLine;
        } catch (Exception e) {
          System.out.println(e);
          return;
        }
      }
    }

  }
  
  /**
   * Writes the compiled program as a text file in ISO-8859-1. The file is a title line, the two
   * function-start tables, timer and counter set values, the code bytes and a details block, each
   * line tagged with a two-digit record type. Returns false on cancel, a write error or refused
   * file access.
   */
  public final boolean saveAsCompiled() {
    FileDialog dialog;
    String chosenFile;

    try {
      dialog = new FileDialog(this.mainFrame, Resources.writeCompiledCodeTitle, FileDialog.SAVE);
    } catch (Exception e) {
      System.out.println(e);
      return false;
    }

    try {
      dialog.setFile("*.CO5");
      dialog.setDirectory(this.directory);
      dialog.setVisible(true);
      if ((chosenFile = dialog.getFile()) == null) {
        return false;
      }

      if (chosenFile.indexOf(".") == -1) {
          // The dialog's file name is changed so the path built below from getDirectory and
          // getFile gets ".CO5".
          dialog.setFile(new StringBuffer().append(chosenFile).append(".CO5").toString());
      }

      try {
        this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(dialog.getDirectory()).append(dialog.getFile()).toString()), "ISO-8859-1"));


        this.writer.println("TL5 Compiled Code");
        this.writeLineTable(0);
        this.writeLineTable(1);
        this.writeSetValues();
        this.writeCode();
        this.writeFileDetails();
        this.writer.close();
      } catch (IOException e) {
        this.showWriteError();
        System.err.println(e);
        return false;
      }
    } catch (SecurityException e) {
      this.showCompileErrorDialog();

      return false;
    }

    return true;
  }

  /**
   * Writes a "01:" line with the code length, then 16 "02:" rows of 8 four-digit hex entries from
   * functionStarts. This covers 128 entries per bank: bank 0 holds entries 0 to 127 and bank 1
   * holds 128 to 255. Each row is tagged with its first index, e.g. bank 1, row 2 gives
   * (1<<7)+(2<<3) = 144.
   */
  private boolean writeLineTable(int bank) {
    String line = new StringBuffer().append("01:").append(PlcConnection.toHex4(this.mainFrame.compiler.codeLength)).toString();
    this.writer.println(line);

    for(int row = 0; row < 16; ++row) {
      line = new StringBuffer().append("02:").append(PlcConnection.toHex2((bank << 7) + (row << 3))).toString();

      for(int column = 0; column < 8; ++column) {
        line = new StringBuffer().append(line).append(PlcConnection.toHex4(this.mainFrame.compiler.emitter.functionStarts[(bank << 7) + (row << 3) + column])).toString();
      }

      this.writer.println(line);
    }

    return true;
  }

  /**
   * Writes "03:" lines for timers and "04:" lines for counters, each with the index as two hex
   * digits and the value through toPaddedDecimal4. Only entries above 0 are written, up to the
   * PLC's limits[3] and limits[4] counts.
   */
  private boolean writeSetValues() {

    int index;
    String line;

    for(index = 0; index < TL50.plcState.limits[3]; ++index) {
      if (TL50.ioTable.timersPage.numbers[index] > 0) {
        line = new StringBuffer().append("03:").append(PlcConnection.toHex2(index)).append(PlcConnection.toPaddedDecimal4(TL50.ioTable.timersPage.numbers[index])).toString();
        this.writer.println(line);
      }
    }

    for(index = 0; index < TL50.plcState.limits[4]; ++index) {
      if (TL50.ioTable.countersPage.numbers[index] > 0) {
        line = new StringBuffer().append("04:").append(PlcConnection.toHex2(index)).append(PlcConnection.toPaddedDecimal4(TL50.ioTable.countersPage.numbers[index])).toString();
        this.writer.println(line);
      }
    }

    return true;
  }

  /**
   * Writes the code array as "05:" lines of 10 bytes, each line tagged with offset/10. A total
   * that ends 1880 or more into a 2048-byte block is padded past that block's end. For example,
   * 1900 gets 148 + 10 added, giving 2058, and the loop writes 206 lines covering offsets 0 to
   * 2059.
   */
  private boolean writeCode() {
    int total = this.mainFrame.compiler.codeLength + this.mainFrame.compiler.emitter.codeLen;
    if (total % 2048 >= 1880) {
      total += 2048 - total % 2048 + 10;
    }

    int offset;
    String line;
    for(offset = 0; offset < total; offset += 10) {
      line = new StringBuffer().append("05:").append(PlcConnection.toPaddedDecimal4(offset / 10)).toString();

      for(int column = 0; column < 10; ++column) {
        line = new StringBuffer().append(line).append(PlcConnection.toHex2(this.mainFrame.compiler.code[offset + column])).toString();
      }

      this.writer.println(line);
    }

    return true;
  }

  /**
   * Builds an 80-character space-filled block. Positions 0 to 11 hold the first 12 characters of
   * fileName. Positions 12 to 19 hold the file's modification date and the current date, one
   * character per field. Positions 20 and on hold the rest of the name. Only positions 0 to 49 are
   * written, as ten "06:" lines of a digit '0' to '9' plus 5 characters.
   */
  private boolean writeFileDetails() {
    char[] header = new char[80];

    int index;
    for(index = 0; index < header.length; ++index) {
      header[index] = ' ';
    }

    Calendar now = Calendar.getInstance();
    String title = this.fileName;

    for(index = 0; index < title.length() && index < 12; ++index) {
      header[index] = title.charAt(index);
    }

    long modified = this.getFileModifiedTime();
    Date modifiedDate = new Date(modified);
    // Each field is stored as the character 48 plus the value, so 5 becomes '5' and values above 9
    // go past the digits. getYear counts from 1900, so its hundreds plus 19 give the century.
    header[12] = (char)(48 + modifiedDate.getDate());
    header[13] = (char)(48 + modifiedDate.getMonth() + 1);
    header[14] = (char)(48 + modifiedDate.getYear() / 100 + 19);
    header[15] = (char)(48 + modifiedDate.getYear() % 100);
    header[16] = (char)(48 + now.get(Calendar.DATE));
    header[17] = (char)(48 + now.get(Calendar.MONTH) + 1);
    header[18] = (char)(48 + now.get(Calendar.YEAR) / 100);
    header[19] = (char)(48 + now.get(Calendar.YEAR) % 100);
    if ((index = title.length() - 12) > 0) {
      for(int extra = 0; extra < index; ++extra) {
        header[extra + 20] = title.charAt(extra + 12);
      }
    }

    for(index = 0; index < 10; ++index) {
      String group = "";

      for(int column = 0; column < 5; ++column) {
        group = new StringBuffer().append(group).append(String.valueOf(header[index * 5 + column])).toString();
      }

      String line = new StringBuffer().append("06:").append(String.valueOf((char)(index + 48))).append(group).toString();
      this.writer.println(line);
    }

    return true;
  }

  /**
   * Decides the charset from the last three characters of the name, ignoring case: PC5, PC3, PE3
   * and PC4 give false, and any other ending, e.g. "plant.pc6", gives true. The result is also
   * stored in utf16Mode, which selects the password transform in readLine, writeLine and
   * writeText, so this must run on the file's name before its lines are read or written.
   */
  private boolean isUtf16File(String path) {
      String extension = path.substring(path.length()-3, path.length()).toUpperCase();
      utf16Mode = false;
      if (extension.endsWith("PC5")) {
        return false;
      }
      if (extension.endsWith("PC3")) {
        return false;
      }
      if (extension.endsWith("PE3")) {
        return false;
      }
      if (extension.endsWith("PC4")) {
        return false;
      }

      utf16Mode= true;
      return true;    
  }
  
  /**
   * Saves to wherever the program came from. An untitled program goes through saveFile instead: to
   * the server in applet mode, otherwise to local disk. A server save sends "SV <path>" and
   * streams the file in the request body. A local save first rotates backups and then overwrites
   * the file. Returns false on any failure; pendingUpdate is cleared only on success.
   */
  public final boolean saveCircuit() {

    if(this.fileName.equals(Resources.untitledFileName)) {
      if(this.mainFrame.runningAsApplet) {
        return this.saveFile(1);
      } else {
        return this.saveFile(2);
      }
    }

    if(this.fileSource == 1) {
      TL50.statusPanel.drawStatus(Resources.savingToServerMessage);
      if (!this.sendToServer(new StringBuffer().append("SV ").append(this.filePath).toString(), false)) {
        TL50.clearStatus();
        return false;
      }
    } else {
      TL50.statusPanel.drawStatus(Resources.savingToLocalMessage);
      // The backup is copied before the writer is opened, because opening the FileOutputStream
      // empties the original.
      this.backupExistingFile(this.fileName);

      try {
          // Called again for fileName; its utf16Mode setting must hold while the sections are
          // written.
          if (!isUtf16File(fileName)) {        	  
            this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(this.directory).append(this.fileName).toString()), "ISO-8859-1"));
          } else {
            this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(this.directory).append(this.fileName).toString()), "UTF-16"));
          }
      } catch (SecurityException e) {
        this.showCompileErrorDialog();
        System.err.println(e);
        TL50.clearStatus();
        return false;
      } catch (IOException e) {
        this.showWriteError();
        System.err.println(e);
        TL50.clearStatus();
        return false;
      }
    }

    this.writeFileHeader();
    this.writeGates();
    this.writeCircuit();
    this.writeCustomFunctionBodies();
    this.writeCustomLabelLines();
    this.writeQuickTagLines();
    // The server expects a "." line and an empty line to end the file; closing the writer ends the
    // request body before the reply is read.
    if(this.fileSource == 1) {
      this.writer.println(".");
      this.writer.println("");
      this.writer.close();
      this.currentLine = null;
      
      try {
        this.reader = new BufferedReader(new InputStreamReader(this.serverConnection.getInputStream(), "UTF-16"));
        this.currentLine = this.reader.readLine();
      } catch (Exception e) {
        System.out.println(e);
      }
      // a reply that does not begin with OK (e.g. access denied) means the file was not stored
      if (this.currentLine == null || !this.currentLine.startsWith("OK")) {
        (new MessageDialog2(this.mainFrame, true, Resources.serverErrorTitle, new StringBuffer().append(Resources.unableToSaveMessage).append(" \"").append(this.filePath).append("\"").toString(), this.currentLine == null ? Resources.blankText : this.currentLine, Resources.blankText)).setVisible(true);
        TL50.clearStatus();
        return false;
      }
    }

    try {
      this.writer.close();
    } catch (Exception e) {
      System.out.println(e);
    }

    Runtime.getRuntime().gc();
    TL50.clearStatus();
    this.mainFrame.pendingUpdate = false;
    return true;
  }


  /**
   * Keeps up to four earlier versions of the file being saved in its own folder. backup004.PC6 is
   * deleted, 003 becomes 004, 002 becomes 003 and 001 becomes 002, and the current file is then
   * copied to backup001.PC6. The renames run oldest first so that none overwrites a file not yet
   * moved. The copy is always written as UTF-16, whatever the source charset. No original means
   * nothing to back up and returns true; any error returns false.
   */
  private boolean backupExistingFile(String fileName) {
    try {
      File original;
      if (!(original = new File(this.directory, fileName)).exists()) {
        return true;
      } else {
        File backup4;
        if ((backup4 = new File(this.directory, "backup004.PC6")).exists()) {
          backup4.delete();
        }

        File backup3;
        if ((backup3 = new File(this.directory, "backup003.PC6")).exists()) {
          backup3.renameTo(backup4);
        }

        File backup2;
        if ((backup2 = new File(this.directory, "backup002.PC6")).exists()) {
          backup2.renameTo(backup3);
        }

        File backup1;
        if ((backup1 = new File(this.directory, "backup001.PC6")).exists()) {
          backup1.renameTo(backup2);
        }

        // isUtf16File here also sets utf16Mode from the file being saved.
        BufferedReader source = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(this.directory).append(fileName).toString()), this.isUtf16File(fileName) ? "UTF-16" : "ISO-8859-1"));
        PrintWriter copy = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(this.directory).append("backup001.PC6").toString()), "UTF-16"));

        String line;
        while((line = source.readLine()) != null) {
          copy.println(line);
        }

        source.close();
        copy.close();
        return true;
      }
    } catch (Exception e) {
      System.out.println(e);
      return false;
    }
  }

  private void showWriteError() {
    MessageDialog2 dialog;
    (dialog = new MessageDialog2(this.mainFrame, Resources.fileIoErrorTitle, Resources.unableToSaveMessage, new StringBuffer().append(" \"").append(this.directory).append(this.fileName).append("\"").toString(), Resources.fileWriteProtectedMessage)).setVisible(true);
  }

  /**
   * "Save as": to the server when fileSource is 1, otherwise through a local file chooser. The new
   * name and folder are set before writing. The sections are written, then the server reply is
   * checked or the local streams closed. Only a successful save records fileSource and sets the
   * title. A name without extension gets ".PC6" locally and ".PC5" on the server.
   */
  public final boolean saveFile(int fileSource) {
    // a save the server refuses keeps the current file's name and path
    String keptName = this.fileName, keptPath = this.filePath;
    if (fileSource == 1) {
      if (!this.openNetworkFile(false)) {
        return false;
      }
    } else {
      new File("");
      JFileChooser chooser;
      (chooser = new JFileChooser(this.directory)).setDialogTitle(Resources.savingToLocalMessage);
      chooser.setFileFilter(new FileNameFilter());
      chooser.setSelectedFile(new File(this.fileName));
      int result;

      // 1 is JFileChooser.CANCEL_OPTION.
      if ((result = chooser.showSaveDialog(this.mainFrame)) == 1) {
        return false;
      }

      String name;
      if (((name = chooser.getSelectedFile().getName()).indexOf(".")) == -1) {
          name = new StringBuffer().append(name).append(".PC6").toString();				
      }      
      String folder = new StringBuffer().append(chooser.getCurrentDirectory().toString()).append(File.separatorChar).toString();

      try {
        if (!this.isUtf16File(name)) {
          this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(folder).append(name).toString()), "ISO-8859-1"));
        } else {
          this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer().append(folder).append(name).toString()), "UTF-16"));
        }
      } catch (IOException e) {
        this.showWriteError();
        System.err.println(e);
        return false;
      } catch (SecurityException e) {
        this.showCompileErrorDialog();
        return false;
      }

      this.directory = folder;
      this.fileName = name;
      this.filePath = new StringBuffer().append(this.directory).append(this.fileName).toString();
    }

    this.writeFileHeader();
    this.writeGates();
    this.writeCircuit();
    this.writeCustomFunctionBodies();
    // asciiMode was just set by writeFileHeader; old-format files end after the function section,
    // and loading them still works because the label and quick-tag readers stop at end of input.
    if(!this.asciiMode) {
      this.writeCustomLabelLines();
      this.writeQuickTagLines();
    }

    if(fileSource == 1) {
      this.writer.println(".");
      this.writer.println("");
      String replyLine = null;

      try {
        this.writer.close();
        this.reader = new BufferedReader(new InputStreamReader(this.serverConnection.getInputStream(), "UTF-16"));
        // The first reply line decides success and the second is only printed.
        this.currentLine = this.reader.readLine();
        if(this.currentLine != null) {
          replyLine = this.currentLine;
          System.out.println(this.currentLine);
          this.currentLine = this.reader.readLine();
          System.out.println(this.currentLine);
        }

        this.reader.close();
      } catch (Exception e) {
        System.out.println(e);
      }
      // a reply that does not begin with OK (e.g. access denied) means the file was not stored
      if (replyLine == null || !replyLine.startsWith("OK")) {
        (new MessageDialog2(this.mainFrame, true, Resources.serverErrorTitle, new StringBuffer().append(Resources.unableToSaveMessage).append(" \"").append(this.filePath).append("\"").toString(), replyLine == null ? Resources.blankText : replyLine, Resources.blankText)).setVisible(true);
        // openNetworkFile already switched fileName and filePath to the refused target, so the
        // kept values are put back.
        this.fileName = keptName;
        this.filePath = keptPath;
        return false;
      }
    } else {
      try {
        this.writer.close();
        // reader may still be open from the last load, so it is closed here as well.
        if(this.reader != null) {
          this.reader.close();
        }
      } catch (Exception e) {
        System.out.println(e);
      }
    }

    this.fileSource = fileSource;
    Runtime.getRuntime().gc();
    this.mainFrame.setTitle(new StringBuffer().append(this.mainFrame.title).append(this.filePath).toString());
    this.mainFrame.pendingUpdate = false;
    return true;
  }

  /**
   * Writes the first line or lines of a program file. When the menu panel is authorized, it writes
   * encryptedMarker and then one key line. That line joins the hex length of the password and the
   * password, both transformed with the marker; the marker transformed with the password; and the
   * hex index, page, first and last values transformed with the password. loadKey reads this line
   * back. Otherwise one plain header is written and asciiMode is set.
   */
  private void writeFileHeader() {

      if (this.mainFrame.menuPanel.isAuthorized()) {
          // Under authorization asciiMode is not changed and keeps its value from the last plain
          // save.
          this.writer.println(this.encryptedMarker);
          PasswordDialog protection = this.mainFrame.menuPanel;
          String keyLine = protection.decodeChars(protection.marker, PasswordDialog.toHex4(protection.password.length()));

          keyLine = new StringBuffer().append(keyLine).append(protection.decodeChars(protection.marker, protection.password)).toString();
          keyLine = new StringBuffer().append(keyLine).append(protection.decodeChars(protection.password, protection.marker)).toString();
          String positions = new StringBuffer().append(PasswordDialog.toHex4(protection.index)).append(PasswordDialog.toHex4(protection.page)).append(PasswordDialog.toHex4(protection.first)).append(PasswordDialog.toHex4(protection.last)).toString();

          this.writer.println(new StringBuffer().append(keyLine).append(protection.decodeChars(protection.password, positions)).toString());
      } else {
          String header;
          // only .PC6 and .PC5 files get the newer header; all others are written in the old ASCII format
          if (!this.fileName.toUpperCase().endsWith("PC6") && !this.fileName.toUpperCase().endsWith("PC5")) {
              // Example: "plant.PC4" gets the ASCII header and '\n' line ends, while "plant.PC6"
              // gets the newer header.
              header = new StringBuffer().append(asciiHeader).append(newLine).toString();
              this.asciiMode = true;
          } else {
              header = new StringBuffer().append(this.encryptedHeader).append(newLine).toString();
              this.asciiMode = false;
          }

          // print, not println, because header already ends in newLine, so the header always ends
          // in '\n'.
          this.writer.print(header);
      }

  }

  /**
   * Writes the five I/O tables in the "index,label" form that readCircuitBlocks parses. Tables 3
   * and 4 add " number". Only entries below each table's count with a non-blank label are written,
   * and each table ends with a "~" line.
   */
  private void writeGates() {

    for(int tableIndex = 0; tableIndex < 5; ++tableIndex) {
      for(int entryIndex = 0; entryIndex < this.ioTable.pages[tableIndex].count; ++entryIndex) {
        if(!this.ioTable.pages[tableIndex].labels[entryIndex].equals(Resources.blankText)) {
          String line = new StringBuffer().append(String.valueOf(entryIndex)).append(",").append(this.ioTable.pages[tableIndex].labels[entryIndex]).toString();
          if(tableIndex > 2) {
            line = new StringBuffer().append(line).append(" ").append(this.ioTable.pages[tableIndex].numbers[entryIndex]).toString();
          }

          this.writeLine(line);
        }
      }

      this.writeLine("~");
    }

  }

  /**
   * Writes lineCount ladder lines and the end line that readCircuitLines stops on.
   */
  private void writeCircuit() {
    for(int lineIndex = 0; lineIndex < this.ladderEditor.lineCount; ++lineIndex) {
      this.writeLine(this.ladderEditor.lines[lineIndex]);
    }

    this.writeLine("~END_CIRCUIT~");
  }

  /**
   * Writes each non-empty body of the 256 function slots as the marker line, "Fn#index,length" and
   * the text. A body that already ends in '\n' goes through writeText, so no empty line is added
   * that the reader would turn into an extra '\n'. Other bodies get their line break from
   * writeLine.
   */
  private void writeCustomFunctionBodies() {

    for(int functionIndex = 0; functionIndex < 256; ++functionIndex) {
      String body;
      if ((body = this.mainFrame.functionEditor.functionTexts[functionIndex]) != null && !body.equals(Resources.blankText)) {
        this.writeLine(String.valueOf('\u00c8'));
        String line = new StringBuffer().append("Fn#").append(functionIndex).append(",").append(body.length()).toString();
        this.writeLine(line);
        if(body.charAt(body.length() - 1) != '\n') {
          this.writeLine(body);
        } else {
          this.writeText(body);
        }
      }
    }

    this.writeLine("~END_CUSTFN~");
  }

  /**
   * Writes non-empty labels of table 5 as "index,label" and then the end line.
   */
  private void writeCustomLabelLines() {
    for(int entryIndex = 0; entryIndex < this.ioTable.pages[5].count; ++entryIndex) {
      if(!this.ioTable.pages[5].labels[entryIndex].equals("")) {
        String line = new StringBuffer().append(String.valueOf(entryIndex)).append(",").append(this.ioTable.pages[5].labels[entryIndex]).toString();
        this.writeLine(line);
      }
    }

    this.writeLine("~END_CUSTFNLABEL~");
  }

  /**
   * Always writes all five tags, e.g. "2,1,Pump", so readQuickTagLines can restore each by index.
   */
  private void writeQuickTagLines() {
    for(int tagIndex = 0; tagIndex < 5; ++tagIndex) {
      String line = new StringBuffer().append(String.valueOf(tagIndex)).append(",").append(this.mainFrame.quickTagsDialog.tags[tagIndex].circuit).append(",").append(this.mainFrame.quickTagsDialog.tags[tagIndex].description).toString();
      this.writeLine(line);
    }

    this.writeLine("~END_QUICKTAGS~");
  }

  /**
   * Writes window, logon and recent-file settings as "Key=value" lines in UTF-16 to config.tl6 in
   * the install folder. loadConfig reads them back. The user name and password are written only
   * when the remember box is checked; otherwise empty values are written. Any error is printed and
   * the rest of the file is not written.
   */
  final void saveConfig() {
    String configPath = new StringBuffer().append(this.mainFrame.installDir).append("config.tl6").toString();

    try {
      PrintWriter configWriter;
      (configWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(configPath), "UTF-16"))).println(new StringBuffer().append("Browser Path=").append(this.mainFrame.browserPath).toString());
      configWriter.println(new StringBuffer().append("IP Address=").append(this.mainFrame.serverAddress).toString());
      configWriter.println(new StringBuffer().append("Http Proxy=").append(this.mainFrame.connection.httpProxy).toString());
      if (this.mainFrame.connection.logonDialog.proxyCheckbox.getState()) {
        configWriter.println("Use HttpProxy=1");
      } else {
        configWriter.println("Use HttpProxy=0");
      }

      if (this.mainFrame.connection.logonDialog.rememberCheckbox.getState()) {
        configWriter.println("Memorize=1");
        // the memorized password is kept in a file only its owner may read
        new File(configPath).setReadable(false, false);
        new File(configPath).setReadable(true, true);
        configWriter.println(new StringBuffer().append("Username=").append(this.mainFrame.connection.logonDialog.userField.getText()).toString());
        configWriter.println(new StringBuffer().append("Password=").append(this.mainFrame.connection.logonDialog.passwordField.getText()).toString());
      } else {
        configWriter.println("Memorize=0");
        configWriter.println("Username=");
        configWriter.println("Password=");
      }

      configWriter.println(new StringBuffer().append("TabSize=").append(this.mainFrame.tabSize).toString());
      // an untitled program is no file to reopen; the recent-file slot is kept instead
      if (this.fileName.equals(Resources.untitledFileName)) {
        configWriter.println(new StringBuffer().append("LastFile1=").append(this.lastFilePath).toString());
      } else {
        configWriter.println(new StringBuffer().append("LastFile1=").append(this.directory).append(this.fileName).toString());
      }
      configWriter.println(new StringBuffer().append("LastDir=").append(this.directory).toString());
      // Insets are subtracted so that the stored size is the content area; loadConfig passes the
      // value straight to setSize.
      configWriter.println(new StringBuffer().append("lastSizeX=").append(this.mainFrame.getSize().width - this.mainFrame.addedInsets.left - this.mainFrame.addedInsets.right).toString());
      configWriter.println(new StringBuffer().append("lastSizeY=").append(this.mainFrame.getSize().height - this.mainFrame.addedInsets.top - this.mainFrame.addedInsets.bottom).toString());
      configWriter.println(new StringBuffer().append("lastCESizeX=").append(this.mainFrame.functionFrame.getSize().width).toString());
      configWriter.println(new StringBuffer().append("lastCESizeY=").append(this.mainFrame.functionFrame.getSize().height).toString());
      configWriter.println(new StringBuffer().append("lastFMSizeX=").append(TL50.simulatorWindow.getSize().width - TL50.simulatorWindow.addedInsets.left - TL50.simulatorWindow.addedInsets.right).toString());
      configWriter.println(new StringBuffer().append("lastFMSizeY=").append(TL50.simulatorWindow.getSize().height - TL50.simulatorWindow.addedInsets.top - TL50.simulatorWindow.addedInsets.bottom).toString());      
      if (TL50.ladderEditor.noteDialog != null) {
        configWriter.println(new StringBuffer().append("lastCMSizeX=").append(TL50.ladderEditor.noteDialog.getSize().width).toString());
        configWriter.println(new StringBuffer().append("lastCMSizeY=").append(TL50.ladderEditor.noteDialog.getSize().height).toString());
      } else {
        // With no note dialog open, the size last loaded from the config is written back
        // unchanged.
        configWriter.println(new StringBuffer().append("lastCMSizeX=").append(this.mainFrame.lastCmSizeX).toString());
        configWriter.println(new StringBuffer().append("lastCMSizeY=").append(this.mainFrame.lastCmSizeY).toString());
      }

      configWriter.close();
    } catch (Exception e) {
      System.out.println(e);
    }

  }

  /**
   * Reads config.tl6 from the install folder, if present, and applies each "Key=value" line. Keys
   * are matched without regard to case and both sides are trimmed, so unknown keys and lines
   * without '=' are ignored. Size values are applied when the Y line arrives and use the X value
   * read before it. This relies on saveConfig's order of writing X before Y.
   */
  final void loadConfig() {
    try {
      File configFile;
      if (!(configFile = new File(new StringBuffer().append(this.mainFrame.installDir).append("config.tl6").toString())).exists()) {
        return;
      }

      BufferedReader configReader = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(this.mainFrame.installDir).append("config.tl6").toString() ), "UTF-16"));

      String line;
      while((line = configReader.readLine()) != null) {
        int separator;
        if ((separator = line.indexOf('=')) >= 0) {
          if (line.substring(0, separator).trim().equalsIgnoreCase("Browser Path")) {
            this.mainFrame.browserPath = line.substring(separator + 1).trim();
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("IP Address")) {
            this.mainFrame.serverAddress = line.substring(separator + 1).trim();
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("Http Proxy")) {
            this.mainFrame.connection.httpProxy = line.substring(separator + 1).trim();
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("Use HttpProxy")) {
            if (line.substring(separator + 1).trim().equals("1")) {
              this.mainFrame.connection.logonDialog.proxyCheckbox.setState(true);
            } else {
              this.mainFrame.connection.logonDialog.proxyCheckbox.setState(false);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("Memorize")) {
            if (line.substring(separator + 1).trim().equals("1")) {
              this.mainFrame.connection.logonDialog.rememberCheckbox.setState(true);
            } else {
              this.mainFrame.connection.logonDialog.rememberCheckbox.setState(false);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("Username")) {
            this.mainFrame.connection.logonDialog.userField.setText(line.substring(separator + 1).trim());
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("Password")) {
            this.mainFrame.connection.logonDialog.passwordField.setText(line.substring(separator + 1).trim());
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("TabSize")) {
            this.mainFrame.tabSize = Integer.parseInt(line.substring(separator + 1).trim());
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("LastFile1")) {
            // The recent-file slot and its label come from here, which is what reloadLastFile
            // later opens.
            this.lastFilePath = line.substring(separator + 1).trim();
            this.mainFrame.setFileLabel(this.lastFilePath);
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("LastDir")) {
            this.directory = line.substring(separator + 1).trim();
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastSizeX")) {
            try {
              this.mainFrame.windowWidth = Integer.parseInt(line.substring(separator + 1).trim());
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastSizeY")) {
            try {
              this.mainFrame.windowHeight = Integer.parseInt(line.substring(separator + 1).trim());
              // The frame is resized only here, using the width stored from the lastSizeX line.
              this.mainFrame.setSize(this.mainFrame.windowWidth, this.mainFrame.windowHeight);
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastCESizeX")) {
            try {
              this.mainFrame.lastCeSizeX = Integer.parseInt(line.substring(separator + 1).trim());
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastCESizeY")) {
            try {
              this.mainFrame.lastCeSizeY = Integer.parseInt(line.substring(separator + 1).trim());
              this.mainFrame.functionEditor.setSize(this.mainFrame.lastCeSizeX, this.mainFrame.lastCeSizeY);
              this.mainFrame.functionFrame.setSize(this.mainFrame.lastCeSizeX, this.mainFrame.lastCeSizeY);
              // Showing the function frame briefly lets the editor lay out and repaint at the new
              // size before it is hidden again.
              this.mainFrame.functionFrame.setVisible(true);
              this.mainFrame.functionEditor.repaint();
              this.mainFrame.functionFrame.setVisible(false);
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastFMSizeX")) {
            try {
              this.mainFrame.lastFmSizeX = Integer.parseInt(line.substring(separator + 1).trim());
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastFMSizeY")) {
            try {
              this.mainFrame.lastFmSizeY = Integer.parseInt(line.substring(separator + 1).trim());
              TL50.simulatorWindow.setSize(this.mainFrame.lastFmSizeX, this.mainFrame.lastFmSizeY);
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastCMSizeX")) {
            try {
              this.mainFrame.lastCmSizeX = Integer.parseInt(line.substring(separator + 1).trim());
            } catch (Exception e) {
              System.out.println(e);
            }
          } else if (line.substring(0, separator).trim().equalsIgnoreCase("lastCMSizeY")) {
            try {
              this.mainFrame.lastCmSizeY = Integer.parseInt(line.substring(separator + 1).trim());
            } catch (Exception e) {
              System.out.println(e);
            }
          }
        }
      }

      configReader.close();
    } catch (Exception e) {
      System.out.println(e);
    }
  }

}
