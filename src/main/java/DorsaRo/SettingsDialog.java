/*
 * Exports the custom function texts and the I/O table to files picked in a save dialog, and draws
 * ladder diagram rungs from rung code text onto a Graphics2D. drawRung is the drawing entry point:
 * it reads codeChars, handles empty and comment rungs itself, and hands the logic part to
 * parseExpression. parseExpression recurses through parentheses, ANDs and ORs and calls
 * parseOperand and drawElement for each contact. drawRung then draws the trailing outputs through
 * drawInstruction. Every drawing method shares the cursor, column, row, maxRow and maxColumnUsed
 * fields, so codeChars, graphics, row, column and measuring must be set before drawRung is called.
 */
package DorsaRo;

import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.print.PageFormat;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Holds both the export actions and the rung-drawing state, so one instance's fields carry a rung
 * from parsing through to drawing.
 */
final public class SettingsDialog {

    TL50 program;
    /**
     * Created during field initialisation and given this, so it runs before the constructor body
     * and sees program and tabWidth still unset.
     */
    JFrame window = new MainWindow(this);

    JPanel choicePanel;
    JPanel rangePanel;

    private JButton exportButton;
    private Choice printChoice;

    private Label optionLabel;

    private PageFormat pageFormat;

    int pageHeight;
    /**
     * drawInstruction pads each rung with wire cells until column reaches this value, so coils
     * start at x = 12 * 60 + 18 = 738.
     */
    int wireColumns = 12;

    // fields related to drawing ladder diagram

    int defaultColumns = 10;
    Graphics2D graphics;

    /**
     * Rung code being drawn; every scan stops at a 0 char, so the text must end with one.
     */
    char[] codeChars;
    /**
     * Grid cell of the next element; a cell is 60 pixels wide and 28 high, offset 18 pixels from
     * the left edge.
     */
    int column;
    int row;
    /**
     * Rightmost column reached while drawing the current rung; drawRung resets it for each rung.
     */
    private int maxColumnUsed;
    /**
     * Shared read position in codeChars, moved forward by parseExpression, parseOperand and
     * advancePastBlanks.
     */
    private IntHolder cursor = new IntHolder(0);
    /**
     * drawElement tests the comment against this object with != rather than equals, so only this
     * exact instance means "no address comment".
     */
    private String blankText = "";
    final Font boldFont = new Font( Resources.labelNarrowFontName, Font.BOLD, 11);
    final Font plainFont = new Font(Resources.labelFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    private Font narrowFont = new Font(Resources.labelNarrowFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    private Font tinyFont = new Font(Resources.dialogFontName, Font.PLAIN, 9 + Resources.fontIncrement);
    private Font commentFont = new Font(Resources.commentFontName, Font.PLAIN, 11 + Resources.fontIncrement);


    IntPair[] functionPages;
    int[] pageStarts = new int[1000];
    int pageCount;
    private boolean modified;

    // other fields

    boolean measuring = false;
    private TextField optionField;
    private TextField endField;
    private TextField startField;
    /**
     * Copied from the frame's tabSize when the dialog is built.
     */
    int tabWidth;
    /**
     * Lowest grid row reached; advanceRow and drawRung raise it, and a comment rung sets it
     * directly.
     */
    int maxRow;

    // derive a numeric value from a string, or return a default value of 1
    // if there's any problem
    static int parseIntOrOne(String numericText) {
        // For example "12" gives 12, while "" or "abc" gives 1; "0" parses and is returned as 0.
        try {
            return Integer.parseInt(numericText);
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Indexed by the instruction type from decodeAddressDigit in drawInstruction; types 13, 14 and
     * 255 are handled before this table is used.
     */
    private String[] instructionNames = {
        "DNctr", "RSctr", "Upctr",
        "AVseq",
        "RSseq", "Latch", "Clear",
        "ILock",
        "ILoff",
        "dDIFU", "dDIFD", "MaRST", "StepN",
    };

    public SettingsDialog(TL50 frame) {
        // Keeps the frame for dialogs and editor data and copies its tab size once.
        this.program = frame;
        this.tabWidth = frame.tabSize;
    }

    // export the custom function descriptions to a text file
    public final boolean exportCustomFunctions() {

        FileDialog dialog;
        // If the dialog cannot be built, the error is printed and the export reports failure.
        try {
            dialog =
                new FileDialog(program,
                               "Export Custom Function",
                               FileDialog.SAVE);
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
        try {
            // The wildcard name is set first so the dialog opens with a .txt pattern.
            dialog.setFile("*.txt");
            dialog.setDirectory("");
            dialog.setVisible(true);
            // getFile returns null when the user cancels, which ends the export with false.
            String fileName = dialog.getFile();
            if (fileName == null)
                return false;
            // A name without a dot gets ".txt" through the dialog itself, because the output path
            // is rebuilt from dialog.getFile().
            if (fileName.indexOf(".") == -1)
                dialog.setFile(fileName + ".txt");
            PrintWriter writer = null;
            try {
                writer =
                    new PrintWriter( new OutputStreamWriter(
                        new FileOutputStream(dialog.getDirectory()
                                             + dialog.getFile()), "ISO-8859-1"));
                // Both ends are inclusive and 1-based, so entering 1 and 5 writes
                // functions 1 to 5; empty function texts are skipped.
                for (int index = Math.max(parseIntOrOne(startField.getText()), 1); index <= Math.min(parseIntOrOne(endField.getText()), 256); ++index)
                    if (!program.functionEditor.functionTexts[index -1].trim().equals("")) {
                        // Heading uses instruction type name 5 and the label on I/O table page 5
                        // for the same 1-based number.
                        writer.println(Resources.instructionTypeNames[5] + " #" + String.valueOf(index) + " : "
                            + TL50.ioTable.pages[5].labels[index - 1]);
                        writer.println("-------------------------------");
                        // When the menu panel reports authorization, functions whose 0-based index
                        // lies in first..last are written as a placeholder line instead of their
                        // text.
                        if (program.menuPanel.isAuthorized() && index - 1 >= program.menuPanel.first && index - 1 <= program.menuPanel.last)
                            writer.println("Encrypted Function");
                        else {
                            writer.println(program.functionEditor.functionTexts[index - 1].trim());
                            writer.println("");
                        }
                    }
                // Reached only after the loop ends without exception; the writer is closed here
                // and the method reports success.
                writer.close();
                return true;
            } catch (IOException e) {
                // A write failure is printed to standard error and reported as false; a
                // SecurityException from the dialog or file is reported as false without output.
                System.err.println(e);
                return false;
            }
        } catch (SecurityException e) {
            return false;
        }

    }

    // export the I/O assignments to a CSV file
    public final boolean exportIoTable() {
        String comma = ",";
        FileDialog dialog;
        try {
            dialog =
                new FileDialog(program,
                               "Export I/O Table",
                               FileDialog.SAVE);
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
        try {
            // As with the text export, the dialog opens with a .csv pattern and a name without a
            // dot gets ".csv" added.
            dialog.setFile("*.csv");
            dialog.setDirectory("");
            dialog.setVisible(true);
            String fileName = dialog.getFile();
            if (fileName == null)
                return false;
            if (fileName.indexOf(".") == -1)
                dialog.setFile(fileName + ".csv");

            PrintWriter writer = null;
            try {
                writer =
                    new PrintWriter( new OutputStreamWriter(
                        new FileOutputStream(dialog.getDirectory()
                                             + dialog.getFile()), "ISO-8859-1"));
                // header line
                writer.println("I/O#"
                    + comma + Resources.instructionTypeNames[0]
                    + comma + Resources.instructionTypeNames[1]
                    + comma + Resources.instructionTypeNames[2]
                    + comma + Resources.instructionTypeNames[2] + "+256"
                    + comma + Resources.instructionTypeNames[3]
                    + comma + "S.V."
                    + comma + Resources.instructionTypeNames[4]
                    + comma + "S.V."
                    + comma);

                // one line per I/O
                for (int index = 0; index < parseIntOrOne(endField.getText()); ++index) {
                    // First cell is the 1-based I/O number.
                    writer.print((index + 1) + comma);

                    // Each column stays empty when the index is past that page's labels, so the
                    // commas keep the cells aligned.
                    if (index < TL50.ioTable.inputsPage.labels.length)
                        writer.print(TL50.ioTable.inputsPage.labels[index]);
                    writer.print(comma);

                    if (index < TL50.ioTable.outputsPage.labels.length)
                        writer.print(TL50.ioTable.outputsPage.labels[index]);
                    writer.print(comma);

                    if (index < TL50.ioTable.relaysPage.labels.length)
                        writer.print(TL50.ioTable.relaysPage.labels[index]);
                    writer.print(comma);

                    // Second relay column holds the relay 256 places higher, so relay 257 shares a
                    // line with relay 1.
                    if (index + 256 < TL50.ioTable.relaysPage.labels.length)
                        writer.print(TL50.ioTable.relaysPage.labels[index+256]);
                    writer.print(comma);

                    if (index < TL50.ioTable.timersPage.labels.length) {
                        // A set value is printed only when positive; zero or negative leaves the
                        // cell empty.
                        short setValue = TL50.ioTable.timersPage.numbers[index];
                        writer.print(TL50.ioTable.timersPage.labels[index] + comma);
                        if (setValue > 0)
                            writer.print(String.valueOf(setValue));
                        writer.print(comma);
                    }
                    else
                        writer.print(comma + comma);

                    if (index < TL50.ioTable.countersPage.labels.length) {
                        short setValue = TL50.ioTable.countersPage.numbers[index];
                        writer.print(TL50.ioTable.countersPage.labels[index] + comma);
                        if (setValue > 0)
                            writer.print(String.valueOf(setValue));
                        writer.print(comma);
                    }
                    else
                        writer.print(comma + comma);
                    // A bare "\n" ends each row, so rows always end with a line feed whatever the
                    // platform.
                    writer.print("\n");
                }

                writer.close();
                return true;
            } catch (IOException e) {
                System.err.println(e);
                return false;
            }
        } catch (SecurityException e) {
            return false;
        }

    }

    /**
     * Draws one contact cell: type 0 plain bars, 1 bars with a diagonal, 3 bars with a red
     * triangle, 2 only a horizontal wire used as padding.
     */
    private void drawElement(int type, char symbol[]) {

        CharPosition address = new CharPosition();

        String comment = blankText;
        String name = String.valueOf(symbol).trim();
        // The lookup fills address; a non-zero tab code gives a small label of the tab code
        // followed by row + 1, but only when showAddresses is on.
        TL50.ioTable.findEntry(name, address);
        if (address.tabCode != 0) {
            if (!TL50.ladderEditor.showAddresses)
                comment = blankText;
            else
                comment = new StringBuffer().append(
                    String.valueOf(address.tabCode))
                    .append(String.valueOf(address.row + 1)).toString();
        }

        Point position;
        // Nothing is drawn while measuring, though the symbol has already been parsed.
        if (measuring)
            return;
        graphics.setPaint(Colors.ink);
        position = new Point();

        String text = String.valueOf(symbol).trim();
        // Symbol text sits above the wire: column 2, row 1 gives x = 139 and y = 44.
        position.x = column * 60 + 18 + 1;
        position.y = row * 28 + 16;

        graphics.setFont(plainFont);
        int size = graphics.getFontMetrics().stringWidth(text);
        final int width = 60;
        int left;
        // Text narrower than the cell is centred, so a 40-pixel name starts 10 pixels in; wider
        // text is measured again in the narrow font and may give a negative offset.
        if (size < width)
            left = (width - size) / 2;
        else {
            graphics.setFont(narrowFont);
            left = (width - graphics.getFontMetrics().stringWidth(text)) / 2;
        }
        graphics.drawString(text, position.x + left, position.y);

        graphics.setFont(plainFont);
        position.x = column * 60 + 18;
        // The wire runs 3 pixels above the cell's bottom edge, y = row * 28 + 25.
        position.y = row * 28 + 28 - 3;

        graphics.drawLine(position.x, position.y, position.x + 30 - 4, position.y);
        position.x += 26;
        // Padding adds 6 more pixels, so 26 + 6 + 27 spans 59 of the 60-pixel cell.
        if (type == 2) {
            graphics.drawLine(position.x, position.y, position.x + 6, position.y);
            position.x += 6;
        } else {
            if (comment != blankText) {
                graphics.setColor(Colors.accentBlue);
                graphics.setFont(tinyFont);
                graphics.drawString(comment, position.x + 12, position.y - 1);
                graphics.setColor(Colors.black);
                graphics.setFont(plainFont);
            }

                    // Raised 6 pixels so the two bars run from 6 above to 6 below the wire.
                    position.y -= 6;
            graphics.drawLine(position.x, position.y, position.x, position.y + 12);
            position.x += 8;
            graphics.drawLine(position.x, position.y, position.x, position.y + 12);
            // The diagonal starts 2 pixels left of the first bar at the bottom and ends 5 pixels
            // past the second bar at the top.
            if (type == 1)
                graphics.drawLine(position.x - 10, position.y + 12,
                                  position.x + 5, position.y);
            else if (type == 3) {
                // Triangle points lie between the bars, with a vertical stroke through its middle;
                // the colour goes back to ink afterwards.
                int[] xPoints = new int[3];
                int[] yPoints = new int[3];
                xPoints[0] = position.x - 8;
                yPoints[0] = position.y + 7;
                xPoints[1] = position.x;
                yPoints[1] = position.y + 7;
                xPoints[2] = position.x - 4;
                yPoints[2] = position.y - 2;

                graphics.setColor(Color.red);
                graphics.fillPolygon(xPoints, yPoints, 3);
                graphics.drawLine(position.x - 4, position.y + 11, position.x - 4, position.y);
                graphics.setColor(Colors.ink);

            }
            // Restores the wire height so the closing segment continues the same line.
            position.y += 6;
        }
        graphics.drawLine(position.x, position.y, position.x + 30 - 3, position.y);

    }

    //********* methods for drawing a ladder diagram ************************

    // a recursive function to do the ANDs and ORs of the expression
    private int parseExpression(IntHolder lowestRow) {
        // One width per branch, 1-based; each starts at 1 for the first element and gains one per
        // '*' and the extra width of nested groups, for at most 49 branches.
        int[] branchWidth = new int[50];
        char[] blankSymbol = new char[2];
        blankSymbol[0] = 0;

        // Widest branch so far; the method returns maxWidth - 1 so a caller adds only the extra
        // columns: "(A*B)" returns 1, while "(A+B)" returns 0.
        int branch = 1;
        int maxWidth = 1;
        int[] branchDrop = new int[50];
        IntHolder startRungRow = new IntHolder(row);
        IntHolder nextFreeRow;
        // The next free row below the expression, which nested calls push down as they grow.
        nextFreeRow = new IntHolder(row + 1);

        for (int index = 0; index < 50; index++) {
            branchDrop[ index] = 1;
            branchWidth[      index] = 1;
        }
        // End of text before any operand yields width 0 without drawing.
        if (codeChars[cursor.value] == 0)
            return 0;

        if (codeChars[cursor.value] == '(') {
            // A nested group draws on the current row while passing nextFreeRow, so its own
            // branches push down where this level's next branch may start.
            advancePastBlanks(cursor);

            branchWidth[1] += parseExpression(nextFreeRow);

            // A missing ')' abandons the parse with 0, leaving the elements already drawn.
            if (codeChars[cursor.value] != ')')
                return 0;
            advancePastBlanks(cursor);
        }
        else
            parseOperand();

        // Each '*' is a series element in the same row, one more cell for this branch.
        while (codeChars[cursor.value] == '*') {
            branchWidth[1]++;
            advancePastBlanks(cursor);
            if (codeChars[cursor.value] == '(') {
                advancePastBlanks( cursor);

                branchWidth[1] += parseExpression(nextFreeRow);
                if (codeChars[cursor.value] != ')')
                    return 0;
                advancePastBlanks(cursor);
            }
            else
                parseOperand();
        }
        if (maxWidth < branchWidth[1])
            maxWidth = branchWidth[1];

        // advance through the ORs, one branch at a time
        while (codeChars[cursor.value] == '+') {
            advancePastBlanks(cursor);

            // back up horizontally
            for (int index = branchWidth[branch]; index > 0; --index)
                retreatColumn();

            startRungRow.value = row;
            // Drop is the row distance to the next free row: with the first branch on row 0 and no
            // nesting, nextFreeRow is 1 and the drop is 1.
            branchDrop[branch] = nextFreeRow.value - startRungRow.value;

            // A drop of 3 draws three vertical wire pieces, moving down one row after each.
            for (int index = branchDrop[branch]; index > 1; --index) {
                drawWireDown();
                this.advanceRow();
            }

            drawWireDown();
            advanceRow();
            // Keep nextFreeRow below every row used so far, so later branches never overlap.
            if (nextFreeRow.value < row + 1)
                nextFreeRow.value = row + 1;

            branch++; // next branch

            if (codeChars[cursor.value] == '(') {
                advancePastBlanks(cursor);
                branchWidth[branch] += parseExpression(nextFreeRow);
                if (codeChars[cursor.value] != ')')
                    return 0;
                advancePastBlanks(cursor);
            }
            else
                parseOperand();
            while (codeChars[cursor.value]  == '*') {
                ++branchWidth[branch];
                advancePastBlanks(cursor);
                if (codeChars[cursor.value] == '(') {
                    advancePastBlanks( cursor);
                    branchWidth[branch] += parseExpression(nextFreeRow);
                    if (codeChars[cursor.value] != ')')
                        return 0;
                    advancePastBlanks(cursor);
                } else
                    parseOperand();
            }
            if (maxWidth < branchWidth[branch])
                maxWidth = branchWidth[branch];
        }

        if (lowestRow.value < nextFreeRow.value)
            lowestRow.value = nextFreeRow.value;
        int b;
        // Walks from the last branch back up to the first, padding each to maxWidth and drawing
        // the vertical link that joins it to the branch above.
        for (b = branch; b > 1; --b) {
            // complete short rungs with dashes
            for (int index = maxWidth - branchWidth[b]; index > 0; --index) {
                drawElement(2, blankSymbol);
                advanceColumn();
            }
            drawWireUp();
            retreatRow();
            // Uses the drop stored for the branch above, so the climb matches the descent made
            // when that branch was opened.
            for (int index = branchDrop[b - 1]; index > 1; --index) {
                retreatRow();
                drawWireDown();
            }
            // Moves left from the joined right edge to where the upper branch ended, so the next
            // pass pads it from there.
            for (int index = maxWidth - branchWidth[b - 1]; index > 0; --index)
                retreatColumn();
        }

        // complete the first row of this expression with dashes
        for (int index = maxWidth - branchWidth[b]; index > 0; --index) {
            drawElement(2, blankSymbol);
            advanceColumn();
        }

        // Column and row are back on the first branch's row, maxWidth cells to the right of the
        // start.
        return maxWidth - 1;
    }

    private void advancePastBlanks(IntHolder index) {
        // Always steps over the current char first, so it is called with the cursor on an operator
        // or bracket, then skips spaces, tabs and newlines.
        ++index.value;
        while (codeChars[index.value] == ' ' || codeChars[index.value] == '\t' ||
               codeChars[index.value] == '\n') {
            ++index.value;
        }
    }

    /**
     * Reads one symbol at the cursor, draws it and moves one column right; returns 1, or 0 at end
     * of text with nothing drawn.
     */
    private int parseOperand() {

        char symbol[] = new char[20];
        int next = 0;
        if (codeChars[cursor.value] == 0)
            return 0;
        // A leading '/' selects the diagonal contact and '^' the triangle contact; the prefix and
        // any blanks after it are skipped.
        if (codeChars[cursor.value] == '/') {
            advancePastBlanks(cursor);
            // Copies at most 20 symbol chars and zero-fills the rest; the cursor then rests on the
            // first non-symbol char.
            while (isSymbolChar(codeChars[cursor.value]) && next < symbol.length)
                symbol[next++] = codeChars[cursor.value++];
            while (next < symbol.length )
                symbol[next++] = 0;
            drawElement(1, symbol);
        }
        else if (codeChars[cursor.value] == '^') {
            advancePastBlanks(cursor);
            while (isSymbolChar(codeChars[cursor.value]) && next < symbol.length)
                symbol[next++] = codeChars[cursor.value++];
            while (next < symbol.length )
                symbol[next++] = 0;
            drawElement(3, symbol);
        }
        else {
            while (isSymbolChar(codeChars[cursor.value]) && next < symbol.length)
                symbol[next++] = codeChars[cursor.value++];
            while (next < symbol.length )
                symbol[next++] = 0;
            drawElement(0, symbol);
        }
        advanceColumn();
        return 1;
    }

    private boolean isSymbolChar(char c) {
        // Accepts label chars plus '_', '.', '/', ':' and '#', so prefixed names such as "Fn_#"
        // stay one symbol.
        if (CharClassifier.isLabelChar(c) || c == '_' || c == '.')
            return true;
        else
            if (c == '/' || c == ':' || c == '.' || c == '#')
                return true;
            else
                return false;
    }

    private void advanceColumn() {
        // The column stops at 14, so further elements share that cell's x position.
        if (column < 14)
            ++column;
        if (maxColumnUsed < column)
            maxColumnUsed = column;
    }

    private void retreatColumn() {
        // Column and row never go below 0.
        if (column > 0)
            --column;
    }

    private void retreatRow() {
        if (row > 0)
            --row;
    }

    private void advanceRow() {
        ++row;
        if (maxRow < row)
            maxRow = row;
    }

    private void drawWireDown() {
        if (measuring)
            return;
        Point position;
        position = new Point();

        // Vertical wire at the cell's left edge, from 2 pixels above the bottom of the row down
        // one full row of 28 pixels.
        position.x = column * 60 + 18;
        position.y = row * 28 + 28 - 2;
        graphics.drawLine(position.x, position.y, position.x, position.y + 28);
    }

    private void drawWireUp() {
        if (measuring)
            return;
        Point position;
        position = new Point();

        // Starts on the wire height of the current row and rises 28 pixels to the same height on
        // the row above.
        position.x = column * 60 + 18;
        position.y = row * 28 + 28 - 3;

        graphics.drawLine(position.x, position.y, position.x, position.y - 28);
    }

    /**
     * Draws one rung starting at the current row and returns 1; column is reset to 0 at the end of
     * a normal rung.
     */
    final int drawRung() {
        IntHolder lowestRow = new IntHolder(1);
        char symbol[] = new char[20];
        modified = false;
        cursor.value = 0;
        if (maxRow < row)
            maxRow = row;
        // Empty code draws nothing and reports no columns used.
        if (codeChars[0] == 0) {
            maxColumnUsed = 0; // return without displaying anything
            return 1;
        }
        // A '$' rung is a comment; its text after the '$' is painted line by line.
        if (codeChars[0] == '$') {
                // a comment rung: draw each line of its text
                String line;
                String description;
                Point startPosition;
                startPosition = new Point();

                if (!measuring) {
                    graphics.setFont(commentFont);
                    graphics.setColor(Colors.green);
                }
                startPosition.x = 38;
                startPosition.y = (row + 1) * 28;

                int commentRows = 0;
                int index = 1;
                int left = 1;
                while (true) {
                    // A line ends at the terminating 0, a newline, or a char whose low byte is
                    // 254; the 0 also emits the last line before the loop breaks.
                    if ((codeChars[index] == 0 || codeChars[index] == '\n' || ((int) codeChars[index] & 0xFF) == 254)) {
                        description = String.valueOf(codeChars, left, index - left);
                        line = TL50.ladderEditor.expandTabs(description);
                        left = index + 1;
                        if (! measuring)
                            graphics.drawString(line, startPosition.x, startPosition.y);
                        startPosition.y += 14;
                        ++commentRows;
                    }
                    if (codeChars[index] != 0)
                        index++;
                    else
                        break;
                }
                // Lines are 14 pixels apart, two per grid row, and only rows beyond the first are
                // added: 5 lines give 70 / 28 - 1 = 1 extra row, while 3 lines give 0.
                int rows = (commentRows * 14) / 28 - 1;
                if (rows > 0)
                    row += rows;
                maxRow = row;

                if (!measuring)
                    graphics.setColor(Colors.black);
            maxColumnUsed = 10;
            return 1;
        }

        maxColumnUsed = 0;
        // A first delimiter of '=' or '|' means the rung begins with its outputs, so the
        // expression starts after the '='.
        if (nextDelimiter(cursor.value) == '=' || nextDelimiter(cursor.value) == '|') {
            while (codeChars[cursor.value] != '=')
                cursor.value++;
            cursor.value++;

        }

        int start = cursor.value;

        parseExpression(lowestRow); // draw the expression

        // start is 0 only when the whole text is the expression; otherwise the outputs are read
        // again from the beginning.
        if (start != 0) { // the rung has outputs before the '='
            // A leading "%x" prefix gives the first output's instruction type from its second
            // char; without it the type is 255.
            if (codeChars[0] == '%')
                cursor.value = 2;
            else
                cursor.value = 0;
            int next = 0;
            while (isSymbolChar(codeChars[cursor.value]) && next < symbol.length )
                symbol[next++] = codeChars[cursor.value++];
            while (next < symbol.length )
                symbol[next++] = 0;

            if (codeChars[0] == '%')
                drawInstruction(  decodeAddressDigit(codeChars[1]), symbol);
            else
                drawInstruction(255, symbol);

           // Each further output after '|' goes one row lower and is joined to the row above by an
           // upward wire.
           while (codeChars[cursor.value] == '|') {
                int instructionType = 255;
                cursor.value++;
                if (codeChars[cursor.value] == '%') {
                    instructionType = decodeAddressDigit(codeChars[cursor.value + 1]);
                    cursor.value += 2;
                }
                next = 0;
                while (isSymbolChar(codeChars[cursor.value]) && (next < symbol.length ))
                    symbol[next++] = codeChars[cursor.value++];
               while (  (next < symbol.length ))
                    symbol[next++] = 0;

               row++;
                drawInstruction( instructionType, symbol);
               drawWireUp();
           }
           cursor.value++;
        }
        if (maxRow < row)
            maxRow = row;
        column = 0;
        return 1;
    }

    // draw the coil or instruction that ends the rung
    private void drawInstruction(int type , char symbol[]) {

        // Returns before padding when measuring, so the column and maxColumnUsed increments below
        // happen only on a drawing pass.
        IntHolder exitColumn = new IntHolder(0);
        char blankSymbol[] = new char[2];
        blankSymbol[0] = 0;
        CharPosition address = new CharPosition();

        if (measuring)
            return;

        // draw the horizontal wire up to the beginning of the contact/coil.
        while (column < wireColumns) {
            drawElement(2, blankSymbol);
            ++column;
            ++maxColumnUsed;
        }

        Point position;
        position = new Point();

        position.x = column * 60 + 18;
        position.y = row * 28 + 28 - 3;
        graphics.drawLine(position.x, position.y, position.x + 30, position.y);

        String comment;

        TL50.ioTable.findEntry(String.valueOf(symbol), address);

        // Type 255 takes its label from the tab code of the lookup: 't' timer, 'c' counter, 'r'
        // relay, anything else an output.
        if (type == 255) {
            TL50.ioTable.findEntry(String.valueOf(symbol), address);
            if (address.tabCode == 't')
                comment = "(TIM)";
            else if (address.tabCode == 'c')
                comment = "(CTR)";
            else    // assume coil
                if (address.tabCode == 'r')
                    comment = "(RLY)";
                else
                    comment = "(OUT)";
        }
        else if (type == 13)
            comment = program.tabSize == 0 ? "[LdHex]"
                : "{CusFn}";
        else if (type == 14)
            comment = "{dCusF}";
        else
            comment = new StringBuffer().append("[").append(
                instructionNames[type]).append("]").toString();

        // Only the "{CusFn}" label is drawn in red.
        if (comment.equalsIgnoreCase("{CusFn}"))
            graphics.setColor(Color.red);
        graphics.drawString(comment, position.x + 30, position.y + 3);
        String tag;
        if (comment.equals("{dCusF}") || comment.equals("{CusFn}")) {
            int next = address.row;
            // A row of -1 means the lookup found no number, so the label falls back to the
            // name after an "Fn_#" prefix, or "?" for names of four chars or fewer.
            if (next == -1) {
                String name = String.valueOf(symbol).trim();
                if (name.length() > 4) {
                    if (name.substring(0, 4).equals("Fn_#"))
                        name = name.substring(4);
                }
                else
                    name = "?";
                tag = name;
            }
            else
                tag = String.valueOf(next + 1);
            if (TL50.ladderEditor.showAddresses) { // draws the custom function number above the wire
                graphics.setColor(Color.blue);
                // Tag is right-aligned at about 8 pixels per char: a tag "12" starts at x + 14.
                graphics.drawString(tag, position.x + 30 - (tag.length() << 3),
                                    position.y - 1);
                graphics.setColor(Color.black);
            }
            graphics.drawLine(position.x, position.y, position.x + 30, position.y);
        }
        else {
            int next = address.row;
            // Other outputs show the tab code and 1-based row, drawn only when addresses are shown
            // and the lookup found a row.
            tag = new StringBuffer().append(address.tabCode).append(String.valueOf(next + 1)).toString();
            if (TL50.ladderEditor.showAddresses && next != -1) {
                graphics.setFont(tinyFont);
                graphics.setColor(Color.blue);
                graphics.drawString(tag, position.x + 30 - (tag.length() << 3),
                                    position.y - 2);
            }
        }

        graphics.setColor(Colors.ink);

        // Coil name is centred above the wire in a 60-pixel cell shifted 16 pixels right, using
        // the narrow font when it does not fit.
        position.x = column * 60 + 18 + 16;
        position.y = row * 28 + 16;

        String instructionName = String.valueOf(symbol).trim();
        graphics.setFont(plainFont);
        int size = graphics.getFontMetrics().stringWidth(instructionName);
        int cellWidth = 60, left;

        if (size < cellWidth)
            left = (cellWidth - size) / 2;
        else {
            graphics.setFont(narrowFont);
            left =
                (cellWidth -
                 graphics.getFontMetrics().stringWidth(instructionName)) / 2;
        }
        graphics.drawString(instructionName, position.x + left, position.y);

        graphics.setFont(plainFont);
    }

    /**
     * Finds the first char after a run of symbol chars starting at i, skipping two chars at each
     * '%': "%KFOO|BAR" from 0 returns '|'.
     */
    private char nextDelimiter( int i) {

        int index = 0;
        while (true) {
            if (codeChars[i + index] == '%')
                index += 2;
            if (!isSymbolChar(codeChars[i + index]))
                break;
            ++index;
        }
        return codeChars[i + index];
    }

    private static int decodeAddressDigit(char c) {
        // Digits map to their value; letters map from 3 upward: '5' gives 5, 'K' gives 13.
        if (c < 'A')
            return c - '0';
        else
            return c + 3 - 'A';
    }

    //*******************************

    static JButton setExportButton(SettingsDialog settings, JButton newValue) {
        // Each static setter stores the component on the given dialog and returns the stored
        // value; each getter returns the field.
        return settings.exportButton = newValue;
    }

    static JButton getExportButton(SettingsDialog settings) {
        return settings.exportButton;
    }

    static Choice setPrintChoice(SettingsDialog settings, Choice newValue) {
        return settings.printChoice = newValue;
    }

    static Choice getPrintChoice(SettingsDialog settings) {
        return settings.printChoice;
    }

    static Label setOptionLabel(SettingsDialog settings, Label newValue) {
        return settings.optionLabel = newValue;
    }

    static Label getOptionLabel(SettingsDialog settings) {
        return settings.optionLabel;
    }

    static TextField setOptionField(SettingsDialog settings, TextField newValue) {
        return settings.optionField = newValue;
    }

    static TextField getOptionField(SettingsDialog settings) {
        return settings.optionField;
    }

    static TextField setStartField(SettingsDialog settings, TextField newValue) {
        // The start and end fields set here are the range inputs read by both export methods.
        return settings.startField = newValue;
    }

    static TextField setEndField(SettingsDialog settings, TextField newValue) {
        return settings.endField = newValue;
    }

    static TextField getEndField(SettingsDialog settings) {
        return settings.endField;
    }

    static TextField getStartField(SettingsDialog settings) {
        return settings.startField;
    }

    static PageFormat setPageFormat(SettingsDialog settings, PageFormat newValue) {
        // Page format kept for printing; only these accessors read or write it.
        return settings.pageFormat = newValue;
    }

    static PageFormat getPageFormat(SettingsDialog settings) {
        return settings.pageFormat;
    }

}
