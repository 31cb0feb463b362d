/*
 * Drives the main frame's File menu through its real dialogs and checks both the editor models and
 * the files written to disk. program fills the ladder, I/O table, custom functions and quick tags
 * with a known program and marks it modified, and assertProgram checks that it came back. Saves go
 * to the install folder's usr directory. Each dialog answer (choose, savePrompt, protect) is
 * registered before its menu item is fired, so it is already waiting when the modal dialog opens.
 * Several tests start a second frame through TL50.main or Ui.start and read the results from
 * TL50's static fields.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

/** File jobs from the File menu: start with a file, New, Open, Save, Save As, recent file, View Protect, compiled code, Exit. */
public class FileJobsTest {

    /** A small program put into the editor's models as editing leaves it, marked modified. */
    private static void program(TL50 f, String note) {
        TL50.ladderEditor.lines[0] = "Motor=Start*/Stop";
        TL50.ladderEditor.lines[1] = "$" + note + "\u00fe caf\u00e9";
        TL50.ladderEditor.lines[2] = "";
        TL50.ladderEditor.lineCount = 3;
        // Entries are addressed by page and index. Tim1 on page 3 also gets the number 50, and
        // page 5 names custom functions 0 and 2 to match functionTexts.
        TL50.ioTable.setEntry(0, 0, "Start", -1);
        TL50.ioTable.setEntry(0, 1, "Stop", -1);
        TL50.ioTable.setEntry(1, 0, "Motor", -1);
        TL50.ioTable.setEntry(3, 0, "Tim1", 50);
        f.functionEditor.functionTexts[0] = "A = A + 1\n";
        // The editor pane shows function 0, so it gets the same text as functionTexts[0]. The
        // protect test later checks that the pane still shows it after a refused switch.
        f.functionEditor.editorPane.setText("A = A + 1\n");
        f.functionEditor.functionTexts[2] = "B = 2\n";
        TL50.ioTable.setEntry(5, 0, "AddOne", -1);
        TL50.ioTable.setEntry(5, 2, "SetB", -1);
        f.quickTagsDialog.tags[0].circuit = 2;
        f.quickTagsDialog.tags[0].description = "Second";
        // Marked modified, so New, Open and Exit raise the save prompt.
        f.pendingUpdate = true;
    }

    /**
     * Checks the fields program sets, apart from the Start label and the empty third line. The
     * note tells which saved copy was read back.
     */
    private static void assertProgram(TL50 f, String note) {
        assertEquals(3, TL50.ladderEditor.lineCount);
        assertEquals("Motor=Start*/Stop", TL50.ladderEditor.lines[0]);
        assertEquals("$" + note + "\u00fe caf\u00e9", TL50.ladderEditor.lines[1]);
        assertEquals("Stop", TL50.ioTable.pages[0].labels[1]);
        assertEquals("Motor", TL50.ioTable.pages[1].labels[0]);
        assertEquals("Tim1", TL50.ioTable.pages[3].labels[0]);
        assertEquals(50, TL50.ioTable.pages[3].numbers[0]);
        assertEquals("A = A + 1\n", f.functionEditor.functionTexts[0]);
        assertEquals("B = 2\n", f.functionEditor.functionTexts[2]);
        assertEquals("SetB", TL50.ioTable.pages[5].labels[2]);
        assertEquals(2, f.quickTagsDialog.tags[0].circuit);
        assertEquals("Second", f.quickTagsDialog.tags[0].description);
    }

    private static File usr(TL50 f) {
        // The file choosers in these tests start here, and mkdirs makes the folder exist before
        // the first save.
        File usr = new File(f.installDir, "usr");
        usr.mkdirs();
        return usr;
    }

    /** Answers the next file chooser with this title: picks the file, or cancels when file is null. */
    private static Thread choose(String title, File file, AtomicReference<File> startedIn) {
        // Ui.answer waits on its own thread for a dialog with this title. The chooser itself is
        // changed on the event dispatch thread, where Swing components belong.
        return Ui.answer(Ui.titled(title), (JDialog d) -> {
            JFileChooser chooser = Ui.find(d, JFileChooser.class, 0);
            // The starting folder is read before a file is selected, since selecting a file would
            // change it.
            if (startedIn != null) {
                startedIn.set(chooser.getCurrentDirectory());
            }
            Ui.onEdt(() -> {
                if (file == null) {
                    chooser.cancelSelection();
                } else {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            });
        });
    }

    /** Answers the save prompt ("File has been modified") with Yes or No and records that it came. */
    private static AtomicBoolean savePrompt(boolean yes) {
        // Yes maps to the dialog's okButton and No to its cancelButton. The returned flag stays
        // false if no prompt appears.
        AtomicBoolean asked = new AtomicBoolean();
        Ui.answer(Ui.titled(Resources.fileModifiedMessage), (MessageDialog d) -> {
            asked.set(true);
            Ui.press(yes ? d.okButton : d.cancelButton);
        });
        return asked;
    }

    private static void saveAs(TL50 f, File file) {
        choose(Resources.savingToLocalMessage, file, null);
        Ui.fire(f.saveAsLocalItem);
    }

    private static void open(TL50 f, File file) {
        choose(Resources.loadingLocalFileMessage, file, null);
        Ui.fire(f.openLocalItem);
    }

    private static String text(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /** View Protect as the user fills it in: circuits 1 to 1, functions 3 to 3. */
    private static void protect(TL50 f, String password) {
        // The disclaimer is accepted with its first button, then the password dialog is filled in.
        // closeItem is the item labelled Protect or Unprotect.
        Ui.answer(Ui.titled(Resources.viewProtectDisclaimerTitle), (MessageDialog2 d) -> Ui.press(Ui.find(d, Button.class, 0)));
        Ui.answer(Ui.titled(Resources.fileEncryptionTitle), (PasswordDialog d) -> {
            fill(d, password, "1", "3", "3");
            Ui.press(d.okButton);
        });
        Ui.fire(f.closeItem);
    }

    private static void fill(PasswordDialog d, String password, String toCircuit, String fromFn, String toFn) {
        // Fields 0 and 1 take the password and its repeat. Field 2 is not touched and keeps what
        // the dialog starts with. Fields 3 to 5 take the last circuit and the function range.
        Ui.find(d, TextField.class, 0).setText(password);
        Ui.find(d, TextField.class, 1).setText(password);
        Ui.find(d, TextField.class, 3).setText(toCircuit);
        Ui.find(d, TextField.class, 4).setText(fromFn);
        Ui.find(d, TextField.class, 5).setText(toFn);
    }

    @Test
    public void startWithProgramFileLoadsItAndRecentSlotShowsIt() throws Exception {
        TL50 f = Ui.start();
        program(f, "arg");
        File dir = new File(usr(f), "programs-with-a-long-folder-name");
        dir.mkdirs();
        File file = new File(dir, "start.PC6");
        saveAs(f, file);

        // Starting with a path opens a new frame, reached through the ladder editor, which loads
        // that file.
        TL50.main(new String[] {file.getPath()});
        TL50 g = TL50.ladderEditor.mainFrame;
        assertTrue(g != f);
        assertProgram(g, "arg");
        // The recent slot's label is cut to 30 characters: the start of the path, then "..", the
        // separator and the file name.
        String slot = g.fileNameItem.getLabel();
        assertEquals(30, slot.length());
        assertTrue(slot, slot.endsWith(".." + File.separator + "start.PC6"));
        assertTrue(slot, file.getPath().startsWith(slot.substring(0, slot.indexOf(".."))));

        // a start file that is not there leaves the recent file an earlier run kept in config.tl6
        File config = new File(g.installDir, "config.tl6");
        // Written in UTF-16, the encoding the config is read in, naming the saved file as the last
        // one.
        try (java.io.PrintWriter w = new java.io.PrintWriter(config, "UTF-16")) {
            w.println("LastFile1=" + file.getPath());
        }
        try {
            TL50.main(new String[] {new File(dir, "nosuch.PC6").getPath()});
            // A missing start file does not replace the path the config supplied.
            assertEquals(file.getPath(), TL50.fileHandler.lastFilePath);
            // one that is there but holds no program: the error box, and the slot shows the earlier file again
            File garbage = new File(dir, "garbage.PC6");
            Files.write(garbage.toPath(), "no program".getBytes());
            TL50.main(new String[] {garbage.getPath()});
            Ui.await(Ui.titled(Resources.openFileErrorTitle)).dispose();
            assertEquals(file.getPath(), TL50.fileHandler.lastFilePath);
            assertEquals(slot, TL50.ladderEditor.mainFrame.fileNameItem.getLabel());
        } finally {
            // Deleted so that later starts do not pick up this recent file.
            config.delete();
        }

        // a bare name, as started from the file's own folder (here the working folder)
        File here = new File("start" + System.nanoTime() + ".PC6");
        Files.copy(file.toPath(), here.toPath());
        try {
            TL50.main(new String[] {here.getName()});
            // A bare name resolves against the working folder, so the modification time read back
            // is that file's own.
            assertEquals("the date a transfer sends", here.lastModified(), TL50.fileHandler.getFileModifiedTime());
        } finally {
            here.delete();
        }
    }

    @Test
    public void newAsksToSaveThenClearsEverything() throws Exception {
        TL50 f = Ui.start();
        program(f, "new");
        // Authorized is set first so the test can check that New also drops view protection.
        f.menuPanel.setAuthorized(true);
        AtomicBoolean asked = savePrompt(false);
        Ui.fire(f.newItem);
        assertTrue(asked.get());
        // After New the ladder holds one empty line, and every label that program set is blank.
        assertEquals(1, TL50.ladderEditor.lineCount);
        assertEquals("", TL50.ioTable.pages[0].labels[0]);
        assertEquals("", TL50.ioTable.pages[3].labels[0]);
        assertEquals("", f.functionEditor.functionTexts[0]);
        assertEquals("", TL50.ioTable.pages[5].labels[2]);
        assertFalse(f.menuPanel.isAuthorized());
        assertEquals(Resources.protectMenuLabel, f.closeItem.getLabel());
        assertEquals(Resources.untitledFileName, TL50.fileHandler.fileName);
        // the empty program is not "modified": no second save prompt
        assertFalse(f.pendingUpdate);
    }

    @Test
    public void openStartsInUsrFolderAndCancelKeepsProgram() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "kept");
        String title = f.getTitle();
        AtomicReference<File> startedIn = new AtomicReference<>();
        AtomicBoolean asked = savePrompt(false);
        // Cancel in the chooser after declining to save: nothing loads, the title and file source
        // stay, and the program is still marked modified.
        choose(Resources.loadingLocalFileMessage, null, startedIn);
        Ui.fire(f.openLocalItem);
        assertTrue(asked.get());
        assertEquals(usr.getCanonicalFile(), startedIn.get().getCanonicalFile());
        assertProgram(f, "kept");
        assertEquals(title, f.getTitle());
        assertEquals(0, TL50.fileHandler.fileSource);
        assertTrue(f.pendingUpdate);
    }

    @Test
    public void saveAsWritesPc6AndPc5ThatOpenReadsBack() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "round");
        // A name without an extension is saved with .PC6 added.
        saveAs(f, new File(usr, "prog"));
        File pc6 = new File(usr, "prog.PC6");
        byte[] bytes = Files.readAllBytes(pc6.toPath());
        // 0xFE starts the big-endian byte order mark that Java's UTF-16 encoder writes, and the
        // header follows it.
        assertEquals((byte) 0xFE, bytes[0]);
        assertTrue(text(pc6, "UTF-16").startsWith("\u00f8\u00f5DorsaRo Ver 5.0"));
        assertFalse(f.pendingUpdate);
        // .PC5 is written in ISO-8859-1 with the same header. The note's characters all fit that
        // set, so assertProgram still matches after reading it.
        saveAs(f, new File(usr, "old.PC5"));
        File pc5 = new File(usr, "old.PC5");
        assertTrue(text(pc5, "ISO-8859-1").startsWith("\u00f8\u00f5DorsaRo Ver 5.0"));

        Ui.fire(f.newItem);
        AtomicReference<File> startedIn = new AtomicReference<>();
        // Opening the bare name finds prog.PC6, and the chooser again starts in usr. The title
        // then shows the full path in brackets.
        choose(Resources.loadingLocalFileMessage, new File(usr, "prog"), startedIn);
        Ui.fire(f.openLocalItem);
        assertEquals(usr.getCanonicalFile(), startedIn.get().getCanonicalFile());
        assertProgram(f, "round");
        assertTrue(f.getTitle(), f.getTitle().contains("[" + pc6.getPath() + "]"));

        Ui.fire(f.newItem);
        open(f, pc5);
        assertProgram(f, "round");
    }

    @Test
    public void saveOnUntitledAsksForNameAndLaterSavesRotateBackups() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "v0");
        // A file with the untitled name in the working folder must stay untouched by the cancelled
        // save. lastModified is 0 both times if no such file exists.
        File stray = new File(Resources.untitledFileName);
        long strayBefore = stray.lastModified();
        choose(Resources.savingToLocalMessage, null, null);
        Ui.fire(f.saveItem);
        assertEquals(strayBefore, stray.lastModified());
        assertTrue(f.pendingUpdate);

        // The first save to a new file keeps no backup.
        choose(Resources.savingToLocalMessage, new File(usr, "rot"), null);
        Ui.fire(f.saveItem);
        File file = new File(usr, "rot.PC6");
        assertTrue(text(file, "UTF-16").contains("$v0"));
        assertFalse(new File(usr, "backup001.PC6").exists());
        // Five more saves write v1 to v5, and each save pushes the backups down one. After the
        // fifth save, backup001 holds v4, 002 holds v3, 003 holds v2 and 004 holds v1, while v0 is
        // dropped. So at most four backups remain.
        for (int v = 1; v <= 5; v++) {
            TL50.ladderEditor.lines[1] = "$v" + v;
            Ui.fire(f.saveItem);
        }
        assertTrue(text(file, "UTF-16").contains("$v5"));
        for (int k = 1; k <= 4; k++) {
            assertTrue("backup00" + k, text(new File(usr, "backup00" + k + ".PC6"), "UTF-16").contains("$v" + (5 - k)));
        }
        assertFalse(new File(usr, "backup005.PC6").exists());
    }

    @Test
    public void recentSlotReopensThePreviousFile() throws Exception {
        TL50 f = Ui.start();
        File dir = new File(usr(f), "recent-files-folder");
        dir.mkdirs();
        program(f, "first");
        File a = new File(dir, "a.PC6");
        saveAs(f, a);
        TL50.ladderEditor.lines[1] = "$second";
        File b = new File(dir, "b.PC6");
        saveAs(f, b);

        // Opening a and then b leaves a in the recent slot. Firing the slot opens a and puts b
        // there.
        open(f, a);
        open(f, b);
        assertEquals("$second", TL50.ladderEditor.lines[1]);
        assertTrue(f.fileNameItem.getLabel(), f.fileNameItem.getLabel().endsWith(".." + File.separator + "a.PC6"));
        Ui.fire(f.fileNameItem);
        assertProgram(f, "first");
        assertEquals("a.PC6", TL50.fileHandler.fileName);
        assertTrue(f.fileNameItem.getLabel(), f.fileNameItem.getLabel().endsWith(".." + File.separator + "b.PC6"));

        // b moved away: nothing opens, and Save still writes a
        assertTrue(b.renameTo(new File(dir, "moved.PC6")));
        // With b gone the slot opens nothing, so a stays the current file and Save writes to it.
        Ui.fire(f.fileNameItem);
        TL50.ladderEditor.lines[1] = "$third";
        Ui.fire(f.saveItem);
        assertFalse(b.exists());
        assertTrue(text(a, "UTF-16").contains("$third"));
    }

    @Test
    public void viewProtectNeedsFourCharactersThenHidesAndRefusesProtectedParts() throws Exception {
        TL50 f = Ui.start();
        program(f, "prot");
        // Cleared, so the save prompt below can only come from the protect step itself.
        f.pendingUpdate = false;
        AtomicBoolean shortRefused = new AtomicBoolean();
        Ui.answer(Ui.titled(Resources.viewProtectDisclaimerTitle), (MessageDialog2 d) -> Ui.press(Ui.find(d, Button.class, 0)));
        // All within one dialog: a three-character password leaves it open and unprotected, then
        // four characters are accepted.
        Ui.answer(Ui.titled(Resources.fileEncryptionTitle), (PasswordDialog d) -> {
            fill(d, "abc", "1", "3", "3");
            Ui.press(d.okButton);
            shortRefused.set(d.isShowing() && !d.isAuthorized());
            fill(d, "abcd", "1", "3", "3");
            Ui.press(d.okButton);
        });
        // Protecting asks to save even with no edits, and the answer here is No.
        AtomicBoolean asked = savePrompt(false);
        Ui.fire(f.closeItem);
        assertTrue(shortRefused.get());
        assertTrue(f.menuPanel.isAuthorized());
        assertEquals(Resources.unprotectMenuLabel, f.closeItem.getLabel());
        assertTrue(asked.get());

        // circuit #1 cannot be reached
        Ui.answer(Ui.titled(Resources.gotoCircuitTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "1"));
        // The selection and the top line both stay at 1 after the goto.
        Ui.fire(f.gotoItem);
        assertEquals(1, TL50.ladderEditor.selected);
        assertEquals(1, TL50.ladderEditor.topLine);
        // custom function #3 cannot be opened in the editor
        f.functionEditor.functionSelector.setSelectedIndex(3);
        // Selecting function 3 raises a box titled with its number. The selector falls back to
        // index 0 and the pane keeps its text.
        Window refused = Ui.await(Ui.titled(Resources.viewProtectedCusFnTitle + "3"));
        assertNotNull(refused);
        refused.setVisible(false);
        assertEquals(0, f.functionEditor.currentIndex);
        assertEquals("A = A + 1\n", f.functionEditor.editorPane.getText());
    }

    @Test
    public void protectedProgramIsSavedAndLoadedProtectedUntilTheRightPassword() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "locked");
        f.pendingUpdate = false;
        // Yes to the save prompt leads to the save chooser, answered with "locked", so protecting
        // writes locked.PC6.
        savePrompt(true);
        choose(Resources.savingToLocalMessage, new File(usr, "locked"), null);
        protect(f, "secret");
        File file = new File(usr, "locked.PC6");
        String saved = text(file, "UTF-16");
        // A protected save starts with this marker, and no I/O label appears in plain text.
        assertTrue(saved.startsWith("*EncryptedPC5*"));
        assertFalse(saved.contains("Motor"));

        Ui.fire(f.newItem);
        assertFalse(f.menuPanel.isAuthorized());
        open(f, file);
        // Loading restores protection with page 0 and with first and last both 2, and the whole
        // program can still be read.
        assertTrue(f.menuPanel.isAuthorized());
        assertEquals(0, f.menuPanel.page);
        assertEquals(2, f.menuPanel.first);
        assertEquals(2, f.menuPanel.last);
        assertProgram(f, "locked");

        AtomicBoolean wrongRefused = new AtomicBoolean();
        // The first password differs from the right one only in case. The same dialog must come
        // back with the wrong-password message while protection holds, and then the right password
        // is entered.
        Ui.answer(Ui.titled(Resources.unProtectTitle), (NumberInputDialog d) -> {
            Ui.enter(d.inputField, "secreT");
            Window again = Ui.await(w -> w == d);
            wrongRefused.set(again != null && Resources.viewProtectWrongPassword.equals(d.messageLabel.getText())
                    && f.menuPanel.isAuthorized());
            Ui.pause(100);
            Ui.enter(d.inputField, "secret");
        });
        Ui.fire(f.closeItem);
        assertTrue(wrongRefused.get());
        assertFalse(f.menuPanel.isAuthorized());
        assertEquals(Resources.protectMenuLabel, f.closeItem.getLabel());
        assertProgram(f, "locked");
    }

    @Test
    public void saveWithFunctionOneViewProtectedShowsNoRefusal() throws Exception {
        TL50 f = Ui.start();
        program(f, "fn1");
        saveAs(f, new File(usr(f), "fn1"));
        Ui.answer(Ui.titled(Resources.viewProtectDisclaimerTitle), (MessageDialog2 d) -> Ui.press(Ui.find(d, Button.class, 0)));
        Ui.answer(Ui.titled(Resources.fileEncryptionTitle), (PasswordDialog d) -> {
            fill(d, "secret", "1", "1", "1");
            Ui.press(d.okButton);
        });
        savePrompt(true);
        Ui.fire(f.closeItem);
        // Protecting function 1 and then saving must not raise the refusal box for function 1.
        Ui.fire(f.saveItem);
        assertTrue(f.menuPanel.isAuthorized());
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && Ui.title(w).equals(Resources.viewProtectedCusFnTitle + "1"));
        }
    }

    @Test
    public void oldFormatFileOpenedAfterProtectedOneIsNotProtected() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "plain");
        savePrompt(true);
        choose(Resources.savingToLocalMessage, new File(usr, "locked"), null);
        protect(f, "secret");
        Ui.fire(f.newItem);
        program(f, "plain");
        File old = new File(usr, "old.PC4");
        saveAs(f, old);
        // A .PC4 is written in ISO-8859-1 with the older Ver 3.0 header.
        assertTrue(text(old, "ISO-8859-1").startsWith("DorsaRo Ver 3.0\u001a"));

        // Opening the protected file turns protection on. Opening the old format afterwards turns
        // it off and still loads the program.
        open(f, new File(usr, "locked.PC6"));
        assertTrue(f.menuPanel.isAuthorized());
        open(f, old);
        assertFalse(f.menuPanel.isAuthorized());
        assertEquals("Motor=Start*/Stop", TL50.ladderEditor.lines[0]);
        assertEquals("Tim1", TL50.ioTable.pages[3].labels[0]);
    }

    @Test
    public void writeCompiledCodeCompilesThenWritesCo5Records() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        Ui.settle(); // the new frame's own first events are handled before the program is put in
        program(f, "code");
        String[] failure = {null};
        Ui.answer(Ui.titled(Resources.compilationTitle), (TransferDialog d) -> {
            failure[0] = d.message; // null for the summary; a failure names its fault
            Ui.press(d.okButton);
        });
        // The output file is picked in the write-compiled-code dialog.
        Ui.answerFile(Ui.titled(Resources.writeCompiledCodeTitle), new File(usr, "out.CO5"));
        Ui.fire(f.writeCodeItem);
        assertNull("compiled without a fault", failure[0]);
        // The records are read as ISO-8859-1 lines: a title line, then records tagged 01 to 06.
        // The counts fix how many of each this program produces.
        List<String> lines = Files.readAllLines(new File(usr, "out.CO5").toPath(), StandardCharsets.ISO_8859_1);
        assertEquals("TL5 Compiled Code", lines.get(0));
        assertEquals(2, lines.stream().filter(l -> l.startsWith("01:")).count());
        assertEquals(32, lines.stream().filter(l -> l.startsWith("02:") && l.length() == 37).count());
        assertTrue(lines.contains("03:000050"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("05:0000")));
        assertEquals(10, lines.stream().filter(l -> l.startsWith("06:")).count());
        assertTrue(lines.contains("06:0Untit"));
    }

    @Test
    public void exitAsksToSaveWritesConfigAndNextStartReadsIt() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "cfg");
        File file = new File(usr, "cfg.PC6");
        saveAs(f, file);
        // These settings are written to config.tl6 on exit and read back by the next start.
        f.tabSize = 6;
        f.serverAddress = "127.0.0.1:9081";
        f.browserPath = "/usr/bin/browser";
        f.setSize(700, 520);
        f.connection.logonDialog.rememberCheckbox.setState(true);   // memorize the server credentials
        f.connection.logonDialog.userField.setText("operator");
        f.connection.logonDialog.passwordField.setText("operator");
        f.pendingUpdate = true;
        // The modified program raises the save prompt, which is answered No.
        AtomicBoolean asked = savePrompt(false);
        AtomicBoolean quitAsked = new AtomicBoolean();
        Ui.answer(Ui.titled(Resources.quitTitle), (ConfirmDialog d) -> {
            quitAsked.set(true);
            Ui.press(d.cancelButton); // never Yes: it ends the JVM
        });
        Ui.fire(f.quitItem);
        assertTrue(asked.get());
        assertTrue(quitAsked.get());
        // The config, in UTF-16, is written even though the quit was cancelled.
        String config = text(new File(f.installDir, "config.tl6"), "UTF-16");
        assertTrue(config, config.contains("LastDir=" + usr.getPath() + File.separator));
        assertTrue(config, config.contains("LastFile1=" + file.getPath()));
        assertTrue(config, config.contains("TabSize=6"));
        // Permissions read as rwxrwxrwx. From index 3 on come group and others, who must lack read
        // access because the config holds the remembered password.
        String rights = java.nio.file.attribute.PosixFilePermissions.toString(
                Files.getPosixFilePermissions(new File(f.installDir, "config.tl6").toPath()));
        assertFalse("the memorized password only its owner reads: " + rights, rights.substring(3).contains("r"));

        // A second frame on the same install folder reads every setting back, including the
        // remembered password and the window size.
        TL50 g = Ui.start(f.installDir);
        assertEquals(6, g.tabSize);
        assertEquals("127.0.0.1:9081", g.serverAddress);
        assertEquals("/usr/bin/browser", g.browserPath);
        assertEquals("operator", g.connection.logonDialog.passwordField.getText());
        assertEquals(f.getSize(), g.getSize());
        assertEquals(usr.getPath() + File.separator, TL50.fileHandler.directory);
        assertEquals(file.getPath(), TL50.fileHandler.lastFilePath);
        assertTrue(g.fileNameItem.getLabel(), g.fileNameItem.getLabel().endsWith("cfg.PC6"));
    }

    @Test
    public void windowCloseWithUntitledProgramKeepsTheRecentFile() throws Exception {
        TL50 f = Ui.start();
        File usr = usr(f);
        program(f, "keep");
        File a = new File(usr, "a.PC6");
        saveAs(f, a);
        saveAs(f, new File(usr, "b.PC6"));
        open(f, a);
        open(f, new File(usr, "b.PC6"));
        // New leaves the program untitled while a stays in the recent slot.
        Ui.fire(f.newItem);
        AtomicBoolean quitAsked = new AtomicBoolean();
        Ui.answer(Ui.titled(Resources.quitTitle), (ConfirmDialog d) -> {
            quitAsked.set(true);
            Ui.press(d.cancelButton);
        });
        // Closing the window goes through the same quit confirm as Exit.
        f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        assertTrue(quitAsked.get());
        String config = text(new File(f.installDir, "config.tl6"), "UTF-16");
        // The recent file a is written as LastFile1, not the untitled program, followed by a line
        // break, so the next start's slot reopens it.
        assertTrue(config, config.contains("LastFile1=" + a.getPath() + System.lineSeparator()));

        TL50 g = Ui.start(f.installDir);
        Ui.fire(g.fileNameItem);
        assertProgram(g, "keep");
        assertEquals("a.PC6", TL50.fileHandler.fileName);
        assertTrue(g.fileNameItem.getLabel(), g.fileNameItem.getLabel().endsWith("a.PC6"));
    }
}
