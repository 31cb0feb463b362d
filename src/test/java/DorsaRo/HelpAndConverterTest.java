/*
 * Gives each test its own temporary install folder, then checks which page a menu item, F1 key or
 * button asks the browser to open. setUp copies the shipped help tree out of the classpath, writes
 * the browser script and a UTF-16 config naming it, and starts the application on that folder.
 * Every page request appends one line to opened.txt. page() waits for that line, reads it, deletes
 * the file and checks the URL and the file it names. Other tests cover the language-file loader,
 * keyword pages in the editor's lower pane and the LCD code converter dialog.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Help menu, F1 help, More Helps and the Chinese LCD code converter. The install folder holds the
 * shipped help pages and a config.tl6 whose browser path is a script that records the page it is
 * asked to open, so no real browser starts.
 */
public class HelpAndConverterTest {
    /**
     * The main window started on the temporary folder in install().
     */
    private TL50 f;
    /**
     * The temporary install folder; the application is started with this path plus a trailing
     * separator.
     */
    private Path dir;
    /**
     * The file the browser script appends each requested URL to; page() deletes it after each
     * read.
     */
    private Path opened;

    @Before
    public void install() throws Exception {
        dir = Files.createTempDirectory("tl50help");
        // The help folder is found as the parent of content.htm on the test classpath.
        Path pages = Paths.get(getClass().getResource("/public/Help/content.htm").toURI()).getParent();
        try (Stream<Path> all = Files.walk(pages)) {
            // Files.walk lists the root first and parents before children; the root's relative
            // path is empty, so it resolves to public/Help itself, and each folder is created
            // before its files are copied in.
            for (Path p : (Iterable<Path>) all::iterator) {
                Path to = dir.resolve("public/Help").resolve(pages.relativize(p).toString());
                Files.createDirectories(to.getParent());
                Files.copy(p, to);
            }
        }
        opened = dir.resolve("opened.txt");
        Path browser = dir.resolve("browser.sh");
        // The script appends its first argument as one line, so a count of lines equals the number
        // of requests.
        Files.write(browser, ("#!/bin/sh\necho \"$1\" >> " + opened + "\n").getBytes(StandardCharsets.US_ASCII));
        browser.toFile().setExecutable(true);
        // The config is written in UTF-16, with a "Browser Path=" line naming the script.
        try (PrintWriter w = new PrintWriter(dir.resolve("config.tl6").toFile(), "UTF-16")) {
            w.println("Browser Path=" + browser);
        }
        f = Ui.start(dir + File.separator);
    }

    @After
    public void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Waits for the browser script and checks the page it was given: the named page, shipped. */
    private void page(String name) throws Exception {
        // Polls until the script has written something.
        Ui.waitFor(() -> opened.toFile().length() > 0);
        List<String> lines = Files.readAllLines(opened);
        // Deleting the file makes the next call wait for a new request, not an old one.
        Files.delete(opened);
        assertEquals(1, lines.size());
        String url = lines.get(0);
        assertTrue(url, url.startsWith("file:///") && url.endsWith("public/Help/" + name + ".htm"));
        File file = new File(url.substring("file://".length()));
        // The file must be an actual page, checked by its "<title>" tag.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<title>"));
    }

    private static void key(Component c, int code) {
        // The key event is sent straight to the component, with no modifiers and CHAR_UNDEFINED,
        // so focus does not matter.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void aboutShowsEducationalTextAndMoreHelpsOpensContents() throws Exception {
        Ui.fire(f.aboutItem);
        HelpDialog about = f.helpDialog;
        assertTrue(about.isShowing());
        // The About box shows the educational text from Resources before More Helps is pressed.
        assertEquals(Resources.aboutEducationalText, about.textArea.getText());
        Ui.press(about.moreHelpButton);
        page("content");
    }

    @Test
    public void contentAndKeywordsOpenTheirPagesInTheConfiguredBrowser() throws Exception {
        Ui.fire(f.contentsItem);
        page("content");
        Ui.fire(f.keywordItem);
        page("tbasic/tbasic");
    }

    @Test
    public void browserInAFolderWithASpaceOpensHelpPagesAndEditorLinks() throws Exception {
        // A copy of the same script is put in a folder named "my browser", so the path passed to
        // the browser contains a space.
        Path browser = Files.copy(dir.resolve("browser.sh"), Files.createDirectory(dir.resolve("my browser")).resolve("browser.sh"));
        browser.toFile().setExecutable(true);
        f.browserPath = browser.toString();
        // on the event thread, as the menu and the link arrive (a failure shows a modal message)
        EventQueue.invokeLater(() -> Ui.fire(f.contentsItem));
        page("content");
        // a link clicked in the function editor's lower pane
        String link = "http://www.example.com/news.htm";
        HyperlinkEvent click = new HyperlinkEvent(f.functionEditor.helpPane, HyperlinkEvent.EventType.ACTIVATED, new URL(link));
        EventQueue.invokeLater(() -> f.functionEditor.helpPane.fireHyperlinkUpdate(click));
        Ui.waitFor(() -> opened.toFile().length() > 0);
        // The link is handed to the browser unchanged, as one argument.
        assertEquals(Collections.singletonList(link), Files.readAllLines(opened));
    }

    @Test
    public void languageFileLineOfOneCharacterIsSkippedAndLaterStringsApply() throws Exception {
        String title = Resources.internetHelpTitle;
        try (PrintWriter w = new PrintWriter(dir.resolve("en_language.txt").toFile(), "UTF-16")) {
            // A line of one character comes first and must be skipped without stopping the file
            // being read.
            w.println("x");
            w.println("HelpWinTitle\tLanguage Help");
        }
        try {
            Resources.loadLocalStrings();
            assertEquals("Language Help", Resources.internetHelpTitle);
        } finally {
            // Restoring the static string keeps later tests from seeing the loaded value.
            Resources.internetHelpTitle = title;
        }
    }

    /** A help window other than the main one that shows text, as the simulator and view-variables F1 open. */
    private HelpDialog newHelp() {
        // The main helpDialog is left out, so only a newly opened help window matches.
        return (HelpDialog) Ui.await(w -> w instanceof HelpDialog && w != f.helpDialog);
    }

    /** The help text shows, then More Helps opens its page. */
    private void moreHelps(HelpDialog help, String text, String name) throws Exception {
        assertTrue(help.isShowing());
        assertEquals(text, help.textArea.getText());
        Ui.press(help.moreHelpButton);
        page(name);
        help.setVisible(false);
    }

    /** Edit CusFn first shows the function picker; Esc leaves it and the editor opens on the current function. */
    private static void leavePicker(MenuItem item) throws InterruptedException {
        // Here Esc goes to the picker window itself, which closes it without a choice.
        Thread picker = Ui.answerAgain(w -> w == TL50.ioTable, (CharClassifier d) -> key(d, KeyEvent.VK_ESCAPE));
        Ui.fire(item);
        picker.join();
    }

    @Test
    public void f1InEachWindowShowsItsHelpAndMoreHelpsItsPage() throws Exception {
        key(TL50.ladderEditor, KeyEvent.VK_F1);
        moreHelps(f.helpDialog, Resources.systemHelpIntro, "content");
        // Space turns on ladder editing, so the next F1 shows the editing help; Esc leaves that
        // mode again.
        key(TL50.ladderEditor, KeyEvent.VK_SPACE);
        key(TL50.ladderEditor, KeyEvent.VK_F1);
        moreHelps(f.helpDialog, Resources.systemHelpEditLadder + Resources.systemHelpEditLadderKeys, "editladder");
        key(TL50.ladderEditor, KeyEvent.VK_ESCAPE);

        Ui.fire(f.ioTableItem);
        key(TL50.ioTable.pages[0], KeyEvent.VK_F1);
        moreHelps(f.helpDialog, Resources.systemHelpIoWindow, "iotable");
        TL50.ioTable.setVisible(false);

        leavePicker(f.editCusFnItem);
        key(f.functionEditor.editorPane, KeyEvent.VK_F1);
        moreHelps(f.helpDialog, Resources.systemHelpCircuitEditor, "tbasic/tbasic");
        f.functionFrame.setVisible(false);

        Ui.fire(f.runAllResetItem);
        assertTrue(TL50.simulatorWindow.isShowing());
        key(TL50.simulatorWindow, KeyEvent.VK_F1);
        moreHelps(newHelp(), Resources.systemHelpFullMon + Resources.systemHelpFullMonButtons, "simulator");
        // V opens the variable monitor; its F1 opens a help window of its own.
        key(TL50.simulatorWindow, KeyEvent.VK_V);
        assertTrue(TL50.monitorFrame.isShowing());
        key(TL50.monitorFrame, KeyEvent.VK_F1);
        moreHelps(newHelp(), Resources.systemHelpViewVariables, "viewvariable");
        key(TL50.simulatorWindow, KeyEvent.VK_ESCAPE);

        Ui.fire(f.eepromItem);
        Ui.press(f.eepromManager.helpButton);
        page("EEPMgr");
    }

    /** The editor's lower pane loads pages in the background; waits until it shows the one named. */
    private boolean shows(String path) {
        // Checks up to 100 times, 20 ms apart, which gives the background load about two seconds.
        for (int i = 0; i < 100; i++) {
            URL shown = f.functionEditor.helpPane.getPage();
            if (shown != null && shown.getPath().endsWith(path)) {
                return true;
            }
            Ui.pause(20);
        }
        return false;
    }

    @Test
    public void keywordHelpLoadsItsPageInTheEditorPane() throws Exception {
        leavePicker(f.editCusFnItem);
        JComboBox<?> keywords = null;
        // Tries combo boxes in order until one has " - Keyword Helps -" as its first item.
        for (int n = 0; keywords == null || !" - Keyword Helps -".equals(keywords.getItemAt(0)); n++) {
            keywords = Ui.find(f.functionEditor, JComboBox.class, n);
        }
        // Item 1 is lower-cased and cut at its first parenthesis; for example, "MID$(...)" gives
        // "mid$", the expected page name.
        String word = keywords.getItemAt(1).toString().toLowerCase().split("\\(")[0];
        keywords.setSelectedIndex(1);
        assertTrue(word, shows("/public/Help/tbasic/" + word + ".htm"));
        // F1 on a keyword selected in the text opens the same page
        f.functionEditor.editorPane.setText("A = MID$(B$, 1, 2)");
        // Offsets 4 to 8 select "MID$" in "A = MID$(B$, 1, 2)".
        f.functionEditor.editorPane.select(4, 8);
        key(f.functionEditor.editorPane, KeyEvent.VK_F1);
        assertTrue(shows("/public/Help/tbasic/mid$.htm"));
    }

    /** Types the text, presses Convert and returns what the dialog shows when it opens again. */
    private static String convert(ChineseCodeConverterDialog d, boolean traditional, String text) {
        (traditional ? d.traditionalBox : Ui.find(d, java.awt.Checkbox.class, 1)).setState(true);
        d.firstField.setText(text);
        // The result field is cleared before Convert, so waiting for it to be non-empty means
        // waiting for the new result.
        d.secondField.setText("");
        Ui.press(d.okButton);
        Ui.await(w -> w == d && !d.secondField.getText().isEmpty());
        return d.secondField.getText();
    }

    @Test
    public void converterGivesBig5AndGb2312EscapesAndRejectsOtherText() {
        String[] got = new String[3];
        // The converter dialog is modal, so all three conversions run inside its answer, and
        // Cancel closes it.
        Ui.answer(Ui.titled("Chinese LCD Code Converter"), (ChineseCodeConverterDialog d) -> {
            got[0] = convert(d, true, "\u4e2d\u6587");
            got[1] = convert(d, false, "\u4e2d\u6587");
            got[2] = convert(d, true, "AB");
            Ui.press(d.cancelButton);
        });
        Ui.fire(f.chineseConverterItem);
        assertEquals("\\A4\\A4\\A4\\E5", got[0]);
        assertEquals("\\D6\\D0\\CE\\C4", got[1]);
        // Input that is not Chinese text in the chosen form gives an error message, not escapes.
        assertEquals("Error: Must be \u7e41\u9ad4\u4e2d\u6587\u5b57\u53e5", got[2]);
    }
}
