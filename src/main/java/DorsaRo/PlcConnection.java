/*
 * Carries request and reply lines between the program and a PLC server, either over a socket kept
 * open after logon or by HTTP tunneling with a new connection per request. connect picks the
 * transport from the logon dialog and logs on. After that, sendCommand, checkPlcIdentity and
 * exchangeBatch frame commands with buildCommand and pass them to receiveResponse, which retries
 * transact, handles a device password prompt and raises the error dialogs. The reader and writer
 * fields are shared by every exchange, so a logon must succeed before any command is sent. The
 * main exchange methods are synchronized so their request and reply lines do not interleave.
 */
package DorsaRo;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

final class PlcConnection {
  TL50 mainFrame;
  private URL baseUrl;
  private BufferedReader reader;
  private PrintWriter writer;
  /**
   * Set only by checkPlcIdentity: true when the node answered IR with a matching frame.
   */
  public boolean authenticated = false;
  private boolean connected = false;
  private String txtDefault;
  private String initialUserName;
  private String initialPassword;
  LoginDialog logonDialog;
  /**
   * The node id placed in every framed command. It starts at 1 and is replaced by the logon
   * dialog's id read as hex, so "1F" gives 31.
   */
  int plcNumber;
  /**
   * Form feed, which joins batched commands and splits their replies in exchangeBatch.
   */
  private char separator;
  /**
   * Chosen again on every connect from the logon dialog's proxy checkbox.
   */
  private boolean useHttp;
  // The HTTP proxy host:port (config "Http Proxy"), handed to TL50.setProxy.
  String httpProxy;
  private boolean debugFlag;
  URLConnection connection;
  /**
   * Session line and token returned by an HTTP logon; transact sends both ahead of each tunneled
   * request.
   */
  private String jSession;
  private String token;
  private String plcIP;
  /**
   * Set from the socket logon's response headers: a line naming XServer sets it, and one naming
   * TLServer clears it.
   */
  boolean isXServer;
  
  /**
   * Takes the base URL from the applet's page. The server field shows its host, or host:port when
   * the URL names a port.
   */
  public PlcConnection(TL50 frame, Applet applet) {
    isXServer = false;
    plcNumber = 1;
    separator = '\f';
    httpProxy = "";
    debugFlag = false;
    txtDefault = "";
    initialUserName = txtDefault;
    initialPassword = txtDefault;
    plcIP = "";
    mainFrame = frame;
    baseUrl = applet.getDocumentBase();
    System.out.println("url = " + baseUrl);
    logonDialog = new LoginDialog(mainFrame);
    logonDialog.setUser(initialUserName);
    logonDialog.setPassword(initialPassword);
    if (baseUrl.getPort() == -1) {
      logonDialog.setServer(baseUrl.getHost());
    }
    else {
      logonDialog.setServer(baseUrl.getHost() + ":" + baseUrl.getPort());
    }
  }
  
  /**
   * Used without an applet. baseUrl stays null and the host field is editable, so the first logon
   * builds the URL from what the user types.
   */
  public PlcConnection(TL50 frame) {
    isXServer = false;
    plcNumber = 1;
    separator = '\f';
    httpProxy = "";
    debugFlag = false;
    txtDefault = "";
    initialUserName = txtDefault;
    initialPassword = txtDefault;
    plcIP = "";
    mainFrame = frame;
    logonDialog = new LoginDialog(mainFrame);
    logonDialog.hostField.setEditable(true);
    logonDialog.setUser(initialUserName);
    logonDialog.setPassword(initialPassword);
    logonDialog.setServer("");
    logonDialog.idField.setText(txtDefault);
  }
  
  /**
   * Sends commands[0..last] as one line joined by the separator, then splits the single reply back
   * into replies by the same character. Example: commands {"A","B"} with last 1 are sent as
   * "A\fB", and a reply of "x\fy" fills replies[0]="x" and replies[1]="y". replies must have room
   * for every part of the reply.
   */
  public final synchronized boolean exchangeBatch(String[] commands, String[] replies, int offset, int last) {
    String s = txtDefault;
    for (int i = 0; i <= last; ++i) {
      // Each slot is cleared first, so a slot the reply never reaches stays empty and fails the
      // check below.
      replies[i] = txtDefault;
      s = s + commands[i];
      if (i < last) {
        s = s + separator;
      }
    }
    String responseText = this.receiveResponse(s, 3);
    int index = 0;
    int start = 0;
    // A part ends at each separator, and the last part ends at the final character. A reply ending
    // in a separator leaves the slot after it empty, and an empty reply fills nothing.
    for (int i = 0; i < responseText.length(); ++i) {
      if (responseText.charAt(i) == separator) {
        replies[index] = responseText.substring(start, i);
        ++index;
        start = i + 1;
      }
      else if (i == responseText.length() - 1) {
        replies[index] = responseText.substring(start, i + 1);
        break;
      }
    }
    boolean ok = true;
    for (int i = 0; i <= last; ++i) {
      if (replies[i].equals(txtDefault)) {
        ok = false;
        this.reportTimeout();
        break;
      }
      // receiveResponse returns "Quit" after three failed tries and has already shown its own
      // dialog, so no timeout is reported here.
      if (replies[i].equals("Quit")) {
        ok = false;
        break;
      }
    }
    return ok;
  }
  
  /**
   * Sends IR to node and accepts only a reply longer than five characters whose first three
   * characters ('@' and the two node digits) match the request's. The result is also stored in
   * authenticated.
   */
  final boolean checkPlcIdentity(final int node) {
    boolean ok;
    if (!connected) {this.connect();}
    if (!connected) {return false;}
    String request = this.buildCommand("IR", node);
    String responseText;
    if ((responseText = this.receiveResponse(request, 3)).length() <= 5 || !request.substring(0, 3).equals(responseText.substring(0, 3))) {
      this.reportTimeout();
      authenticated = false;
      ok = false;
    } else {authenticated = true;
      ok = true;
    }
    return ok;
  }
  
  /**
   * Polls the current node with IR up to five times, sleeping one second before each try, and
   * returns true on the first non-null line. Because it calls transact directly, a failed try
   * shows no dialog. An interrupted sleep is ignored and the try still runs.
   */
  public final synchronized boolean waitForReady() {
    int attempts = 5;
    String request;
    if (!connected) {this.connect();}
    if (!connected) {return false;}
    request = this.buildCommand("IR", plcNumber);
    
    for (int n = 0; n < attempts; ++n) {
      try { Thread.sleep(1000L); } catch (InterruptedException e) {}
      
      if (this.transact(request) != null) {return true;}
    }
    return false;
  }
  
  /**
   * Shows a modal no-response dialog naming the node and marks the program transfer aborted. It
   * then reads and discards every character the reader has ready, so a late reply is not read as
   * the answer to the next request.
   */
  final void reportTimeout() {
    MessageDialog2 errorDialog;
    (errorDialog = new MessageDialog2(mainFrame, false, Resources.noNodeResponse + plcNumber, Resources.pleaseCheckMessage, "1. PLC ID=" + logonDialog.getId() + Resources.plcConnectedMessage, Resources.checkIdMessage, 0)).setModal(true);
    errorDialog.setVisible(true);
    mainFrame.programTransfer.aborted = true;
    // Discard whatever is still waiting in the input stream
  drainInput:
    while (true) {
      if (reader == null) {
        return;
      }
      try {
        if (reader.ready()) {
          reader.read();
          continue;
        }
      }
      catch (Exception e) {
        System.out.println(e);
      }
      break drainInput;
    }
  }
  
  /**
   * May open the logon dialog through connectIfNeeded, then frames command for plcNumber and
   * strips the frame from the reply. An empty result triggers reportTimeout and is still returned.
   * "Quit" passes through unwrapResponse unchanged, so it reaches the caller without a second
   * dialog.
   */
  public final String sendCommand(final String command) {
    if (!connected) {this.connectIfNeeded();}
    if (!connected) {return txtDefault;}
    String request = this.buildCommand(command, plcNumber);
    String response;
    if ((response = this.unwrapResponse(this.receiveResponse(request, 3))).equals(txtDefault)) {
      System.out.println("command=" + request + " response=" + response);
      this.reportTimeout();
    }
    return response;
  }
  
  /**
   * If transact gives null on all three tries, shows the network dialog, aborts any transfer,
   * shuts the simulator, tells the main frame the connection is lost and returns "Quit". Otherwise
   * the reply is classified. A reply shorter than 5 is refused. One of exactly 5 is accepted
   * unless it starts with "PWER". A longer reply not starting with '@' is refused. A longer framed
   * reply is accepted unless "PWER" follows its three-character header. A refused reply comes back
   * as the empty string.
   */
  public final synchronized String receiveResponse(final String command, final int attempts) {
    String reply = null;
    int tries;
    for (tries = 0; tries < 3 && (reply = this.transact(command)) == null; ++tries) {}
    if (tries >= 3) {
      if (reply == null) {
        Frame owner;
        // The dialog's owner is the simulator window while that window is visible, and the main
        // frame otherwise.
        if (TL50.simulatorWindow.isVisible()) {
          owner = TL50.simulatorWindow;
        }
        else {
          owner = mainFrame;
        }
        MessageDialog2 errorDialog;
        (errorDialog = new MessageDialog2(owner, true, Resources.networkProblemTitle, Resources.lostCommunicationMessage, Resources.checkNetworkMessage, Resources.makeSureServerMessage, 0)).setModal(true);
        errorDialog.setVisible(true);
        mainFrame.programTransfer.aborted = true;
        TL50.simulatorWindow.shutDown();
        mainFrame.checkConnection(false);
      }
      return "Quit";
    }
    boolean accepted;
    if (reply.length() < 5) {
      accepted = false;
    }
    else if (reply.length() == 5 && !reply.substring(0, 4).equals("PWER")) {
      accepted = true;
    }
    else if (reply.length() > 5 && reply.charAt(0) != '@') {
      accepted = false;
    }
    else if (reply.length() > 5 && !reply.startsWith("PWER", 3)) {
      accepted = true;
    }
    else {
      // The device is password protected: prompt until the password is accepted or the prompt is cancelled
      NumberInputDialog passwordDialog;
      (passwordDialog = new NumberInputDialog(mainFrame, Resources.devicePasswordProtectedMessage, true)).setSize(250, passwordDialog.getSize().height);
      passwordDialog.messageLabel.setText(Resources.devicePasswordPrompt);
      passwordDialog.messageLabel.setSize(210, 24);
      passwordDialog.inputField.setBounds(20, 24, 210, 24);
      passwordDialog.inputField.setEchoChar('*');
      while (true) {
        passwordDialog.setVisible(true);
        // If okEnabled is set when the prompt closes, the loop ends with the reply refused, so the
        // empty string is returned.
        if (passwordDialog.okEnabled) {
          accepted = false;
          break;
        }
        // The password goes the same way the reply came. It is framed for plcNumber with "PWPS"
        // expected after the header, or sent bare with "PWPS" expected at the start. A wrong
        // answer beeps and shows the prompt again.
        if (reply.charAt(0) == '@') {
          String passwordReply;
          if ((passwordReply = this.transact(this.buildCommand("PW" + passwordDialog.text, plcNumber))) != null && passwordReply.startsWith("PWPS", 3)) {
            accepted = true;
            break;
          }
        }
        else {
          String passwordReply;
          if ((passwordReply = this.transact("PW" + passwordDialog.text)) != null && passwordReply.startsWith("PWPS")) {
            accepted = true;
            break;
          }
        }
        Toolkit.getDefaultToolkit().beep();
      }
      // Once the device takes the password, the command itself is sent again and its reply is the answer.
      if (accepted) {
        return this.receiveResponse(command, attempts);
      }
    }
    if (!accepted) {
      return "";
    }
    return reply;
  }
  
  /**
   * Does one round trip and returns the reply line, or null; receiveResponse counts null as a
   * failed try. On a socket, the request goes on the open writer and the next line read is the
   * reply. Over HTTP, each call posts the '#'-prefixed session, the token and the request to
   * /Httpcomm. It then closes the output to send them and reads one line through the reader that
   * StreamReaderThread supplies.
   */
  private String transact(final String request) {
    if (!useHttp) {
      writer.println(request);
      return this.readResponseLine();
    }
    
    try {
      // HTTP tunneling opens a new connection for every request
      connection = new URL(baseUrl, "/Httpcomm").openConnection();
      connection.setDoOutput(true);
      writer = new PrintWriter(connection.getOutputStream(), true);
      writer.println("#" + jSession);
      writer.println(token);
      writer.println(request);
      writer.flush();
      writer.close();
      final StreamReaderThread readerThread = new StreamReaderThread(this);
      readerThread.start();
      reader = readerThread.getReader();
      if (reader == null) {
        System.err.println("getInputStream timed out");
        reader.close();
        return null;
      }
      String reply = this.readResponseLine();
      reader.close();
      return reply;
    }
    catch (Exception e) {
      return null;
    }
  }
  
  public final boolean isConnected() {
    return connected;
  }
  
  /**
   * A read timeout (ten seconds on socket logons, from setSoTimeout) or any other I/O error gives
   * null instead of throwing.
   */
  private String readResponseLine() {
    try {
      return reader.readLine();
    }
    catch (InterruptedIOException e) {
      System.err.println("Socket has timed out!");
      return null;
    }
    catch (IOException e2) {
      System.err.println("readline() Exception: " + e2);
      return null;
    }
  }
  
  /**
   * connected is cleared after the modal dialog closes, so the next command attempts a new logon.
   */
  public final void showLogonError(final String msg) {
    MessageDialog2 errorDialog;
    (errorDialog = new MessageDialog2(mainFrame, Resources.loginErrorMessage + msg, Resources.checkUsernameMessage, "", 0)).setModal(true);
    errorDialog.setVisible(true);
    connected = false;
  }
  
  /**
   * Sends a bare, unframed IR. "LogOnFailure" means no connection could be made, and the empty
   * string means no reply line came back.
   */
  public final String readIdentity() {
    if (!connected) {this.connect();}
    if (!connected) {return "LogOnFailure";}
    String reply;
    if ((reply = this.transact("IR")) == null) {
      return "";
    }
    return reply;
  }
  
  /**
   * Reopens the logon dialog with user, password, host and proxy locked, so only the PLC id can
   * change, then unlocks them. If the hidden flag is clear and the id is not empty, plcNumber
   * takes the id read as hex; an unparsable id keeps the old number. Returns true unless the
   * dialog ended hidden.
   */
  public final boolean applyLogonSettings() {
    logonDialog.passwordField.setEditable(false);
    logonDialog.userField.setEditable(false);
    logonDialog.hostField.setEditable(false);
    logonDialog.primaryEnabled = logonDialog.localhostCheckbox.getState();
    logonDialog.proxyCheckbox.setEnabled(false);
    logonDialog.setTitle(Resources.selectPlcIdPrompt);
    logonDialog.openEditable();
    if (!logonDialog.hidden && !logonDialog.getId().equals(txtDefault)) {
      try {
        plcNumber = Integer.parseInt(logonDialog.getId(), 16);
      }
      catch (Exception ex) {}
    }
    logonDialog.userField.setEditable(true);
    logonDialog.passwordField.setEditable(true);
    logonDialog.hostField.setEditable(true);
    logonDialog.proxyCheckbox.setEnabled(true);
    return !logonDialog.hidden;
  }
  
  /**
   * The educational build stops here with a message and returns false. Otherwise the logon dialog
   * is opened unless it is already showing, and no connection is tried if its hidden flag is then
   * set. The id is read as hex into plcNumber, so "0A" gives 10; a bad id is printed and the
   * previous number is kept.
   */
  public final boolean connectIfNeeded() {
    if (mainFrame.educational) {
      MessageDialog2 restrictionDialog;
      // modal, as the logon form's other messages, so that it is not left blocked behind that form
      (restrictionDialog = new MessageDialog2(mainFrame, "Education Version Restriction", "Education version of i-DorsaRo Software", "does not support connection to PLC")).setModal(true);
      restrictionDialog.setVisible(true);
      return false;
    }
    if (!logonDialog.isVisible()) {
      logonDialog.openEditable();
    }
    if (logonDialog.hidden) {return false;}
    try {
      plcNumber = Integer.parseInt(logonDialog.getId(), 16);
    }
    catch (Exception ex) {
      System.err.println(ex);
    }
    if (!connected) {this.connect();}
    return connected;
  }
  
  public final boolean connect() {
    // The educational build opens no link to the PLC, whichever way it is asked for.
    if (mainFrame.educational) {return this.connectIfNeeded();}
    boolean ok;
    // The transport is chosen again on each connect from the logon dialog's HTTP proxy checkbox.
    useHttp = logonDialog.proxyCheckbox.getState();
    if (useHttp) {
      ok = this.logonHttp();
    }
    else {
      ok = this.logonSocket();
    }
    // Only a successful logon relabels the menu item to offer disconnecting.
    if (ok) {
      mainFrame.connectServerItem.setLabel(Resources.disconnectServerMenuLabel);
    }
    return ok;
  }
  
  /**
   * Posts the user name and encoded password to /Httpcomm. A reply starting with "OK" supplies the
   * access level from its fourth character on, followed by two lines kept as jSession and token;
   * any other reply shows the logon error. The reader is closed either way, because every later
   * request opens its own connection.
   */
  private boolean logonHttp() {
    if (baseUrl == null || baseUrl.getPort() == -1) {
      try {
        baseUrl = new URL("http://" + logonDialog.getServer());
      }
      catch (MalformedURLException ex2) {
        System.err.println(ex2);
        return false;
      }
    }
    try {
      plcIP = baseUrl.getHost() + ":" + baseUrl.getPort();
      URL u = new URL(baseUrl, "/Httpcomm");
      URLConnection conn = u.openConnection();
      conn.setDoOutput(true);
      writer = new PrintWriter(conn.getOutputStream(), true);
      writer.println(logonDialog.userField.getText());
      writer.println(logonDialog.encode(logonDialog.passwordField.getText()));
      writer.flush();
      writer.close();
      reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    }
    catch (Exception ex) {
      TL50.fileHandler.showConnectionError(plcIP);
      connected = false;
      // Clearing baseUrl makes the next connect rebuild it from the logon dialog.
      baseUrl = null;
      return false;
    }
    System.out.println("Log In using HTTP Tunneling");
    String statusLine;
    if ((statusLine = this.readResponseLine()) == null || !statusLine.substring(0, 2).equals("OK")) {
      this.showLogonError(plcIP);
      connected = false;
    }
    else {
      mainFrame.setAccessLevel(statusLine.substring(3));
      jSession = this.readResponseLine();
      token = this.readResponseLine();
      connected = true;
    }
    try {
      reader.close();
    }
    catch (Exception e) {}
    return connected;
  }
  
  /**
   * Opens a socket to baseUrl's host and port, passing 5000 to SocketConnector.connect, and sets a
   * ten-second read timeout. It then sends a GET line for /TLcomm, the user name and the encoded
   * password on a link that stays open for later commands.
   */
  private boolean logonSocket() {
    String address = "";
    System.out.println("Logging On using Socket Connection");
    if (baseUrl == null || baseUrl.getPort() == -1) {
      try {
        baseUrl = new URL("http://" + logonDialog.getServer());
      }
      catch (MalformedURLException ex2) {
        System.err.println(ex2);
      }
    }
    try {
      address = baseUrl.getHost() + ":" + baseUrl.getPort();
      Socket socket;
      if ((socket = SocketConnector.connect(baseUrl.getHost(), baseUrl.getPort(), 5000)) == null) {
        TL50.fileHandler.showConnectionError(address);
        connected = false;
        baseUrl = null;
        return false;
      }
      socket.setSoTimeout(10000);
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      writer = new PrintWriter(socket.getOutputStream(), true);
    }
    catch (Exception ex) {
      System.err.println(ex);
      TL50.fileHandler.showConnectionError(address);
      connected = false;
      baseUrl = null;
      return false;
    }
    // println after the embedded newline ends the request line with an empty line.
    writer.println("GET /TLcomm HTTP/1.0\n");
    writer.println(logonDialog.userField.getText());
    writer.println(logonDialog.encode(logonDialog.passwordField.getText()));
    writer.flush();
    // Read the response header lines up to the first empty line
    for (int i = 0; i < 10; ++i) {
      String headerLine;
      if ((headerLine = this.readResponseLine()) == null) {
        this.showLogonError(address);
        return false;
      }
      // At most ten header lines are read; when several lines name XServer or TLServer, the last
      // one decides isXServer.
      if (headerLine.indexOf("XServer") != -1) {
        isXServer = true;
      }
      else if (headerLine.indexOf("TLServer") != -1) {
        isXServer = false;
      }
      System.out.println(headerLine);
      if (headerLine.equals("")) {
        break;
      }
    }
    String statusLine;
    if ((statusLine = this.readResponseLine()) == null) {
      this.showLogonError(address);
      return false;
    }
    System.out.println(statusLine);
    // A status line starting with "OK" sets connected and the access level from its fourth
    // character on. Anything else shows the error and closes the link through disconnect.
    if (!statusLine.substring(0, 2).equals("OK")) {
      this.showLogonError(address);
      this.disconnect();
      connected = false;
    }
    else {
      connected = true;
      mainFrame.setAccessLevel(statusLine.substring(3));
    }
    return connected;
  }
  
  public final void disconnect() {
    try {
      // connected is cleared before anything that can throw. "Quit" is sent before both streams
      // close, and baseUrl is cleared so the next logon rebuilds it.
      connected = false;
      writer.println("Quit");
      writer.flush();
      writer.close();
      reader.close();
      baseUrl = null;
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }
  
  public static int checksum(final String command) {
    // XOR of every character, kept to the low eight bits.
    int sum = 0;
    for (int i = 0; i < command.length(); ++i) {
      sum ^= command.charAt(i);
    }
    return sum & 0xFF;
  }
  
  // Frames a command as '@', node id in hex, body, XOR checksum in hex and '*'
  public final String buildCommand(final String body, final int node) {
    String framed;
    // For a node of zero or more, the frame is '@', the node as two hex digits, the body, the
    // checksum of all of that as two hex digits, and '*'. Body "IR" for node 1 makes "@01IR" with
    // checksum 0x5A, giving "@01IR5A*". A negative node sends the body with only '*' appended.
    if (node >= 0) {
      final String header = "@" + toHex2(node) + body;
      framed = header + toHex2(checksum(header)) + "*";
    }
    else {
      framed = body + "*";
    }
    return framed;
  }
  
  public final String unwrapResponse(final String s) {
    // Null or fewer than four characters gives the empty string, and a reply not starting with '@'
    // is returned as it is. A framed reply loses the '@' and node digits at the front and the
    // checksum digits and terminator at the end, then gets '*' back, so "@01RD12AB*" becomes
    // "RD12*".
    if (s == null) {
      return txtDefault;
    }
    if (s.length() < 4) {
      return txtDefault;
    }
    if (s.charAt(0) != '@') {
      return s;
    }
    String rest = s.substring(3);
    return rest.substring(0, rest.length() - 3) + "*";
  }
  
  public static String toHex2(final int value) {
    // The low eight bits become two upper-case hex digits: 5 gives "05" and 300 gives "2C".
    String s = Integer.toHexString(value & 0xFF).toUpperCase();
    while (s.length() < 2) {
      s = "0" + s;
    }
    return s;
  }
  
  public static String toHex4(final int n) {
    // The low sixteen bits become four digits, so -1 gives "FFFF".
    String s = Integer.toHexString(n & 0xFFFF).toUpperCase();
    while (s.length() < 4) {
      s = "0" + s;
    }
    return s;
  }
  
  public static String toHex8(final int i) {
    String s;
    // A negative value already prints eight digits, so -1 gives "FFFFFFFF".
    for (s = Integer.toHexString(i).toUpperCase(); s.length() < 8; s = "0" + s) {}
    return s;
  }
  
  public static String toPaddedDecimal4(final int val) {
    String s;
    for (s = Integer.toString(val).toUpperCase(); s.length() < 4; s = "0" + s) {}
    // The value is padded to four digits, so 42 gives "0042". A value needing more than four
    // characters, such as 12345, gives "0000".
    if (s.length() > 4) {
      s = "0000";
    }
    return s;
  }
}
