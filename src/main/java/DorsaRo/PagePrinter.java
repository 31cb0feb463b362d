/*
 * Prints the custom function texts in a chosen line range. layoutPages must run before print: it
 * sets the scale and lines per page, and records in the owner's functionPages the starting line
 * and part number of each page, plus an end marker. print then draws each page from the line range
 * between its entry and the next, using drawEntry for a rung's text and drawLineHeader for its
 * frame and number box. The shared row field tracks the current drawing row in 12-pixel units.
 * When the menu panel is authorized, lines from its first to its last are replaced by a single
 * two-row notice instead of their text.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints custom functions across pages; page boundaries are computed by layoutPages and stored in
 * the owner's functionPages array.
 */
final class PagePrinter implements Printable {
    /**
     * Zero-based index of the first line to print.
     */
    private int firstLine;
    /**
     * Exclusive end line; it stays 0 when last is 0 or less, and then no lines are laid out.
     */
    private int stopLine;
    private float scale;
    /**
     * Current drawing row in 12-pixel units; print resets it for each page and drawEntry and
     * drawLineHeader draw relative to it.
     */
    private int row;
    private Font titleFont;
    private Font monoFont;
    /**
     * Rows that fit on one page, computed by layoutPages; print and drawEntry depend on it being
     * set there first.
     */
    private int linesPerPage;
    private final SettingsDialog owner;

    public PagePrinter(SettingsDialog owner, int first, int last) {
        this.owner = owner;
        this.titleFont = new Font(Resources.dialogFontName, Font.BOLD, 14);
        this.monoFont = new Font("monoSpaced", Font.PLAIN, 10 + Resources.fontIncrement);
        // first is one-based, so first 5 starts at index 4; 0 or a negative value starts at index
        // 0.
        if (first > 0) {
            this.firstLine = first - 1;
        } else {
            this.firstLine = 0;
        }
        if (last > 0) {
            this.stopLine = last;
        }
        // stopLine is one past the last line and is capped at 256, the number of functions.
        if (last > 256) {
            this.stopLine = 256;
        }
    }

    // Distributes the rungs over printed pages; long rungs are split into several parts.
    public final int layoutPages(Graphics2D graphics2D, PageFormat pageFormat) {
        int page;
        // Drawing assumes a 600-unit wide page and is scaled down, never up, to fit. For example
        // 468 points of width gives a scale of 0.78, and 648 points of height then gives 648 /
        // 0.78 / 12 = 69 lines per page.
        this.scale = (float) pageFormat.getImageableWidth() / 600.0f;
        if (this.scale > 1.0f) {
            this.scale = 1.0f;
        }
        int usedLines = 0;
        this.linesPerPage = (int) (pageFormat.getImageableHeight() / (double) this.scale / 12.0);
        page = 0;
        // The 512-entry page table is allocated once and reused on later layouts.
        if (this.owner.functionPages == null) {
            this.owner.functionPages = new IntPair[512];
            for (int k = 0; k < 512; ++k) {
                this.owner.functionPages[k] = new IntPair(this.owner);
            }
        }
        this.owner.functionPages[0].line = this.firstLine;
        this.owner.functionPages[0].part = 0;
        int line = this.firstLine;
        while (line < this.stopLine) {
            // Rungs with no text lines take no space and are skipped.
            if (this.owner.program.functionEditor.countLines(line) != 0) {
                if (this.owner.program.menuPanel.isAuthorized() && line >= this.owner.program.menuPanel.first && line <= this.owner.program.menuPanel.last) {
                    // A page that begins here starts at this line.
                    if (usedLines == 0) {
                        this.owner.functionPages[page].line = line;
                        this.owner.functionPages[page].part = 0;
                    }
                    // Each line inside the protected range counts two rows toward the page.
                    usedLines += 2;
                    if (usedLines >= this.linesPerPage) {
                        usedLines = 0;
                        ++page;
                        // Together with the ++line below, this retries the same line at the top of
                        // the new page.
                        --line;
                    }
                } else {
                    if (usedLines == 0) {
                        IntPair entry = this.owner.functionPages[page];
                        entry.line = line;
                        entry.part = 0;
                        // A rung too tall for one page gets its own run of pages; each entry holds
                        // the line and the part number. E.g. 100 rows with 54 rows per page
                        // gives parts = 100 / 51 = 1 extra page.
                        if (this.owner.program.functionEditor.countLines(line) >= this.linesPerPage - 3) {
                            ++page;
                            int parts = this.owner.program.functionEditor.countLines(line) / (this.linesPerPage - 3);
                            for (int part = 0; part < parts; ++part) {
                                entry = this.owner.functionPages[page];
                                entry.line = line;
                                entry.part = part + 1;
                                ++page;
                            }
                            ++line;
                            continue;
                        }
                    }
                    // Each rung costs three header rows plus its text lines. For example, with 69
                    // lines per page, 60 rows used and a 10-line rung, the total is 73, so a new
                    // page starts and that rung is retried there.
                    usedLines += 3 + this.owner.program.functionEditor.countLines(line);
                    if (usedLines >= this.linesPerPage) {
                        usedLines = 0;
                        ++page;
                        --line;
                    }
                }
            }
            ++line;
        }
        // A split rung that ends the range leaves the page after its parts empty; it is not counted.
        if (usedLines == 0 && page > 0) {
            --page;
        }
        // The entry after the last page marks the end line, so print can read each page's range as
        // [line of this page, line of next page).
        this.owner.functionPages[page + 1].line = this.stopLine;
        // The returned count includes the page at index page, so it is one more than the last page
        // index.
        return page + 1;
    }

    @Override
    public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        Graphics2D graphics2D;
        (graphics2D = (Graphics2D) graphics).setPaint(Color.black);
        graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        graphics2D.scale(this.scale, this.scale);
        // Indices 0 through the owner's pageCount pass this check; anything larger ends the job.
        if (pageIndex > this.owner.pageCount) {
            return Printable.NO_SUCH_PAGE;
        }
        IntPair current = this.owner.functionPages[pageIndex];
        int startLine = current.line;
        int endLine = this.owner.functionPages[pageIndex + 1].line;
        this.row = 0;
        // When the next entry begins at a different line, every non-empty rung in that range is
        // drawn with this page's part number. When both entries name the same line, the page holds
        // only one part of a split rung and only that part is drawn.
        if (startLine != endLine) {
            for (int line = startLine; line < endLine; ++line) {
                // The protected range is drawn once as a notice with one-based numbers, for
                // example first 4 and last 9 give "#5 to # 10". The loop then jumps past the
                // range.
                if (this.owner.program.menuPanel.isAuthorized() && line >= this.owner.program.menuPanel.first && line <= this.owner.program.menuPanel.last) {
                    line = this.owner.program.menuPanel.last;
                    graphics2D.drawString(new StringBuffer().append(Resources.printProtectedMessage1).append(this.owner.program.menuPanel.first + 1).append(" to # ").append(this.owner.program.menuPanel.last + 1).append(Resources.printProtectedMessage2).toString(), 10, this.row * 12 + 10);
                    this.row += 2;
                    continue;
                }
                if (this.owner.program.functionEditor.countLines(line) == 0) continue;
                this.drawEntry(graphics2D, line, current.part);
                // The row advance matches the three header rows plus text lines that layoutPages
                // counted.
                this.row = this.row + 3 + this.owner.program.functionEditor.countLines(line);
            }
            return Printable.PAGE_EXISTS;
        }
        this.row = 0;
        this.drawEntry(graphics2D, startLine, current.part);
        return Printable.PAGE_EXISTS;
    }

    private void drawLineHeader(Graphics2D graphics2D, int line) {
        // The frame is 24 pixels plus 12 per text line, capped at a full page when the rung is
        // longer than a page.
        int height = 24 + this.owner.program.functionEditor.countLines(line) * 12;
        if (this.owner.program.functionEditor.countLines(line) > this.linesPerPage) {
            height = this.linesPerPage * 12;
        }
        graphics2D.drawLine(0, this.row * 12, 0, this.row * 12 + height);
        graphics2D.drawLine(600, this.row * 12, 600, this.row * 12 + height);
        graphics2D.setColor(Color.blue);
        graphics2D.fillRect(0, this.row * 12, 30, 20);
        graphics2D.setFont(this.titleFont);
        graphics2D.setColor(Color.white);
        // The offset roughly centres the one-based number in the 30-pixel box: 7 for numbers 1 to
        // 9, 4 for 10 to 99 and 0 beyond.
        int offset = line < 9 ? 7 : (line < 99 ? 4 : 0);
        graphics2D.drawString(String.valueOf(line + 1), offset + 3, 16 + this.row * 12);
        graphics2D.setColor(Color.black);
        // The label comes from IO table page 5; an empty label draws no label box.
        String string = TL50.ioTable.pages[5].labels[line];
        if (string.equals("")) {
            return;
        }
        graphics2D.drawRect(0, this.row * 12, 120, 20);
        graphics2D.setFont(this.owner.plainFont);
        graphics2D.drawString(string, 40, 14 + this.row * 12);
    }

    /**
     * Replaces each tab with spaces up to the next multiple of the owner's tab width, resetting
     * the column at each newline. With a width of 4, "ab\tc" becomes "ab  c", since column 2 needs
     * 2 spaces.
     */
    private String expandTabs(String string) {
        int outPos;
        int length = string.length();
        char[] chars = new char[65536];
        int column = 0;
        outPos = 0;
        int tabWidth = this.owner.tabWidth;
        for (int i = 0; i < length; ++i) {
            char ch;
            if ((ch = string.charAt(i)) == '\t') {
                int spaces = tabWidth - column % tabWidth;
                for (int k = 0; k < spaces; ++k) {
                    chars[outPos + k] = 32;
                }
                outPos += spaces;
                column += spaces;
                continue;
            }
            chars[outPos++] = ch;
            column = ch == '\n' ? 0 : ++column;
        }
        chars[outPos] = 0;
        return String.valueOf(chars, 0, outPos);
    }

    private void drawEntry(Graphics2D graphics2D, int line, int part) {
        int start = 0;
        // A newline is appended to the trimmed text so the last line ends the same way as the
        // others.
        String string = this.expandTabs(new StringBuffer().append(this.owner.program.functionEditor.functionTexts[line].trim()).append("\n").toString());
        graphics2D.setFont(this.monoFont);
        // Part p covers rows p*(linesPerPage-3) up to (p+1)*(linesPerPage-3). With 69 lines per
        // page, part 0 covers rows 0 to 65 and part 1 covers rows 66 to 131. Only lines whose row
        // falls in that window are drawn.
        int firstRow = part * (this.linesPerPage - 3);
        int endRow = (part + 1) * (this.linesPerPage - 3);
        int textRow = this.row + 2;
        int index = 0;
        while (index < this.owner.program.functionEditor.countLines(line)) {
            int newline;
            String text;
            if ((newline = string.indexOf("\n", start)) < 0) {
                text = string.substring(start);
            } else {
                text = string.substring(start, newline);
            }
            if (this.row + 2 + index >= firstRow && this.row + 2 + index < endRow) {
                graphics2D.drawString(text, 40, 10 + textRow * 12);
                ++textRow;
            }
            if (newline < 0) {
                break;
            }
            start = newline + 1;
            ++index;
        }
        this.drawLineHeader(graphics2D, line);
        // Only the first part draws the top border of the frame.
        if (firstRow == 0) {
            graphics2D.drawLine(0, this.row * 12, 600, this.row * 12);
            this.drawLineHeader(graphics2D, line);
        }
        // The bottom border is drawn only when the rung's last text line falls before the end of
        // this part's window.
        if (this.row + 2 + (index - 1) < endRow) {
            int height = 24 + this.owner.program.functionEditor.countLines(line) * 12;
            if (this.owner.program.functionEditor.countLines(line) > this.linesPerPage) {
                height = this.linesPerPage * 12;
            }
            graphics2D.drawLine(0, this.row * 12 + height, 600, this.row * 12 + height);
        }
    }
}
