package DorsaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * File > Print: the print control panel with its three kinds of printout, Print Preview through
 * the program's own printables (drawn into an image, no printer), Page setup, Print and Export.
 */
public class PrintingTest {
    private TL50 f;
    private SettingsDialog panel;

    @After
    public void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Opens the print control panel as File > Print does. */
    private void openPrint() throws Exception {
        Ui.fire(f.printItem);
        panel = f.printWindow;
        assertTrue(panel.window.isShowing());
    }

    /**
     * A click as the event thread delivers it: the printables share the ladder's line buffer with
     * the main window's painting, which runs there too.
     */
    private static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** 0 Print, 1 Page setup, 2 Print Preview. */
    private JButton button(int n) {
        return Ui.find(panel.window, JButton.class, n);
    }

    /** Picks a kind of printout in the Print choice, as a click on the list does. */
    private void choose(int index) {
        // Choice.select fires no ItemEvent, so the event a click would bring is dispatched by hand
        // to reach the panel's listener.
        Choice c = SettingsDialog.getPrintChoice(panel);
        c.select(index);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index), ItemEvent.SELECTED));
    }

    private void range(String from, String to) {
        SettingsDialog.getStartField(panel).setText(from);
        SettingsDialog.getEndField(panel).setText(to);
    }

    /**
     * Print Preview: the dialog it opens, drawn page by page into an image with Next up to one
     * past the end, then one Previous; returns the page labels seen.
     */
    private String[] preview() throws Exception {
        click(button(2));
        BookPreviewDialog pv = (BookPreviewDialog) Ui.await(w -> w instanceof BookPreviewDialog && w.isShowing());
        PagePreviewPanel view = Ui.find(pv, PagePreviewPanel.class, 0);
        Label label = Ui.find(pv, Label.class, 0);
        // The label reads "Page n/m"; the part after '/' is the page count.
        int pages = Integer.parseInt(label.getText().split("/")[1]);
        // Holds one label per page, one more for the Next pressed on the last page, and one after
        // Previous: pages + 2.
        String[] seen = new String[pages + 2];
        // an empty page of the same size: the page frame alone
        Book none = new Book();
        // A printable that draws nothing, so ink() on it counts the page frame alone as the
        // baseline.
        none.append((g, format, index) -> Printable.PAGE_EXISTS, SettingsDialog.getPageFormat(panel));
        PagePreviewPanel empty = new PagePreviewPanel(none);
        // It has the same size as the real view, so the two pixel counts compare.
        empty.setSize(view.getSize());
        int frame = ink(empty);
        for (int p = 0; p <= pages; p++) {
            seen[p] = label.getText();
            // More than 100 dark pixels above the bare frame counts as printed text.
            assertTrue("page " + p + " has print on it", ink(view) > frame + 100);
            // Button 1 is Next; on the last page it stays there, which is why the last label
            // repeats.
            click(Ui.find(pv, JButton.class, 1));
        }
        // Button 0 is Previous, and button 2 closes the dialog.
        click(Ui.find(pv, JButton.class, 0));
        seen[pages + 1] = label.getText();
        click(Ui.find(pv, JButton.class, 2));
        assertTrue(!pv.isShowing());
        return seen;
    }

    /** Dark pixels on the first page of Print Preview, which is then closed. */
    private int firstPageInk() throws Exception {
        click(button(2));
        BookPreviewDialog pv = (BookPreviewDialog) Ui.await(w -> w instanceof BookPreviewDialog && w.isShowing());
        int n = ink(Ui.find(pv, PagePreviewPanel.class, 0));
        click(Ui.find(pv, JButton.class, 2));
        return n;
    }

    /** Dark pixels: the frame of the page plus what the printable drew. */
    private static int ink(PagePreviewPanel view) throws Exception {
        BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> view.print(img.createGraphics()));
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // The three channels are summed out of 765; a sum under 300 is dark, so mid grey
                // (128 x 3 = 384) is not counted.
                if (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff) < 300) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Export: answers the save dialog with a name in the install folder and returns the lines written. */
    private List<String> export(String name, String written) throws Exception {
        File dir = new File(f.installDir);
        // The answer is set up before the click, because the save dialog is modal and the click
        // does not return while it is open.
        Ui.answerFile(w -> w instanceof FileDialog, new File(dir, name));
        click(SettingsDialog.getExportButton(panel));
        // ISO-8859-1 maps every byte to a character, so reading can never fail on an undecodable
        // byte.
        return Files.readAllLines(new File(dir, written).toPath(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void ladderCircuitsPreviewPagesThroughTheChosenRange() throws Exception {
        f = Ui.start();
        for (int i = 0; i < 40; i++) {
            TL50.ladderEditor.lines[i] = "Out" + i + "=In" + i;
        }
        // The empty last line is counted in lineCount but not as a circuit, so To shows 40, not
        // 41.
        TL50.ladderEditor.lines[40] = "";
        TL50.ladderEditor.lineCount = 41;
        openPrint();
        assertEquals("1", SettingsDialog.getStartField(panel).getText());
        assertEquals("40", SettingsDialog.getEndField(panel).getText());
        // 17 one-row circuits fit a Letter page at 10 contacts per row
        assertArrayEquals(new String[] {"Page 1/3", "Page 2/3", "Page 3/3", "Page 3/3", "Page 2/3"}, preview());
        // Zero-based first circuit of each page and then the end: 17 + 17 + 6 = 40.
        assertArrayEquals(new int[] {0, 17, 34, 40}, Arrays.copyOf(panel.pageStarts, 4));

        // a To past the last circuit stops at the last one
        range("38", "99");
        assertArrayEquals(new String[] {"Page 1/1", "Page 1/1", "Page 1/1"}, preview());
        // From 38 is index 37; one page covers 37 up to the end at 40.
        assertArrayEquals(new int[] {37, 40}, Arrays.copyOf(panel.pageStarts, 2));

        // with circuits 1 to 5 view-protected, a range inside them moves to circuit 6
        f.menuPanel.setAuthorized(true);
        f.menuPanel.page = 4;
        range("1", "1");
        assertArrayEquals(new String[] {"Page 1/1", "Page 1/1", "Page 1/1"}, preview());
        assertEquals("6", SettingsDialog.getStartField(panel).getText());
        assertEquals("6", SettingsDialog.getEndField(panel).getText());
        // Circuit 6 is index 5, and the page runs from 5 up to 6.
        assertArrayEquals(new int[] {5, 6}, Arrays.copyOf(panel.pageStarts, 2));
    }

    @Test
    public void ioTablesPreviewAndCsvExport() throws Exception {
        f = Ui.start();
        TL50.ioTable.setEntry(0, 0, "Start", -1);
        TL50.ioTable.setEntry(1, 0, "Motor", -1);
        TL50.ioTable.setEntry(2, 14, "Busy", -1);
        TL50.ioTable.setEntry(3, 0, "Tim1", 50);
        TL50.ioTable.setEntry(4, 0, "Cnt1", 5);
        openPrint();
        choose(1);
        assertTrue(SettingsDialog.getExportButton(panel).isVisible());
        // The I/O rows run from 1 to 15.
        assertEquals("15", SettingsDialog.getEndField(panel).getText());
        // one page of I/O rows, then the page of relays 257 to 512
        assertArrayEquals(new String[] {"Page 1/2", "Page 2/2", "Page 2/2", "Page 1/2"}, preview());

        List<String> csv = export("io", "io.csv");
        // One header line plus 15 rows.
        assertEquals(16, csv.size());
        assertEquals("I/O#,Input,Output,Relay,Relay+256,Timer,S.V.,Counter,S.V.,", csv.get(0));
        // Each line ends with a comma after its last column.
        assertEquals("1,Start,Motor,,,Tim1,50,Cnt1,5,", csv.get(1));
        // Busy, set at index 14, lands on row 15 under Relay.
        assertEquals("15,,,Busy,,,,,,", csv.get(15));

        // items 1 to 3 print three rows, fewer than items 1 to 15
        int fifteen = firstPageInk();
        range("1", "3");
        // Fewer rows leave fewer dark pixels on the first page.
        assertTrue(firstPageInk() < fifteen);
    }

    @Test
    public void customFunctionsPreviewAndTextExport() throws Exception {
        f = Ui.start();
        // Index 0 is CusFn #1 and index 2 is CusFn #3; the empty #2 is left out of the export.
        f.functionEditor.functionTexts[0] = "A = 1\n";
        f.functionEditor.functionTexts[2] = "B = 2\n";
        TL50.ioTable.setEntry(5, 0, "AddOne", -1);
        TL50.ioTable.setEntry(5, 2, "SetB", -1);
        openPrint();
        choose(2);
        assertEquals("Tab spaces", SettingsDialog.getOptionLabel(panel).getText());
        assertEquals("256", SettingsDialog.getEndField(panel).getText());
        assertArrayEquals(new String[] {"Page 1/1", "Page 1/1", "Page 1/1"}, preview());

        // Each exported function is a header, a dashed rule, its text lines and then one blank
        // line.
        assertEquals(Arrays.asList("CusFn #1 : AddOne", "-------------------------------", "A = 1", "",
                "CusFn #3 : SetB", "-------------------------------", "B = 2", ""), export("fn", "fn.txt"));
        // To is inclusive, as in the preview: a one-function range exports that function
        range("3", "3");
        assertEquals(Arrays.asList("CusFn #3 : SetB", "-------------------------------", "B = 2", ""), export("one", "one.txt"));
    }

    /** A custom function text of the given number of lines. */
    private static String lines(int n) {
        // The trailing newline makes the text end the way the other function texts do.
        return String.join("\n", Collections.nCopies(n, "A = A + 1")) + "\n";
    }

    @Test
    public void customFunctionPagesHoldTheChosenRangeOnly() throws Exception {
        f = Ui.start();
        f.functionEditor.functionTexts[0] = "A = 1\n";
        f.functionEditor.functionTexts[1] = lines(70);
        f.functionEditor.functionTexts[255] = "Z = 9\n";
        openPrint();
        choose(2);
        // function 2 is longer than a page and takes two of its own; function 256 ends the last page
        assertArrayEquals(new String[] {"Page 1/4", "Page 2/4", "Page 3/4", "Page 4/4", "Page 4/4", "Page 3/4"}, preview());
        // Entry 4, past the last of the four pages, holds 256.
        assertEquals(256, panel.functionPages[4].line);
        range("1", "1");
        assertArrayEquals(new String[] {"Page 1/1", "Page 1/1", "Page 1/1"}, preview());
        range("2", "2");
        // The 70-line function alone fills two pages.
        assertArrayEquals(new String[] {"Page 1/2", "Page 2/2", "Page 2/2", "Page 1/2"}, preview());
    }

    @Test
    public void customFunctionPageStartingInTheProtectedRangeStartsThere() throws Exception {
        f = Ui.start();
        f.functionEditor.functionTexts[0] = lines(60);
        f.functionEditor.functionTexts[1] = "P = 1\n";
        f.functionEditor.functionTexts[2] = "P = 2\n";
        f.functionEditor.functionTexts[3] = "C = 3\n";
        f.menuPanel.setAuthorized(true);
        f.menuPanel.first = 1;
        f.menuPanel.last = 2;
        openPrint();
        choose(2);
        // function 1 fills page 1; the protected functions 2 and 3 and then function 4 make page 2
        assertArrayEquals(new String[] {"Page 1/2", "Page 2/2", "Page 2/2", "Page 1/2"}, preview());
        // Page 2 starts at index 1, the first function of the protected range.
        assertEquals(1, panel.functionPages[1].line);
    }

    /**
     * Closes the print service's dialog, or its "no print service" message, without printing;
     * the flag tells that one was shown.
     */
    private static AtomicBoolean dismissPrintDialog() {
        AtomicBoolean asked = new AtomicBoolean();
        Ui.answer(w -> w instanceof JDialog, (JDialog d) -> {
            AbstractButton pick = null;
            // Takes the last button labelled Cancel if the dialog has one, otherwise its first
            // button, such as the OK of a message.
            for (int n = 0; Ui.find(d, AbstractButton.class, n) != null; n++) {
                AbstractButton b = Ui.find(d, AbstractButton.class, n);
                if (pick == null || "Cancel".equals(b.getText())) {
                    pick = b;
                }
            }
            asked.set(true);
            pick.doClick();
        });
        return asked;
    }

    @Test
    public void pageSetupKeepsLetterWithHalfInchMarginsAndPrintGoesToThePrintService() throws Exception {
        f = Ui.start();
        openPrint();
        AtomicBoolean asked = dismissPrintDialog();
        click(button(1));
        assertTrue(asked.get());
        PageFormat page = SettingsDialog.getPageFormat(panel);
        // Letter is 8.5 x 11 in at 72 points per inch, so 612 x 792; a half-inch margin is 36, and
        // 792 - 2 x 36 = 720.
        assertEquals(612, page.getWidth(), 0.1);
        assertEquals(792, page.getHeight(), 0.1);
        assertEquals(36, page.getImageableX(), 0.1);
        assertEquals(720, page.getImageableHeight(), 0.1);

        asked = dismissPrintDialog();
        click(button(0));
        assertTrue(asked.get());
        // Print closes nothing when it is cancelled; the panel stays open.
        assertTrue(panel.window.isShowing());
    }
}
