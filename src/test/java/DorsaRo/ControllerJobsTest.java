/*
 * Drives the program's Controller jobs (connect and disconnect, PLC ID selection, on-line
 * monitoring, program transfer, matching source, PLC info, clock and EEPROM) and the server Open
 * and Save As through its own menu items and dialogs, against server child processes started once
 * for the whole class. Each test queues answers for the dialogs it expects with Ui.answer and only
 * then fires the menu item or presses the button that opens them, so the order of the answer calls
 * follows the order the dialogs appear. Results are checked on the frame's fields, on a second
 * PlcConnection opened with look, and on the server's output log, read through received and
 * logged. The two servers, the static current frame, the links list and TL50's static fields are
 * shared across tests; closeWindows resets them after each one.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Controller (Tools) jobs and the server Open / Save As, run through the program's own menu
 * items and dialogs against the stand-in for the network server and PLC (stubs/PlcServer.java),
 * which each run of this class starts on a free loopback port. The build is the educational
 * version; past the first test each test clears TL50.educational on the frame it builds.
 */
public class ControllerJobsTest {

    /** The stand-in server as a child process: java stubs/PlcServer.java 0 <temp folder>. */
    static final class StandIn {
        /**
         * The child JVM running the server; stopStandIns destroys it, or a finally block does for
         * a server started inside a test.
         */
        final Process process;
        /**
         * Parsed from the first output line, since the server is given port 0 and reports the port
         * it actually bound.
         */
        final int port;
        final File folder;
        /**
         * Synchronized because the drain thread appends while the test thread reads; iteration
         * still takes the list's own lock explicitly, as received, logged and state do.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());

        /**
         * The options go before the source file name, so the java launcher treats them as JVM
         * options, and a -D option becomes a system property inside the server.
         */
        StandIn(String... options) throws IOException {
            folder = Files.createTempDirectory("plcfiles").toFile();
            List<String> command = new ArrayList<>();
            // Launches the java binary of the same installation that runs the tests.
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            Collections.addAll(command, options);
            // The port argument 0 asks for a free port; the temp folder becomes the server's file
            // root, which tests check directly through folder.
            Collections.addAll(command, "stubs/PlcServer.java", "0", folder.getPath());
            // Merging stderr into stdout means a start-up error also reaches the first line read
            // below and appears in the failure message.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Blocks until the child prints its first line; if the child exits first, readLine
            // returns null and the empty string fails the match below.
            String first = out.readLine();
            Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(first == null ? "" : first);
            if (!m.find()) {
                // The process is destroyed before throwing so a failed start leaves no child
                // running.
                process.destroy();
                throw new IOException("stand-in did not start: " + first);
            }
            port = Integer.parseInt(m.group(1));
            // Keeps reading the child's output for as long as it lives, so the pipe never fills
            // and stalls the server, and so every later line is available to received and logged.
            Thread drain = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null;) {
                        log.add(l);
                    }
                } catch (IOException e) {
                    // the process ended
                }
            });
            // A daemon thread does not keep the test JVM alive once the tests finish.
            drain.setDaemon(true);
            drain.start();
        }

        /**
         * The host:port form that frame and look type into TL50.serverAddress and the logon form's
         * host field.
         */
        String address() {
            return "127.0.0.1:" + port;
        }

        /** The PLC request bodies received so far (node, checksum and '*' removed), in order. */
        List<String> received() {
            // Only lines starting with "> " are read; each may hold several frames separated by
            // '|'. From a frame starting with '@', the first three characters and the last three
            // are dropped, so a frame "@01C3" followed by three trailing characters gives the body
            // "C3".
            List<String> bodies = new ArrayList<>();
            synchronized (log) {
                for (String l : log) {
                    if (l.startsWith("> ")) {
                        for (String part : l.substring(2).split("\\|")) {
                            if (part.startsWith("@") && part.length() >= 6) {
                                // The length check keeps the substring's start no greater than its
                                // end; a six-character frame gives an empty body.
                                bodies.add(part.substring(3, part.length() - 3));
                            }
                        }
                    }
                }
            }
            return bodies;
        }

        /**
         * Checks the whole log again on each poll of Ui.waitFor and returns what waitFor reports,
         * so false means no line containing text appeared while waitFor was waiting.
         */
        boolean logged(String text) {
            return Ui.waitFor(() -> {
                synchronized (log) {
                    return log.stream().anyMatch(l -> l.contains(text));
                }
            });
        }
    }

    static StandIn plc;      // one PLC, ID 01, transfer password "pw12"
    static StandIn twoPlcs;  // PLCs 01 and 05, firmware revision 46

    /**
     * Both servers start once and keep their PLC memory, log and files across tests, so tests
     * compare against a size or reply taken just before their own steps rather than against
     * absolute counts.
     */
    @BeforeClass
    public static void startStandIns() throws IOException {
        // The transfer password set here is the "pw12" that transferAnswers and the transfer test
        // type.
        plc = new StandIn("-Dplc.transferPassword=pw12");
        // Two PLC IDs make the unaddressed ID query go unanswered, and revision 46 is below what
        // the EEPROM manager accepts.
        twoPlcs = new StandIn("-Dplc.ids=01,05", "-Dplc.revision=46");
    }

    @AfterClass
    public static void stopStandIns() {
        // Ends both child processes; their drain threads then see end of stream and stop.
        plc.process.destroy();
        twoPlcs.process.destroy();
    }

    /**
     * The teardown order matters: the simulator is shut first, then the extra links, then the
     * monitor's poller threads are waited out before the frame's own link is closed under them,
     * and the windows are disposed last.
     */
    @After
    public void closeWindows() {
        if (TL50.simulatorWindow != null) {
            TL50.simulatorWindow.shutDown();
        }
        // Links opened by look are closed and the list cleared, so the next test starts with none.
        for (PlcConnection c : links) {
            c.disconnect();
        }
        links.clear();
        if (current != null) {
            // the monitor's pollers end before the link closes under them
            XioReadPoller io = current.programTransfer.monitorThread;
            // The result of waitFor is ignored, so teardown goes on even if a poller is still
            // alive.
            Ui.waitFor(() -> (io == null || !io.thread.isAlive()) && !pollerAlive());
            // Disconnects only a live link, since several tests disconnect or never connect.
            if (current.connection.isConnected()) {
                current.connection.disconnect();
            }
        }
        // Disposes every window, including dialogs a failed test left open, so the next test's
        // title searches start clean.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    // ------------------------------------------------------------------ helpers

    static boolean pollerAlive() {
        // Scans every live thread for the one named "MonViewVariable Thread", which the monitor's
        // variable view runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("MonViewVariable Thread") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** A frame as main builds it, made non-educational by the test, with its server address set to s. */
    static TL50 current;

    /**
     * Stores the frame in current so closeWindows can reach its transfer and connection; clearing
     * educational enables the PLC jobs the educational build refuses.
     */
    static TL50 frame(StandIn s) throws Exception {
        TL50 f = current = Ui.start();
        f.educational = false;
        f.serverAddress = s.address();
        return f;
    }

    /**
     * Answers the next logon dialog: the credentials form (PLC ID shut, id null) or the form with
     * the PLC ID. The "localhost" radio is left for the other one, so the typed server is used.
     */
    static void logon(String user, String password, String id) {
        // The form is told apart by whether its ID field is editable: with id null the credentials
        // form is answered, with an id the PLC ID form, so connect can queue both before firing
        // the menu item.
        Ui.answer(w -> w instanceof LoginDialog && ((LoginDialog) w).idField.isEditable() == (id != null),
                (LoginDialog d) -> {
                    // Setting the server checkbox selects the typed server rather than the
                    // localhost option.
                    d.serverCheckbox.setState(true);
                    d.userField.setText(user);
                    d.passwordField.setText(password);
                    if (id != null) {
                        d.idField.setText(id);
                    }
                    // OK is pressed only after every field is filled, since the form reads them
                    // when it closes.
                    Ui.press(d.okButton);
                });
    }

    /** Presses the first button of the next window with this title and reports that it came. */
    static Thread ok(String title, boolean[] seen) {
        // The one-element array lets the lambda report back; seen[0] is set before the press, so a
        // waitFor on it proves the window appeared. The returned thread lets a caller wait for the
        // answer to finish.
        return Ui.answer(Ui.titled(title), (Window w) -> {
            seen[0] = true;
            Ui.press(Ui.find(w, Button.class, 0));
        });
    }

    /** Tools > Connect to Server, as the user answers both logon forms. */
    static void connect(TL50 f, String user, String password) {
        // Answers are queued in the order the forms appear: credentials first, then the PLC ID
        // form with ID 01.
        logon(user, password, null);
        logon(user, password, "01");
        Ui.fire(f.connectServerItem);
    }

    /** frame(s) with the server Open and Save As that the educational build disables. */
    static TL50 serverFrame(StandIn s) throws Exception {
        // Enables the two server file items by hand, since a frame as main builds it has them
        // disabled.
        TL50 f = frame(s);
        f.openServerItem.setEnabled(true);
        f.saveAsServerItem.setEnabled(true);
        return f;
    }

    /** Save As or Open (server) as this user, the name typed into the file browser. */
    static void serverFile(java.awt.MenuItem item, String user, String password, String name) {
        // The server file jobs ask only for credentials, so the PLC ID form is not answered; the
        // name goes into the file browser's path field.
        logon(user, password, null);
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            w.pathField.setText(name);
            Ui.press(w.okButton);
        });
        Ui.fire(item);
    }

    /** PROGRAM opened from a local file, then saved with Save As (server) under this name; the local file. */
    static File servedProgram(TL50 f, String user, String password, String name) throws Exception {
        // openProgram sets fileHandler's directory and name, and the local file is captured here,
        // before Save As renames the program to its server name.
        Ui.openProgram(f, PROGRAM);
        File local = new File(TL50.fileHandler.directory, TL50.fileHandler.fileName);
        // After this Save As, fileHandler names the server file, while local still points at the
        // file on disk.
        serverFile(f.saveAsServerItem, user, password, name);
        return local;
    }

    /** Save after an edit to circuit #2: whether the edit reached this local file. */
    static boolean savedTo(TL50 f, File local, String note) throws IOException {
        // Replaces ladder line index 1, circuit #2, with the note, fires Save and reads the file
        // back as UTF-16; false means the note went to some other file or nowhere.
        TL50.ladderEditor.lines[1] = note;
        Ui.fire(f.saveItem);
        return new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_16).contains(note);
    }

    /** Answers Program Transfer's overwrite question and then the transfer password. */
    static void transferAnswers() {
        // The overwrite question is confirmed; the password typed matches the plc server's
        // -Dplc.transferPassword option.
        Ui.answer(Ui.titled(Resources.programTransferMessage), (MessageDialog d) -> Ui.press(d.okButton));
        Ui.answer(Ui.titled(Resources.transferPasswordTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "pw12"));
    }

    /** Tools > PLC Info, its window closed. */
    static void plcInfo(TL50 f) {
        // The info window is closed with its second button once it shows.
        Ui.answer(Ui.titled(Resources.getPlcInfoMenuLabel), (BaseDialog d) -> Ui.press(d.secondButton));
        Ui.fire(f.plcInfoItem);
    }

    /** On-Line Monitoring as this user (password the same), the matching-source form closed. */
    static CheckboxPanel monitor(TL50 f, String user) {
        // Uses the user name as password and PLC ID 01, then closes the matching-source form that
        // monitoring shows, and returns the simulator window as the monitor panel.
        logon(user, user, "01");
        Ui.answer(Ui.titled(Resources.openMatchingSourceMenuLabel), (ConnectionInfoDialog d) -> Ui.press(d.closeButton));
        Ui.fire(f.monitorItem);
        return TL50.simulatorWindow;
    }

    /**
     * Connections opened by look; closeWindows disconnects them and clears the list after each
     * test.
     */
    static final List<PlcConnection> links = new ArrayList<>();

    /** A second link to the same server, the program's own PlcConnection, to look at the PLC. */
    static PlcConnection look(TL50 f, StandIn s, String user, String password) {
        // A PlcConnection of the program's own kind, with its logon form filled directly, gives
        // the test a view of the PLC independent of the frame's own link; the assert stops the
        // test if it cannot connect.
        PlcConnection c = new PlcConnection(f);
        c.logonDialog.serverCheckbox.setState(true);
        c.logonDialog.hostField.setText(s.address());
        c.logonDialog.userField.setText(user);
        c.logonDialog.passwordField.setText(password);
        assertTrue(c.connect());
        links.add(c);
        return c;
    }

    /**
     * Checkbox.setState alone sends no ItemEvent, so each listener is called by hand with a
     * SELECTED event, as a user's click would.
     */
    static void tick(Checkbox box) {
        box.setState(true);
        for (ItemListener l : box.getItemListeners()) {
            l.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
        }
    }

    /**
     * The click lands in the middle of the row: with a rowHeight of 16, row 5 gives y = 5 * 16 + 8
     * = 88, at x 30, in the table's content component.
     */
    static void rightClick(ChannelPane table, int row) {
        int y = row * table.rowHeight + table.rowHeight / 2;
        // A press and then a release with button 3, both dispatched synchronously to the content
        // component.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            table.content.dispatchEvent(new MouseEvent(table.content, id, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, 30, y, 1, false, MouseEvent.BUTTON3));
        }
    }

    /** E in the View Variables window: edit a variable. */
    static void editKey() {
        // A KEY_PRESSED for 'e' on the variables canvas, which the monitor reads as a request to
        // edit a variable.
        TL50.monitorFrame.canvas.dispatchEvent(new KeyEvent(TL50.monitorFrame.canvas, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e'));
    }

    /** For a failure message: the windows showing and the stand-in's last log lines. */
    static String state(StandIn s) {
        // Lists the titles of the windows showing, then the last twelve log lines; Math.max keeps
        // the start at 0 when the log holds fewer than twelve.
        StringBuilder b = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                b.append("[").append(Ui.title(w)).append("] ");
            }
        }
        // The log is locked so the drain thread cannot change its size between the two size reads.
        synchronized (s.log) {
            b.append(s.log.subList(Math.max(0, s.log.size() - 12), s.log.size()));
        }
        return b.toString();
    }

    /** Whether the message strip of the canvas on screen is what its paint draws there. */
    static boolean showsItsMessage(PlcInfoCanvas c) {
        // Paints the canvas into an image of its own size, captures the same strip from the screen
        // with Robot, and compares pixels one by one; the canvas must be showing for
        // getLocationOnScreen, and Robot needs a display.
        java.awt.image.BufferedImage drawn = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The strip is given in canvas coordinates: it indexes the painted image directly and is
        // offset by the canvas's screen position for the capture.
        java.awt.Rectangle strip = new java.awt.Rectangle(40, 208, 270, 20);
        java.awt.image.BufferedImage shown;
        try {
            // paint runs on the event thread so it sees the same state as the on-screen paint.
            Ui.onEdt(() -> c.paint(drawn.getGraphics()));
            java.awt.Point at = c.getLocationOnScreen();
            shown = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(at.x + strip.x, at.y + strip.y,
                    strip.width, strip.height));
        } catch (java.awt.AWTException e) {
            throw new IllegalStateException(e);
        }
        for (int y = 0; y < strip.height; y++) {
            for (int x = 0; x < strip.width; x++) {
                // The mask drops the alpha byte, so only the red, green and blue values are
                // compared; the first difference returns false.
                if ((shown.getRGB(x, y) & 0xFFFFFF) != (drawn.getRGB(strip.x + x, strip.y + y) & 0xFFFFFF)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first showing window whose title contains the text, or null when none does.
     */
    static Window showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && Ui.title(w).contains(title)) {
                return w;
            }
        }
        return null;
    }

    /** A small program: a rung, a timer and a counter with set values, and custom function #1. */
    static final String PROGRAM = "0,Start\n1,Stop\n~\n0,Motor\n~\n0,Run\n~\n0,Tim1 5\n1,Tim2 120\n~\n0,Cnt1 3\n~\n"
            + "Motor=Start*/Stop\n%LFn_#1=Start\nTim1=Start\n\n~END_CIRCUIT~\n"
            + "\u00c8\nFn#0,10\nA = A + 1\n~END_CUSTFN~\n0,Counter\n~END_CUSTFNLABEL~\n";

    // ------------------------------------------------------------------ the educational build

    @Test
    public void educationalBuildRefusesEveryPlcConnectionAndServerFiles() throws Exception {
        // Ui.start is used without frame, so educational stays as main set it and the restrictions
        // can be checked.
        TL50 f = current = Ui.start();
        f.serverAddress = plc.address();
        assertTrue(f.educational);
        assertFalse("Open (server)", f.openServerItem.isEnabled());
        assertFalse("Save As (server)", f.saveAsServerItem.isEnabled());
        // A snapshot of the log size; the final assert compares against it, so any line the server
        // logs during the test fails it.
        int before = plc.log.size();
        // Each job must raise the restriction box; the answer is queued before the item fires.
        for (java.awt.MenuItem job : new java.awt.MenuItem[] {f.monitorItem, f.plcInfoItem, f.programTransferItem}) {
            boolean[] refused = {false};
            ok("Education Version Restriction", refused);
            Ui.fire(job);
            assertTrue(job.getLabel(), Ui.waitFor(() -> refused[0]));
        }
        // Simulate > Run, then Ctrl+I in the simulator window: the PLC ID form, answered, is refused
        Ui.openProgram(f, PROGRAM);
        // Run is fired on the event thread, where the simulator window is built.
        Ui.onEdt(() -> Ui.fire(f.runAllResetItem));
        logon("u", "p", "01");
        boolean[] refused = {false};
        // refused records whether Ui.click closed the box, so the assertion also proves the box
        // takes a click.
        Ui.answer(Ui.titled("Education Version Restriction"), (Window w) -> refused[0] = Ui.click(w));
        Thread select = new Thread(() -> Ui.onEdt(() -> Ui.key(TL50.simulatorWindow, KeyEvent.VK_I, InputEvent.CTRL_MASK)));
        select.start();
        assertTrue("Select PLC refused, and the refusal takes a click", Ui.waitFor(() -> refused[0]));
        // After the refusal the PLC ID form is still open and is cancelled, so no link is made.
        LoginDialog form = (LoginDialog) Ui.await(w -> w instanceof LoginDialog);
        Ui.onEdt(() -> Ui.press(form.cancelButton));
        select.join(10000);
        assertFalse(f.connection.isConnected());
        // The pause gives any late request time to reach the log before it is compared.
        Ui.pause(300);
        assertEquals("nothing reached the server", before, plc.log.size());
    }

    // ------------------------------------------------------------------ connect / disconnect

    @Test
    public void connectGivesServersAccessLevelAndDisconnectSendsQuit() throws Exception {
        TL50 f = frame(plc);
        // Detect ID on the PLC ID form reads the one PLC's ID into the field
        logon("operator", "operator", null);
        String[] detected = {null};
        // The field is cleared first, so the value read after Detect ID can only come from the
        // server.
        Ui.answer(w -> w instanceof LoginDialog && ((LoginDialog) w).idField.isEditable(), (LoginDialog d) -> {
            d.idField.setText("");
            Ui.press(d.detectIdButton);
            detected[0] = d.idField.getText();
            Ui.press(d.okButton);
        });
        Ui.fire(f.connectServerItem);
        assertEquals("01", detected[0]);
        assertTrue(f.connection.isConnected());
        assertEquals(Resources.disconnectServerMenuLabel, f.connectServerItem.getLabel());
        // The access level is taken from the server's logon reply, which gives 2 for operator.
        assertEquals("level from the server's OK line", 2, f.accessLevel);
        assertFalse("no program transfer at level 2", f.programTransferItem.isEnabled());

        boolean[] told = {false};
        // Disconnecting shows a message box, answered here before the item fires again.
        ok(Resources.serverDisconnectedMessage, told);
        Ui.fire(f.connectServerItem);
        assertTrue(Ui.waitFor(() -> told[0]));
        assertFalse(f.connection.isConnected());
        assertEquals(Resources.connectServerMenuLabel, f.connectServerItem.getLabel());
        // The server logs the Quit the program sends on disconnect.
        assertTrue(plc.logged("socket operator Quit"));
        assertTrue("the menu is back as at start", f.programTransferItem.isEnabled());
    }

    @Test
    public void wrongServerPasswordIsRefused() throws Exception {
        // The credentials form gets the wrong password; the server refuses it only when the PLC ID
        // form's OK sends the logon.
        TL50 f = frame(plc);
        boolean[] refused = {false};
        logon("admin", "wrong", null);
        Ui.answer(w -> w instanceof LoginDialog && ((LoginDialog) w).idField.isEditable(), (LoginDialog d) -> {
            d.serverCheckbox.setState(true);
            d.idField.setText("01");
            // The error box's answer is queued inside the form's answer, before OK, so it is ready
            // when the refusal appears; Cancel then closes the form.
            ok(Resources.loginErrorMessage, refused);
            Ui.press(d.okButton);
            Ui.press(d.cancelButton);
        });
        Ui.fire(f.connectServerItem);
        assertTrue(Ui.waitFor(() -> refused[0]));
        assertFalse(f.connection.isConnected());
        assertEquals(Resources.connectServerMenuLabel, f.connectServerItem.getLabel());
    }

    @Test
    public void httpTunnellingThroughTheProxyOption() throws Exception {
        TL50 f = frame(plc);
        // Proxy settings are JVM-wide system properties, so the old values are kept and restored
        // in finally, leaving later tests unaffected.
        String oldHost = System.getProperty("proxyHost");
        String oldPort = System.getProperty("proxyPort");
        try {
            logon("admin", "admin1", null);
            Ui.answer(w -> w instanceof LoginDialog && ((LoginDialog) w).idField.isEditable(), (LoginDialog d) -> {
                // Ticking the proxy option opens an input dialog for the proxy address, so its
                // answer is queued before tick.
                Ui.answer(Ui.titled("ProxyServer"), (NumberInputDialog p) -> Ui.enter(p.inputField, "127.0.0.1:3128"));
                tick(d.proxyCheckbox);
                d.idField.setText("01");
                Ui.press(d.okButton);
            });
            Ui.fire(f.connectServerItem);
            // The typed proxy is kept on the connection and also written to proxyHost and
            // proxyPort, split at the colon.
            assertEquals("127.0.0.1:3128", f.connection.httpProxy);
            assertEquals("127.0.0.1", System.getProperty("proxyHost"));
            assertEquals("3128", System.getProperty("proxyPort"));
            assertTrue(f.connection.isConnected());
            // The server logs the logon as coming over HTTP, and admin gets level 1.
            assertTrue(plc.logged("http logon admin -> level 1"));
            assertEquals(1, f.accessLevel);

            // an exchange goes through /Httpcomm too
            plcInfo(f);
            // A PLC info exchange over the same HTTP link must also come back with the server's
            // version string.
            assertTrue(f.programTransfer.version.startsWith("STANDIN1"));
        } finally {
            // The proxy option is cleared on the connection's logon form.
            f.connection.logonDialog.proxyCheckbox.setState(false);
            restore("proxyHost", oldHost);
            restore("proxyPort", oldPort);
            // proxySet is cleared whatever its value was before the test.
            System.clearProperty("proxySet");
        }
    }

    /**
     * A null value means the property was unset before the test, so it is cleared rather than set.
     */
    static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    // ------------------------------------------------------------------ PLC ID

    @Test
    public void selectControllerPicksAnotherPlcAndAnIdThatDoesNotAnswerIsReported() throws Exception {
        // The twoPlcs server answers for IDs 01 and 05 only.
        TL50 f = frame(twoPlcs);
        connect(f, "admin", "admin1");
        assertTrue(f.connection.authenticated);
        assertEquals(1, f.connection.plcNumber);

        // Select Controller: ID 07 is not on the server, then 05 is
        boolean[] noResponse = {false};
        // Matches the PLC ID form that Select Controller shows; the no-response box's answer is
        // queued before the first OK.
        Ui.answer(w -> w instanceof LoginDialog && w.isShowing(), (LoginDialog d) -> {
            ok(Resources.noNodeResponse, noResponse);
            d.idField.setText("07");
            Ui.press(d.okButton);             // the form stays up for another ID
            d.idField.setText("05");
            Ui.press(d.okButton);
        });
        // After ID 07 goes unanswered and ID 05 is accepted, the link's plcNumber becomes 5.
        Ui.fire(f.selectControllerItem);
        assertTrue(Ui.waitFor(() -> noResponse[0]));
        assertEquals(5, f.connection.plcNumber);
        plcInfo(f);
        // The PLC info request goes out in a frame addressed to node 05.
        assertTrue("the info comes from PLC 05", twoPlcs.logged("> @05LT"));

        // with two PLCs on the server nothing answers the unaddressed ID query
        boolean[] onlyOne = {false};
        // Detect ID sends an unaddressed query that neither PLC answers, so a message telling the
        // user only one PLC may be present appears; its text is checked before it is closed.
        Ui.answer(w -> w instanceof LoginDialog && w.isShowing(), (LoginDialog d) -> {
            Ui.answer(Ui.titled(Resources.noControllerResponse), (MessageDialog2 m) -> {
                onlyOne[0] = Ui.text(m).contains(Resources.onlyOnePlcMessage);
                Ui.press(Ui.find(m, Button.class, 0));
            });
            Ui.press(d.detectIdButton);
            Ui.press(d.okButton);
        });
        Ui.fire(f.selectControllerItem);
        assertTrue(Ui.waitFor(() -> onlyOne[0]));
    }

    // ------------------------------------------------------------------ on-line monitoring

    @Test
    public void monitorFollowsThePlcAndWritesClicksPauseAndEdits() throws Exception {
        TL50 f = frame(plc);
        // The second link sets PLC memory before monitoring starts, so the monitor must show
        // values it did not write itself.
        PlcConnection other = look(f, plc, "operator", "operator");
        other.sendCommand("WI0005");        // inputs 0 and 2 on
        other.sendCommand("WVS0601002A");   // TIMERPV[1] = 42
        other.sendCommand("WVIA0000004D");  // A = 77
        other.sendCommand("WVS0703000B");   // CTRPV[3] = 11

        CheckboxPanel m = monitor(f, "operator");
        DeviceState p = TL50.plcState;
        assertTrue(m.isShowing());
        // The monitor's state records the mode it read from the PLC.
        assertEquals(2, p.mode);
        assertTrue("inputs", Ui.waitFor(() -> Ui.on(p.inputBits, 0) && Ui.on(p.inputBits, 2) && !Ui.on(p.inputBits, 1)));
        // TIMERPV[1] set through the other link lands in timerValues[0], and CTRPV[3] in
        // counterValues[2], since the arrays count from 0.
        assertTrue("timer value", Ui.waitFor(() -> p.timerValues[0] == 42));
        assertTrue("counter value", Ui.waitFor(() -> p.counterValues[2] == 11));
        assertTrue("integer A", Ui.waitFor(() -> p.intVariables[0] == 77));

        // I/O control must be on for a right click to write an input.
        tick(m.controlCheckbox);                // I/O control
        rightClick(m.tables[0], 5);          // input 5 toggled on at the PLC
        assertTrue(Ui.waitFor(() -> Ui.on(p.inputBits, 5)));
        // Inputs 0, 2 and 5 on make the byte 1 + 4 + 32 = 37 = 0x25, written whole as WI0025.
        assertTrue("the whole byte is written", plc.logged("> @01WI0025"));

        Ui.press(m.pauseButton);             // Pause
        // waitFor retries the C3 query through the other link until the reply starts with C301
        // after Pause, and then with C300 after Run.
        assertTrue(Ui.waitFor(() -> other.sendCommand("C3").startsWith("C301")));
        Ui.press(m.pauseButton);             // Run again
        assertTrue(Ui.waitFor(() -> other.sendCommand("C3").startsWith("C300")));

        Ui.press(m.viewButton);               // View variables, then E to edit one
        // The edit dialog is answered before E is pressed; 77 is 0x4D, which the read below must
        // show.
        Ui.answer(Ui.titled(Resources.editVariablesTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "DM[3]=77"));
        editKey();
        assertEquals("DM[3] is word 2 of the DM area", "XVDd0002004D",
                other.sendCommand("XVD000201").substring(0, 12));
    }

    @Test
    public void monitorAtLevel3WritesNothing() throws Exception {
        TL50 f = frame(plc);
        // The samples user logs on at level 3.
        CheckboxPanel m = monitor(f, "samples");
        assertEquals(3, f.accessLevel);
        // Bodies sent from here on are checked at the end for writes.
        int sent = plc.received().size();

        boolean[] refused = {false};
        ok(Resources.accessViolationTitle, refused);
        // At level 3 ticking I/O control raises an access violation, and the checkbox is put back
        // off.
        tick(m.controlCheckbox);
        assertTrue(Ui.waitFor(() -> refused[0]));
        assertFalse("I/O control stays off", m.controlCheckbox.getState());
        assertFalse("no Pause", m.pauseButton.isEnabled());
        boolean[] alert = {false};
        ok(Resources.ioControlAlertTitle, alert);
        // With I/O control off, a right click raises the I/O control alert instead of writing.
        rightClick(m.tables[0], 5);
        assertTrue(Ui.waitFor(() -> alert[0]));

        Ui.press(m.viewButton);
        editKey();
        assertNotNull("edit refused", Ui.await(Ui.titled(Resources.accessViolationTitle)));
        // The pause lets any request sent late reach the log before the check.
        Ui.pause(500);
        for (String b : plc.received().subList(sent, plc.received().size())) {
            // Any body starting with W, C1 or C2 fails the test.
            assertFalse(b, b.startsWith("W") || b.startsWith("C1") || b.startsWith("C2"));
        }
    }

    // ------------------------------------------------------------------ program transfer

    /** Write Compiled Code to Disk, answered with a file in the install folder. */
    static List<String> compiledCode(TL50 f) throws IOException {
        // The compilation dialog is confirmed and the file dialog is given program.CO5 in the
        // install folder, which is then read back line by line as ISO-8859-1.
        Ui.answer(Ui.titled(Resources.compilationTitle), (TransferDialog d) -> Ui.press(d.okButton));
        Ui.answerFile(w -> w instanceof FileDialog, new File(f.installDir, "program.CO5"));
        Ui.fire(f.writeCodeItem);
        return Files.readAllLines(new File(f.installDir, "program.CO5").toPath(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void programTransferLeavesTheCompiledCodeInThePlc() throws Exception {
        TL50 f = frame(plc);
        Ui.openProgram(f, PROGRAM);
        List<String> file = compiledCode(f);
        // Only bodies sent after this point belong to the transfer.
        int from = plc.received().size();

        logon("admin", "admin1", "01");
        Ui.answer(Ui.titled(Resources.programTransferMessage), (MessageDialog d) -> Ui.press(d.okButton));
        String[] prompt = {null};
        Ui.answer(Ui.titled(Resources.transferPasswordTitle), (NumberInputDialog d) -> {
            // The prompt text is captured before the password is typed, to be compared with the
            // resource string later.
            prompt[0] = d.messageLabel.getText();
            Ui.enter(d.inputField, "pw12");
        });
        String[] startLabel = {null};
        Ui.answer(Ui.titled(Resources.compilationTitle), (TransferDialog d) -> {
            // The OK button's label is read before pressing; "Start Transfer" shows the dry run
            // against the PLC's limits passed.
            startLabel[0] = d.okButton.getLabel();
            Ui.press(d.okButton);
        });
        Ui.fire(f.programTransferItem);
        // Waits for the progress dialog's first button to show, which asks about resetting the
        // PLC; the failure message adds the windows showing and the server's last lines.
        assertTrue("Reset PLC? " + state(plc), Ui.waitFor(() -> f.programTransfer.progressDialog != null
                && f.programTransfer.progressDialog.isShowing() && f.programTransfer.progressDialog.firstButton.isVisible()));
        BaseDialog progress = f.programTransfer.progressDialog;
        assertEquals(Resources.transferPasswordPrompt, prompt[0]);
        assertEquals("the dry run against the PLC's limits passed", "Start Transfer", startLabel[0]);
        assertEquals(Resources.programTransferCompleted, progress.canvas.message);
        // Compares the message strip on screen with what the canvas paints, pixel by pixel.
        assertTrue("the message shows on screen", Ui.waitFor(() -> showsItsMessage(progress.canvas)));
        Ui.press(progress.firstButton);
        // Pressing Yes must send C1 and two CL bodies, the last CL after the first.
        assertTrue("Reset PLC? Yes: close, run, close", Ui.waitFor(() -> {
            List<String> after = plc.received().subList(from, plc.received().size());
            return after.contains("C1") && after.lastIndexOf("CL") > after.indexOf("CL");
        }));

        List<String> sent = new ArrayList<>(plc.received().subList(from, plc.received().size()));
        List<String> program = new ArrayList<>();
        for (String b : sent) {
            // Keeps only the bodies that carry program data, in the order sent.
            if (b.matches("(CZ|CF|Wm|Wu|CT|WF).*")) {
                program.add(b);
            }
        }
        List<String> expected = new ArrayList<>();
        // Each file line starting with one of these prefixes becomes the paired command followed
        // by the rest of the line, so a line "03:xyz" is expected as the body "Wmxyz".
        String[] tags = {"01:CZ", "02:CF", "03:Wm", "04:Wu", "05:CT", "06:WF"};
        for (String line : file) {
            for (String t : tags) {
                if (line.startsWith(t.substring(0, 3))) {
                    expected.add(t.substring(3) + line.substring(3));
                }
            }
        }
        assertEquals("what the compiled-code file holds went to the PLC", expected, program);
        // The PLC ID check comes first, then an empty password query and the password, each padded
        // with '?' to six characters: pw12 becomes pw12??.
        assertEquals("PLC ID check, then the transfer password", List.of("IR", "$v??????", "$vpw12??"), sent.subList(0, 3));
        int cs = sent.indexOf("CS");
        // The save command CS must be followed directly by the ready poll IR.
        assertTrue("saved, then the ready poll", cs > 0 && sent.get(cs + 1).equals("IR"));
        PlcConnection other = look(f, plc, "admin", "admin1");
        assertEquals("the PLC runs again", "C300", other.sendCommand("C3").substring(0, 4));
        String re = other.sendCommand("RE");
        // The program name is held in two slices of the RE reply, characters 2 to 13 and 22 to 51;
        // joined and trimmed they must give the file name.
        assertEquals(TL50.fileHandler.fileName, (re.substring(2, 14) + re.substring(22, 52)).trim());
    }

    @Test
    public void programTransferRefusedAboveLevel1AndAbortStopsBeforeTheProgram() throws Exception {
        TL50 f = frame(plc);
        Ui.openProgram(f, PROGRAM);
        boolean[] refused = {false};
        logon("operator", "operator", "01");
        // operator is above level 1, so the transfer is refused with an access violation.
        ok(Resources.accessViolationTitle, refused);
        Ui.fire(f.programTransferItem);
        assertTrue(Ui.waitFor(() -> refused[0]));
        // The frame's link is closed so the admin logon below starts a fresh one.
        f.connection.disconnect();

        PlcConnection other = look(f, plc, "admin", "admin1");
        // The program the PLC holds before the aborted transfer, compared after it.
        String before = other.sendCommand("RE");
        int from = plc.received().size();
        logon("admin", "admin1", "01");
        transferAnswers();
        boolean[] aborted = {false};
        Ui.answer(Ui.titled(Resources.compilationTitle), (TransferDialog d) -> {
            // the user presses Abort while the link is still busy with the first command
            synchronized (f.connection) {
                Ui.press(d.okButton);
                BaseDialog progress = f.programTransfer.progressDialog;
                // Waits for the third button, Abort, to show on the progress dialog.
                assertTrue(Ui.waitFor(() -> progress.isShowing() && progress.thirdButton.isVisible()));
                // The Abort confirmation is told apart by its first line and confirmed with OK.
                Ui.answer(w -> w instanceof MessageDialog && ((MessageDialog) w).line1Label.getText().startsWith("Abort"),
                        (MessageDialog m) -> Ui.press(m.okButton));
                Ui.press(progress.thirdButton);
                // aborted becomes true only if the progress dialog has closed after the press.
                aborted[0] = !progress.isShowing();
            }
        });
        Ui.fire(f.programTransferItem);
        assertTrue(Ui.waitFor(() -> aborted[0]));
        // The pause lets any request still in flight reach the log before the check.
        Ui.pause(1000);
        List<String> sent = plc.received().subList(from, plc.received().size());
        // No program command CT and no save CS may have been sent.
        assertFalse(sent.stream().anyMatch(b -> b.startsWith("CT") || b.equals("CS")));
        assertEquals("the PLC keeps its program", before, other.sendCommand("RE"));
    }

    // ------------------------------------------------------------------ open matching source

    @Test
    public void openMatchingSourceLoadsTheProgramNamedByThePlcFromTheServer() throws Exception {
        TL50 f = serverFrame(plc);
        // Save As (server) "match.PC6", then transfer it
        File local = servedProgram(f, "admin", "admin1", "match.PC6");
        // The line count of the served program, compared after each reload.
        int lines = TL50.ladderEditor.lineCount;
        assertEquals("match.PC6", TL50.fileHandler.fileName);
        logon("admin", "admin1", "01");
        transferAnswers();
        Ui.answer(Ui.titled(Resources.compilationTitle), (TransferDialog d) -> Ui.press(d.okButton));
        Ui.fire(f.programTransferItem);
        // Waits for the progress dialog's second button and presses it, leaving the first button's
        // reset unused.
        assertTrue(Ui.waitFor(() -> f.programTransfer.progressDialog != null
                && f.programTransfer.progressDialog.isShowing() && f.programTransfer.progressDialog.secondButton.isVisible()));
        Ui.press(f.programTransfer.progressDialog.secondButton);

        // New clears the program to the untitled name, so a later name match comes only from the
        // load.
        Ui.fire(f.newItem);
        assertEquals(Resources.untitledFileName, TL50.fileHandler.fileName);
        String[] shown = {null};
        Ui.answer(Ui.titled(Resources.openMatchingSourceMenuLabel), (ConnectionInfoDialog d) -> {
            // The dialog's fields are joined as name|length of the created text|transferred text.
            shown[0] = d.fileNameField.getText() + "|" + d.createdField.getText().length() + "|" + d.transferredField.getText();
            Ui.press(d.serverButton);         // Open from Server
        });
        Ui.fire(f.openMatchingSourceItem);
        // Calendar.MONTH counts from 0, so one is added; the date is built without zero padding as
        // month-day-year, and the transferred field must end with it.
        java.util.Calendar now = java.util.Calendar.getInstance();
        String today = (now.get(java.util.Calendar.MONTH) + 1) + "-" + now.get(java.util.Calendar.DAY_OF_MONTH)
                + "-" + now.get(java.util.Calendar.YEAR);
        assertTrue(shown[0], shown[0].startsWith("match.PC6|") && shown[0].endsWith("|" + today));
        assertEquals("match.PC6", TL50.fileHandler.fileName);
        assertEquals(lines, TL50.ladderEditor.lineCount);
        assertTrue(f.getTitle().contains("match.PC6"));

        Ui.fire(f.newItem);
        Ui.answer(Ui.titled(Resources.openMatchingSourceMenuLabel), (ConnectionInfoDialog d) -> Ui.press(d.localButton));
        // The file chooser's answer is queued before the item fires, since Open Local asks for the
        // file.
        choose(local);                        // Open Local: the user picks the file
        Ui.fire(f.openMatchingSourceItem);
        assertEquals(local.getName(), TL50.fileHandler.fileName);
        assertEquals(lines, TL50.ladderEditor.lineCount);
        // Save must now write to the local file that was opened.
        assertTrue(savedTo(f, local, "$saved here"));

        // the PLC's program no longer on the server: nothing loads, the open program stays
        assertTrue(new File(plc.folder, "match.PC6").delete());
        Ui.answer(Ui.titled(Resources.openMatchingSourceMenuLabel), (ConnectionInfoDialog d) -> Ui.press(d.serverButton));
        Ui.fire(f.openMatchingSourceItem);
        assertEquals(lines, TL50.ladderEditor.lineCount);
        assertEquals("Stop", TL50.ioTable.pages[0].labels[1]);
        // Save still goes to the local file after the failed server load.
        assertTrue(savedTo(f, local, "$still local"));
    }

    // ------------------------------------------------------------------ PLC info, clock, EEPROM

    @Test
    public void hardwareInfoShowsThePlcsModelAndLimits() throws Exception {
        TL50 f = frame(plc);
        // Cleared first, so reading 7750 later shows the PLC info job filled it in.
        TL50.plcState.limits[7] = 0;
        logon("samples", "samples", "01");
        boolean[] shown = {false};
        Ui.answer(Ui.titled(Resources.getPlcInfoMenuLabel), (BaseDialog d) -> {
            shown[0] = true;
            Ui.press(d.secondButton);
        });
        Ui.fire(f.plcInfoItem);
        assertTrue(Ui.waitFor(() -> shown[0]));
        assertEquals("STANDIN150", f.programTransfer.version);
        assertEquals(60000, TL50.plcState.limits[5]);
        assertEquals(7750, TL50.plcState.limits[7]);
    }

    @Test
    public void setRealTimeClockWritesThePlcClockAndChecksFields() throws Exception {
        TL50 f = frame(plc);
        connect(f, "operator", "operator");
        Ui.fire(f.setClockItem);
        DateTimeDialog d = (DateTimeDialog) Ui.await(Ui.titled(Resources.setRtcTitle));
        // Bodies sent from here are counted to show a bad date sends nothing.
        int sent = plc.received().size();
        d.monthField.setText("13");          // a bad date: nothing is sent, the field is picked
        Ui.press(d.okButton);
        // The dialog stays open after the bad month.
        assertTrue(d.isShowing());
        assertEquals(sent, plc.received().size());
        d.yearField.setText("2031");
        d.monthField.setText("2");
        d.dayField.setText("28");
        d.weekdayField.setText("5");
        d.hourField.setText("13");
        d.minuteField.setText("45");
        d.secondField.setText("30");
        Ui.press(d.okButton);
        assertFalse(d.isShowing());
        // The clock is read back through a second link rather than the frame's own.
        String rr = look(f, plc, "operator", "operator").sendCommand("RR05120008");
        int[] w = new int[8];
        for (int i = 0; i < 8; i++) {
            // The reply holds eight words of four hex digits each, from character 4 on; word 0 at
            // characters 4 to 7, so "000D" there gives 13.
            w[i] = Integer.parseInt(rr.substring(4 + 4 * i, 8 + 4 * i), 16);
        }
        assertEquals("13:45", w[0] + ":" + w[1]);
        // Words 4 to 7 hold year, month, day and weekday.
        assertEquals("2031-2-28 weekday 5", w[4] + "-" + w[5] + "-" + w[6] + " weekday " + w[7]);
    }

    @Test
    public void clockAndEepromRefusedAtLevel3() throws Exception {
        TL50 f = frame(plc);
        // The snapshot is taken before connecting, so the logon is also covered by the check
        // below.
        int from = plc.received().size();
        connect(f, "samples", "samples");
        Ui.fire(f.setClockItem);
        DateTimeDialog d = (DateTimeDialog) Ui.await(Ui.titled(Resources.setRtcTitle));
        boolean[] clock = {false};
        ok(Resources.accessViolationTitle, clock);
        Ui.press(d.okButton);
        assertTrue(Ui.waitFor(() -> clock[0]));

        Ui.fire(f.eepromItem);
        boolean[] eeprom = {false};
        ok(Resources.accessViolationTitle, eeprom);
        // At level 3 reading an integer from the EEPROM is refused too.
        Ui.press(f.eepromManager.readIntegerButton);
        assertTrue(Ui.waitFor(() -> eeprom[0]));
        for (String b : plc.received().subList(from, plc.received().size())) {
            // Neither the clock write nor the EEPROM integer read may be sent.
            assertFalse(b, b.startsWith("WVS08") || b.startsWith("RXI"));
        }
    }

    static void answerRange(String from, String to) {
        // Fills both fields of the range dialog and confirms it directly, without pressing a
        // button.
        Ui.answer(w -> w instanceof InputDialog && w.isShowing(), (InputDialog d) -> {
            d.firstField.setText(from);
            d.secondField.setText(to);
            d.confirm();
        });
    }

    /** Answers the next file chooser with this file. */
    static void choose(File file) {
        // Any window that contains a JFileChooser is taken as the chooser.
        Ui.answer(w -> Ui.find(w, JFileChooser.class, 0) != null, (Window w) -> {
            JFileChooser c = Ui.find(w, JFileChooser.class, 0);
            try {
                // Swing: on the event thread, as the user's typing and click would be
                javax.swing.SwingUtilities.invokeAndWait(() -> {
                    c.setSelectedFile(file);
                    c.approveSelection();
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void eepromManagerWritesReadsSavesAndLoads() throws Exception {
        TL50 f = frame(plc);
        connect(f, "operator", "operator");
        Ui.fire(f.eepromItem);
        EepromManager e = f.eepromManager;
        assertTrue(e.isShowing());
        Ui.onEdt(() -> {                     // typed on the event thread, as the window's peers settle there
            // 1234 is 0x04D2 and &HFFFF is a 16-bit word with every bit set, which reads back as
            // -1 in decimal and as &HFFFF in hex.
            e.integerArea.setText("1,1234\n2,&HFFFF\n");
            stringArea(e).setText("$1,Hello, 20\\B0C\n");
        });
        // The write asks for confirmation, answered before the button is pressed.
        Ui.answer(Ui.titled("Confirmation"), (MessageDialog m) -> Ui.press(m.okButton));
        Ui.press(e.writeButton);

        e.integerArea.setText("");
        answerRange("1", "2");
        Ui.press(e.readIntegerButton);
        assertEquals("1,1234\n2,-1\n", e.integerArea.getText());
        // With the hex box on, values read back in &H form, and the range's start may itself be
        // typed as &H1.
        e.hexCheckbox.setState(true);
        answerRange("&H1", "2");
        Ui.press(e.readIntegerButton);
        assertEquals("1,&H04D2\n2,&HFFFF\n", e.integerArea.getText());
        stringArea(e).setText("");
        answerRange("1", "1");
        Ui.press(e.readStringButton);
        assertEquals("$1,Hello, 20\\B0C\n", stringArea(e).getText());

        // Saved and loaded through the same file, so the load must restore exactly what was read.
        File csv = new File(f.installDir, "eep.csv");
        choose(csv);
        Ui.press(e.saveButton);
        assertTrue(csv.exists());
        e.integerArea.setText("");
        stringArea(e).setText("");
        choose(csv);
        Ui.press(e.loadButton);
        assertEquals("1,&H04D2\n2,&HFFFF\n", e.integerArea.getText());
        assertEquals("$1,Hello, 20\\B0C\n", stringArea(e).getText());
    }

    @Test
    public void eepromWriteTakesATrailingBackslashAndChecksTheLastStringLine() throws Exception {
        TL50 f = frame(plc);
        connect(f, "operator", "operator");
        Ui.fire(f.eepromItem);
        EepromManager e = f.eepromManager;
        Ui.onEdt(() -> {
            e.integerArea.setText("");
            // The Java literal holds "$3,C:" then a backslash then a newline, so the backslash is
            // the last character of the line.
            stringArea(e).setText("$3,C:\\\n");
        });
        Ui.answer(Ui.titled("Confirmation"), (MessageDialog m) -> Ui.press(m.okButton));
        Ui.press(e.writeButton);
        Ui.onEdt(() -> stringArea(e).setText(""));
        answerRange("3", "3");
        Ui.press(e.readStringButton);
        assertEquals("a backslash with nothing after it is dropped", "$3,C:\n", stringArea(e).getText());

        // a malformed last line with no newline after it: picked, nothing asked or written
        int from = plc.received().size();
        // The last line has no dollar sign and no newline after it.
        Ui.onEdt(() -> stringArea(e).setText("$4,kept\n4,no dollar"));
        boolean[] asked = {false};
        Ui.answer(Ui.titled("Confirmation"), (MessageDialog m) -> {
            asked[0] = true;
            Ui.press(m.okButton);
        });
        Ui.press(e.writeButton);
        assertFalse(asked[0]);
        // The bad line is selected so the user sees it, and the confirmation never shows.
        assertEquals("4,no dollar", stringArea(e).getSelectedText());
        for (String b : plc.received().subList(from, plc.received().size())) {
            // No string write WX may be sent.
            assertFalse(b, b.startsWith("WX"));
        }
    }

    static java.awt.TextArea stringArea(EepromManager e) {
        // The manager's second TextArea, index 1, is the string area; the first is integerArea.
        return Ui.find(e, java.awt.TextArea.class, 1);
    }

    @Test
    public void eepromManagerNeedsFirmware47() throws Exception {
        // The twoPlcs server reports revision 46, below the 47 the manager needs.
        TL50 f = frame(twoPlcs);
        connect(f, "admin", "admin1");
        Ui.fire(f.eepromItem);
        Window[] gate = {null};
        Ui.answer(Ui.titled("EEPROM Read/Write Not Supported"), (Window w) -> {
            gate[0] = w;
            Ui.press(Ui.find(w, Button.class, 0));
        });
        Ui.press(f.eepromManager.readIntegerButton);
        assertTrue(Ui.waitFor(() -> gate[0] != null));
        // The refusal comes before any range dialog, so none is showing.
        assertNull("no range asked", showing("Retrieve Integer"));
    }

    // ------------------------------------------------------------------ server files

    @Test
    public void serverOpenAndSaveAsWithTheFileBrowser() throws Exception {
        TL50 f = serverFrame(plc);
        Ui.openProgram(f, PROGRAM);
        int lines = TL50.ladderEditor.lineCount;
        List<List<String>> listings = new ArrayList<>();

        logon("operator", "operator", null);
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            // The new-folder dialog is answered before pressing the button that opens it.
            Ui.answer(Ui.titled(Resources.createDirTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "work"));
            Ui.press(w.makeDirButton);
            // The listing after making the folder, then the listing inside it, which holds only
            // the parent entry.
            listings.add(List.of(w.dirList.getItems()));
            Ui.enter(w.pathField, "work/");
            listings.add(List.of(w.dirList.getItems()));
            w.pathField.setText("first.PC6");
            Ui.press(w.okButton);
        });
        Ui.fire(f.saveAsServerItem);
        assertTrue(listings.get(0).contains("work/"));
        assertEquals(List.of("[../            ]"), listings.get(1));
        assertTrue(new File(plc.folder, "work/first.PC6").exists());
        // The server path is kept relative to the server's root.
        assertEquals("work/first.PC6", TL50.fileHandler.filePath);

        Ui.fire(f.newItem);
        logon("operator", "operator", null);
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            // The browser opens in the folder last used, so first.PC6 is listed there.
            listings.add(List.of(w.dirList.getItems()));   // opens in the last folder
            w.pathField.setText("first.PC6");
            Ui.press(w.okButton);
        });
        Ui.fire(f.openServerItem);
        assertEquals(List.of("[../            ]", "first.PC6"), listings.get(2));
        assertEquals("first.PC6", TL50.fileHandler.fileName);
        assertEquals(lines, TL50.ladderEditor.lineCount);

        // delete: the folder only once it is empty
        boolean[] notEmpty = {false};
        logon("operator", "operator", null);
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            // Entering the parent entry goes back up a level.
            Ui.enter(w.pathField, "[../            ]");
            w.dirList.select(List.of(w.dirList.getItems()).indexOf("work/"));
            Ui.answer(Ui.titled(Resources.deleteFileWarningTitle), (MessageDialog m) -> Ui.press(m.okButton));
            // Deleting a folder that still holds a file is refused with a server error.
            ok(Resources.serverErrorTitle, notEmpty);
            Ui.press(w.deleteButton);
            Ui.enter(w.pathField, "work/");
            // Index 1 is first.PC6, after the parent entry at index 0.
            w.dirList.select(1);
            Ui.answer(Ui.titled(Resources.deleteFileWarningTitle), (MessageDialog m) -> Ui.press(m.okButton));
            Ui.press(w.deleteButton);
            listings.add(List.of(w.dirList.getItems()));
            Ui.enter(w.pathField, "[../            ]");
            w.dirList.select(List.of(w.dirList.getItems()).indexOf("work/"));
            Ui.answer(Ui.titled(Resources.deleteFileWarningTitle), (MessageDialog m) -> Ui.press(m.okButton));
            // With the folder empty, the delete now succeeds and removes it from the server
            // folder.
            Ui.press(w.deleteButton);
            listings.add(List.of(w.dirList.getItems()));
            Ui.press(w.cancelButton);
        });
        Ui.fire(f.openServerItem);
        assertTrue(notEmpty[0]);
        assertEquals(List.of("[../            ]"), listings.get(3));
        assertFalse(listings.get(4).contains("work/"));
        assertFalse(new File(plc.folder, "work").exists());
    }

    @Test
    public void serverOpenOfAMissingFileKeepsTheProgramAndTheRecentLocalFileSavesLocally() throws Exception {
        TL50 f = serverFrame(plc);
        // Save As moves the program to the server under served.PC6.
        File local = servedProgram(f, "operator", "operator", "served.PC6");
        int lines = TL50.ladderEditor.lineCount;
        assertEquals(1, TL50.fileHandler.fileSource);
        // Opening a server file that is not there leaves the loaded program, its labels and name
        // unchanged.
        serverFile(f.openServerItem, "operator", "operator", "nosuch.PC6");
        assertEquals(lines, TL50.ladderEditor.lineCount);
        assertEquals("Stop", TL50.ioTable.pages[0].labels[1]);
        assertEquals("served.PC6", TL50.fileHandler.fileName);

        // the recent slot's local file moved away: it does not open, and Save still goes to the server
        File away = new File(local.getPath() + ".away");
        // With the local file renamed away, the recent entry cannot open it, so the program stays
        // the server file.
        assertTrue(local.renameTo(away));
        Ui.fire(f.fileNameItem);
        assertTrue(savedTo(f, new File(plc.folder, "served.PC6"), "$saved on the server"));
        // The file is put back for the last step.
        assertTrue(away.renameTo(local));

        // the recent slot holds the local file: it opens, and Save writes it there
        Ui.fire(f.fileNameItem);
        assertTrue(savedTo(f, local, "$saved locally"));
    }

    @Test
    public void serverSaveAsUsesTheHostTypedAtLogonAndAFailedSaveLeavesTheProgramUnsaved() throws Exception {
        TL50 f = serverFrame(plc);
        Ui.openProgram(f, PROGRAM);
        // a server address mistyped in Connect's logon form, then cancelled; Save As's logon form has the right one
        Ui.answer(w -> w instanceof LoginDialog, (LoginDialog d) -> {
            d.serverCheckbox.setState(true);
            d.hostField.setText("127.0.0.1:x");
            Ui.press(d.cancelButton);
        });
        Ui.fire(f.connectServerItem);
        logon("operator", "operator", null);
        String[] captions = {null};
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            // The browser's two captions are read before naming the file.
            captions[0] = w.makeDirButton.getLabel() + "|" + w.deleteButton.getLabel();
            w.pathField.setText("typed.PC6");
            Ui.press(w.okButton);
        });
        Ui.fire(f.saveAsServerItem);
        assertTrue(new File(plc.folder, "typed.PC6").exists());
        assertEquals(Resources.mkdirButtonLabel + "|" + Resources.deleteButtonLabel, captions[0]);

        // the server refuses a level-3 user's save: no file, the program stays unsaved under its name
        boolean[] refused = {false};
        ok(Resources.serverErrorTitle, refused);
        // Set by hand, so the assert afterwards shows a refused save leaves the program marked
        // unsaved.
        f.pendingUpdate = true;
        serverFile(f.saveAsServerItem, "samples", "samples", "refused.PC6");
        assertTrue(refused[0]);
        assertFalse(new File(plc.folder, "refused.PC6").exists());
        assertTrue(f.pendingUpdate);
        assertEquals("typed.PC6", TL50.fileHandler.fileName);

        // the server gone once the name is chosen (Save As), and then for Save of the server file
        StandIn gone = new StandIn();
        try {
            f.serverAddress = gone.address();
            serverFile(f.saveAsServerItem, "operator", "operator", "kept.PC6");
            assertEquals("kept.PC6", TL50.fileHandler.fileName);
            boolean[] unreachable = {false}, unreachableAtSave = {false};
            logon("operator", "operator", null);
            Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
                // The server is killed after the browser is shown but before OK, so the save
                // itself cannot reach it.
                gone.process.destroy();
                Ui.waitFor(() -> !gone.process.isAlive());
                w.pathField.setText("later.PC6");
                Ui.press(w.okButton);
            });
            // The failure box is answered once for Save As and once more for Save.
            ok(Resources.unsuccessfulConnectionMessage, unreachable);
            f.pendingUpdate = true;
            Ui.fire(f.saveAsServerItem);
            assertTrue(unreachable[0]);
            assertEquals("kept.PC6", TL50.fileHandler.fileName);
            assertTrue(f.pendingUpdate);
            ok(Resources.unsuccessfulConnectionMessage, unreachableAtSave);
            // Save of the server file fails the same way and the program stays unsaved.
            Ui.fire(f.saveItem);
            assertTrue(unreachableAtSave[0]);
            assertTrue(f.pendingUpdate);
        } finally {
            gone.process.destroy();
        }
    }

    @Test
    public void fileBrowserErrorBoxesTakeAClickWhileTheBrowserIsOpen() throws Exception {
        TL50 f = serverFrame(plc);
        // A folder holding a file makes both the mkdir and the delete of "kept" fail.
        assertTrue(new File(plc.folder, "kept/file").mkdirs());
        List<Boolean> closed = Collections.synchronizedList(new ArrayList<>());
        // Each error box is closed by a click, and whether the click closed it is recorded.
        java.util.function.Consumer<Window> click = box -> closed.add(Ui.click(box));
        logon("operator", "operator", null);
        Ui.answer(w -> w instanceof ConfigWindow, (ConfigWindow w) -> {
            Ui.answer(Ui.titled(Resources.createDirTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "kept"));
            Thread mkdir = Ui.answer(Ui.titled(Resources.serverErrorTitle), click);
            Ui.press(w.makeDirButton);        // the folder is there already
            // Waits for the answer thread to finish before going on, so the two error boxes are
            // handled in order.
            Ui.waitFor(() -> !mkdir.isAlive());
            w.dirList.select(List.of(w.dirList.getItems()).indexOf("kept/"));
            Ui.answer(Ui.titled(Resources.deleteFileWarningTitle), (MessageDialog m) -> Ui.press(m.okButton));
            Thread delete = Ui.answer(Ui.titled(Resources.serverErrorTitle), click);
            Ui.press(w.deleteButton);         // the folder is not empty
            Ui.waitFor(() -> !delete.isAlive());
            Ui.press(w.cancelButton);
        });
        Ui.fire(f.saveAsServerItem);
        // Both error boxes must have shown and closed at a click while the browser was open.
        assertEquals(List.of(true, true), closed);
    }
}
