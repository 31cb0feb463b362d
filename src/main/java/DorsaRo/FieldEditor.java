/*
 * Edits and draws a ladder program that is held as one text string per rung in lines. Outputs
 * joined by '|' come before '=', and inputs follow as names joined by '*' in series and '+' in
 * parallel, with parentheses for groups. '/' and '^' mark contact types, '%' plus one code
 * character marks an operation output, and a leading '$' marks a comment. drawLines copies each
 * visible line into lineBuf, and drawRung with parseExpression draws it into gfx on a grid of 80
 * by 30 pixel cells, recording each line's first grid row in lineRows; gfx must be set before
 * drawLines runs. beginEdit copies one line into buffer, the edit commands change buffer in place
 * with insertAt and deleteAt and find cells by re-parsing it with probeCell and probeParse (a
 * drawing-free twin of the same parser), and commitEdit writes buffer back, while whole-line
 * commands shift entries of lines and undo restores saved texts from the CircularHistory ring.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Wheel events on the pane itself go to mouseWheelMoved, which moves the selection by whole lines.
 */
public final class FieldEditor extends ScrollPane implements MouseWheelListener {
   TL50 mainFrame;
   /**
    * The "nothing" value that pickers and dialogs return and that empty lines hold. drawElement
    * compares address to it with != (identity, not equals). That works because the no-address path
    * assigns this very object.
    */
   String blank = "";
   /**
    * Working copy of the selected line while editing, ended by a 0 character. caretPos, probePos
    * and every insert or delete index into it, and commitEdit copies it back into lines.
    */
   char[] buffer = new char[4000];
   /**
    * Undo ring: head equal to tail means there is nothing to undo. undo steps head back, wrapping
    * from 0 to 9, so the ring has ten slots; commands that renumber lines empty it by setting head
    * to tail.
    */
   private CircularHistory history;
   GraphCanvas drawArea;
   CharClassifier ioTable;
   /**
    * Grid column where output boxes are drawn. repaint recomputes it as parent width / 80 - 2,
    * capped at 10, so a 1000 pixel parent gives 10 and a 640 pixel parent gives 6.
    */
   private int maxCols = 9;
   /**
    * Pixels left of column 0; a cell's left edge is col * 80 + leftMargin.
    */
   int leftMargin;
   /**
    * Visible height in pixels, refreshed by repaint. drawLines stops at twice this height, and the
    * scrolling methods compare row * 30 against it.
    */
   int viewportHeight;
   /**
    * Drawing cursor column in cells, moved by advanceCol and retreatCol and reset to 0 after each
    * rung.
    */
   private int curCol;
   /**
    * Drawing cursor row. Rungs are separated by one empty row because drawLines restarts it at
    * maxRow + 2.
    */
   private int curRow;
   /**
    * Grid row where the edited rung begins, set by beginEdit. Probes start from it and stepUp
    * never goes above it.
    */
   private int startRow;
   private int maxColUsed;
   /**
    * Lowest row reached by the rung being drawn. It is raised by advanceRow and drawRung, and set
    * by drawComment.
    */
   private int maxRow;
   /**
    * First line drawn; every lineRows index is line - topLine.
    */
   int topLine = 0;
   /**
    * One past the last line that drawLines reached. scrollPageDown and updateLineOffsets loop up
    * to it.
    */
   private int bottomLine = 1;
   /**
    * Number of used entries in lines. After a save, commitEdit leaves the last of them blank so a
    * free rung always follows the program.
    */
   int lineCount;
   boolean editing = false;
   /**
    * True while the selected line is being drawn. drawRung then draws the pointer, and
    * updateMarkers shows caret and anchor marks only in that case.
    */
   private boolean isCurrent = false;
   Graphics gfx;
   private Font labelFont = new Font(Resources.labelFontName, 0, 11 + Resources.fontIncrement);
   private Font smallLabelFont = new Font(Resources.labelNarrowFontName, 0, 9 + Resources.fontIncrement);
   private Font textFont = new Font(Resources.commentFontName, 0, 11 + Resources.fontIncrement);
   private Font commentFont = new Font("Dialog", 0, 9);
   /**
    * Read position in lineBuf for the drawing parser. It is shared through the recursion of
    * parseExpression, so an outer level resumes exactly where a nested group stopped reading.
    */
   private IntHolder scanPos = new IntHolder(0);
   /**
    * Copy of the line being drawn, ended by 0, filled by loadLineToBuffer before each drawRung.
    */
   char[] lineBuf = new char[4000];
   private boolean bufferDirty;
   /**
    * When false, drawElement and drawBox leave out the I/O table addresses above contacts and
    * boxes.
    */
   public boolean showAddresses = true;
   /**
    * The program, one string per rung, in 2000 slots; entries from lineCount on are null or
    * unused.
    */
   String[] lines;
   /**
    * First grid row of each drawn line, indexed by line - topLine and filled by drawLines.
    * beginEdit, moveDown, scrollPageDown and updateLineOffsets read it; 100 entries is the most
    * lines one drawLines pass can record.
    */
   int[] lineRows;
   int selected = 0;
   /**
    * Caret offset into buffer. It points at the first character of a cell's text: a '%' code, a
    * '/' or '^' prefix, a name, a bracket, or the terminator.
    */
   private IntHolder caretPos = new IntHolder(0);
   private OperationPicker opDialog;
   private ListDialog seqDialog;
   private GridMouseAdapter mouseHandler = new GridMouseAdapter(this);
   private FocusResetAdapter focusHandler = new FocusResetAdapter(this);
   int previousSelected;
   boolean refocusFunctionEditor;
   boolean labelsOnly;
   ConfigDialog noteDialog;
   /**
    * Set by updateMarkers for the element about to be drawn. markCaret draws the caret highlight,
    * and markAnchor draws the range start mark.
    */
   private boolean markCaret = false;
   private boolean markAnchor = false;
   /**
    * Buffer offset where a range selection began, or -1 when no range is being selected.
    */
   int anchorPos = -1;
   /**
    * Indexed by opCodeIndex of the stored code character. drawBox shows the entry in brackets,
    * except for indices 13 and 14, which it names itself.
    */
   private String[] opNames = new String[]{"DNctr", "RSctr", "Upctr", "AVseq", "RSseq", "Latch", "Clear", "ILock", "ILoff", "dDIFU", "dDIFD", "MaRST", "StepN"};
   /**
    * 0 means new contacts go before the caret contact, and any other value means after it.
    * drawMarker draws the small box on that side of the caret cell.
    */
   int connectorSide = 1;
   /**
    * Probe outcome. 0 means nothing was found and 1 means the target cell was reached; 2 and 3 are
    * stops reported by probeCellEnd and probeBranchEnd. probeCell returns it.
    */
   private int matchState;
   /**
    * Chooses the extra stop points for probeParse. Mode 3 lets the probe stop just after a group's
    * ')', and mode 0 stops only at cells.
    */
   private int parseMode;
   /**
    * Grid cell of the caret. Every probe hit overwrites it through probeStep, and callers then
    * keep or adjust it.
    */
   int caretCol;
   private int caretRow;
   /**
    * Grid cell that the next probeCell call looks for.
    */
   private int targetCol;
   private int targetRow;
   /**
    * Cell the probe walk has reached; it is advanced exactly as the drawing cursor would be.
    */
   private int probeCol;
   private int probeRow;
   /**
    * Last grid row of the edited rung. checkDepthLimit, stepDown and repaintActiveLine use it, and
    * updateLineOffsets moves the lines below to follow it.
    */
   private int endRow;
   /**
    * Set by beginEdit to one row above endRow; commitEdit puts it back into endRow when the edit
    * is discarded.
    */
   private int startLine;
   private int scrollOffset = 0;
   private IntHolder probePos = new IntHolder();
   final String[] opLabels;
   private int[] opIndex;
   /**
    * Contact kind for the branch that the second selectRange call adds: 1 means normally closed.
    */
   private int rangeMode;
   private int savedPos;
   private int savedCol;
   private int savedRow;
   /**
    * Buffer offsets of the first and last element of a range selection, in text order.
    */
   private int rangeStart;
   private int rangeEnd;
   boolean selectingRange = false;
   public boolean markMode = false;
   /**
    * Line picked by beginMark that moveMarked relocates.
    */
   private int markStart;
   /**
    * Lines held by cutLines or copyLines for pasteLines; clipCount is how many there are.
    */
   private String[] clipLines;
   private int clipCount;
   String searchText;
   NumberInputDialog searchDialog;

   public FieldEditor(TL50 owner) {
      // 2 is ScrollPane.SCROLLBARS_NEVER, so the pane shows no scroll bars of its own and the
      // vertical position is driven through selectLine and mainFrame.vScroll.
      super(2);
      this.searchText = this.blank;
      this.opLabels = new String[]{"1.[DNCtr] - " + Resources.fnDecrementCounterLabel, "2.[RSCtr] - " + Resources.fnResetCounterLabel, "3.[UpCtr] - " + Resources.fnIncrementCounterLabel, "4.[AVseq] - " + Resources.fnAdvanceSequencerLabel, "5.[RSseq] - " + Resources.fnResetSequencerLabel, "6.[StepN] - " + Resources.fnSetSequencerStepLabel, "7.[Latch] - " + Resources.fnLatchLabel, "8.[Clear] - " + Resources.fnClearLabel, "9.[ILock] - " + Resources.fnInterlockBeginLabel, "A.[ILoff] - " + Resources.fnInterlockEndLabel, "B.[dDIFU] - " + Resources.fnDiffUpLabel, "C.[dDIFD] - " + Resources.fnDiffDownLabel, "D.{CusFn} - " + Resources.fnCusFnLabel, "E.{dCusF} - " + Resources.fnDiffUpCusFnLabel, "F.[MaRST] - " + Resources.fnMasterResetLabel};
      // Each menu row is mapped to the number passed to opCode. The order is not sequential: row
      // 6 ("StepN") maps to 13, and rows 12..14 map to 14, 15 and 12. This is because the stored
      // codes follow opNames order, not menu order.
      this.opIndex = new int[]{1, 2, 3, 4, 5, 13, 6, 7, 8, 9, 10, 11, 14, 15, 12};
      this.mainFrame = owner;
      this.ioTable = TL50.ioTable;
      this.leftMargin = 10;
      this.viewportHeight = this.getViewportSize().height;
      this.addMouseWheelListener(this);
      this.drawArea = new GraphCanvas(this);
      this.drawArea.setBackground(Colors.paleGreen);
      this.drawArea.addMouseListener(this.mouseHandler);
      this.add(this.drawArea);
      this.addMouseListener(this.mouseHandler);
      this.drawArea.addFocusListener(this.focusHandler);
      // Tab flips the insert side (MainKeyAdapter, on the frame, this pane and drawArea), so it
      // must reach the key listener rather than move the focus.
      this.drawArea.setFocusTraversalKeysEnabled(false);
      this.setFocusTraversalKeysEnabled(false);
      owner.setFocusTraversalKeysEnabled(false);
      // One unit of horizontal scrolling is one 80 pixel cell.
      this.getHAdjustable().setUnitIncrement(80);
      // lines and history must exist before reset runs, because reset writes lines[0] and empties
      // the ring.
      this.lines = new String[2000];
      this.history = new CircularHistory();
      // reset leaves lineCount at 0. clearDocument then makes a single blank line, so there is
      // always a line to select and edit.
      this.reset();
      this.clearDocument();
      // Created after the first two calls, which only touch lines; drawLines fills it on the first
      // paint.
      this.lineRows = new int[100];
      this.opDialog = new OperationPicker(this, this.mainFrame, Resources.selectFunctionMessage, true);
      // Row 13 is "E.{dCusF}", so the operation picker first opens on the differentiated custom
      // function.
      this.opDialog.itemList.select(13);
   }

   public final void reset() {
      // A pending edit is saved first so it is not lost. A true result means commitEdit appended
      // lines, so the scroll range is widened.
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      this.selected = 0;
      this.lineCount = 0;
      this.lines[0] = "";
      // The undo ring's line numbers belong to the program that is being replaced.
      this.history.head = this.history.tail;
      // Without the quick tags dialog there are no tags to clear.
      if (this.mainFrame.quickTagsDialog == null) {
         return;
      }

      // Five tags exist. Circuit 0 matches no line, because drawRung compares a line with circuit
      // - 1.
      for (int index = 0; index < 5; ++index) {
         this.mainFrame.quickTagsDialog.tags[index].circuit = 0;
         this.mainFrame.quickTagsDialog.tags[index].description = "";
      }

   }

   public final void selectLine(int line) {
      if (this.editing) {
         this.commitEdit(true);
      }

      if (line < 0) {
         return;
      }

      if (line >= this.lineCount) {
         line = this.lineCount - 1;
      }

      // Scrolls back to column 0, so the selection is seen from its left rail.
      this.getHAdjustable().setValue(0);
      // Reselecting the same line leaves previousSelected alone, so selectPrevious still returns
      // to the earlier line.
      if (line == this.selected) {
         this.drawArea.repaint();
         return;
      }

      this.previousSelected = this.selected;
      this.selected = line;
      this.topLine = line;
      this.clampSelection();
      this.drawArea.repaint();
   }

   /**
    * Calling it again goes back, because selectLine stores the line being left in
    * previousSelected.
    */
   public final void selectPrevious() {
      this.selectLine(this.previousSelected);
   }

   /**
    * Recomputes maxCols and viewportHeight from the current sizes before repainting, so a resize
    * also moves the output column.
    */
   public final void repaint() {
      // Two cells are kept back from the parent's width in cells; a 900 pixel parent gives 11 - 2
      // = 9.
      this.maxCols = this.getParent().getSize().width / 80 - 2;
      if (this.maxCols > 10) {
         this.maxCols = 10;
      }

      this.viewportHeight = this.getViewportSize().height;
      super.repaint();
   }

   final void setShowAddresses(boolean show) {
      this.showAddresses = show;
      this.drawArea.repaint();
   }

   /**
    * Copies a line, ended by 0, into lineBuf for the drawing parser. The selected line is taken
    * from buffer while editing, so unsaved edits are drawn; null or blank lines give an empty
    * text.
    */
   final void loadLineToBuffer(int line) {
      int length;
      if (this.editing && line == this.selected) {
         length = this.bufferLength();

         for (int pos = 0; pos < length; ++pos) {
            this.lineBuf[pos] = this.buffer[pos];
         }

         this.lineBuf[length] = 0;
      } else if (this.lines[line] != null && !this.lines[line].equals(this.blank)) {
         for (length = 0; length < this.lines[line].length(); ++length) {
            this.lineBuf[length] = this.lines[line].charAt(length);
         }

         this.lineBuf[length] = 0;
      } else {
         this.lineBuf[0] = 0;
      }

   }

   // Keeps the selection below the password-protected circuits.
   private void clampSelection() {
      if (!this.mainFrame.menuPanel.isAuthorized()) {
         return;
      } else {
         if (this.selected <= this.mainFrame.menuPanel.page) {
            this.selected = this.mainFrame.menuPanel.page + 1;
            this.topLine = this.selected;
         }

      }
   }

   public final void pageUp() {
      this.previousSelected = this.selected;
      if (this.selected < 5) {
         this.selected = 0;
      } else {
         this.selected = this.selected - 5;
      }

      if (this.selected < this.topLine) {
         this.topLine = this.selected;
      }

      this.clampSelection();
      this.drawArea.repaint();
   }

   public final void moveUp() {
      if (this.selected > 0) {
         this.previousSelected = this.selected;
         --this.selected;
         if (this.selected < this.topLine) {
            this.topLine = this.selected;
         }

         this.clampSelection();
         this.drawArea.repaint();
      }
   }

   /**
    * Shows the next screen. It finds the first drawn line whose start row is at or past
    * viewportHeight / 30 rows (20 for a 600 pixel viewport) and makes it both the top and the
    * selected line. When the search reaches bottomLine, nothing moves unless that index is still a
    * real line.
    */
   public final void scrollPageDown() {
      this.previousSelected = this.selected;
      int line;
      for (line = this.topLine; line < this.bottomLine && this.lineRows[line - this.topLine] < this.viewportHeight / 30; ++line) {
      }

      if (line < this.lineCount) {
         this.topLine = line;
         this.selected = this.topLine;
      }

      this.clampSelection();
      this.drawArea.repaint();
   }

   /**
    * Moves the selection one line down. It scrolls by one line when the end of the newly selected
    * rung would fall below the viewport.
    */
   public final void moveDown() {
      if (this.selected < this.lineCount - 1) {
         this.previousSelected = this.selected;
         ++this.selected;
         int bottomY;
         // The last line has no following entry to mark its end. Its entry is set from curRow,
         // which is where the last drawLines pass stopped, and that row is used as the end.
         if (this.selected == this.lineCount - 1) {
            this.lineRows[this.selected - this.topLine] = this.curRow;
            bottomY = this.lineRows[this.selected - this.topLine] * 30;
         } else {
            // Otherwise the next line's start row marks the end of this rung. A next line at row
            // 21 gives 630 pixels, which scrolls a 600 pixel viewport by one line.
            bottomY = this.lineRows[this.selected + 1 - this.topLine] * 30;
         }

         if (bottomY > this.viewportHeight) {
            ++this.topLine;
         }

         this.clampSelection();
         this.drawArea.repaint();
      }
   }

   /**
    * Repaints only the rows of the edited rung, from startRow to endRow plus 14 pixels, across
    * 1120 pixels (14 cells of 80). With startRow 4 and endRow 6, that is y 120 with height 104.
    */
   public final void repaintActiveLine() {
      int top = this.startRow * 30;
      int height = (this.endRow - this.startRow + 1) * 30 + 14;
      this.drawArea.repaint(0, top, 1120, height);
   }

   /**
    * Opens the comment dialog for a '$' line. The stored text, minus its '$', is shown with each
    * 0xFE turned into a newline. On OK it is re-encoded by encodeNewlines and stored behind a new
    * '$'; a cancelled dialog leaves the line as it was.
    */
   private void editComment(int line) {
      // The dialog is built once and then reused; its first size comes from the main frame's last
      // comment size fields.
      if (this.noteDialog == null) {
         this.noteDialog = new ConfigDialog(this.mainFrame, Resources.editCommentsTitle, true);
         this.noteDialog.setSize(this.mainFrame.lastCmSizeX, this.mainFrame.lastCmSizeY);
         this.noteDialog.layoutControls();
      }

      char[] chars = this.lines[line].toCharArray();

      for (int index = 0; index < chars.length; ++index) {
         if (chars[index] == '\u00fe') {
            chars[index] = '\n';
         }
      }

      // Offset 1 drops the leading '$'. For the bare "$" of a new comment, this gives an empty
      // text.
      String text = String.valueOf(chars, 1, chars.length - 1);
      this.noteDialog.textArea.setText(text);
      this.noteDialog.textArea.setTabSize(this.mainFrame.tabSize);
      this.noteDialog.textArea.setFont(this.textFont);
      this.noteDialog.setVisible(true);
      if (!this.noteDialog.aborted) {
         this.mainFrame.pendingUpdate = true;
         this.lines[line] = "$" + encodeNewlines(this.noteDialog.textArea.getText());
         this.drawArea.repaint();
      }

   }

   /**
    * Draws the visible part of the program. Each line from topLine on is drawn by drawRung with
    * curRow at its first row, and that row is also stored in lineRows. The next line starts two
    * rows below the lowest row used, leaving one blank row between rungs.
    */
   public final void drawLines() {
      this.curCol = 0;
      this.maxRow = 0;
      this.curRow = 0;

      // When circuits are hidden, row 0 holds a notice across the grid, and the first rung starts
      // at row 1.
      if (this.mainFrame.menuPanel.isAuthorized()) {
         Graphics g = this.gfx;
         g.setFont(this.textFont);

         Point point = new Point();
         point.x = this.leftMargin + 20;
         point.y = this.curRow * 30;
         g.setColor(Color.white);
         g.fill3DRect(point.x, point.y, (this.maxCols + 1) * 80, 25, true);
         g.setColor(Color.red);
         g.setFont(new Font("Dialog", 1, 12));
         g.drawString(Resources.viewProtectRangeMessage1 + (this.mainFrame.menuPanel.page + 1) + Resources.viewProtectRangeMessage2 + (this.mainFrame.menuPanel.first + 1) + " to #" + (this.mainFrame.menuPanel.last + 1) + " are Password-Protected from Viewing", point.x + 20, point.y + 14);
         ++this.curRow;
      }

      // Done before the loop, so isCurrent is compared against a selection that is not hidden.
      this.clampSelection();
      int line;
      for (line = this.topLine; line < this.lineCount; ++line) {
         this.lineRows[line - this.topLine] = this.curRow;
         this.loadLineToBuffer(line);
         this.isCurrent = line == this.selected;
         this.drawRung(line);
         this.curCol = 0;
         this.curRow = this.maxRow + 2;
         // Drawing stops once the next start row reaches twice the viewport height; with a 600
         // pixel viewport that is row 40, since 40 * 30 = 1200.
         if (this.curRow * 30 >= this.viewportHeight << 1) {
            break;
         }
      }

      // bottomLine is the first line not drawn, or lineCount when every line was drawn.
      this.bottomLine = line;
   }

   /**
    * Highlights the current cell. Kind 0 is a small yellow block at a group's '(' or ')' or on an
    * empty rung, and kind 2 is a cyan block with a red cross for the range anchor. Any other kind
    * fills the whole cell in yellow and shows on which side new contacts will go.
    */
   private void drawMarker(int kind) {
      Graphics g = this.gfx;
      Point point = new Point();
      point.x = this.curCol * 80 + this.leftMargin + 4;
      point.y = this.curRow * 30 + 18;
      if (kind == 0) {
         g.setColor(Colors.yellow);
         g.fillRect(point.x - 5, point.y + 2, 10, 12);
      } else if (kind == 2) {
         g.setColor(Color.cyan);
         g.fillRect(point.x - 5, point.y + 2, 10, 12);
         g.setColor(Color.red);
         g.drawLine(point.x - 4, point.y + 4, point.x + 3, point.y + 12);
         g.drawLine(point.x - 4, point.y + 12, point.x + 3, point.y + 4);
      } else {
         g.setColor(Colors.yellow);
         g.fillRect(point.x, point.y, 76, 18);
         // At the output column, the highlight widens to 94 pixels to cover the box, and no side
         // box is drawn.
         if (this.curCol == this.maxCols) {
            g.fillRect(point.x, point.y, 94, 18);
         }

         g.setColor(Colors.green);
         if (this.curCol < this.maxCols) {
            if (this.connectorSide == 0) {
               g.drawRect(point.x - 2, point.y + 4, 6, 8);
            } else {
               g.drawRect(point.x + 80 - 9, point.y + 4, 6, 8);
            }
         }
      }

      g.setColor(Colors.black);
   }

   /**
    * Tells whether a named contact is on in the current PLC state, filling position from the I/O
    * table for the caller. Names with a tab code other than 0 or 'f' read a bit from plcState.
    * Other names are tried as sequencer steps and then as special registers, and anything else is
    * off.
    */
   final boolean evaluateContact(String name, CharPosition position) {
      boolean active = false;
      this.ioTable.findEntry(name, position);
      if (position.tabCode != 0 && position.tabCode != 'f') {
         active = TL50.plcState.isBitSet(position.page, position.row);
      } else if (name.length() < 5) {
         active = false;
      } else if (name.substring(0, 3).equals("Seq")) {
         int step = 0;
         int sequencer = 0;

         try {
            // "Seq3:12" gives sequencer index 2 and step 12, and is on when counterValues[2] is
            // 12. Names under five characters, such as "Seq3", are off before this point, and a
            // parse error leaves the values reached so far, each starting at 0.
            sequencer = Integer.parseInt(name.substring(3, 4)) - 1;
            step = 0;
            if (name.length() > 5 && name.charAt(4) == ':') {
               step = Integer.parseInt(name.substring(5));
            }
         } catch (Exception e) {
         }

         active = TL50.plcState.counterValues[sequencer] == step;
      } else {
         BitOps bits = new BitOps();

         // Register names are compared ignoring case. Register n is the bit bits.masks[n % 8] of
         // statusFlags[n / 8]; for example, register 10 is a bit of byte 1.
         for (int index = 0; index < this.mainFrame.compiler.specialRegisters.length; ++index) {
            if (name.equalsIgnoreCase(this.mainFrame.compiler.specialRegisters[index])) {
               return (TL50.plcState.statusFlags[index / 8] & bits.masks[index % 8]) != 0;
            }
         }
      }

      return active;
   }

   /**
    * Draws one input cell at (curCol, curRow): the name centred in the upper part, with a blue
    * highlight when evaluateContact says it is on, and below it the wire with the contact symbol.
    * Kind 0 is a plain contact, 1 adds the diagonal stroke, 3 adds a red rising-edge arrow, and 2
    * is a plain wire used to pad short branches.
    */
   private void drawElement(int kind, char[] text) {
      CharPosition position = new CharPosition();
      String name = String.valueOf(text).trim();
      String address = this.blank;
      boolean active = this.evaluateContact(name, position);
      if (position.tabCode != 0) {
         if (!this.showAddresses) {
            address = this.blank;
         } else {
            // The address is the table's tab character followed by the 1-based row; tab 'r' with
            // row 4 gives "r5".
            address = String.valueOf(position.tabCode) + String.valueOf(position.row + 1);
         }
      }

      // Padding cells (kind 2) never show the caret or anchor marks.
      if (this.markCaret && kind != 2) {
         this.drawMarker(1);
         this.labelsOnly = false;
      }

      if (this.markAnchor && kind != 2) {
         this.drawMarker(2);
      }

      Graphics g = this.gfx;
      g.setColor(Colors.ink);

      Point point = new Point();
      String label = String.valueOf(text).trim();
      point.x = this.curCol * 80 + this.leftMargin + 1;
      point.y = this.curRow * 30 + 16;
      g.setFont(this.labelFont);
      int width;
      int offset;
      // Labels narrower than a cell are centred in the regular font, so width 50 gives offset 15.
      // Wider labels switch to the narrow font and are centred again, which can give a negative
      // offset.
      if ((width = g.getFontMetrics().stringWidth(label)) < 80) {
         offset = (80 - width) / 2;
      } else {
         g.setFont(this.smallLabelFont);
         offset = (80 - g.getFontMetrics().stringWidth(label)) / 2;
      }

      if (active) {
         g.setColor(Color.blue);
         g.fillRect(point.x + 2, point.y - 10, 76, 12);
         g.setColor(Color.white);
         g.drawString(label, point.x + offset, point.y);
         g.setColor(Colors.ink);
      } else {
         g.setColor(Colors.paleGreen);
         if (kind != 2) {
            g.fillRect(point.x + 2, point.y - 10, 76, 12);
         }

         g.setColor(Colors.ink);
         g.drawString(label, point.x + offset, point.y);
      }

      g.setFont(this.labelFont);
      g.setColor(Colors.ink);
      // labelsOnly suppresses the wire and contact symbol, so that only the label is drawn.
      // Drawing the full-cell cursor marker turns it off again.
      if (!this.labelsOnly) {
         // The wire runs along the bottom of the cell: 36 pixels to the contact, the two bars 8
         // pixels apart, then 37 pixels more, ending one pixel into the next cell. The padding
         // kind runs straight across.
         point.x = this.curCol * 80 + this.leftMargin;
         point.y = this.curRow * 30 + 30 - 3;
         g.drawLine(point.x, point.y, point.x + 40 - 4, point.y);
         point.x += 36;
         if (kind == 2) {
            g.drawLine(point.x, point.y, point.x + 6, point.y);
            point.x += 6;
         } else {
            if (address != this.blank) {
               g.setColor(Colors.accentBlue);
               g.setFont(this.commentFont);
               g.drawString(address, point.x + 12, point.y - 1);
               g.setColor(Colors.black);
               g.setFont(this.labelFont);
            }

            point.y -= 6;
            g.drawLine(point.x, point.y, point.x, point.y + 12);
            point.x += 8;
            g.drawLine(point.x, point.y, point.x, point.y + 12);
            if (kind == 1) {
               g.drawLine(point.x - 11, point.y + 10, point.x + 4, point.y);
            } else if (kind == 3) {
               int[] xs = new int[3];
               int[] ys = new int[3];
               xs[0] = point.x - 8;
               ys[0] = point.y + 7;
               xs[1] = point.x;
               ys[1] = point.y + 7;
               xs[2] = point.x - 4;
               ys[2] = point.y - 2;
               g.setColor(Color.red);
               g.fillPolygon(xs, ys, 3);
               g.drawLine(point.x - 4, point.y + 11, point.x - 4, point.y);
               g.setColor(Colors.ink);
            }

            point.y += 6;
         }

         g.drawLine(point.x, point.y, point.x + 40 - 3, point.y);
      }

   }

   // Draws a series/parallel contact expression and returns its extra width in cells.
   private int parseExpression(IntHolder bottom) {
      // widths[b] and heights[b] are the cells and rows of parallel branch b, counted from 1, so
      // one group holds at most 49 branches. Every branch starts at one cell and one row.
      int[] widths = new int[50];
      char[] blankCell = new char[2];
      blankCell[0] = 0;
      int branch = 1;
      int maxWidth = 1;
      int[] heights = new int[50];
      // branchBottom is one row past the lowest row any branch has used so far. Nested groups get
      // it too, so they can push it further down.
      IntHolder branchTop = new IntHolder(this.curRow);
      IntHolder branchBottom = new IntHolder(this.curRow + 1);

      for (int index = 0; index < 50; ++index) {
         heights[index] = 1;
         widths[index] = 1;
      }

      // An empty remainder draws nothing and counts as zero extra cells.
      if (this.lineBuf[this.scanPos.value] == 0) {
         return 0;
      }

      // A factor is either a group in brackets, drawn by a recursive call that adds its extra
      // width to this branch, or a single contact drawn by parseContact. Marks are drawn where the
      // caret or anchor sits on the '(' or ')'.
      if (this.lineBuf[this.scanPos.value] == '(') {
         this.updateMarkers();
         if (this.markCaret) {
            this.drawMarker(0);
         }

         if (this.markAnchor) {
            this.drawMarker(2);
         }

         this.skipSpaces(this.scanPos);
         widths[1] += this.parseExpression(branchBottom);
         // A missing ')' ends this level early and reports no extra width.
         if (this.lineBuf[this.scanPos.value] != ')') {
            return 0;
         }

         this.updateMarkers();
         if (this.markCaret) {
            this.drawMarker(0);
         }

         if (this.markAnchor) {
            this.drawMarker(2);
         }

         this.skipSpaces(this.scanPos);
      } else {
         this.parseContact();
      }

      // Each '*' adds one cell to branch 1 and draws the next factor to its right.
      while (this.lineBuf[this.scanPos.value] == '*') {
         ++widths[1];
         this.skipSpaces(this.scanPos);
         if (this.lineBuf[this.scanPos.value] == '(') {
            this.updateMarkers();
            if (this.markCaret) {
               this.drawMarker(0);
            }

            if (this.markAnchor) {
               this.drawMarker(2);
            }

            this.skipSpaces(this.scanPos);
            widths[1] += this.parseExpression(branchBottom);
            if (this.lineBuf[this.scanPos.value] != ')') {
               return 0;
            }

            this.updateMarkers();
            if (this.markCaret) {
               this.drawMarker(0);
            }

            if (this.markAnchor) {
               this.drawMarker(2);
            }

            this.skipSpaces(this.scanPos);
         } else {
            this.parseContact();
         }
      }

      // maxWidth tracks the widest branch so far. For "A*B+C", the branch widths are 2 and 1, so
      // maxWidth is 2.
      if (1 < widths[1]) {
         maxWidth = widths[1];
      }

      // For each '+', the cursor steps back to the column where the previous branch began. It then
      // draws links down past every row that branch used, and draws the new branch on the row
      // below.
      while (this.lineBuf[this.scanPos.value] == '+') {
         this.skipSpaces(this.scanPos);

         for (int step = widths[branch]; step > 0; --step) {
            this.retreatCol();
         }

         branchTop.value = this.curRow;
         // This is how many rows the previous branch took, from its top to branchBottom, so the
         // vertical link spans all of them.
         heights[branch] = branchBottom.value - branchTop.value;

         for (int step = heights[branch]; step > 1; --step) {
            this.drawVerticalDown();
            this.advanceRow();
         }

         this.drawVerticalDown();
         this.advanceRow();
         // Keeps branchBottom at least one row below the newest branch.
         if (branchBottom.value < this.curRow + 1) {
            branchBottom.value = this.curRow + 1;
         }

         ++branch;
         if (this.lineBuf[this.scanPos.value] == '(') {
            this.updateMarkers();
            if (this.markCaret) {
               this.drawMarker(0);
            }

            if (this.markAnchor) {
               this.drawMarker(2);
            }

            this.skipSpaces(this.scanPos);
            widths[branch] += this.parseExpression(branchBottom);
            if (this.lineBuf[this.scanPos.value] != ')') {
               return 0;
            }

            this.updateMarkers();
            if (this.markCaret) {
               this.drawMarker(0);
            }

            if (this.markAnchor) {
               this.drawMarker(2);
            }

            this.skipSpaces(this.scanPos);
         } else {
            this.parseContact();
         }

         while (this.lineBuf[this.scanPos.value] == '*') {
            ++widths[branch];
            this.skipSpaces(this.scanPos);
            if (this.lineBuf[this.scanPos.value] == '(') {
               this.updateMarkers();
               if (this.markCaret) {
                  this.drawMarker(0);
               }

               if (this.markAnchor) {
                  this.drawMarker(2);
               }

               this.skipSpaces(this.scanPos);
               widths[branch] += this.parseExpression(branchBottom);
               if (this.lineBuf[this.scanPos.value] != ')') {
                  return 0;
               }

               this.updateMarkers();
               if (this.markCaret) {
                  this.drawMarker(0);
               }

               if (this.markAnchor) {
                  this.drawMarker(2);
               }

               this.skipSpaces(this.scanPos);
            } else {
               this.parseContact();
            }
         }

         if (maxWidth < widths[branch]) {
            maxWidth = widths[branch];
         }
      }

      // Reports the lowest row to the caller, so an enclosing group starts its next branch below
      // this one.
      if (bottom.value < branchBottom.value) {
         bottom.value = branchBottom.value;
      }

      // In the closing pass, from the last branch up, each shorter branch is padded with wire
      // cells to maxWidth. A vertical link is then drawn up to the branch above, and the cursor
      // moves back to that branch's right end. For "A*B+C", C gets one padding cell and a link up,
      // and the cursor ends at column 2 on the top row.
      int index;
      for (index = branch; index > 1; --index) {
         int fill = maxWidth - widths[index];
         // Cleared so that padding cells never show the caret.
         this.markCaret = false;

         for (; fill > 0; --fill) {
            this.drawElement(2, blankCell);
            this.advanceCol();
         }

         this.drawVerticalUp();
         this.retreatRow();

         for (int step = heights[index - 1]; step > 1; --step) {
            this.retreatRow();
            this.drawVerticalDown();
         }

         for (int step = maxWidth - widths[index - 1]; step > 0; --step) {
            this.retreatCol();
         }
      }

      // Branch 1 itself is padded last, which matters when a lower branch was the widest.
      int fill = maxWidth - widths[index];
      this.markCaret = false;

      for (; fill > 0; --fill) {
         this.drawElement(2, blankCell);
         this.advanceCol();
      }

      // "A*B+C" returns 1, because it is two cells wide.
      return maxWidth - 1;
   }

   /**
    * Moves past the current character, then past spaces, tabs and newlines. Each call therefore
    * consumes exactly one operator or bracket.
    */
   private void skipSpaces(IntHolder pos) {
      ++pos.value;

      while (this.lineBuf[pos.value] == ' ' || this.lineBuf[pos.value] == '\t' || this.lineBuf[pos.value] == '\n') {
         ++pos.value;
      }

   }

   /**
    * Markers are drawn only for the line being edited. The anchor marker follows anchorPos, which
    * is the buffer offset saved by selectRange, not a line number. The caret marker follows the
    * caret offset, caretPos.
    */
   private void updateMarkers() {
      if (this.editing && this.isCurrent) {
         if (this.scanPos.value == this.anchorPos) {
            this.markAnchor = true;
         } else {
            this.markAnchor = false;
         }

         if (this.scanPos.value == this.caretPos.value) {
            this.markCaret = true;
         } else {
            this.markCaret = false;
         }
      } else {
         this.markCaret = false;
      }

   }

   /**
    * Reads one contact name at scanPos into a 20-character array padded with 0s. It draws the name
    * with the kind its prefix gives ('/' closed, '^' rising edge, none plain) and moves one cell
    * right. At the end of the text it returns 0 without drawing.
    */
   private int parseContact() {
      char[] name = new char[20];
      int length = 0;
      if (this.lineBuf[this.scanPos.value] == 0) {
         return 0;
      }

      // Marks are checked at the prefix or the first name character, which is where caretPos
      // points for a contact.
      this.updateMarkers();
      if (this.lineBuf[this.scanPos.value] == '/') {
         this.skipSpaces(this.scanPos);

         while (this.isNameChar(this.lineBuf[this.scanPos.value]) && length < name.length) {
            name[length++] = this.lineBuf[this.scanPos.value++];
         }

         while (length < name.length) {
            name[length++] = 0;
         }

         this.drawElement(1, name);
      } else if (this.lineBuf[this.scanPos.value] == '^') {
         this.skipSpaces(this.scanPos);

         while (this.isNameChar(this.lineBuf[this.scanPos.value]) && length < name.length) {
            name[length++] = this.lineBuf[this.scanPos.value++];
         }

         while (length < name.length) {
            name[length++] = 0;
         }

         this.drawElement(3, name);
      } else {
         while (this.isNameChar(this.lineBuf[this.scanPos.value]) && length < name.length) {
            name[length++] = this.lineBuf[this.scanPos.value++];
         }

         while (length < name.length) {
            name[length++] = 0;
         }

         this.drawElement(0, name);
      }

      this.advanceCol();
      return 1;
   }

   /**
    * Name characters are label characters plus '_', '.', '/', ':', '#' and '^'. Because '/' and
    * '^' count, every scan over "a name" also passes a contact's prefix, as in peekOperator and
    * nameLength.
    */
   final boolean isNameChar(char ch) {
      if (!CharClassifier.isLabelChar(ch) && ch != '_' && ch != '.' && ch != '/' && ch != ':' && ch != '.' && ch != '#' && ch != '^') {
         return false;
      }

      return true;
   }

   /**
    * Moves right at most to column 14, the widest the drawing goes, and records the widest column
    * reached.
    */
   private void advanceCol() {
      if (this.curCol < 14) {
         ++this.curCol;
      }

      if (this.maxColUsed < this.curCol) {
         this.maxColUsed = this.curCol;
      }

   }

   private void retreatCol() {
      if (this.curCol > 0) {
         --this.curCol;
      }

   }

   private void retreatRow() {
      if (this.curRow > 0) {
         --this.curRow;
      }

   }

   private void advanceRow() {
      ++this.curRow;
      if (this.maxRow < this.curRow) {
         this.maxRow = this.curRow;
      }

   }

   /**
    * Draws a 30 pixel link from this row's wire down to the next row's wire; drawVerticalUp draws
    * the same link upward.
    */
   private void drawVerticalDown() {
      Graphics g = this.gfx;
      Point point = new Point();
      point.x = this.curCol * 80 + this.leftMargin;
      point.y = this.curRow * 30 + 30 - 2;
      g.drawLine(point.x, point.y, point.x, point.y + 30);
   }

   private void drawVerticalUp() {
      Graphics g = this.gfx;
      Point point = new Point();
      point.x = this.curCol * 80 + this.leftMargin;
      point.y = this.curRow * 30 + 30 - 3;
      g.drawLine(point.x, point.y, point.x, point.y - 30);
   }

   /**
    * Draws one line starting at (0, curRow) from lineBuf and always returns 1. It marks quick tags
    * and the selection, then gives empty lines, comments and rungs their own drawing. For a rung,
    * it draws the inputs first and then goes back to the start of the text for the outputs, which
    * sit at the right end.
    */
   private int drawRung(int line) {
      IntHolder bottom = new IntHolder(1);
      char[] name = new char[20];
      this.bufferDirty = false;
      this.scanPos.value = 0;
      if (this.maxRow < this.curRow) {
         this.maxRow = this.curRow;
      }

      int mark = 0;
      // Quick tag circuits are 1-based, so tag k matching line n means circuit n + 1. Only the
      // first matching tag's number is drawn.
      while (mark < 5) {
         if (line != this.mainFrame.quickTagsDialog.tags[mark].circuit - 1) {
            ++mark;
            continue;
         }

         Point point = new Point(0, this.curRow * 30 + 30 - 8);
         Graphics g = this.gfx;
         g.setColor(Color.blue);
         g.fillRoundRect(point.x, point.y, 14, 14, 5, 5);
         g.setColor(Color.black);
         g.drawRoundRect(point.x, point.y, 14, 14, 5, 5);
         g.setColor(Color.white);
         g.drawString(String.valueOf(mark + 1), point.x + 3, point.y + 11);
         break;
      }

      // The selected line gets a red pointer in the left margin, and the status panel is told its
      // index.
      if (this.isCurrent) {
         Graphics g = this.gfx;
         int[] xs = new int[3];
         int[] ys = new int[3];
         xs[0] = xs[1] = this.curCol * 80 + 1;
         xs[2] = xs[0] + this.leftMargin - 1;
         ys[0] = this.curRow * 30 + 30 - 8;
         ys[1] = ys[0] + 10;
         ys[2] = ys[0] + 5;
         g.setColor(Color.red);
         g.fillPolygon(xs, ys, 3);
         FocusRouter status = TL50.statusPanel;
         status.getGraphics();
         status.circuitIndex = this.selected;
         status.repaint();
      }

      // An empty rung shows only a mark, so the caret is still visible on a fresh line.
      if (this.lineBuf[0] == 0) {
         this.updateMarkers();
         if (this.markCaret) {
            this.drawMarker(0);
         }

         if (this.markAnchor) {
            this.drawMarker(2);
         }

         this.maxColUsed = 0;
         return 1;
      }

      if (this.lineBuf[0] == '$') {
         this.drawComment();
         // A comment counts as 10 columns used.
         this.maxColUsed = 10;
         return 1;
      }

      this.maxColUsed = 0;
      // When the text starts with outputs, scanning jumps past the '=' so the inputs are drawn
      // first; "Y1|Y2=A*B" starts its inputs at offset 6.
      if (this.peekNext(this.scanPos.value) == '=' || this.peekNext(this.scanPos.value) == '|') {
         while (this.lineBuf[this.scanPos.value] != '=') {
            ++this.scanPos.value;
         }

         ++this.scanPos.value;
      }

      int inputStart = this.scanPos.value;
      this.parseExpression(bottom);
      // inputStart is not 0 only when outputs come first. The first output is then read from
      // offset 0, or from 2 after a '%' code, and drawn at the output column.
      if (inputStart != 0) {
         if (this.lineBuf[0] == '%') {
            this.scanPos.value = 2;
         } else {
            this.scanPos.value = 0;
         }

         this.updateMarkers();
         int length = 0;

         while (this.isNameChar(this.lineBuf[this.scanPos.value]) && length < name.length) {
            name[length++] = this.lineBuf[this.scanPos.value++];
         }

         while (length < name.length) {
            name[length++] = 0;
         }

         if (this.lineBuf[0] == '%') {
            // A '%' followed by a code gives the operation index for drawBox, and 255 marks a
            // plain output.
            this.drawBox(opCodeIndex(this.lineBuf[1]), name);
         } else {
            this.drawBox(255, name);
         }

         // Each further '|' output goes one row lower in the same column and is joined to the one
         // above by a vertical link.
         while (this.lineBuf[this.scanPos.value] == '|') {
            int operation = 255;
            ++this.scanPos.value;
            this.updateMarkers();
            if (this.lineBuf[this.scanPos.value] == '%') {
               operation = opCodeIndex(this.lineBuf[this.scanPos.value + 1]);
               this.scanPos.value += 2;
            }

            int count = 0;

            while (this.isNameChar(this.lineBuf[this.scanPos.value]) && count < name.length) {
               name[count++] = this.lineBuf[this.scanPos.value++];
            }

            while (count < name.length) {
               name[count++] = 0;
            }

            ++this.curRow;
            this.drawBox(operation, name);
            this.drawVerticalUp();
         }

         ++this.scanPos.value;
      }

      if (this.maxRow < this.curRow) {
         this.maxRow = this.curRow;
      }

      this.curCol = 0;
      return 1;
   }

   // Draws an output coil or function box at the right end of the rung.
   private void drawBox(int operation, char[] text) {
      char[] blankCell = new char[2];
      int isFunction = 0;
      blankCell[0] = 0;
      CharPosition position = new CharPosition();

      // Pads the row with wire cells from the end of the inputs up to maxCols, so every output
      // sits in the same column.
      while (this.curCol < this.maxCols) {
         this.drawElement(2, blankCell);
         ++this.curCol;
         ++this.maxColUsed;
      }

      if (this.markCaret) {
         this.drawMarker(1);
      }

      Graphics g = this.gfx;
      Point point = new Point();
      point.x = this.curCol * 80 + this.leftMargin;
      point.y = this.curRow * 30 + 30 - 3;
      g.drawLine(point.x, point.y, point.x + 40, point.y);
      this.ioTable.findEntry(String.valueOf(text), position);
      String tag;
      // A plain output is tagged by its table type: 't' gives (TIM), 'c' gives (CTR), 'r' gives
      // (RLY), and anything else gives (OUT).
      if (operation == 255) {
         this.ioTable.findEntry(String.valueOf(text), position);
         char type = position.tabCode;
         if (type == 't') {
            tag = "(TIM)";
         } else if (type == 'c') {
            tag = "(CTR)";
         } else if (type == 'r') {
            tag = "(RLY)";
         } else {
            tag = "(OUT)";
         }
      } else if (operation == 13) {
         tag = "{CusFn}";
      } else if (operation == 14) {
         tag = "{dCusF}";
      } else {
         tag = "[" + this.opNames[operation] + "]";
      }

      if (tag.equalsIgnoreCase("{CusFn}")) {
         g.setColor(Color.red);
      }

      g.drawString(tag, point.x + 40, point.y + 3);
      int function = -1;
      if (!tag.equals("{dCusF}") && !tag.equals("{CusFn}")) {
         int index = position.row;
         String address = position.tabCode + String.valueOf(index + 1);
         if (this.showAddresses && index != -1) {
            g.setFont(this.commentFont);
            g.setColor(Color.blue);
            // The address ends near the box, shifted left 8 pixels per character; "r12" starts 6
            // pixels into the cell.
            g.drawString(address, point.x + 30 - (address.length() << 3), point.y - 2);
         }
      } else {
         isFunction = 1;
         String number;
         // For custom functions, the number comes from the table row, or else from a name "Fn_#n".
         // That gives function n - 1 and shows that function's label from table page 5 when it has
         // one. A name of four characters or fewer shows "?", and any other name is shown as it
         // is.
         if ((function = position.row) == -1) {
            if ((number = String.valueOf(text).trim()).length() > 4) {
               if (number.substring(0, 4).equals("Fn_#")) {
                  function = Integer.parseInt(number = number.substring(4)) - 1;
                  if (TL50.ioTable.pages[5].labels[function].length() != 0) {
                     text = TL50.ioTable.pages[5].labels[function].toCharArray();
                  }
               }
            } else {
               number = "?";
            }
         } else {
            number = String.valueOf(function + 1);
         }

         if (this.showAddresses) {
            g.setFont(this.commentFont);
            g.setColor(Color.blue);
            g.drawString(number, point.x + 30 - (number.length() << 3), point.y - 2);
         }
      }

      g.setColor(Colors.ink);
      point.x = this.curCol * 80 + this.leftMargin + 16;
      point.y = this.curRow * 30 + 16;
      String label = String.valueOf(text).trim();
      g.setFont(this.labelFont);
      int width;
      int offset;
      if ((width = g.getFontMetrics().stringWidth(label)) < 80) {
         offset = (80 - width) / 2;
      } else {
         g.setFont(this.smallLabelFont);
         offset = (80 - g.getFontMetrics().stringWidth(label)) / 2;
      }

      // Function boxes turn green while functionEditor.currentIndex equals their function number.
      // Other boxes use evaluateContact just like contacts.
      boolean active;
      if (isFunction == 0) {
         active = this.evaluateContact(label, position);
      } else if (this.mainFrame.functionEditor.currentIndex == function) {
         active = true;
      } else {
         active = false;
      }

      if (active) {
         if (isFunction == 0) {
            g.setColor(Color.blue);
         } else {
            g.setColor(Colors.green);
         }

         g.fillRect(point.x + 2, point.y - 10, 76, 12);
         g.setColor(Color.white);
         g.drawString(label, point.x + offset, point.y);
         g.setColor(Colors.ink);
      } else {
         g.setColor(Colors.paleGreen);
         g.fillRect(point.x + 2, point.y - 10, 76, 12);
         g.setColor(Colors.ink);
         g.drawString(label, point.x + offset, point.y);
      }

      g.setFont(this.labelFont);
   }

   /**
    * Replaces each tab with spaces up to the next multiple of mainFrame.tabSize. With tab size 4,
    * "ab", a tab and "c" becomes "ab", two spaces and "c".
    */
   public final String expandTabs(String text) {
      int length = text.length();
      char[] out = new char[65536];
      int column = 0;
      int tabSize = this.mainFrame.tabSize;

      for (int index = 0; index < length; ++index) {
         char ch;
         if ((ch = text.charAt(index)) == '\t') {
            int spaces = tabSize - column % tabSize;

            for (int fill = 0; fill < spaces; ++fill) {
               out[column + fill] = ' ';
            }

            column += spaces;
         } else {
            out[column++] = ch;
         }
      }

      out[column] = 0;
      return String.valueOf(out, 0, column);
   }

   /**
    * Draws a comment line's text, from offset 1 of lineBuf, in green, one text line per 14 pixels,
    * starting with a baseline one row below curRow. The text is split at 0, '\n' and 0xFE, and
    * curRow is then moved down so the next rung starts below the comment.
    */
   private void drawComment() {
      Graphics g;
      (g = this.gfx).setFont(this.textFont);
      g.setColor(Colors.green);
      Point point = new Point();
      int pos = 1;
      int lineStart = 1;
      int lineTotal = 0;
      point.x = this.leftMargin + 20;
      point.y = (this.curRow + 1) * 30;

      while (true) {
         // The final 0 also ends a text line, so stored text ending in 0xFE yields a last empty
         // line, and that line is counted too.
         if (this.lineBuf[pos] == 0 || this.lineBuf[pos] == '\n' || (this.lineBuf[pos] & 255) == 254) {
            String text = this.expandTabs(String.valueOf(this.lineBuf, lineStart, pos - lineStart));
            lineStart = pos + 1;
            g.drawString(text, point.x, point.y);
            point.y += 14;
            ++lineTotal;
         }

         if (this.lineBuf[pos] == 0) {
            break;
         }

         ++pos;
      }

      int extraRows;
      // Text lines take 14 pixels but rows take 30, so lineTotal * 14 / 30 - 1 rows are added.
      // Five text lines give 70 / 30 - 1 = 1 extra row, and up to three give none.
      if ((extraRows = lineTotal * 14 / 30 - 1) > 0) {
         this.curRow += extraRows;
      }

      this.maxRow = this.curRow;
      g.setColor(Colors.black);
   }

   /**
    * Returns the character that follows the name at start in lineBuf, skipping a '%' and its code
    * character first. "Y1|Y2=A" gives '|' from 0, and "%0C1=A" gives '='.
    */
   final char peekNext(int start) {
      int offset = 0;

      while (true) {
         if (this.lineBuf[start + offset] == '%') {
            offset += 2;
         }

         if (!this.isNameChar(this.lineBuf[start + offset])) {
            return this.lineBuf[start + offset];
         }

         ++offset;
      }
   }

   /**
    * This maps an operation number to the one-character code stored after '%'. Values 1..3 give
    * '0'..'2', and 4 and above give 'A' onward. For example, 13 gives 'J'. opCodeIndex reverses
    * it with an offset of one: opCodeIndex(opCode(n)) equals n-1. So 13 gives 'J', which gives
    * 12, which is opNames[12], "StepN".
    */
   static char opCode(int index) {
      if (index < 4) {
         return (char) (index - 1 + 48);
      }

      return (char) (index - 4 + 65);
   }

   /**
    * Digits subtract '0' and letters subtract 62, so 'A' gives 3 and 'L' gives 14.
    */
   private static int opCodeIndex(char label) {
      if (label < 'A') {
         return label - 48;
      }

      return label + 3 - 65;
   }

   // Comment lines store each line break as a 0xFE character.
   private static String encodeNewlines(String text) {
      // The newline is added first, so stored text always ends in 0xFE. It also means a '\r' is
      // never the last character, which keeps the index + 1 look-ahead inside the array.
      if (!text.endsWith("\n")) {
         text = text + '\n';
      }

      char[] chars = text.toCharArray();
      String result = "";

      for (int index = 0; index < chars.length; ++index) {
         // "a\r\nb" becomes 'a', 0xFE, 'b', 0xFE, because a CR-LF pair and a lone LF each become
         // one 0xFE.
         if (chars[index] == '\r' && chars[index + 1] == '\n') {
            result = result + '\u00fe';
            ++index;
         } else if (chars[index] == '\n') {
            result = result + '\u00fe';
         } else {
            result = result + chars[index];
         }
      }

      return result;
   }

   /**
    * Ends edit mode, storing buffer into the selected line when save is true. It returns true when
    * it appended lines, so callers can widen the scroll range. A comment line is never overwritten
    * from buffer, because comments are edited through their dialog.
    */
   final boolean commitEdit(boolean save) {
      boolean linesAdded = false;
      if (save && this.editing) {
         try {
            // On an empty line, charAt throws; the catch lets that case fall through to the normal
            // save.
            if (this.lines[this.selected].charAt(0) == '$') {
               this.editing = false;
               this.anchorPos = -1;
               this.markAnchor = false;
               this.selectingRange = false;
               TL50.statusPanel.setMode(0);
               if (!save) {
                  this.endRow = this.startLine;
               }

               this.updateLineOffsets();
               this.drawArea.repaint();
               TL50.statusPanel.message = this.blank;
               TL50.statusPanel.repaint();
               return linesAdded;
            }
         } catch (Exception e) {
         }

         this.lines[this.selected] = String.valueOf(this.buffer, 0, this.bufferLength());
         // Saving text into the last line appends a new blank line, so a free rung always follows
         // the program.
         if (this.selected == this.lineCount - 1 && !this.lines[this.selected].equals(this.blank)) {
            ++this.lineCount;
            linesAdded = true;
            this.lines[this.selected + 1] = this.blank;
         }

         // Also restores a blank last entry when the program's last line is not blank.
         if (!this.lines[this.lineCount - 1].equals(this.blank)) {
            ++this.lineCount;
            linesAdded = true;
            this.lines[this.lineCount - 1] = this.blank;
         }
      }

      this.editing = false;
      this.anchorPos = -1;
      this.markAnchor = false;
      this.selectingRange = false;
      TL50.statusPanel.setMode(0);
      if (!save) {
         this.endRow = this.startLine;
      }

      // The rows of the lines below follow endRow, which the edit may have changed.
      this.updateLineOffsets();
      this.drawArea.repaint();
      TL50.statusPanel.message = this.blank;
      TL50.statusPanel.repaint();
      return linesAdded;
   }

   /**
    * This enters edit mode for a line. The buffer gets a copy of the text, endRow gets the last
    * grid row the rung takes, and the caret is placed on the first input, after any outputs and
    * the '='. Lines above topLine are not on screen, so the call just beeps. Comment lines open
    * the comment dialog instead.
    */
   final void beginEdit(int line) {
      if (line < this.topLine) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      this.selectingRange = false;
      this.mainFrame.pendingUpdate = true;
      TL50.statusPanel.setHighlightedSlot(-1);
      TL50.statusPanel.setMode(1);
      // The selected line's pixel row is compared with the scroll position. If it is out of view,
      // selectLine brings the line to the top first.
      int rowY = this.lineRows[this.selected - this.topLine] * 30;
      int scrollY = this.getScrollPosition().y;
      if (this.lines[line] == null) {
         this.lines[line] = "";
      }

      if (rowY < scrollY || rowY > scrollY + this.getViewportSize().height) {
         this.selectLine(line);
         this.drawArea.repaint();
      }

      if (this.lines[line].equals(this.blank)) {
         this.probePos.value = 0;
         this.caretPos.value = 0;
         this.drawArea.repaint();
      }

      if (this.lines[line].equals(this.blank)) {
         this.buffer[1] = 0;
         this.buffer[0] = 0;
         // A blank line is given two rows: its own and the empty one after it.
         this.endRow = this.lineRows[line - this.topLine] + 2;
         this.editing = true;
      } else {
         if (this.lines[line].charAt(0) == '$') {
            TL50.statusPanel.setMode(0);
            this.editComment(this.selected);
            this.updateLineOffsets();
            this.drawArea.repaint();
            this.editing = false;
            return;
         }

         this.editing = true;

         int pos;
         for (pos = 0; pos < this.lines[line].length(); ++pos) {
            this.buffer[pos] = this.lines[line].charAt(pos);
         }

         this.buffer[pos] = 0;
         // A drawn line ends one row above where the next line starts, so with the next line at
         // row 10, endRow is 9 and startLine is 8.
         this.endRow = this.lineRows[line + 1 - this.topLine] - 1;
         this.startLine = this.endRow - 1;
      }

      this.scrollOffset = 0;
      this.caretCol = 0;
      this.caretRow = this.startRow = this.lineRows[line - this.topLine];
      if (this.lineCount == 0) {
         return;
      }

      this.connectorSide = 1;
      int pos = 0;
      // This skips the output names, including their '%' prefixes and '|' separators, so that
      // caretPos lands on the first input.
      if (this.peekOperator(0) == '=') {
         while (this.isNameChar(this.buffer[pos]) || this.buffer[pos] == '%') {
            if (this.buffer[pos] == '%') {
               pos += 2;
            } else {
               ++pos;
            }
         }

         ++pos;
      } else {
         while (this.peekOperator(pos) == '|') {
            if (this.buffer[pos] == '|') {
               ++pos;
            }

            while (this.isNameChar(this.buffer[pos]) || this.buffer[pos] == '%') {
               if (this.buffer[pos] == '%') {
                  pos += 2;
               } else {
                  ++pos;
               }
            }
         }
      }

      if (this.buffer[pos] == '=') {
         ++pos;
      }

      this.caretPos.value = pos;
      // A rung with outputs but no inputs, such as "Y1=", puts the caret at 0 and lets stepForward
      // look for a cell to the right.
      if (this.buffer[pos] == 0) {
         this.caretPos.value = 0;
         this.stepForward();
      }

      this.drawArea.repaint();
   }

   /**
    * Buffer version of peekNext: returns the character after the name at start, skipping any '%'
    * code. For "Y1|Y2=A" it gives '|' at 0 and '=' at 3; on a bracket or the terminator, it
    * returns that character itself.
    */
   private char peekOperator(int start) {
      int offset = 0;

      while (this.isNameChar(this.buffer[start + offset]) || this.buffer[start + offset] == '%') {
         if (this.buffer[start + offset] == '%') {
            offset += 2;
         } else {
            ++offset;
         }
      }

      return this.buffer[start + offset];
   }

   /**
    * Moves the caret one cell left. A '(' just before the caret is taken first. Otherwise columns
    * to the left are probed from the nearest, and the caret goes to the first cell found, or to a
    * group stop when the probe returns 2 or 3.
    */
   final void stepBackward() {
      scan:
      while (true) {
         int start = this.caretPos.value;
         if (!this.isStartOfInput(this.caretPos.value) && this.charBefore(this.caretPos.value) == '(') {
            --this.caretPos.value;
            return;
         }

         this.parseMode = 0;

         for (int step = 1; step <= this.caretCol; ++step) {
            this.targetCol = this.caretCol - step;
            this.targetRow = this.caretRow;
            int result;
            if ((result = this.probeCell()) == 1) {
               if (this.isStartOfInput(this.probePos.value) && this.peekOperator(this.scanPos.value) == '=') {
                  continue scan;
               }

               this.caretPos.value = this.probePos.value;
               this.caretCol = this.targetCol;
               return;
            }

            if (result == 2 || result == 3) {
               this.caretPos.value = this.probePos.value;
               return;
            }
         }

         // No cell was found to the left, so the caret and the probe stay at the starting offset.
         this.probePos.value = start;
         this.caretPos.value = start;
         return;
      }
   }

   /**
    * Moves the caret right: into a group when it sits on '(', and otherwise to the nearest cell
    * found by probing columns to the right, up to column 13. When the caret's branch is followed
    * by '+', parseMode 3 lets the probe also stop just after the group's closing ')'.
    */
   final void stepForward() {
      int start = this.caretPos.value;
      if (this.isEndOfInput(this.caretPos.value)) {
         return;
      }

      if (this.buffer[this.caretPos.value] == '(') {
         ++this.caretPos.value;
         return;
      }

      int step;
      if (this.buffer[this.caretPos.value] == ')') {
         if (this.buffer[this.caretPos.value + 1] == '+') {
            this.parseMode = 3;
         } else {
            this.parseMode = 0;
         }

         // On ')', the probe starts at the caret's own column, because a ')' takes no cell.
         step = 0;
      } else if (this.peekOperator(this.caretPos.value) == '+') {
         this.parseMode = 3;
         step = 1;
      } else {
         this.parseMode = 0;
         step = 1;
      }

      while (step <= 13 - this.caretCol) {
         this.targetCol = this.caretCol + step;
         this.targetRow = this.caretRow;
         int result;
         if ((result = this.probeCell()) == 1) {
            this.caretCol = this.probeCol;
            this.caretRow = this.probeRow;
            this.caretPos.value = this.probePos.value;
            return;
         }

         if (result != 2 && result != 3) {
            ++step;
            continue;
         }

         // A stop at the very end of the inputs is refused, and the caret keeps its place.
         if (!this.isEndOfInput(this.probePos.value)) {
            this.caretPos.value = this.probePos.value;
            return;
         }

         this.caretPos.value = start;
         this.probePos.value = start;
         return;
      }
   }

   /**
    * stepUp searches the rows above the caret, and stepDown searches the rows below it,
    * both in the same column. When the caret is on ')', the column to its left is used.
    */
   final void stepUp() {
      this.parseMode = 0;

      // Rows are tried from the nearest upward, never above startRow.
      for (int step = 1; step <= this.caretRow - this.startRow; ++step) {
         if (this.buffer[this.caretPos.value] != ')') {
            this.targetCol = this.caretCol;
         } else {
            this.targetCol = this.caretCol - 1;
         }

         this.targetRow = this.caretRow - step;
         int result;
         if ((result = this.probeCell()) == 1) {
            this.caretPos.value = this.probePos.value;
            return;
         }

         if (result == 2) {
            this.caretPos.value = this.probePos.value;
            return;
         }
      }

   }

   final void stepDown() {
      this.parseMode = 0;

      for (int step = 1; step <= this.endRow - this.caretRow; ++step) {
         if (this.buffer[this.caretPos.value] != ')') {
            this.targetCol = this.caretCol;
         } else {
            this.targetCol = this.caretCol - 1;
         }

         this.targetRow = this.caretRow + step;
         if (this.probeCell() == 1) {
            this.caretPos.value = this.probePos.value;
            return;
         }
      }

   }

   /**
    * Puts the caret on the cell at a given grid column and row, beeping when there is no cell
    * there. Only the edited rung's area is repainted.
    */
   final void jumpTo(int column, int row) {
      this.targetCol = column;
      this.targetRow = row;
      this.parseMode = 0;
      if (this.probeCell() == 1) {
         this.caretCol = this.targetCol;
         this.caretRow = this.targetRow;
         this.caretPos.value = this.probePos.value;
         this.repaintActiveLine();
      } else {
         Toolkit.getDefaultToolkit().beep();
      }

   }

   /**
    * True when pos is at or past the 0 terminator; with a 5-character text, offset 5 is the end
    * and offset 4 is not.
    */
   private boolean isEndOfInput(int pos) {
      int length;
      for (length = 0; length < 4000 && this.buffer[length] != 0; ++length) {
      }

      ++pos;
      return pos > length;
   }

   /**
    * True at offset 0, or at 2 when the text starts with a '%' code; that is where the first name
    * begins. Negative positions count as the start too.
    */
   private boolean isStartOfInput(int pos) {
      if (pos <= 0) {
         return true;
      } else {
         return pos == 2 && this.buffer[0] == '%';
      }
   }

   /**
    * Once the edited rung has grown or shrunk, the start rows of the visible lines below it are
    * shifted. For example, if endRow becomes 7 and the next line started at row 6, every
    * following row moves by 2.
    */
   private void updateLineOffsets() {
      if (this.selected + 1 - this.topLine < 0) {
         return;
      } else {
         int shift = this.endRow + 1 - this.lineRows[this.selected + 1 - this.topLine];

         for (int line = this.selected + 1; line < this.bottomLine; ++line) {
            this.lineRows[line - this.topLine] += shift;
         }

      }
   }

   /**
    * At offset 0, it returns the first character itself rather than a preceding one.
    */
   private char charBefore(int pos) {
      return pos == 0 ? this.buffer[pos] : this.buffer[pos - 1];
   }

   // Walks the edited rung looking for the cell at (targetCol, targetRow).
   private int probeCell() {
      IntHolder bottom = new IntHolder(1);
      // Returns matchState, with probePos left on what was found: 1 for a cell at the target, 2 or
      // 3 for a group stop or for the free slot after the last input, and 0 otherwise. A hit also
      // writes caretCol and caretRow.
      this.matchState = 0;
      this.probeCol = 0;
      this.probeRow = this.startRow;
      int outputEnd = 0;
      // Outputs come first in the text but are drawn last, so the walk starts after '='; for
      // "Y1|Y2=A*B", that is offset 6.
      if (this.peekOperator(0) == '|' || this.peekOperator(0) == '=') {
         while (this.buffer[outputEnd] != '=') {
            ++outputEnd;
         }
      }

      if (this.buffer[outputEnd] == 0) {
         this.probePos.value = 0;
      } else {
         this.probePos.value = outputEnd;
         if (this.buffer[outputEnd] == '=') {
            ++this.probePos.value;
         }
      }

      this.probeParse(bottom);
      if (this.matchState != 0) {
         return this.matchState;
      }

      // The walk reached the end of the inputs without a hit.
      if (this.buffer[this.probePos.value] == 0) {
         if (outputEnd != 0) {
            // With outputs, one more step is made past the last input. A hit there, or a target at
            // maxCols on this row, selects the first output, whose offset is 0, or 2 after a '%'
            // code.
            this.probeStep();
            if (this.matchState == 0 && this.targetCol == this.maxCols && this.targetRow == this.probeRow) {
               this.matchState = 1;
               this.caretCol = this.targetCol;
               this.caretRow = this.probeRow;
            }

            if (this.buffer[0] != '%') {
               this.probePos.value = 0;
            } else {
               this.probePos.value = 2;
            }

            if (this.matchState == 1) {
               if (this.probeCol < this.maxCols) {
                  this.probeCol = this.maxCols;
               } else if (this.maxCols <= 0) {
                  this.probeCol = 0;
               }

               return 1;
            }

            // Outputs are drawn at maxCols however wide the inputs are.
            if (this.probeCol < this.maxCols) {
               this.probeCol = this.maxCols;
            } else if (this.maxCols <= 0) {
               this.probeCol = 0;
            }

            while (this.isNameChar(this.buffer[this.probePos.value]) || this.buffer[this.probePos.value] == '%') {
               if (this.buffer[this.probePos.value] == '%') {
                  this.probePos.value += 2;
               } else {
                  ++this.probePos.value;
               }
            }

            if (this.buffer[this.probePos.value] == '|') {
               ++this.probePos.value;
            }

            // Each further '|' output is one row lower in that column. In "Y1|Y2=A", the target
            // (maxCols, startRow + 1) finds Y2 at offset 3.
            while (this.buffer[this.probePos.value] != '=' && this.buffer[this.probePos.value] != 0) {
               ++this.probeRow;
               if (this.targetCol == this.probeCol && this.targetRow == this.probeRow) {
                  this.matchState = 1;
                  this.caretCol = this.probeCol;
                  this.caretRow = this.probeRow;
                  return this.matchState;
               }

               if (this.buffer[this.probePos.value] == '%') {
                  this.probePos.value += 2;
               }

               while (this.isNameChar(this.buffer[this.probePos.value])) {
                  ++this.probePos.value;
               }

               if (this.buffer[this.probePos.value] == '|') {
                  ++this.probePos.value;
               }
            }
         } else {
            // Without outputs, a target on the slot just after the last input is reported as 2.
            this.probeCellEnd();
         }
      }

      return this.matchState;
   }

   /**
    * Mirror of parseExpression that moves probeCol and probeRow the same way without drawing. It
    * returns 0 as soon as matchState is set, so the hit's probePos is kept. Any layout change in
    * parseExpression has to be made here as well, or caret moves land on cells other than the ones
    * drawn.
    */
   private int probeParse(IntHolder bottom) {
      int[] widths = new int[50];
      int branch = 1;
      int maxWidth = 1;
      int[] heights = new int[50];
      IntHolder branchBottom = new IntHolder(this.probeRow + 1);

      for (int index = 0; index < 50; ++index) {
         heights[index] = 1;
         widths[index] = 1;
      }

      if (this.buffer[this.probePos.value] == 0) {
         return 0;
      }

      if (this.buffer[this.probePos.value] == '(') {
         // In parseMode 2, the probe may stop on a group's '(' itself.
         if (this.parseMode == 2 && this.probeCellEnd() == 1) {
            return 0;
         }

         this.skipCellSpaces(this.probePos);
         widths[1] += this.probeParse(branchBottom);
         if (this.matchState != 0) {
            return 0;
         }

         // In parseMode 3 the closing ')' counts as a stop. This happens only when probeBranchEnd
         // finds it beyond the current caretPos.
         if (this.parseMode == 3 && this.probeBranchEnd() == 1) {
            return 0;
         }

         this.skipCellSpaces(this.probePos);
      } else if (this.probeStep() == 1) {
         return 0;
      }

      while (this.buffer[this.probePos.value] == '*') {
         ++widths[1];
         this.skipCellSpaces(this.probePos);
         if (this.buffer[this.probePos.value] == '(') {
            if (this.parseMode == 2 && this.probeCellEnd() == 1) {
               return 0;
            }

            this.skipCellSpaces(this.probePos);
            widths[1] += this.probeParse(branchBottom);
            if (this.matchState != 0) {
               return 0;
            }

            if (this.parseMode == 3 && this.probeBranchEnd() == 1) {
               return 0;
            }

            this.skipCellSpaces(this.probePos);
         } else if (this.probeStep() == 1) {
            return 0;
         }
      }

      if (1 < widths[1]) {
         maxWidth = widths[1];
      }

      while (this.buffer[this.probePos.value] == '+') {
         this.skipCellSpaces(this.probePos);

         // As in the drawing, a new branch starts at the column where the previous branch began,
         // one row below the lowest row used so far.
         for (int step = widths[branch]; step > 0; --step) {
            --this.probeCol;
         }

         int top = this.probeRow;
         heights[branch] = branchBottom.value - top;

         for (int step = heights[branch]; step > 1; --step) {
            ++this.probeRow;
         }

         ++this.probeRow;
         if (branchBottom.value < this.probeRow + 1) {
            branchBottom.value = this.probeRow + 1;
         }

         ++branch;
         if (this.buffer[this.probePos.value] == '(') {
            if (this.parseMode == 2 && this.probeCellEnd() == 1) {
               return 0;
            }

            this.skipCellSpaces(this.probePos);
            widths[branch] += this.probeParse(branchBottom);
            if (this.matchState != 0) {
               return 0;
            }

            if (this.parseMode == 3 && this.probeBranchEnd() == 1) {
               return 0;
            }

            this.skipCellSpaces(this.probePos);
         } else if (this.probeStep() == 1) {
            return 0;
         }

         while (this.buffer[this.probePos.value] == '*') {
            ++widths[branch];
            this.skipCellSpaces(this.probePos);
            if (this.buffer[this.probePos.value] == '(') {
               if (this.parseMode == 2 && this.probeCellEnd() == 1) {
                  return 0;
               }

               this.skipCellSpaces(this.probePos);
               widths[branch] += this.probeParse(branchBottom);
               if (this.matchState != 0) {
                  return 0;
               }

               if (this.parseMode == 3 && this.probeBranchEnd() == 1) {
                  return 0;
               }

               this.skipCellSpaces(this.probePos);
            } else if (this.probeStep() == 1) {
               return 0;
            }
         }

         if (maxWidth < widths[branch]) {
            maxWidth = widths[branch];
         }
      }

      if (bottom.value < branchBottom.value) {
         bottom.value = branchBottom.value;
      }

      // The closing pass returns probeCol and probeRow to the right end of the top branch, as the
      // drawing pass does.
      int index;
      for (index = branch; index > 1; --index) {
         for (int step = maxWidth - widths[index]; step > 0; --step) {
            ++this.probeCol;
         }

         --this.probeRow;

         for (int step = heights[index - 1]; step > 1; --step) {
            --this.probeRow;
         }

         for (int step = maxWidth - widths[index - 1]; step > 0; --step) {
            --this.probeCol;
         }
      }

      for (int step = maxWidth - widths[index]; step > 0; --step) {
         ++this.probeCol;
      }

      return maxWidth - 1;
   }

   /**
    * Buffer twin of skipSpaces.
    */
   private void skipCellSpaces(IntHolder pos) {
      ++pos.value;

      while (this.buffer[pos.value] == ' ' || this.buffer[pos.value] == '\t' || this.buffer[pos.value] == '\n') {
         ++pos.value;
      }

   }

   /**
    * Makes one probe step and, on a hit, reports it as matchState 2 instead of 1.
    */
   private int probeCellEnd() {
      if (this.probeStep() == 1) {
         this.matchState = 2;
         return 1;
      }

      return 0;
   }

   /**
    * A hit at or before caretPos is ignored, so that stepping forward never lands on the cell it
    * started from.
    */
   private int probeBranchEnd() {
      if (this.probeStep() == 1) {
         if (this.probePos.value <= this.caretPos.value) {
            this.matchState = 0;
            return 0;
         }

         this.matchState = 3;
         return 1;
      }

      return 0;
   }

   /**
    * Tests the current probe cell against the target, or else moves over one contact and one
    * column. Brackets take no column, so the step returns on them without moving; a '/' or '^'
    * prefix is passed before the name.
    */
   private int probeStep() {
      this.matchState = 0;
      // A hit copies the probe cell into caretCol and caretRow.
      if (this.targetCol == this.probeCol && this.targetRow == this.probeRow) {
         this.matchState = 1;
         this.caretCol = this.probeCol;
         this.caretRow = this.probeRow;
      } else {
         if (this.buffer[this.probePos.value] == '(' || this.buffer[this.probePos.value] == ')') {
            return this.matchState;
         }

         if (this.buffer[this.probePos.value] == '/' || this.buffer[this.probePos.value] == '^') {
            this.skipCellSpaces(this.probePos);
         }

         while (this.isNameChar(this.buffer[this.probePos.value])) {
            ++this.probePos.value;
         }

         ++this.probeCol;
      }

      return this.matchState;
   }

   /**
    * This opens a gap of count characters at caretPos. The tail, including its 0 terminator, is
    * shifted right, starting from the end so nothing is overwritten. The caller fills the gap.
    */
   private void insertAt(int count) {
      int length;
      for (length = 0; length < this.buffer.length && this.buffer[this.caretPos.value + length] != 0; ++length) {
      }

      // Copies from the end backward; "AB" with caret 1 and count 2 becomes 'A', two free slots,
      // then 'B'.
      for (int index = length; index >= 0; --index) {
         this.buffer[this.caretPos.value + count + index] = this.buffer[this.caretPos.value + index];
      }

      this.buffer[this.caretPos.value + length + count] = 0;
   }

   /**
    * This removes count characters at caretPos by shifting the tail left and re-terminating it.
    */
   private void deleteAt(int count) {
      int length;
      for (length = 0; length < this.buffer.length && this.buffer[this.caretPos.value + length] != 0; ++length) {
      }

      // "A*B" with caret 1 and count 2 becomes "A".
      for (int index = 0; index < length; ++index) {
         this.buffer[this.caretPos.value + index] = this.buffer[this.caretPos.value + count + index];
      }

      this.buffer[this.caretPos.value + length] = 0;
   }

   /**
    * Allows a new branch only while the rung spans fewer than 20 rows, so startRow 4 with endRow
    * 23 still passes; otherwise it shows the maximum depth message and returns false.
    */
   private boolean checkDepthLimit() {
      if (this.endRow - this.startRow < 20) {
         return true;
      } else {
         new MessageDialog2(this.mainFrame, Resources.exceedMaxDepthTitle, Resources.exceedMaxDepthMessage, Resources.breakCircuitMessage, this.blank).setVisible(true);
         return false;
      }
   }

   /**
    * Length of the text in buffer up to its 0 terminator, or the whole array when there is none.
    */
   private int bufferLength() {
      int length;
      for (length = 0; length < this.buffer.length && this.buffer[length] != 0; ++length) {
      }

      return length;
   }

   /**
    * Asks for an operand from the I/O table, on tab 0 for mode 0 and tab 4 for mode 1, and returns
    * its name or blank. A table result of "sequencer_select" switches to the sequencer and step
    * dialogs, so the operand becomes something like "Seq3:12".
    */
   final String pickOperand(int mode) {
      if (mode == 0) {
         TL50.ioTable.showTab(0);
         TL50.ladderEditor.requestFocus();
         this.mainFrame.setVisible(true);
      } else if (mode == 1) {
         TL50.ioTable.showTab(4);
         this.mainFrame.setVisible(true);
         TL50.ladderEditor.requestFocus();
         this.mainFrame.setVisible(true);
      }

      // ioTable.selecting tells whether the table came back with a choice.
      if (TL50.ioTable.selecting) {
         String choice;
         if ((choice = TL50.ioTable.result).equals("sequencer_select")) {
            return this.pickSequence(2);
         }

         return choice;
      }

      return this.blank;
   }

   /**
    * Returns the name at the caret without its '%' code or its '/' or '^' prefix, or blank on a
    * bracket or at the end.
    */
   final String currentName() {
      int length = 0;
      int start = this.caretPos.value;
      if (this.buffer[start] != '(' && this.buffer[start] != ')' && this.buffer[start] != 0) {
         if (this.buffer[start] == '%') {
            start += 2;
         } else if (this.buffer[start] == '/' || this.buffer[start] == '^') {
            ++start;
         }

         while (this.isNameChar(this.buffer[start + length])) {
            ++length;
         }

         return String.valueOf(this.buffer, start, length);
      } else {
         return this.blank;
      }
   }

   /**
    * Renames the operand under the caret in buffer through a dialog, asking again while the new
    * name is longer than the table allows. Characters the label rules reject become '_'. The
    * exceptions are ':' in names starting "seq" or "clk", and '.' in names starting "clk:", "1st"
    * or "Norm", each compared ignoring case.
    */
   final void renameContact() {
      int cursor = this.caretPos.value;
      int start = this.caretPos.value;
      int length = 0;
      if (this.buffer[this.caretPos.value] != '(' && this.buffer[this.caretPos.value] != ')' && this.buffer[this.caretPos.value] != 0) {
         if (this.buffer[start] == '%') {
            start += 2;
         } else if (this.buffer[start] == '/' || this.buffer[start] == '^') {
            ++start;
         }

         while (this.isNameChar(this.buffer[start + length])) {
            ++length;
         }

         String oldName = String.valueOf(this.buffer, start, length);
         NumberInputDialog dialog;
         (dialog = new NumberInputDialog(this.mainFrame, Resources.editLabelNameTitle, true)).promptLabel.setText(Resources.newNameLabel);
         dialog.inputField.setText(oldName);

         String newName;
         while (true) {
            dialog.setVisible(true);
            // A true okEnabled after the dialog closes ends the rename with no change.
            if (dialog.okEnabled) {
               return;
            }

            if ((newName = dialog.inputField.getText()).length() <= TL50.ioTable.maxNameLength) {
               break;
            }

            dialog.messageLabel.setText(Resources.labelNameTooLongMessage);
         }

         char[] chars = newName.toCharArray();

         for (int index = 0; index < chars.length; ++index) {
            if (!CharClassifier.isLabelChar(chars[index]) && (chars[index] != ':' || !newName.regionMatches(true, 0, "seq", 0, 3) && !newName.regionMatches(true, 0, "clk", 0, 3)) && (chars[index] != '.' || !newName.regionMatches(true, 0, "clk:", 0, 4) && !newName.regionMatches(true, 0, "1st", 0, 3) && !newName.regionMatches(true, 0, "Norm", 0, 4))) {
               chars[index] = '_';
            }
         }

         String cleaned = String.valueOf(chars);
         // The old name is removed and space for the new one is opened at its start, after any
         // prefix, so the prefix is kept. The caret then goes back to its former offset.
         this.caretPos.value = start;
         this.deleteAt(oldName.length());
         this.insertAt(cleaned.length());

         for (int index = 0; index < cleaned.length(); ++index) {
            this.buffer[start + index] = cleaned.charAt(index);
         }

         this.caretPos.value = cursor;
         this.repaintActiveLine();
      } else {
         Toolkit.getDefaultToolkit().beep();
      }

   }

   /**
    * Counts name characters from the caret, including a '/' or '^' prefix, since isNameChar
    * accepts both.
    */
   private int nameLength() {
      int length;
      for (length = 0; this.isNameChar(this.buffer[this.caretPos.value + length]); ++length) {
      }

      return length;
   }

   /**
    * Adds a contact in series at the caret and returns 1, or returns 0 when refused or cancelled.
    * It is allowed on an empty rung, on a rung that has only outputs, on a bracket, or on an input
    * contact. Mode 1 makes the new contact normally closed with '/'.
    */
   public final int insertContact(int mode) {
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      if (this.bufferLength() != 0 && (!this.isStartOfInput(this.caretPos.value) || this.buffer[this.bufferLength() - 1] != '=') && this.buffer[this.caretPos.value] != ')' && this.buffer[this.caretPos.value] != '(' && (!this.isNameChar(this.buffer[this.caretPos.value]) || this.peekOperator(this.caretPos.value) == '|' || this.peekOperator(this.caretPos.value) == '=')) {
         Toolkit.getDefaultToolkit().beep();
         return 0;
      }

      String name;
      if ((name = this.pickOperand(0)).equals(this.blank)) {
         return 0;
      }

      int shift;
      // The new contact goes after the caret contact when connectorSide is not 0, and always when
      // the caret is at the start of the inputs or on ')'. Otherwise, and always on '(', it goes
      // before.
      if (this.connectorSide != 0 && this.buffer[this.caretPos.value] != '(' || this.isStartOfInput(this.caretPos.value) || this.buffer[this.caretPos.value] == ')') {
         if (this.isStartOfInput(this.caretPos.value) && (this.peekOperator(this.caretPos.value) == '=' || this.peekOperator(this.caretPos.value) == '|')) {
            shift = 0;
         } else if (this.buffer[this.caretPos.value] == ')') {
            ++this.caretPos.value;
            shift = 0;
         } else {
            // The caret skips to the end of the current name, and shift 1 later moves it one
            // column right onto the new contact. "Y=A" with the caret on A and name B becomes
            // "Y=A*B".
            shift = 1;

            while (this.isNameChar(this.buffer[this.caretPos.value])) {
               ++this.caretPos.value;
            }
         }

         String insert;
         if (this.bufferLength() != 0 && (!this.isStartOfInput(this.caretPos.value) || this.buffer[this.bufferLength() - 1] != '=')) {
            if (mode == 1) {
               insert = "*/" + name;
            } else {
               insert = "*" + name;
            }
         } else {
            // With no inputs yet, the name goes at the end of the buffer without '*', so "Y="
            // becomes "Y=B".
            shift = 0;
            this.caretPos.value = this.bufferLength();
            this.buffer[this.caretPos.value + 1] = 0;
            if (mode == 1) {
               insert = "/" + name;
            } else {
               insert = name;
            }
         }

         int length = insert.length();
         this.insertAt(length);

         for (int index = 0; index < length; ++index) {
            this.buffer[this.caretPos.value + index] = insert.charAt(index);
         }
      } else {
         // Before the caret, the text is "name*", so "A" becomes "B*A"; the caret's column now
         // holds the new contact.
         String insert;
         if (mode == 1) {
            insert = "/" + name + "*";
         } else {
            insert = name + "*";
         }

         int length = insert.length();
         this.insertAt(length);

         for (int index = 0; index < length; ++index) {
            this.buffer[this.caretPos.value + index] = insert.charAt(index);
         }

         this.targetCol = this.caretCol;
         shift = 0;
      }

      this.targetCol = this.caretCol + shift;
      this.targetRow = this.caretRow;
      // The new contact is found by probing its grid cell, which also moves caretPos onto it.
      if (this.probeCell() == 1) {
         this.caretCol = this.targetCol;
         this.caretPos.value = this.probePos.value;
      }

      this.repaintActiveLine();
      // The text before the change is saved as undo kind 1, a line text to put back.
      this.history.push(before, this.selected, (byte) 1);
      return 1;
   }

   /**
    * Removes the cell at the caret from buffer, together with any operator or bracket that would
    * be left without a partner. It then places the caret on the nearest cell to the left of, or
    * above, the old position.
    */
   public final void deleteCell() {
      boolean parallelRemoved = false;
      char previous = this.charBefore(this.caretPos.value);
      char next = this.peekOperator(this.caretPos.value);
      int length = this.nameLength();
      this.targetCol = this.caretCol;
      this.targetRow = this.caretRow;
      this.matchState = 0;
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      int end;
      // At the start of the text, the first name goes together with the operator after it: "Y=A*B"
      // loses "Y=", and "A*B" loses "A*".
      if (this.isStartOfInput(this.caretPos.value)) {
         end = 0;

         while (this.isNameChar(this.buffer[end]) || this.buffer[end] == '%') {
            if (this.buffer[end] == '%') {
               end += 2;
            } else {
               ++end;
            }
         }

         if (this.buffer[end] != '=' && this.buffer[end] != '|') {
            if (next == '*') {
               ++end;
            }
         } else {
            ++end;
         }

         this.probePos.value = 0;
         this.caretPos.value = 0;
         this.deleteAt(end);
      } else if (this.peekOperator(this.caretPos.value) == '|') {
         end = this.caretPos.value;

         while (this.isNameChar(this.buffer[end]) || this.buffer[end] == '%') {
            if (this.buffer[end] == '%') {
               end += 2;
            } else {
               ++end;
            }
         }

         if (this.buffer[end] == '|') {
            ++end;
         }

         this.deleteAt(end - this.caretPos.value);
         parallelRemoved = true;
      } else if (this.peekOperator(this.caretPos.value) == '=' && this.buffer[this.caretPos.value - 1] == '|') {
         end = this.caretPos.value;

         while (this.isNameChar(this.buffer[end]) || this.buffer[end] == '%') {
            if (this.buffer[end] == '%') {
               end += 2;
            } else {
               ++end;
            }
         }

         --this.caretPos.value;
         this.deleteAt(end - this.caretPos.value);
         parallelRemoved = true;
      } else {
         if (!this.isNameChar(this.buffer[this.caretPos.value])) {
            return;
         }

         // In a series, the '*' on the side that has one is removed too.
         if (previous == '*') {
            --this.caretPos.value;
            this.deleteAt(length + 1);
         } else if (next == '*') {
            this.deleteAt(length + 1);
         } else if (previous == '+' && next == ')') {
            --this.caretPos.value;
            this.deleteAt(length + 2);
            --this.caretPos.value;

            for (int nesting = 1; nesting != 0; --this.caretPos.value) {
               if (this.buffer[this.caretPos.value] == ')') {
                  ++nesting;
               } else if (this.buffer[this.caretPos.value] == '(') {
                  --nesting;
               }
            }

            ++this.caretPos.value;
            this.deleteAt(1);
            this.targetRow = this.caretRow - 1;
         } else if (previous == '(' && next == '+') {
            --this.caretPos.value;
            this.deleteAt(length + 2);

            for (int nesting = 1; nesting != 0; ++this.caretPos.value) {
               if (this.buffer[this.caretPos.value] == '(') {
                  ++nesting;
               } else if (this.buffer[this.caretPos.value] == ')') {
                  --nesting;
               }
            }

            --this.caretPos.value;
            this.deleteAt(1);
         } else if (this.charBefore(this.caretPos.value) == '=' && this.peekOperator(this.caretPos.value) == 0 || this.caretPos.value == 0 && this.peekOperator(this.caretPos.value) == 0) {
            this.deleteAt(this.nameLength());
         }
      }

      // To place the caret, the old cell is probed first, then the cells to its left, then the
      // rows above. After an output was removed, the column search is skipped.
      if (this.buffer[0] != 0) {
         if (!parallelRemoved) {
            this.probeCell();
         }

         while (!parallelRemoved && this.matchState != 1 && this.targetCol > 0) {
            --this.targetCol;
            this.probeCell();
         }

         while (this.matchState != 1 && this.targetRow > this.startRow) {
            --this.targetRow;
            this.probeCell();
         }

         if (this.matchState == 1) {
            this.caretPos.value = this.probePos.value;
            this.caretCol = this.targetCol;
            this.caretRow = this.targetRow;
         } else if (this.buffer[this.probePos.value] == 0 && this.buffer[this.probePos.value - 1] == '=') {
            while (this.curCol < 0) {
               this.advanceCol();
            }
         }
      }

      this.updateLineOffsets();
      this.drawArea.repaint();
      this.history.push(before, this.selected, (byte) 1);
   }

   /**
    * Cycles the caret contact between kinds: rising edge becomes plain, normally closed becomes
    * rising edge, and plain becomes rising edge with an extra note. Outputs and brackets only
    * beep. On an empty rung a contact is inserted first, and nothing happens if that is cancelled;
    * a warning dialog reports each change.
    */
   public final void toggleRisingEdge() {
      String detail = this.blank;
      String before;
      if ((before = String.valueOf(this.buffer, 0, this.bufferLength())).equals("")) {
         this.insertContact(0);
         if ((before = String.valueOf(this.buffer, 0, this.bufferLength())).equals("")) {
            return;
         }
      }

      // Any name followed by '|' or '=' is an output and is refused.
      if (this.isStartOfInput(this.caretPos.value) && this.peekOperator(this.caretPos.value) == '=' || this.peekOperator(this.caretPos.value) == '|' || this.peekOperator(this.caretPos.value) == '=') {
         Toolkit.getDefaultToolkit().beep();
      } else if (this.buffer[this.caretPos.value] != '(' && this.buffer[this.caretPos.value] != ')') {
         String message;
         if (this.buffer[this.caretPos.value] == '^') {
            this.deleteAt(1);
            message = Resources.changedToNormallyOpen;
         } else if (this.buffer[this.caretPos.value] == '/') {
            this.buffer[this.caretPos.value] = '^';
            message = Resources.changedToRisingEdge;
         } else {
            this.insertAt(1);
            this.buffer[this.caretPos.value] = '^';
            message = Resources.changedToRisingEdge;
            detail = Resources.notSupportedMessage;
         }

         this.history.push(before, this.selected, (byte) 1);
         this.repaintActiveLine();
         Toolkit.getDefaultToolkit().beep();
         new MessageDialog2(this.mainFrame, Resources.warningTitle, Resources.contactChangedMessage, message, detail).setVisible(true);
      } else {
         Toolkit.getDefaultToolkit().beep();
      }

   }

   /**
    * Cycles the other way round: rising edge becomes normally closed, normally closed becomes
    * plain, and plain becomes normally closed. An empty rung is left alone.
    */
   public final void toggleNormallyClosed() {
      String before;
      if ((before = String.valueOf(this.buffer, 0, this.bufferLength())).equals("")) {
         return;
      }

      if (this.isStartOfInput(this.caretPos.value) && this.peekOperator(this.caretPos.value) == '=' || this.peekOperator(this.caretPos.value) == '|' || this.peekOperator(this.caretPos.value) == '=') {
         Toolkit.getDefaultToolkit().beep();
      } else if (this.buffer[this.caretPos.value] != '(' && this.buffer[this.caretPos.value] != ')') {
         String message;
         if (this.buffer[this.caretPos.value] == '^') {
            this.buffer[this.caretPos.value] = '/';
            message = Resources.changedToNormallyClosed;
         } else if (this.buffer[this.caretPos.value] == '/') {
            this.deleteAt(1);
            message = Resources.changedToNormallyOpen;
         } else {
            this.insertAt(1);
            this.buffer[this.caretPos.value] = '/';
            message = Resources.changedToNormallyClosed;
         }

         this.history.push(before, this.selected, (byte) 1);
         this.repaintActiveLine();
         Toolkit.getDefaultToolkit().beep();
         new MessageDialog2(this.mainFrame, Resources.warningTitle, Resources.contactChangedMessage, message, this.blank).setVisible(true);
      } else {
         Toolkit.getDefaultToolkit().beep();
      }

   }

   /**
    * This puts a new contact in parallel with the caret contact. If the caret already starts a
    * group "(X+...)", another "+(name" branch is added, and the closing ')' is placed after the
    * group's matching parenthesis. Otherwise the caret contact X is wrapped as "(X+name)". The
    * caret then moves down to the new branch row and endRow grows if needed.
    */
   public final boolean insertBranch(int mode) {
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      if (!this.checkDepthLimit()) {
         return false;
      }

      // Only an input contact can take a parallel branch, and only while checkDepthLimit allows
      // more rows.
      if (this.isNameChar(this.buffer[this.caretPos.value]) && this.peekOperator(this.caretPos.value) != '|' && this.peekOperator(this.caretPos.value) != '=') {
         String name;
         if ((name = this.pickOperand(0)).equals(this.blank)) {
            return false;
         }

         if (this.charBefore(this.caretPos.value) == '(' && this.peekOperator(this.caretPos.value) == '+') {
            // "(A+B)" with the caret on A and name C becomes "(A+(C+B))": the new "+(C" follows A,
            // and its ')' goes after the group's own closing bracket.
            while (this.isNameChar(this.buffer[this.caretPos.value])) {
               ++this.caretPos.value;
            }

            String insert;
            if (mode == 1) {
               insert = "+(/" + name;
            } else {
               insert = "+(" + name;
            }

            int length = insert.length();
            this.insertAt(length);

            for (int index = 0; index < length; ++index) {
               this.buffer[this.caretPos.value + index] = insert.charAt(index);
            }

            this.caretPos.value += length;
            int nesting = 1;

            while (nesting != 0) {
               if (this.buffer[this.caretPos.value] == '(') {
                  ++nesting;
               } else if (this.buffer[this.caretPos.value] == ')') {
                  --nesting;
               }

               ++this.caretPos.value;
            }

            this.insertAt(1);
            this.buffer[this.caretPos.value] = ')';
         } else {
            // "A*B" with the caret on A and name C becomes "(A+C)*B".
            this.insertAt(1);
            this.buffer[this.caretPos.value] = '(';
            ++this.caretPos.value;

            while (this.isNameChar(this.buffer[this.caretPos.value])) {
               ++this.caretPos.value;
            }

            String insert;
            if (mode == 1) {
               insert = "+/" + name + ")";
            } else {
               insert = "+" + name + ")";
            }

            int length = insert.length();
            this.insertAt(length);

            for (int index = 0; index < length; ++index) {
               this.buffer[this.caretPos.value + index] = insert.charAt(index);
            }
         }

         this.targetCol = this.caretCol;
         this.targetRow = this.caretRow;
         this.matchState = 0;

         // The new branch is found by probing downward in the caret's column, at most 21 rows
         // below startRow. The rung grows when the branch lands below endRow.
         while (this.matchState != 1 && this.targetRow - this.startRow < 21) {
            ++this.targetRow;
            this.probeCell();
         }

         if (this.matchState == 1) {
            this.caretCol = this.targetCol;
            this.caretRow = this.targetRow;
            if (this.caretRow > this.endRow) {
               this.endRow = this.caretRow;
               this.updateLineOffsets();
            }

            this.caretPos.value = this.probePos.value;
         }

         this.drawArea.repaint();
         this.history.push(before, this.selected, (byte) 1);
         return true;
      }

      Toolkit.getDefaultToolkit().beep();
      return false;
   }

   /**
    * Asks for an output name from I/O table tab 1, returning blank when none is chosen.
    */
   private String promptName() {
      TL50.ioTable.showTab(1);
      TL50.ladderEditor.requestFocus();
      this.mainFrame.setVisible(true);
      return TL50.ioTable.selecting ? TL50.ioTable.result : this.blank;
   }

   /**
    * In mode 1, returns "SeqN" for the chosen one of eight sequencers. Otherwise it also asks for
    * a step from 0 to 31 and returns, for example, "Seq3:12". Cancelling either dialog gives
    * blank.
    */
   private String pickSequence(int mode) {
      if (this.seqDialog == null) {
         this.seqDialog = new ListDialog(this.mainFrame, Resources.selectSequencerMessage, true, this.mainFrame.getLocation().x + 180, this.mainFrame.getLocation().y + 100, 150);
         this.seqDialog.addItem("  Sequencer 1             ");
         this.seqDialog.addItem("  Sequencer 2");
         this.seqDialog.addItem("  Sequencer 3");
         this.seqDialog.addItem("  Sequencer 4");
         this.seqDialog.addItem("  Sequencer 5");
         this.seqDialog.addItem("  Sequencer 6");
         this.seqDialog.addItem("  Sequencer 7");
         this.seqDialog.addItem("  Sequencer 8");
         this.seqDialog.itemList.select(0);
         this.seqDialog.layoutBounds();
      }

      // selectedIndex is reset, so a dialog closed without a choice reads as -1.
      this.seqDialog.selectedIndex = -1;
      this.seqDialog.setVisible(true);
      if (this.seqDialog.selectedIndex < 0) {
         return this.blank;
      }

      String sequence = "Seq" + (this.seqDialog.itemList.getSelectedIndex() + 1);
      if (mode == 1) {
         return sequence;
      }

      NumberInputDialog dialog;
      (dialog = new NumberInputDialog(this.mainFrame, "Enter Step # (0-31)", true)).promptLabel.setText(sequence + ":  ");
      dialog.promptLabel.setAlignment(2);

      while (true) {
         dialog.setVisible(true);
         if (dialog.okEnabled) {
            return this.blank;
         }

         // A step outside 0 to 31 beeps and asks again.
         if (dialog.getNumber() >= 0 && dialog.getNumber() < 32) {
            return sequence + ":" + dialog.getNumber();
         }

         Toolkit.getDefaultToolkit().beep();
      }
   }

   /**
    * The result is "%x" followed by the operand, where x is opCode of the menu row's opIndex
    * value. Counters and relay-type operations pick a label. Sequencer operations pick a
    * sequencer. Interlock and master reset need no operand. The two custom-function rows ask for a
    * function number, and the non-differentiated one warns first because it runs on every scan.
    */
   private String pickOperation() {
      this.opDialog.selectedIndex = -1;
      this.opDialog.setVisible(true);
      if (this.opDialog.selectedIndex == -1) {
         return this.blank;
      }

      // Row 0 gives "%0", and row 5 (StepN, opIndex 13) gives "%J", so stepping sequencer 3 to
      // step 12 is stored as "%JSeq3:12".
      String prefix = "%" + opCode(this.opIndex[this.opDialog.selectedIndex]);
      switch (this.opDialog.selectedIndex) {
      // Counter rows pick a label from table tab 3, and the label follows the prefix.
      case 0:
      case 1:
      case 2:
         TL50.ioTable.showTab(3);
         TL50.ladderEditor.requestFocus();
         this.mainFrame.setVisible(true);
         if (!TL50.ioTable.selecting) {
            return this.blank;
         }

         if (TL50.ioTable.result.equals(this.blank)) {
            return this.blank;
         }

         return prefix + TL50.ioTable.result;
      case 3:
      case 4: {
         String sequence;
         if ((sequence = this.pickSequence(1)).equals(this.blank)) {
            return sequence;
         }

         return prefix + sequence;
      }
      case 5: {
         String sequence;
         if ((sequence = this.pickSequence(2)).equals(this.blank)) {
            return sequence;
         }

         return prefix + sequence;
      }
      // Latch, Clear and the two differentiated rows pick a label from tab 2.
      case 6:
      case 7:
      case 10:
      case 11:
         TL50.ioTable.showTab(2);
         TL50.ladderEditor.requestFocus();
         this.mainFrame.setVisible(true);
         if (!TL50.ioTable.selecting) {
            return this.blank;
         }

         if (TL50.ioTable.result.equals(this.blank)) {
            return this.blank;
         }

         return prefix + TL50.ioTable.result;
      // The interlock rows and master reset use their own name as the operand; row 8 gives
      // "%EILock".
      case 8:
         return prefix + "ILock";
      case 9:
         return prefix + "ILoff";
      case 12: {
         MessageDialog warning;
         (warning = new MessageDialog(this.mainFrame, Resources.nonDiffCusFnWarning, true)).panel.setBackground(Colors.brightYellow);
         warning.line1Label.setText(Resources.cusFnEveryScanMessage);
         warning.line2Label.setText(Resources.emptyCusFnMessage);
         warning.setVisible(true);
         if (!warning.confirmed) {
            return this.blank;
         }

         // Both custom function rows then choose a function from the table's custom tab.
         break;
      }
      case 13:
         break;
      case 14:
         return prefix + "MaRST";
      default:
         return this.blank;
      }

      // As showTab does for the other tables: after the I/O table was open on its own (F2, not
      // modal), the picker must again be modal, or the choice is not waited for.
      TL50.ioTable.setVisible(false);
      TL50.ioTable.setModal(true);
      TL50.ioTable.showCustomTab();
      TL50.ladderEditor.requestFocus();
      this.mainFrame.setVisible(true);
      return !TL50.ioTable.selecting ? this.blank : (TL50.ioTable.result.equals(this.blank) ? this.blank : prefix + TL50.ioTable.result);
   }

   /**
    * Adds an output as "output=" at the front of the text: in mode 0 a named one, and otherwise an
    * operation from pickOperation. It is allowed only with the caret on the last input or at the
    * end, and only when the rung has no output yet; a caret on a final ')' counts too.
    */
   public final void insertOperation(int mode) {
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      if (this.buffer[this.caretPos.value] == ')' && this.buffer[this.caretPos.value + 1] == 0) {
         this.caretPos.value = 0;
      } else if (this.peekOperator(this.caretPos.value) != 0 || this.peekOperator(0) == '=' || this.peekOperator(0) == '|') {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      String output;
      if (mode == 0) {
         output = this.promptName();
      } else {
         output = this.pickOperation();
      }

      if (output.equals(this.blank)) {
         return;
      }

      String insert;
      int length = (insert = output + "=").length();
      this.caretPos.value = 0;
      this.insertAt(length);

      for (int index = 0; index < length; ++index) {
         this.buffer[this.caretPos.value + index] = insert.charAt(index);
      }

      this.targetCol = this.caretCol;
      this.targetRow = this.caretRow;
      this.matchState = 0;

      // The caret then moves right until a probe finds the new output cell at maxCols.
      while (this.matchState != 1 && this.targetCol < 14) {
         ++this.targetCol;
         this.probeCell();
      }

      if (this.matchState == 1) {
         this.caretPos.value = this.probePos.value;
         this.caretCol = this.targetCol;
         this.caretRow = this.targetRow;
      }

      this.history.push(before, this.selected, (byte) 1);
      this.repaintActiveLine();
   }

   /**
    * Adds another output under the caret output as "|name" right after its name; "Y1=A" with the
    * caret on Y1 and name Y2 becomes "Y1|Y2=A". The caret moves onto the new name, one row down.
    * Mode 0 asks for a name, and any other mode asks for an operation.
    */
   public final void insertParallel(int mode) {
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      if (this.peekOperator(this.caretPos.value) != '=' && this.peekOperator(this.caretPos.value) != '|') {
         return;
      }

      if (!this.checkDepthLimit()) {
         return;
      }

      if (this.buffer[this.caretPos.value] == ')' && this.buffer[this.caretPos.value + 1] == 0) {
         ++this.caretPos.value;
      } else if (this.isStartOfInput(this.caretPos.value) && this.peekOperator(this.caretPos.value) != '=' && this.peekOperator(this.caretPos.value) != '|') {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      this.probePos.value = this.caretPos.value;

      while (true) {
         if (this.buffer[this.probePos.value] == '%') {
            this.probePos.value += 2;
         }

         if (!this.isNameChar(this.buffer[this.probePos.value])) {
            break;
         }

         ++this.probePos.value;
      }

      String insert;
      if (mode == 0) {
         String name;
         if ((name = this.promptName()).equals(this.blank)) {
            return;
         }

         insert = "|" + name;
      } else {
         String name;
         if ((name = this.pickOperation()).equals(this.blank)) {
            return;
         }

         insert = "|" + name;
      }

      int length = insert.length();
      this.caretPos.value = this.probePos.value;
      this.insertAt(length);

      for (int index = 0; index < length; ++index) {
         this.buffer[this.caretPos.value + index] = insert.charAt(index);
      }

      ++this.caretPos.value;
      ++this.caretRow;
      this.drawArea.repaint();
      this.history.push(before, this.selected, (byte) 1);
   }

   /**
    * Probes the caret's grid cell again so the probe state matches the caret, then repaints the
    * rung.
    */
   private void restoreCursor() {
      this.targetCol = this.caretCol;
      this.targetRow = this.caretRow;
      this.probePos.value = this.caretPos.value;
      this.probeCell();
      this.repaintActiveLine();
   }

   // First call marks the start of a range; second call wraps it in a parallel branch.
   public final void selectRange(int mode) {
      String before = String.valueOf(this.buffer, 0, this.bufferLength());
      if (!this.selectingRange) {
         if (!this.checkDepthLimit()) {
            return;
         }

         // A range must start on '(' or on an input contact.
         if (this.buffer[this.caretPos.value] != '(' && (!this.isNameChar(this.buffer[this.caretPos.value]) || this.peekOperator(this.caretPos.value) == '|' || this.peekOperator(this.caretPos.value) == '=')) {
            Toolkit.getDefaultToolkit().beep();
            return;
         }

         if (this.buffer[this.caretPos.value] == ')') {
            Toolkit.getDefaultToolkit().beep();
            return;
         }

         this.savedPos = this.caretPos.value;
         this.savedCol = this.caretCol;
         this.savedRow = this.caretRow;
         this.rangeStart = this.caretPos.value;
         this.rangeMode = mode;
         this.anchorPos = this.caretPos.value;
         this.selectingRange = true;
         TL50.statusPanel.setMode(2);
         this.repaintActiveLine();
      } else {
         this.rangeEnd = this.caretPos.value;
         // A range that ends before it starts is dropped. One that ends where it starts adds a
         // single branch through insertBranch.
         if (this.rangeEnd < this.rangeStart) {
            Toolkit.getDefaultToolkit().beep();
            this.endRangeSelection();
            return;
         }

         if (this.rangeEnd == this.rangeStart) {
            if (!this.insertBranch(this.rangeMode)) {
               this.caretPos.value = this.savedPos;
               this.restoreCursor();
            }

            this.endRangeSelection();
            return;
         }

         // The range must hold balanced brackets, and the count stops as soon as it goes negative,
         // so "(A+B)*C" selected from A to C is refused.
         int nesting = 0;

         for (int pos = this.rangeStart; nesting >= 0 && pos <= this.rangeEnd; ++pos) {
            if (this.buffer[pos] == '(') {
               ++nesting;
            } else if (this.buffer[pos] == ')') {
               --nesting;
            }
         }

         if (nesting != 0) {
            Toolkit.getDefaultToolkit().beep();
            this.caretPos.value = this.savedPos;
            this.restoreCursor();
            this.endRangeSelection();
            return;
         }

         String name;
         if ((name = this.pickOperand(0)).equals(this.blank)) {
            Toolkit.getDefaultToolkit().beep();
            this.endRangeSelection();
            return;
         }

         // "A*B*C" selected from A to B with name D becomes "(A*B+D)*C".
         this.caretPos.value = this.rangeStart;
         this.insertAt(1);
         this.buffer[this.caretPos.value] = '(';
         // The '(' inserted at rangeStart moves everything right by one, so the range end is now at
         // rangeEnd+1.
         this.caretPos.value = this.rangeEnd + 1;
         if (this.buffer[this.caretPos.value] == ')') {
            ++this.caretPos.value;
         } else {
            while (this.isNameChar(this.buffer[this.caretPos.value])) {
               ++this.caretPos.value;
            }
         }

         String insert;
         if (this.rangeMode == 1) {
            insert = "+/" + name + ")";
         } else {
            insert = "+" + name + ")";
         }

         int length = insert.length();
         this.insertAt(length);

         for (int index = 0; index < length; ++index) {
            this.buffer[this.caretPos.value + index] = insert.charAt(index);
         }

         this.targetCol = this.savedCol;
         this.targetRow = this.savedRow + 1;

         // The new branch is searched from the row below the saved start downward, up to row 20.
         for (this.probeCell(); this.matchState != 1 && this.targetRow < 20; this.probeCell()) {
            ++this.targetRow;
         }

         if (this.matchState == 1) {
            this.caretCol = this.targetCol;
            this.caretRow = this.targetRow;
            if (this.caretRow > this.endRow) {
               this.endRow = this.caretRow;
               this.updateLineOffsets();
            }

            this.caretPos.value = this.probePos.value;
         } else {
            Toolkit.getDefaultToolkit().beep();
            this.restoreCursor();
         }

         this.endRangeSelection();
      }

      this.history.push(before, this.selected, (byte) 1);
      this.drawArea.repaint();
   }

   /**
    * Leaves range mode and returns the status panel to edit mode 1.
    */
   private void endRangeSelection() {
      this.selectingRange = false;
      this.anchorPos = -1;
      TL50.statusPanel.setMode(1);
   }

   /**
    * Skipped while the frame has no vertical scroll bar.
    */
   final void setScrollMax(int maximum) {
      if (this.mainFrame.vScroll != null) {
         this.mainFrame.vScroll.setMaximum(maximum);
         this.mainFrame.vScroll.repaint();
      }

   }

   private void insertLines(int at, int count) {
      if (this.lineCount == 0) {
         this.lines[0] = this.blank;
      }

      this.lineCount += count;
      this.setScrollMax(this.lineCount + 1);
      if (this.lineCount > 1999) {
         return;
      }

      int line;
      for (line = this.lineCount; line > at + count - 1; --line) {
         this.lines[line] = this.lines[line - count];
      }

      for (; line > at; --line) {
         this.lines[at] = this.blank;
      }

      this.loadLineToBuffer(at);
   }

   private void deleteLines(int at, int count) {
      int line;
      for (line = at; line <= this.lineCount - count; ++line) {
         this.lines[line] = this.lines[line + count];
      }

      while (line < this.lineCount) {
         this.lines[line] = null;
         ++line;
      }

      this.lineCount -= count;
      this.setScrollMax(this.lineCount + 1);
   }

   public final void insertCommentLine() {
      // As the other circuit commands do, a rung being edited is kept before lines move.
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      // Line numbers in the undo ring would point at the wrong lines once a line is inserted, so
      // the ring is emptied.
      this.history.head = this.history.tail;
      this.insertLines(this.selected, 1);
      this.lines[this.selected] = "$";
      this.drawArea.repaint();
      // If the dialog is cancelled, the new line stays a bare "$", which is an empty comment.
      this.editComment(this.selected);
   }

   /**
    * Selects the last line, which is normally the blank rung after the program, and starts editing
    * it.
    */
   public final void selectLast() {
      this.selectLine(this.lineCount - 1);
      this.beginEdit(this.lineCount - 1);
   }

   public final void insertEmptyLine() {
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      // Undo kind 3 records the index of the inserted line, so undo deletes it again.
      this.history.push(this.blank, this.selected, (byte) 3);
      this.insertLines(this.selected, 1);
      this.lines[this.selected] = this.blank;
      this.drawArea.repaint();
      this.caretPos.value = 0;
      this.mainFrame.pendingUpdate = true;
      this.beginEdit(this.selected);
   }

   /**
    * Tells the user that circuits up to page + 1 are protected and cannot be cut, copied or
    * deleted.
    */
   private void showRangeError() {
      MessageDialog2 dialog;
      (dialog = new MessageDialog2(this.mainFrame, Resources.viewProtectDisclaimerTitle, Resources.viewProtectRangeMessage1 + (this.mainFrame.menuPanel.page + 1) + Resources.passwordProtectedMessage, Resources.cutCopyDeleteNotAllowedMessage)).setVisible(true);
   }

   /**
    * Deletes a range of circuits entered as 1-based numbers. An empty or reversed range, a range
    * touching a hidden circuit, or one starting past the last circuit is refused with a beep. The
    * end is clamped to the last circuit, so with five circuits and a blank sixth line, 3 to 9
    * deletes circuits 3 to 5.
    */
   public final void deleteSelection() {
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      Point range = new Point();
      if (!this.askRange(range, Resources.deleteLadderTitle, Resources.confirmDeleteCircuitsMessage)) {
         return;
      }

      if (range.x >= 1 && range.y >= 1 && range.x <= range.y) {
         if (this.mainFrame.menuPanel.isAuthorized() && (range.x - 1 <= this.mainFrame.menuPanel.page || range.y - 1 <= this.mainFrame.menuPanel.page)) {
            Toolkit.getDefaultToolkit().beep();
            this.showRangeError();
            return;
         }

         if (range.x > this.lineCount - 1) {
            Toolkit.getDefaultToolkit().beep();
            return;
         }

         if (range.y > this.lineCount - 1) {
            range.y = this.lineCount - 1;
         }

         this.deleteLines(range.x - 1, range.y - range.x + 1);
         // The undo ring is emptied because its line numbers no longer match.
         this.history.head = this.history.tail;
         this.drawArea.repaint();
         this.mainFrame.pendingUpdate = true;
         return;
      }

      Toolkit.getDefaultToolkit().beep();
   }

   /**
    * Fills range with the two circuit numbers from a dialog that opens with the current circuit in
    * both fields. It returns false on cancel or when either field is not a number.
    */
   private boolean askRange(Point range, String title, String message) {
      InputDialog dialog;
      (dialog = new InputDialog(this.mainFrame, title, true)).firstLabel.setText(Resources.fromCircuitLabel);
      dialog.secondLabel.setText(Resources.toCircuitLabel);
      dialog.messageLabel.setText(message);
      dialog.firstField.setText(String.valueOf(this.selected + 1));
      dialog.secondField.setText(String.valueOf(this.selected + 1));
      dialog.setVisible(true);
      if (!dialog.confirmed) {
         return false;
      }

      try {
         range.x = Integer.parseInt(dialog.firstField.getText());
         range.y = Integer.parseInt(dialog.secondField.getText());
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Starts moving the selected circuit; the next moveMarked call moves it to wherever the
    * selection is then.
    */
   public final void beginMark() {
      this.markStart = this.selected;
      this.markMode = true;
      TL50.statusPanel.message = Resources.movingCircuitLabel + (this.selected + 1) + Resources.pressEnterMessage;
      TL50.statusPanel.repaint();
   }

   /**
    * Moves the marked line to the selected position when confirm is true; any call ends mark mode.
    */
   public final void moveMarked(boolean confirm) {
      this.markMode = false;
      int target = this.selected;
      TL50.statusPanel.message = this.blank;
      TL50.statusPanel.repaint();
      if (confirm) {
         if (target == this.markStart) {
            return;
         }

         // Moving down copies the line into place before removing the original, which shifts the
         // copy up by one, so it ends at target - 1. From 2 to 5, it lands at 4.
         if (target > this.markStart) {
            this.insertLines(target, 1);
            this.lines[target] = this.lines[this.markStart];
            this.deleteLines(this.markStart, 1);
            this.selected = target - 1;
         } else {
            // Moving up removes the original first, which leaves the lines above it in place, and
            // then inserts at target.
            String moved = this.lines[this.markStart];
            this.deleteLines(this.markStart, 1);
            this.insertLines(target, 1);
            this.lines[target] = moved;
            this.selected = target;
         }

         this.history.head = this.history.tail;
         this.mainFrame.pendingUpdate = true;
         this.drawArea.repaint();
      }
   }

   /**
    * Moves a range of circuits into the clip lines and deletes them from the program; the two
    * numbers may be given in either order.
    */
   public final void cutLines() {
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      Point range = new Point();
      if (!this.askRange(range, Resources.cutLadderTitle, Resources.confirmCutMessage)) {
         return;
      }

      // As for Copy and Delete, the range stops at the last circuit: the trailing blank rung and
      // the unused slots after it are never cut.
      if (Math.min(range.x, range.y) > this.lineCount - 1 || Math.min(range.x, range.y) < 1) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      range.x = Math.min(range.x, this.lineCount - 1);
      range.y = Math.min(range.y, this.lineCount - 1);

      if (this.mainFrame.menuPanel.isAuthorized() && (range.x - 1 <= this.mainFrame.menuPanel.page || range.y - 1 <= this.mainFrame.menuPanel.page)) {
         Toolkit.getDefaultToolkit().beep();
         this.showRangeError();
         return;
      }

      // Either order works: 4 to 2 cuts circuits 2 to 4, which is 3 lines.
      int start;
      if (range.y >= range.x) {
         start = range.x - 1;
         this.clipCount = range.y - range.x + 1;
      } else {
         start = range.y - 1;
         this.clipCount = range.x - range.y + 1;
      }

      this.clipLines = new String[this.clipCount];

      for (int index = 0; index < this.clipCount; ++index) {
         this.clipLines[index] = this.lines[start + index];
      }

      this.deleteLines(start, this.clipCount);
      this.history.head = this.history.tail;
      this.mainFrame.pendingUpdate = true;
      this.drawArea.repaint();
      Runtime.getRuntime().gc();
   }

   /**
    * Copies a range into the clip lines without changing the program or the undo ring. An end past
    * the last circuit is clamped to it.
    */
   public final void copyLines() {
      if (this.editing) {
         this.commitEdit(true);
      }

      Point range = new Point();
      if (!this.askRange(range, Resources.copyLadderTitle, Resources.confirmCopyMessage)) {
         return;
      }

      // As for Cut, a range that starts past the last circuit or before circuit 1 copies nothing.
      if (Math.min(range.x, range.y) > this.lineCount - 1 || Math.min(range.x, range.y) < 1) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      if (this.mainFrame.menuPanel.isAuthorized() && (range.x - 1 <= this.mainFrame.menuPanel.page || range.y - 1 <= this.mainFrame.menuPanel.page)) {
         Toolkit.getDefaultToolkit().beep();
         this.showRangeError();
         return;
      }

      int start;
      if (range.y >= range.x) {
         start = range.x - 1;
         if (range.y > this.lineCount - 1) {
            range.y = this.lineCount - 1;
         }

         this.clipCount = range.y - range.x + 1;
      } else {
         start = range.y - 1;
         if (range.x > this.lineCount - 1) {
            range.x = this.lineCount - 1;
         }

         this.clipCount = range.x - range.y + 1;
      }

      this.clipLines = new String[this.clipCount];

      for (int index = 0; index < this.clipCount; ++index) {
         this.clipLines[index] = this.lines[start + index];
      }

      Runtime.getRuntime().gc();
   }

   /**
    * Inserts the clip lines at the selected line, pushing it and all later lines down, and empties
    * the undo ring.
    */
   public final void pasteLines() {
      if (this.editing && this.commitEdit(true)) {
         this.setScrollMax(this.lineCount + 1);
      }

      this.insertLines(this.selected, this.clipCount);

      for (int index = 0; index < this.clipCount; ++index) {
         this.lines[this.selected + index] = this.clipLines[index];
      }

      this.history.head = this.history.tail;
      this.mainFrame.pendingUpdate = true;
      this.drawArea.repaint();
   }

   public final void findText() {
      KeyHandler keys = new KeyHandler(this);
      if (this.searchDialog == null) {
         this.searchDialog = new NumberInputDialog(this.mainFrame, Resources.findLabelTitle, true);
         this.searchDialog.promptLabel.setText(Resources.labelNamePromptLabel);
         this.searchDialog.messageLabel.setText(Resources.f2SelectLabel);
         this.searchDialog.inputField.addKeyListener(keys);
      }

      this.searchDialog.inputField.setText(this.searchText);
      this.searchDialog.setVisible(true);
      // A true okEnabled after the dialog closes means no search, and the previous text is kept.
      if (this.searchDialog.okEnabled) {
         return;
      }

      this.searchText = this.searchDialog.inputField.getText();
      String pattern = this.searchText.toUpperCase();
      MessageDialog prompt;
      (prompt = new MessageDialog(this.mainFrame, Resources.continueSearchQuestion, true)).setLocation(this.mainFrame.getLocation().x + 200, this.mainFrame.getLocation().y + 300);
      prompt.line1Label.setText(Resources.continueSearchMessage + " \"" + pattern + "\"? ");

      for (int line = 0; line < this.lineCount; ++line) {
         if (this.lines[line].toUpperCase().indexOf(pattern) != -1) {
            this.selectLine(line);
            prompt.setVisible(true);
            if (!prompt.confirmed) {
               return;
            }
         }
      }

      Runtime.getRuntime().gc();
   }

   /**
    * Leaves a program of one blank line, selected and scrolled to the top, and resets the file
    * name and window title to untitled.
    */
   public final void clearDocument() {
      if (this.lineCount > 1) {
         for (int line = 1; line < this.lineCount; ++line) {
            this.lines[line] = null;
         }
      }

      this.lines[0] = this.blank;
      this.lineCount = 1;
      this.selected = 0;
      this.previousSelected = 0;
      this.setScrollMax(this.lineCount + 1);
      if (TL50.fileHandler != null) {
         TL50.fileHandler.fileName = Resources.untitledFileName;
      }

      this.mainFrame.setTitle(this.mainFrame.title + Resources.untitledFileName);
      this.setScrollPosition(0, 0);
   }

   /**
    * Restores the latest undo entry after saving any pending edit: kind 3 deletes the line that
    * was inserted, and kind 1 puts back the saved line text. An empty ring prints a message and
    * changes nothing.
    */
   public final void undo() {
      this.commitEdit(true);
      if (this.history.head == this.history.tail) {
         System.out.println(Resources.undoBufferEmptyMessage);
         return;
      }

      // head steps back around a ring of ten slots, with 0 wrapping to 9.
      this.history.head--;
      if (this.history.head < 0) {
         this.history.head = 9;
      }

      String text = this.history.texts[this.history.head];
      int line = this.history.values[this.history.head];
      if (this.history.currentKind() == 3) {
         this.deleteLines(line, 1);
      } else if (this.history.currentKind() == 1) {
         this.lines[line] = text;
      }

      this.drawArea.repaint();
   }

   /**
    * Each wheel notch moves the selection by one line, kept within the scroll bar's range. It
    * saves any edit first and moves the scroll bar along with the selection.
    */
   public final void mouseWheelMoved(MouseWheelEvent event) {
      int rotation = event.getWheelRotation();
      int line;
      if ((line = this.selected + rotation) > this.mainFrame.vScroll.getMaximum()) {
         line = this.mainFrame.vScroll.getMaximum();
      } else if (line < this.mainFrame.vScroll.getMinimum()) {
         line = this.mainFrame.vScroll.getMinimum();
      }

      if (this.editing) {
         this.commitEdit(true);
      }

      this.selectLine(line);
      this.mainFrame.vScroll.setValue(line);
   }
}
