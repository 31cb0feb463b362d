/*
 * Runs a dialog with seven tables of labelled entries, one CustomFieldPane each, and lets the user
 * browse, name and pick entries. Only the page at currentPage is visible. The chooser, the arrow
 * canvas and nextPage/prevPage all switch pages through showPage, and the last two step only
 * through the page indices in activeTabs. showTab and showCustomTab narrow that set and switch to
 * a yellow picking state, while closeTabs restores the blue browsing state. selectEntry turns the
 * chosen row into the result string, asking for a name and a set value when the row is blank.
 * Lookups compare a short hash of the upper-cased name before a case-insensitive string match.
 */
package DorsaRo;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;

/**
 * Children are placed with absolute bounds because the layout manager is cleared; addNotify later
 * shifts them all by the frame insets.
 */
public final class CharClassifier extends Dialog {
   TL50 owner;
   /**
    * Set by selectEntry and cleared by closeTabs.
    */
   public boolean selecting = false;
   public int selectedRow;
   /**
    * Holds what selectEntry picked: a label, a special bit short name, "sequencer_select", or an
    * empty string when a new name clashed with an existing one.
    */
   public String result;
   private FocusOnClickHandler mouseHandler = new FocusOnClickHandler(this);
   /**
    * True in the browsing state that closeTabs sets, and false after showTab or showCustomTab;
    * other classes read it through isMenuMode.
    */
   private boolean menuMode = true;
   /**
    * Set by startNumberEdit; other classes read and clear it through the static helpers at the end
    * of the class.
    */
   private boolean editingNumber = false;
   int rowHeight = 16;
   /**
    * Each of these arrays lists the page indices that nextPage and prevPage cycle through once it
    * becomes activeTabs. tabIndicesNoCustom swaps the custom function page 5 for the special bits
    * page 6, and allPageIndices is the only set that holds all seven.
    */
   private int[] allTabIndices = new int[]{0, 1, 2, 3, 4, 5};
   private int[] tabIndicesNoCustom = new int[]{0, 1, 2, 3, 4, 6};
   private int[] outputToCounterTabIndices = new int[]{1, 2, 3, 4};
   private int[] outputRelayTabIndices = new int[]{1, 2};
   private int[] counterTabIndices = new int[]{4};
   private int[] customTabIndices = new int[]{5};
   private int[] allPageIndices = new int[]{0, 1, 2, 3, 4, 5, 6};
   private int[] activeTabs;
   /**
    * A position inside activeTabs, not a page index; showTab and closeTabs reset it to 0 when it
    * falls past the end of a shorter set.
    */
   private int activeTabPos;
   private IndexPickerDialog shiftIoDialog;
   public CustomFieldPane[] pages;
   TextField editField;
   private String[] pageTitles;
   public int currentPage;
   private LabelEditKeyAdapter editKeyListener;
   Choice pageChooser;
   /**
    * Row pitch in pixels, 14 plus the font increment; it sizes the label font, the dialog height
    * and the edit field's vertical position.
    */
   int lineHeight;
   int lineHeightMinus;
   /**
    * Width of the label column, kept between 120 and 160 by repaint; the header, chooser, arrows
    * and pages are all sized from it.
    */
   int pageWidth;
   Color background;
   private ColumnHeaderCanvas columnHeader;
   Font labelFont;
   Font plainFont;
   Font boldFont;
   CustomFieldPane inputsPage;
   CustomFieldPane outputsPage;
   CustomFieldPane relaysPage;
   CustomFieldPane timersPage;
   CustomFieldPane countersPage;
   private String[] specialBitNames;
   private String[] specialBitShortNames;
   private ArrowCanvas pageArrows;
   /**
    * Makes addNotify grow the dialog by its insets only once, even if the peer is created again.
    */
   private boolean insetsAdjusted;
   int contentTop;
   /**
    * Dialog width after the last layout, or -1 before any layout; repaint applies only the change
    * since then, so its first call leaves pageWidth alone.
    */
   private int lastWidth;
   private String title;
   /**
    * One code per table for pages 0 to 5, handed out by findEntry; the special bits page has none.
    */
   private char[] tabCodes;
   // Longest label name; LabelEditKeyAdapter cuts edits to the same 16 characters.
   static final int maxNameLength = 16;

   /**
    * Builds every page and control up front; the dialog is modal from the start, and page 0 is
    * shown first.
    */
   public CharClassifier(TL50 owner) {
      super(owner);
      this.activeTabs = this.allTabIndices;
      this.pages = new CustomFieldPane[7];
      this.editField = new TextField();
      this.pageTitles = new String[7];
      this.currentPage = 0;
      this.editKeyListener = new LabelEditKeyAdapter(this);
      this.pageChooser = new Choice();
      this.lineHeight = 14 + Resources.fontIncrement;
      this.lineHeightMinus = this.lineHeight - 1;
      this.pageWidth = 120;
      this.background = Colors.paleBlue;
      this.columnHeader = new ColumnHeaderCanvas(this);
      this.labelFont = new Font(Resources.labelFontName, 0, this.lineHeight - 2);
      this.plainFont = new Font(Resources.dialogFontName, 0, 11);
      this.boldFont = new Font(Resources.dialogFontName, 1, 11);
      this.specialBitNames = new String[]{"SeqN:x", "Normally ON", "1st.Scan", "0.01s Clock", "0.02s Clock", "0.05s Clock", "0.1s Clock", "0.2s Clock", "0.5s Clock", "1.0s Clock", "1 min Clock", "RTC Error"};
      this.specialBitShortNames = new String[]{Resources.blankText, "Norm.On", "1st.Scan", "Clk:.01s", "Clk:.02s", "Clk:.05s", "Clk:0.1s", "Clk:0.2s", "Clk:0.5s", "Clk:1.0s", "Clk:1min", "RTC.Err"};
      this.insetsAdjusted = false;
      this.lastWidth = -1;
      this.title = Resources.ioLabelsTitle;
      this.tabCodes = new char[]{'i', 'o', 'r', 't', 'c', 'f'};
      this.owner = owner;
      this.setModal(true);
      // The short argument is the table size: 256 entries, except 512 for relays and 128 for
      // timers; page 6 gets exactly one entry per special bit name.
      this.pages[0] = this.inputsPage = new CustomFieldPane(this, (short)256);
      this.pages[1] = this.outputsPage = new CustomFieldPane(this, (short)256);
      this.pages[2] = this.relaysPage = new CustomFieldPane(this, (short)512);
      this.pages[3] = this.timersPage = new CustomFieldPane(this, (short)128);
      this.pages[4] = this.countersPage = new CustomFieldPane(this, (short)256);
      this.pages[5] = new CustomFieldPane(this, (short)256);
      // selectEntry indexes specialBitShortNames with a row from this page, so specialBitShortNames must
      // stay as long as specialBitNames.
      this.pages[6] = new CustomFieldPane(this, (short)this.specialBitNames.length);

      for(int i = 0; i < this.specialBitNames.length; ++i) {
         this.pages[6].labels[i] = this.specialBitNames[i];
      }

      // Only timers and counters are editable: selectEntry asks for a set value on them, and
      // repaint makes them 70 pixels wider than the other pages.
      this.pages[3].editable = true;
      this.pages[4].editable = true;
      // The special bit names copied above are fixed, and clearTables also leaves this page alone.
      this.pages[6].labelsEditable = false;
      this.pageTitles[0] = "Inputs";
      this.pageTitles[1] = "Outputs";
      this.pageTitles[2] = "Relays";
      this.pageTitles[3] = "Timers";
      this.pageTitles[4] = "Counters";
      this.pageTitles[5] = "Cust Func";
      this.pageTitles[6] = "Special Bits";
      this.setLayout(null);
      this.setBackground(this.background);
      this.setForeground(Colors.ink);
      // The height leaves room for 20 rows: with a lineHeight of 14 it is 80 + 280 = 360 pixels,
      // before addNotify adds the insets.
      this.setSize(202, 80 + this.lineHeight * 20);
      this.columnHeader.setFont(this.labelFont);
      this.columnHeader.setBounds(0, 24, this.pageWidth + 96, 20);
      this.columnHeader.addMouseListener(this.mouseHandler);
      this.add(this.columnHeader);
      this.add(this.pageChooser);

      // Every item carries the spaceText prefix; onPageChosen matches on the same prefixed text,
      // and checkUniqueName reuses the item text in its message.
      for(int i = 0; i < this.pageTitles.length; ++i) {
         this.pageChooser.addItem(Resources.spaceText + this.pageTitles[i]);
      }

      try {
         this.pageChooser.select(0);
      } catch (IllegalArgumentException ignored) {
      }

      this.pageChooser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      this.pageChooser.setBackground(Color.white);
      this.pageChooser.setFont(new Font(Resources.dialogFontName, 1, 12));
      this.pageChooser.setBounds(22, 2, this.pageWidth + 12, 26);
      this.pageArrows = new ArrowCanvas(this);
      this.pageArrows.setBounds(0, 2, this.pageWidth + 45, 22);
      this.pageArrows.addMouseListener(this.mouseHandler);
      this.add(this.pageArrows);
      this.add(this.editField);
      this.editField.addKeyListener(this.editKeyListener);
      // The edit field stays hidden until startNumberEdit moves it over the selected row.
      this.editField.setBounds(33, 50, this.pageWidth - 6, this.lineHeight + 7);
      this.editField.setVisible(false);
      this.editField.setFont(this.labelFont);
      this.editField.setColumns(16);

      // All seven pages are added in the same area; showPage hides the old page and shows the new
      // one, so only currentPage stays on screen.
      for(int i = 0; i < this.pages.length; ++i) {
         this.add(this.pages[i]);
      }

      this.pages[0].setVisible(true);
      this.repaint();
      this.setTitle(Resources.ioLabelsTitle);
      this.addWindowListener(new MainWindowCloser(this));
      ChoiceItemListener choiceListener = new ChoiceItemListener(this);
      this.pageChooser.addItemListener(choiceListener);
      this.addComponentListener(new ResizeRepainter(this));
      // Keys pressed on the dialog itself go to page 0's key handler, whichever page is showing.
      this.addKeyListener(this.pages[0].keyHandler);
   }

   public final void addNotify() {
      // The size is read before super.addNotify creates the native peer, because the insets are
      // only known after that; the stored size is taken as the content area.
      Dimension size = this.getSize();
      super.addNotify();
      if (!this.insetsAdjusted) {
         // Grow the dialog by its insets once and shift every child past the frame border.
         Insets insets = this.getInsets();
         // Example: insets of 4, 4, 23 and 4 turn 202 by 360 into 210 by 387, and the chooser at
         // (22, 2) moves to (26, 25).
         this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
         Component[] components = this.getComponents();

         for(int i = 0; i < components.length; ++i) {
            Point location;
            (location = components[i].getLocation()).translate(insets.left, insets.top);
            components[i].setLocation(location);
         }

         this.insetsAdjusted = true;
      }
   }

   /**
    * Empties the first six tables; the special bits page keeps its fixed names.
    */
   public final void clearTables() {
      for(int i = 0; i < 6; ++i) {
         if (i != 6) {
            this.pages[i].clearRows();
         }
      }

   }

   /**
    * The hash must be built exactly as findEntry and checkUniqueName build theirs, from the
    * upper-cased label truncated to short, or lookups miss the row. The number is also narrowed to
    * short.
    */
   public final void setEntry(int page, int row, String label, int number) {
      this.pages[page].labels[row] = label;
      this.pages[page].nameHashes[row] = (short)label.toUpperCase().hashCode();
      this.pages[page].numbers[row] = (short)number;
   }

   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      // The current page is shown again and its row canvas takes focus, so keys reach the table
      // once the dialog appears.
      this.pages[this.currentPage].setVisible(true);
      this.pages[this.currentPage].rowCanvas.requestFocus();
   }

   public final void repaint() {
      Insets insets = this.getInsets();
      Rectangle bounds = this.getBounds();
      // Only the width change since the last layout moves pageWidth. Example: a lastWidth of 250
      // and a new width of 280 give 120 + 30 = 150; another 30 would give 180, which is clamped to
      // 160.
      if (this.lastWidth > 0) {
         int delta = bounds.width - this.lastWidth;
         this.pageWidth += delta;
         if (this.pageWidth > 160) {
            this.pageWidth = 160;
         }

         if (this.pageWidth < 120) {
            this.pageWidth = 120;
         }

         this.columnHeader.setSize(this.pageWidth + 96, 20);
         this.pageChooser.setSize(this.pageWidth, 26);
         this.pageArrows.setSize(this.pageWidth + 45, 22);
         this.columnHeader.repaint();
      }

      // Pages start below the 46-pixel header area, measured from inside the top inset.
      this.contentTop = 46 + insets.top;

      for(int i = 0; i < this.pages.length; ++i) {
         // Editable pages are pageWidth + 120 wide and the others pageWidth + 50; all of them fill
         // the height minus the insets and 50 pixels.
         if (this.pages[i].editable) {
            this.pages[i].setBounds(0, this.contentTop, this.pageWidth + 120, this.getSize().height - insets.bottom - insets.top - 50);
         } else {
            this.pages[i].setBounds(0, this.contentTop, this.pageWidth + 50, this.getSize().height - insets.bottom - insets.top - 50);
         }
      }

      // The dialog then snaps to the current page's width, and lastWidth records it so the next
      // call sees only a user resize.
      this.setBounds(bounds.x, bounds.y, this.pages[this.currentPage].getSize().width + insets.left, bounds.height);
      this.lastWidth = this.getBounds().width;
      this.pages[this.currentPage].rowCanvas.requestFocus();
   }

   /**
    * Sets selecting and selectedRow from the current page's selection, then fills result.
    */
   final void selectEntry() {
      this.selecting = true;
      this.selectedRow = this.pages[this.currentPage].selected;
      // Special bits return the short name at the same row; for example, row 1 gives "Norm.On".
      if (this.currentPage == 6) {
         // Row 0 of the special bits table stands for the sequencer.
         if (this.selectedRow == 0) {
            this.result = "sequencer_select";
            return;
         }

         this.result = this.specialBitShortNames[this.selectedRow];
      } else {
         // A blank label means the row is undefined, so the user is asked for a name. The prompt
         // shows the page title and a 1-based number, so row 4 of inputs reads "Inputs #5".
         if (this.pages[this.currentPage].labels[this.selectedRow].equals("")) {
            NumberInputDialog dialog;
            (dialog = new NumberInputDialog(this.owner, Resources.defineLabelTitle, true)).promptLabel.setText(this.pageTitles[this.currentPage] + " #" + (this.selectedRow + 1));

            // okEnabled is the flag DialogCloseListener sets when the window is closed, and it
            // ends the loop; otherwise the prompt repeats until the text has 1 to 16 characters.
            while(true) {
               dialog.setVisible(true);
               if (dialog.okEnabled) {
                  break;
               }

               if (dialog.inputField.getText().length() > maxNameLength) {
                  dialog.messageLabel.setText(Resources.labelNameTooLongMessage);
               } else if (dialog.inputField.getText().length() == 0) {
                  dialog.messageLabel.setText("Invalid Label Name");
               } else {
                  break;
               }
            }

            // Runs only if the name prompt was not closed.
            if (!dialog.okEnabled) {
               char[] chars = dialog.inputField.getText().toCharArray();

               // Every character that is not a letter or digit becomes '_', so "Motor 1" is stored
               // as "Motor_1".
               for(int i = 0; i < chars.length; ++i) {
                  if (!isLabelChar(chars[i])) {
                     chars[i] = '_';
                  }
               }

               dialog.inputField.setText(String.valueOf(chars));
               // On a clash, result becomes an empty string and neither the name nor a set value
               // is stored.
               if (!this.checkUniqueName(dialog.inputField.getText())) {
                  this.result = "";
                  return;
               }

               this.pages[this.currentPage].labels[this.selectedRow] = dialog.inputField.getText();
               this.pages[this.currentPage].nameHashes[this.selectedRow] = (short)dialog.inputField.getText().toUpperCase().hashCode();
               // For custom functions, the selector entry after the row is replaced. For row 0,
               // "1-Name" is inserted at index 1, which pushes the old entry to index 2, and that
               // entry is then removed.
               if (this.currentPage == 5) {
                  this.owner.functionEditor.functionSelector.insertItemAt(String.valueOf(this.selectedRow + 1) + "-" + dialog.inputField.getText(), this.selectedRow + 1);
                  this.owner.functionEditor.functionSelector.removeItemAt(this.selectedRow + 2);
               }
            }

            if (this.pages[this.currentPage].editable) {
               dialog.setTitle("Define Set Value");
               dialog.promptLabel.setText(this.pages[this.currentPage].labels[this.selectedRow] + " Set Value:");
               dialog.inputField.setText("");
               dialog.setBackground(Color.yellow);
               dialog.promptLabel.setBackground(Color.yellow);
               dialog.messageLabel.setBackground(Color.yellow);

               // The set value prompt repeats, with a beep, until the text parses as an int; the
               // value is then narrowed to short.
               while(true) {
                  dialog.setVisible(true);

                  try {
                     this.pages[this.currentPage].numbers[this.selectedRow] = (short)Integer.parseInt(dialog.inputField.getText());
                     break;
                  } catch (Exception ex) {
                     Toolkit.getDefaultToolkit().beep();
                  }
               }
            }
         }

         // result is the row's label, which is still empty if the name prompt was closed.
         this.result = this.pages[this.currentPage].labels[this.selectedRow];
      }

   }

   final void showCustomTab() {
      this.menuMode = false;
      this.background = Colors.paleYellow;
      this.setBackground(this.background);
      // Only page 5 can be reached in this state.
      this.activeTabs = this.customTabIndices;
      this.title = Resources.selectCusFnTitle;
      this.activeTabPos = 0;
      this.showPage(this.activeTabs[0]);
      this.refreshColors();
      // The custom title is needed only while refreshColors applies it, so the default title is
      // put back for later calls.
      this.title = Resources.ioLabelsTitle;
   }

   final void returnToMain() {
      // Leaving is refused with a beep while the inline number editor is open.
      if (this.editField.isVisible()) {
         Toolkit.getDefaultToolkit().beep();
      } else {
         this.setVisible(false);
         TL50.ladderEditor.mainFrame.setVisible(true);
      }
   }

   final void closeTabs() {
      this.menuMode = true;
      this.background = Colors.paleBlue;
      this.setModal(false);
      this.activeTabs = this.allTabIndices;
      // activeTabPos may come from a longer set such as allPageIndices, so it is clamped before it
      // is used as an index.
      if (this.activeTabPos > this.activeTabs.length - 1) {
         this.activeTabPos = 0;
      }

      // If the page at that position is not the one showing, page 0 is shown instead. For example,
      // leaving Special Bits (page 6) at position 5 finds page 5 there and jumps to page 0.
      if (this.activeTabs[this.activeTabPos] != this.currentPage) {
         this.showPage(this.activeTabs[0]);
      }

      this.pages[this.currentPage].setBackground(this.background);
      this.selecting = false;
      this.refreshColors();
      this.showPage(this.currentPage);
   }

   /**
    * The item text must match the prefix used when the items were added in the constructor.
    * activeTabPos takes the page's position within activeTabs, or 0 for a page outside the set.
    */
   final void onPageChosen(ItemEvent event) {
      // Any exception from the lookup or the page switch is swallowed.
      try {
         for(int i = 0; i < this.pageTitles.length; ++i) {
            if (event.getItem().equals(Resources.spaceText + this.pageTitles[i])) {
               this.activeTabPos = 0;
               for(int pos = 0; pos < this.activeTabs.length; ++pos) {
                  if (this.activeTabs[pos] == i) {
                     this.activeTabPos = pos;
                  }
               }

               // A page outside activeTabs is still shown; only activeTabPos falls back to 0.
               this.showPage(i);
               break;
            }
         }
      } catch (Exception ignored) {
      }

   }

   private void showPage(int page) {
      Rectangle bounds = this.getBounds();
      // An out-of-range index changes nothing but the focus.
      if (page >= 0 && page < this.pages.length) {
         this.editField.setVisible(false);
         // The dialog width follows the page's width plus 4 pixels, and lastWidth is updated so
         // the next repaint does not treat this as a user resize.
         this.setBounds(bounds.x, bounds.y, this.pages[page].getSize().width + 4, bounds.height);
         this.lastWidth = this.getBounds().width;
         // The old page is hidden before currentPage is reassigned, because until then currentPage
         // still names it.
         this.pages[this.currentPage].setVisible(false);
         this.currentPage = page;
         // Keeps the chooser in step; a programmatic Choice.select does not fire an ItemEvent, so
         // onPageChosen is not entered again.
         this.pageChooser.select(this.currentPage);
         this.pages[this.currentPage].rowCanvas.requestFocus();
         this.pages[this.currentPage].setVisible(true);
         this.columnHeader.repaint();
      }

      this.pages[this.currentPage].rowCanvas.requestFocus();
   }

   public final void startNumberEdit() {
      int scroll = this.pages[this.currentPage].getVAdjustable().getValue();
      this.editingNumber = true;
      short number;
      // A stored -1 is shown as the blank text rather than as a number.
      if ((number = this.pages[this.currentPage].numbers[this.pages[this.currentPage].selected]) == -1) {
         this.editField.setText(Resources.blankText);
      } else {
         this.editField.setText(String.valueOf(number));
      }

      // The field sits right of the label column on the selected row, offset by the scroll
      // position. Example: lineHeight 14, row 10, scroll 56 and contentTop 69 give y = 140 - 56 +
      // 69 = 153.
      this.editField.setBounds(this.pageWidth + 28, this.pages[this.currentPage].selected * this.lineHeight - scroll + this.contentTop, 56, this.lineHeight + 7);
      this.editField.setVisible(true);
      this.owner.pendingUpdate = true;
      this.editField.requestFocus();
   }

   /**
    * The shift dialog is built and laid out once, then reused on later calls.
    */
   final void showShiftIoDialog() {
      if (this.shiftIoDialog == null) {
         this.shiftIoDialog = new IndexPickerDialog(this, this.owner, Resources.shiftIoTitle, true);
         this.shiftIoDialog.addItem(Resources.shiftIoDownLabel);
         this.shiftIoDialog.addItem(Resources.shiftIoUpLabel);
         this.shiftIoDialog.layoutBounds();
         this.shiftIoDialog.setVisible(false);
      }

      ListDialog dialog;
      (dialog = this.shiftIoDialog).repaint();
      dialog.show();
   }

   /**
    * Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII ones.
    */
   static boolean isLabelChar(char ch) {
      if (!Character.isLetterOrDigit(ch)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns false and shows a modal message on the first other row, in any of the seven tables,
    * whose name matches case-insensitively; the short hash is compared first as a cheap filter.
    */
   public final boolean checkUniqueName(String name) {
      short hash = (short)name.toUpperCase().hashCode();

      for(int page = 0; page < this.pages.length; ++page) {
         for(int row = 0; row < this.pages[page].count; ++row) {
            // The selected row of the current page is skipped, so a row can keep its own name;
            // only rows below each page's count are checked.
            if ((page != this.currentPage || row != this.pages[page].selected) && hash == this.pages[page].nameHashes[row] && name.equalsIgnoreCase(this.pages[page].labels[row])) {
               MessageDialog2 message;
               (message = new MessageDialog2(this.owner, Resources.duplicateNameMessage, name, Resources.alreadyUsedMessage, this.pageChooser.getItem(page) + "Table")).setModal(true);
               message.setBounds(this.getLocation().x + 100, this.getLocation().y + 100, 150, 150);
               message.setVisible(true);
               return false;
            }
         }
      }

      return true;
   }

   // Looks a label up in the first six tables; fills in its tab code, table and row.
   public final int findEntry(String name, CharPosition position) {
      String trimmed;
      // The name is trimmed before hashing, so surrounding spaces do not affect the match.
      short hash = (short)(trimmed = name.trim()).toUpperCase().hashCode();

      int page;
      // Pages are searched in order and the first match wins. Example: a name found at row 3 of
      // page 1 sets tabCode to tabCodes[1], page to 1 and row to 3, and returns 3.
      for(page = 0; page < 6; ++page) {
         for(int row = 0; row < this.pages[page].count; ++row) {
            if (hash == this.pages[page].nameHashes[row] && trimmed.equalsIgnoreCase(this.pages[page].labels[row])) {
               position.tabCode = this.tabCodes[page];
               position.page = page;
               position.row = row;
               return row;
            }
         }
      }

      // On a miss page keeps its old value; only tabCode 0, row -1 and the -1 return mark
      // the failure.
      position.tabCode = 0;
      position.row = -1;
      page = -1;
      return page;
   }

   final void nextPage() {
      this.pages[this.currentPage].setVisible(false);
      // Wraps around: with activeTabs {1, 2}, position 1 moves to 0 and shows page 1.
      if (this.activeTabPos < this.activeTabs.length - 1) {
         ++this.activeTabPos;
      } else {
         this.activeTabPos = 0;
      }

      this.currentPage = this.activeTabs[this.activeTabPos];
      this.showPage(this.currentPage);
   }

   final void prevPage() {
      this.pages[this.currentPage].setVisible(false);
      // Wraps the other way, from position 0 to the last entry.
      if (this.activeTabPos > 0) {
         --this.activeTabPos;
      } else {
         this.activeTabPos = this.activeTabs.length - 1;
      }

      this.currentPage = this.activeTabs[this.activeTabPos];
      this.showPage(this.currentPage);
   }

   final void showTab(int mode) {
      // The dialog is hidden first, because a change of modality on a visible dialog may have no
      // effect until the dialog is shown again.
      if (this.isVisible()) {
         this.setVisible(false);
      }

      this.menuMode = false;
      this.setModal(true);
      this.background = Colors.paleYellow;
      this.setBackground(this.background);
      // Modes 0 to 4 each pick a page set; any other value keeps the previous activeTabs.
      if (mode == 0) {
         this.activeTabs = this.tabIndicesNoCustom;
      } else if (mode == 1) {
         this.activeTabs = this.outputToCounterTabIndices;
      } else if (mode == 2) {
         this.activeTabs = this.outputRelayTabIndices;
      } else if (mode == 3) {
         this.activeTabs = this.counterTabIndices;
      } else if (mode == 4) {
         this.activeTabs = this.allPageIndices;
      }

      if (this.activeTabPos > this.activeTabs.length - 1) {
         this.activeTabPos = 0;
      }

      // If the current page belongs to the new set, it stays and activeTabPos is aligned to it;
      // otherwise the set's first page is shown.
      for(int i = 0; i < this.activeTabs.length; ++i) {
         if (this.activeTabs[i] == this.currentPage) {
            this.showPage(this.activeTabs[i]);
            this.activeTabPos = i;
            this.refreshColors();
            return;
         }
      }

      this.showPage(this.activeTabs[0]);
      this.refreshColors();
   }

   private void refreshColors() {
      this.setTitle(this.title);
      this.setBackground(this.background);
      this.columnHeader.setBackground(this.background);

      // Every page and row canvas gets the colour, not only the visible one, so later page
      // switches match.
      for(int i = 0; i < this.pages.length; ++i) {
         this.pages[i].setBackground(this.background);
         this.pages[i].rowCanvas.setBackground(this.background);
      }

      this.pages[this.currentPage].requestFocus();
      // For a modal dialog, setVisible(true) blocks until the dialog is hidden, so repaint runs
      // only after that.
      this.setVisible(true);
      this.repaint();
   }

   /**
    * These static helpers let other classes in the package read and set the private flags.
    */
   static boolean isMenuMode(CharClassifier dialog) {
      return dialog.menuMode;
   }

   /**
    * Returns the value just assigned.
    */
   static boolean setEditingNumber(CharClassifier dialog, boolean editingNumber) {
      return dialog.editingNumber = editingNumber;
   }

   static boolean isEditingNumber(CharClassifier dialog) {
      return dialog.editingNumber;
   }
}
