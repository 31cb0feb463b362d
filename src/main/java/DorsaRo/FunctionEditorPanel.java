/*
 * Builds an editor for 256 numbered TBASIC custom functions: a text editor stacked over a help
 * pane, beside a control column of find, navigation, rename, view, keyword-help, undo and abort
 * controls. The texts live in functionTexts, one slot per function, while the editor shows only
 * the function at currentIndex. selectFunction writes the editor text and caret back into their
 * slots before loading another function, so code that reads functionTexts sees the open function's
 * edits only after a switch or a Find. Every control routes through actionPerformed by its action
 * command. Function names come from page 5 of ioTable, which must be set before the lists are
 * built or a function is selected or renamed.
 */
package DorsaRo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.undo.UndoManager;

public final class FunctionEditorPanel extends JPanel implements ActionListener {
    /**
     * The first entry is a heading, not a keyword. showKeywordHelp turns it into the topic "tbasic/-
     * keyword helps -", which showHelp answers with the news page.
     */
    private String[] keywordList = new String[]{" - Keyword Helps -", "ABS()", "ADC()", "ASC()", "CALL", "CHR$()", "CLRBIT", "CLRIO", "CRC16()", "DELAY", "ELSE", "FOR", "GetCtrSV()", "GetTimerSV()", "GetHigh16()", "GOTO", "HEX$()", "HEXVAL()", "HSCDEF", "HSCOFF", "HSTIMER", "IF", "INCOMM()", "INPUT$()", "INTRDEF", "INTROFF", "LEN()", "LET", "LOAD_EEP()", "LOAD_EEP$()", "LSHIFT", "MID$()", "NETCMD$()", "NEXT", "OUTCOMM", "PAUSE", "PIDcompute()", "PIDdef", "PMON", "PMOFF", "PRINT", "PulseFrequency()", "PulsePeriod()", "PulseWidth()", "ReadModbus()", "ReadMB2", "REFRESH", "REM", "RESET", "RETURN", "RSHIFT", "SAVE_EEP", "SAVE_EEP$", "SetBAUD", "SetBIT", "SetCtrSV", "SetDAC", "SetDimmer", "SetHIGH16", "SetLCD", "SetIO", "SetPassword", "SetProtocol", "SetPWM", "SetSystem", "SetTimerSV", "STATUS()", "StepCount()", "StepCountAbs()", "StepHome", "StepMove", "StepMoveAbs", "StepSpeed", "StepStop", "STR$()", "STRCMP", "STRLWR$()", "STRUPR$()", "TESTBIT", "TestIO", "THEN", "ToggleIO", "VAL", "WHILE", "WriteModbus", "WriteMB2"};
    ComponentHideListener ioTableHideListener = new ComponentHideListener(this);
    /**
     * Zero-based number of the function shown in the editor; list entries are this plus one
     * because entry 0 is a prompt.
     */
    int currentIndex = 0;
    /**
     * Cleared by refreshFunctionLists each time the lists are rebuilt.
     */
    boolean populated = false;
    /**
     * Stored text of each function 0..255; the open function's slot is refreshed from the editor
     * only by selectFunction and the Find button.
     */
    String[] functionTexts = new String[256];
    /**
     * Caret saved per function when leaving it, restored when it is selected again or its edits
     * are aborted.
     */
    int[] caretPositions = new int[256];
    TL50 owner;
    /**
     * Must be set before the lists are built; page 5 holds the function names and their name
     * hashes.
     */
    CharClassifier ioTable;
    private JPanel controlPanel = new JPanel();
    private JSplitPane splitPane;
    private JScrollPane editorScroll;
    JEditorPane helpPane;
    private JScrollPane helpScroll;
    JEditorPane editorPane;
    JComboBox functionSelector;
    private JComboBox viewSelector;
    private JComboBox keywordSelector;
    private JPanel centerPanel;
    private JPanel wrapperPanel;
    private JTextField findField;
    private JLabel statusLabel;
    /**
     * Cleared by showTipOnce, so the tip dialog appears at most once per panel.
     */
    private boolean showTip = true;
    /**
     * Attached to the editor's document, so it records every edit; selectFunction and Abort
     * discard its history so undo never reaches into another function's text.
     */
    protected UndoManager undoManager = new UndoManager();
    /**
     * Position where the next Find resumes in the current function; 0 means a new search, which
     * also runs the mark-all pass in findText.
     */
    private int findOffset = 0;
    /**
     * Next function Find All moves to, wrapping from 255 back to 0.
     */
    int nextFindIndex = 0;
    /**
     * While true, actionPerformed ignores every event; renameFunction sets it while changing the
     * view list so the viewer does not open.
     */
    private boolean suppressEvents = false;
    private String newsUrlText = "http://www.vendor.example/news1.htm";
    /**
     * Chosen once by createNewsPane and reused by reloadNews and by the heading topic in showHelp.
     */
    private URL newsUrl;
    /**
     * Text the function had when selectFunction opened it; Abort puts it back.
     */
    private String savedText;
    /**
     * Read-only viewer for another function, built on the first ViewFn and reused afterwards.
     */
    JDialog viewDialog;
    JTextArea viewArea;
    JScrollPane viewScroll;

    public FunctionEditorPanel(TL50 owner) {
        // One key handler is shared by the frame, the help pane and the editor, so the same keys
        // work whichever of them has focus.
        EditorKeyHandler keyHandler = new EditorKeyHandler(this);
        this.owner = owner;
        this.owner.functionFrame.addKeyListener(keyHandler);
        this.setLayout(new BorderLayout());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.ipadx = 2;
        buttonConstraints.ipady = 2;
        buttonConstraints.insets = new Insets(2, 2, 2, 2);
        buttonConstraints.insets.bottom = 0;
        // Find and Undo span two grid columns; the component after each uses REMAINDER, so Find
        // All and Abort close the same rows.
        buttonConstraints.gridwidth = 2;
        buttonConstraints.weightx = 1.0D;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.fill = GridBagConstraints.BOTH;
        this.controlPanel.setLayout(layout);
        constraints.gridheight = 5;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.ipadx = 2;
        constraints.ipady = 2;
        constraints.insets = new Insets(2, 2, 2, 2);
        this.controlPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Control"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        this.controlPanel.setPreferredSize(new Dimension(220, 320));
        this.functionSelector = new JComboBox();
        this.functionSelector.setBackground(new Color(255, 250, 250));
        this.functionSelector.setActionCommand("SelectFn");
        this.functionSelector.addActionListener(this);
        this.functionSelector.setMaximumRowCount(16);
        this.viewSelector = new JComboBox();
        this.viewSelector.setBackground(new Color(214, 229, 223));
        this.viewSelector.setActionCommand("ViewFn");
        this.viewSelector.addActionListener(this);
        this.viewSelector.setMaximumRowCount(16);
        JButton renameButton;
        (renameButton = new JButton("Rename Function")).setActionCommand("renameFn");
        renameButton.addActionListener(this);
        JButton findButton;
        (findButton = new JButton("Find")).setActionCommand("findButton");
        findButton.addActionListener(this);
        JButton findAllButton;
        (findAllButton = new JButton("Find All")).setActionCommand("findAllButton");
        findAllButton.addActionListener(this);
        this.findField = new JTextField();
        this.findField.setSelectionColor(Color.yellow);
        // Pressing Enter in the find field runs the same command as the Find button.
        this.findField.setActionCommand("findButton");
        this.findField.addActionListener(this);
        // Choosing an entry runs showKeywordHelp for that keyword.
        this.keywordSelector = new JComboBox(this.keywordList);
        this.keywordSelector.setActionCommand("insertKeyword");
        this.keywordSelector.addActionListener(this);
        JButton undoButton;
        (undoButton = new JButton("Undo")).setActionCommand("undoButton");
        undoButton.addActionListener(this);
        JButton abortButton;
        (abortButton = new JButton("Abort")).setActionCommand("abortButton");
        abortButton.addActionListener(this);
        JPanel navPanel = new JPanel();
        JButton firstButton = new JButton("<<");
        JButton prevButton = new JButton("<");
        JButton nextButton = new JButton(">");
        JButton lastButton = new JButton(">>");
        firstButton.addActionListener(this);
        // The << button jumps to the previous non-empty function and >> to the next non-empty one,
        // not to the first and last function.
        firstButton.setActionCommand("prevNEButton");
        prevButton.addActionListener(this);
        prevButton.setActionCommand("prevButton");
        nextButton.addActionListener(this);
        nextButton.setActionCommand("nextButton");
        lastButton.addActionListener(this);
        lastButton.setActionCommand("nextNEButton");
        navPanel.add(firstButton);
        navPanel.add(prevButton);
        navPanel.add(nextButton);
        navPanel.add(lastButton);
        // Reduced insets keep Find, Find All, the find field and the status label close together;
        // from the function list onward, rows get 5-pixel gaps above and below.
        constraints.insets.bottom = 0;
        this.controlPanel.add(findButton, buttonConstraints);
        this.controlPanel.add(findAllButton, constraints);
        constraints.insets.top = 0;
        this.controlPanel.add(this.findField, constraints);
        this.statusLabel = new JLabel();
        JButton viewOtherButton;
        (viewOtherButton = new JButton(" View Other Functions")).setActionCommand("viewOtherCFButton");
        viewOtherButton.addActionListener(this);
        this.controlPanel.add(this.statusLabel, constraints);
        constraints.insets.bottom = 5;
        constraints.insets.top = 5;
        this.controlPanel.add(this.functionSelector, constraints);
        this.controlPanel.add(navPanel, constraints);
        this.controlPanel.add(renameButton, constraints);
        this.controlPanel.add(this.viewSelector, constraints);
        this.controlPanel.add(this.keywordSelector, constraints);
        buttonConstraints.insets.bottom = 5;
        buttonConstraints.insets.top = 5;
        this.controlPanel.add(undoButton, buttonConstraints);
        this.controlPanel.add(abortButton, constraints);
        // The help pane starts on the news page; links clicked in it go to BrowserLinkListener.
        this.helpPane = this.createNewsPane();
        BrowserLinkListener linkListener = new BrowserLinkListener(this);
        this.helpPane.addHyperlinkListener(linkListener);
        this.helpPane.addKeyListener(keyHandler);
        this.helpScroll = new JScrollPane(this.helpPane);
        this.helpScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.helpScroll.setPreferredSize(new Dimension(420, 100));
        this.helpScroll.setMinimumSize(new Dimension(10, 10));
        JEditorPane editor;
        (editor = new JEditorPane()).setContentType("text/plain");
        editor.setBackground(Color.white);
        editor.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
        editor.setEditable(true);
        editor.setSelectionColor(Color.cyan);
        this.editorPane = editor;
        this.editorPane.setSize(2048, 500);
        this.editorPane.addKeyListener(keyHandler);
        this.editorPane.getDocument().addUndoableEditListener(this.undoManager);
        ConfigWindowCloser2 windowCloser = new ConfigWindowCloser2(this);
        this.owner.functionFrame.addWindowListener(windowCloser);
        this.editorScroll = new JScrollPane(this.editorPane);
        this.editorScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.editorScroll.setPreferredSize(new Dimension(420, 300));
        this.editorScroll.setMinimumSize(new Dimension(10, 10));
        // The vertical split stacks the editor above the help pane. A resize weight of 0.75 gives the
        // editor three quarters of any extra height.
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.editorScroll, this.helpScroll);
        this.splitPane.setOneTouchExpandable(true);
        this.splitPane.setResizeWeight(0.75D);
        this.splitPane.setDividerSize(10);
        this.centerPanel = new JPanel(new GridLayout(1, 0));
        this.wrapperPanel = new JPanel(new BorderLayout());
        this.centerPanel.add(this.splitPane);
        this.centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // The control column sits at the top of wrapperPanel; centerPanel takes the line-start
        // side of this BorderLayout and wrapperPanel the line-end side.
        this.wrapperPanel.add(this.controlPanel, "First");
        this.add(this.centerPanel, "Before");
        this.add(this.wrapperPanel, "After");

        // The frame icon comes from the class path in the application and from the applet code
        // base otherwise; a failure is only logged and leaves the default icon.
        try {
            URL iconUrl;
            if (!this.owner.runningAsApplet) {
                iconUrl = ClassLoader.getSystemResource("TL6small.gif");
            } else {
                iconUrl = new URL(this.owner.applet.getCodeBase(), "/TL6small.gif");
            }

            this.owner.functionFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
        } catch (Exception e) {
            System.out.println("Get Icon Exception:" + e);
        }

    }

    /**
     * Only the main editor picks up a changed tab size here; the viewer reads it once, when it is
     * first built.
     */
    public final void applyTabSize() {
        // owner.tabSize is used as the tab width in columns.
        this.editorPane.getDocument().putProperty("tabSize", new Integer(this.owner.tabSize));
    }

    /**
     * Status text in plain blue 11-point Arial with a leading space; showError uses bold red
     * 12-point for failures.
     */
    void showInfo(String message) {
        this.statusLabel.setFont(new Font("Arial", 0, 11));
        this.statusLabel.setForeground(Color.blue);
        this.statusLabel.setText(" " + message);
    }

    private void showError(String message) {
        this.statusLabel.setFont(new Font("Arial", 1, 12));
        this.statusLabel.setForeground(Color.red);
        this.statusLabel.setText(" " + message);
    }

    /**
     * Rebuilds both lists so that entry n names function n-1, with entry 0 as the prompt; for
     * example, function 0 labelled PUMP appears as entry 1, "1-PUMP".
     */
    public final void refreshFunctionLists() {
        this.functionSelector.removeAllItems();
        this.functionSelector.addItem("Select Function to Edit");
        this.viewSelector.removeAllItems();
        this.viewSelector.addItem("View Other Functions");

        // Needs the ioTable set and at least 256 names on page 5.
        for(int number = 1; number <= 256; ++number) {
            this.functionSelector.addItem(number + "-" + this.ioTable.pages[5].labels[number - 1]);
            this.viewSelector.addItem(number + "-" + this.ioTable.pages[5].labels[number - 1]);
        }

        this.populated = false;
    }

    /**
     * Shows three usage hints modally on the function frame.
     */
    public final void showTipOnce() {
        if (this.showTip) {
            (new MessageDialog2(this.owner.functionFrame, "TBASIC Language Help Tip", "1. Select the relevant text and press <F1> key to see the syntax help on the lower pane", "2. Select the name of a custom function and press <F1> to display it in another window", "3. Comment can be added to any variable name. E.g. A_pressure, DM[1]_cycle, Z$_model.")).setVisible(true);
            this.showTip = false;
        }

    }

    /**
     * Sizes the editor scroll area to the width left beside the control panel; for example, with a
     * panel 800 wide, a control panel 220 wide and a right border inset of 4, the width becomes
     * 800 - 220 - 8 = 572. Sizes of zero skip the resize, and every call clears the status line.
     */
    public final void repaint() {
        Dimension size = new Dimension();
        int width = this.getSize().width;
        int height = this.getSize().height;
        if (width > 0 && height > 0) {
            size.width = width - this.controlPanel.getSize().width - (this.controlPanel.getBorder().getBorderInsets(this).right << 1);
            size.height = height;
            this.editorScroll.setPreferredSize(size);
        }

        // Guards calls that arrive before the constructor assigns statusLabel.
        if (this.statusLabel != null) {
            this.showInfo("");
        }

    }

    /**
     * Searches the stored text of the current function case-insensitively from findOffset and
     * selects the match. It returns the offset just past the match and keeps it as the next start,
     * -1 when nothing follows, or 0 after an empty search is swapped for the prompt. Example: in
     * text "a=1 A=2", searching "a" from 0 finds 0 and returns 1; the next call finds 4 and
     * returns 5.
     */
    final int findText() {
        String text = this.functionTexts[this.currentIndex].toUpperCase();
        String search = this.findField.getText().toUpperCase();
        String placeholder = "<Enter Text to Find Here>";
        // The mark-all pass leaves the last match selected; the single-match step below then moves
        // the selection to the first match at or after findOffset.
        if (this.findOffset == 0) {
            // A new search first marks every match in red
            String allText = this.functionTexts[this.currentIndex].toUpperCase();
            String allSearch = this.findField.getText().toUpperCase();
            String allPlaceholder = "<Enter Text to Find Here>";
            int from = 0;
            // The field counts as empty when it is blank or still shows the prompt text.
            if (!allSearch.trim().equals("") && !this.findField.getText().equals(allPlaceholder)) {
                int found;
                while((found = allText.indexOf(allSearch, from)) != -1) {
                    this.editorPane.setCaretPosition(found);
                    this.editorPane.select(found, found + allSearch.length());
                    this.editorPane.setSelectedTextColor(Color.red);
                    this.editorPane.requestFocus();
                    from = found + allSearch.length();
                }
            }
        }

        if (!search.trim().equals("") && !this.findField.getText().equals(placeholder)) {
            this.findOffset = text.indexOf(search, this.findOffset);
            if (this.findOffset == -1) {
                return -1;
            } else {
                this.editorPane.setCaretPosition(this.findOffset);
                this.editorPane.select(this.findOffset, this.findOffset + search.length());
                this.editorPane.requestFocus();
                this.findOffset += search.length();
                return this.findOffset;
            }
        } else {
            // An empty search puts the prompt in the field and selects it so typing replaces it;
            // its 0 return counts as found for Find All.
            this.findField.setText(placeholder);
            this.findField.selectAll();
            this.findField.requestFocus();
            return 0;
        }
    }

    /**
     * Prompts for a new name for the current function, reopening the dialog while okEnabled is
     * clear and the name is empty or longer than maxNameLength. The name is applied only when
     * okEnabled is clear after the loop.
     */
    private void renameFunction() {
        NumberInputDialog dialog;
        (dialog = new NumberInputDialog(this.owner.functionFrame, Resources.editLabelNameTitle, true)).promptLabel.setText("CusF #" + (this.currentIndex + 1));
        dialog.inputField.setText(this.ioTable.pages[5].labels[this.currentIndex]);
        dialog.inputField.selectAll();
        dialog.inputField.requestFocus();

        while(true) {
            dialog.setVisible(true);
            if (dialog.okEnabled) {
                break;
            }

            if (dialog.inputField.getText().length() > TL50.ioTable.maxNameLength) {
                dialog.messageLabel.setText(Resources.labelNameTooLongMessage);
            } else {
                if (dialog.inputField.getText().length() != 0) {
                    break;
                }

                dialog.messageLabel.setText("Invalid Label Name");
            }
        }

        this.requestFocus();
        if (!dialog.okEnabled) {
            // Non-label characters become underscores, so "my fn" becomes "my_fn"; a name that
            // checkUniqueName rejects leaves everything unchanged.
            char[] chars = dialog.inputField.getText().toCharArray();

            for(int i = 0; i < chars.length; ++i) {
                if (!CharClassifier.isLabelChar(chars[i])) {
                    chars[i] = '_';
                }
            }

            dialog.inputField.setText(String.valueOf(chars));
            if (!this.ioTable.checkUniqueName(dialog.inputField.getText())) {
                return;
            }

            this.ioTable.pages[5].labels[this.currentIndex] = dialog.inputField.getText();
            // The hash of the upper-cased name is kept as a short beside the label, so two names
            // that differ only in case get the same hash.
            this.ioTable.pages[5].nameHashes[this.currentIndex] = (short)dialog.inputField.getText().toUpperCase().hashCode();
            // Each list entry is replaced by inserting the new text at currentIndex + 1 and
            // removing the old entry, which the insert pushed to currentIndex + 2.
            this.functionSelector.insertItemAt(this.currentIndex + 1 + "-" + dialog.inputField.getText(), this.currentIndex + 1);
            this.functionSelector.removeItemAt(this.currentIndex + 2);
            // Passing through entry 0 makes the box change its selection even though the entry
            // index stays the same.
            this.functionSelector.setSelectedIndex(0);
            this.functionSelector.setSelectedIndex(this.currentIndex + 1);
            // suppressEvents covers only the view list, so the function list's selection changes
            // above still reach actionPerformed.
            this.suppressEvents = true;
            this.viewSelector.insertItemAt(this.currentIndex + 1 + "-" + dialog.inputField.getText(), this.currentIndex + 1);
            this.viewSelector.removeItemAt(this.currentIndex + 2);
            this.viewSelector.setSelectedIndex(0);
            this.viewSelector.setSelectedIndex(this.currentIndex + 1);
            this.suppressEvents = false;
        }

    }

    /**
     * Turns the chosen keyword into a help topic by lower-casing it, trimming it and cutting it at
     * a "(" past position 0, so "CHR$()" gives "tbasic/chr$". Any exception is swallowed, and the
     * help pane stays as it was.
     */
    public final void showKeywordHelp() {
        try {
            int parenIndex;
            String keyword;
            if (!(keyword = ((String)this.keywordSelector.getSelectedItem()).toLowerCase().trim()).equals("")) {
                if ((parenIndex = keyword.indexOf('(')) > 0) {
                    keyword = keyword.substring(0, parenIndex);
                }

                this.showHelp("tbasic/" + keyword);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Dispatches on the action command; every branch is skipped while suppressEvents is set.
     */
    public final void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (!this.suppressEvents) {
            // Undo failures, such as having nothing left to undo, are printed and ignored.
            if (command.equals("undoButton")) {
                try {
                    this.undoManager.undo();
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                // Abort asks for confirmation, then restores the text and caret the function had
                // when it was opened and clears the undo history.
                if (command.equals("abortButton")) {
                    MessageDialog dialog;
                    (dialog = new MessageDialog(this.owner)).line1Label.setText("Abort Changes to this Custom Function?");
                    dialog.setModal(true);
                    dialog.setVisible(true);
                    if (dialog.confirmed) {
                        this.editorPane.setText(this.savedText);
                        this.editorPane.setCaretPosition(this.caretPositions[this.currentIndex]);

                        try {
                            this.undoManager.discardAllEdits();
                        } catch (Exception e) {
                            System.out.println(event);
                        }
                    }
                } else if (command.equals("renameFn")) {
                    this.renameFunction();
                } else if (command.equals("findAllButton")) {
                    int searched = 0;

                    while(searched < 256) {
                        if (this.findText() >= 0) {
                            this.showInfo("Find in All CusF");
                            break;
                        }

                        this.nextFindIndex = this.currentIndex + 1;
                        if (this.nextFindIndex >= 256) {
                            this.nextFindIndex = 0;
                        }

                        this.selectFunction(this.nextFindIndex);
                        ++searched;
                        this.findOffset = 0;
                    }

                    // searched reaches 256 only when no function matched, so the beep and the
                    // error show only then.
                    if (searched == 256) {
                        Toolkit.getDefaultToolkit().beep();
                        this.showError("Text Not Found");
                    }
                } else if (command.equals("findButton")) {
                    this.functionTexts[this.currentIndex] = this.editorPane.getText();
                    if (this.findText() < 0) {
                        Toolkit.getDefaultToolkit().beep();
                        this.showError(" Text Not Found");
                        this.findOffset = 0;
                    } else {
                        this.showInfo("Find only in this CusF");
                    }
                } else {
                    // Entry 0 is the prompt and is ignored; entry n opens function n-1.
                    if (command.equals("SelectFn")) {
                        if (this.functionSelector.getSelectedIndex() > 0) {
                            this.selectFunction(this.functionSelector.getSelectedIndex() - 1);
                        }

                        return;
                    }

                    // The viewer shows the stored text of the chosen function; for the open
                    // function this is its text as of the last switch or Find.
                    if (command.equals("ViewFn")) {
                        int selectedIndex;
                        if ((selectedIndex = this.viewSelector.getSelectedIndex()) > 0) {
                            if (this.viewDialog == null) {
                                this.viewDialog = new JDialog(this.owner.functionFrame);
                                this.viewArea = new JTextArea();
                                this.viewScroll = new JScrollPane(this.viewArea);
                                this.viewDialog.getContentPane().add(this.viewScroll);
                                this.viewDialog.setBounds(300, 50, 500, 600);
                                this.viewArea.setSize(500, 600);
                                this.viewArea.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
                                this.viewArea.setEditable(false);
                                this.viewArea.setBackground(new Color(237, 247, 242));
                                // The tab size is read only here, when the viewer is first built.
                                this.viewArea.getDocument().putProperty("tabSize", new Integer(this.owner.tabSize));
                            }

                            this.viewDialog.setTitle(new StringBuffer("View Custom Function # ").append(this.viewSelector.getSelectedItem()).toString());
                            this.viewArea.setText(this.functionTexts[selectedIndex - 1]);
                            this.viewArea.setCaretPosition(0);
                            this.viewDialog.setVisible(true);
                        }
                    } else if (command.equals("insertKeyword")) {
                        this.showKeywordHelp();
                    } else {
                        int index;
                        // Previous and next stop at 0 and 255 at the ends instead of wrapping.
                        if (command.equals("prevButton")) {
                            this.selectFunction((index = this.currentIndex) > 0 ? index - 1 : index);
                        } else if (command.equals("prevNEButton")) {
                            this.selectPrevNonEmpty();
                        } else if (command.equals("nextButton")) {
                            this.selectFunction((index = this.currentIndex) < 255 ? index + 1 : index);
                        } else if (command.equals("nextNEButton")) {
                            this.selectNextNonEmpty();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the news page chosen by createNewsPane; failures are only printed.
     */
    public final void reloadNews() {
        try {
            this.helpPane.setPage(this.newsUrl);
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Shows help for a topic path such as "tbasic/abs" and reports whether anything was shown. A
     * language other than en uses a "<language>_Help/" folder, falling back to "Help/" when the
     * local folder is missing; applets skip that check. An applet opens the page in a new browser
     * window, while the application loads it into the help pane from the install folder.
     */
    public final boolean showHelp(String topic) {
        String helpDir = "Help/";
        IntHolder type = new IntHolder();
        if (!this.owner.language.equalsIgnoreCase("en")) {
            helpDir = this.owner.language.toLowerCase() + "_Help/";
            if (!this.owner.runningAsApplet) {
                String localDir = this.owner.installDir + "public/" + helpDir;
                File localFile = new File(localDir);
                System.out.println("Helplocation=" + localFile + " Exist=" + localFile.exists());
                if (!localFile.exists()) {
                    helpDir = "Help/";
                }
            }
        }

        int index;
        if (this.owner.runningAsApplet) {
            try {
                URL url = new URL(this.owner.applet.getCodeBase(), helpDir + topic + ".htm");
                this.owner.applet.getAppletContext().showDocument(url, "_blank");
                return true;
            } catch (Exception e) {
                ExceptionDialogs.showException(this.owner, e.toString(), "");
                return false;
            }
        } else {
            String dir = this.owner.installDir + "public/" + helpDir;

            try {
                // The heading entry of the keyword list maps to this topic and shows the news
                // page.
                if (topic.equals("tbasic/- keyword helps -")) {
                    this.helpPane.setPage(this.newsUrl);
                } else {
                    this.helpPane.setPage("file:///" + dir + topic + ".htm");
                }

                return true;
            } catch (Exception e) {
                // No help page: describe the selected name as an I/O, timer or counter label instead
                String name = topic.substring(7);
                if ((index = this.owner.compiler.lookupOperand(name, type)) != -1) {
                    // The pane is switched to plain text with the editor's font and tab size
                    // before the description is written.
                    this.helpPane.setContentType("text/plain");
                    this.helpPane.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
                    this.helpPane.getDocument().putProperty("tabSize", new Integer(this.owner.tabSize));
                    this.helpPane.setSize(2048, 500);
                    this.helpPane.setBackground(new Color(237, 247, 242));
                    String kind = "";
                    // Types 'R' and 'L' both count as Relay. A type not listed here leaves the kind
                    // empty.
                    if (type.value == 'I') {
                        kind = "Input";
                    } else if (type.value == 'O') {
                        kind = "Output";
                    } else if (type.value != 'R' && type.value != 'L') {
                        if (type.value == 'T') {
                            kind = "Timer";
                        } else if (type.value == 'C') {
                            kind = "Counter";
                        }
                    } else {
                        kind = "Relay";
                    }

                    this.helpPane.setText(this.editorPane.getSelectedText() + " = " + kind + " #" + (index + 1));
                    this.helpPane.setCaretPosition(0);
                    return true;
                } else {
                    System.out.println("Bad URL or non existence site");
                    return false;
                }
            }
        }
    }

    /**
     * Builds the read-only help pane and, on first use, picks the news page, with a separate page
     * when owner.educational is set. A page that fails to load leaves the pane empty and is only
     * logged; the pane is returned in every case.
     */
    private JEditorPane createNewsPane() {
        JEditorPane pane;
        (pane = new JEditorPane()).setEditable(false);

        try {
            if (this.newsUrl == null) {
                if (this.owner.educational) {
                    this.newsUrl = new URL("http://www.vendor.example/news2.htm");
                } else {
                    this.newsUrl = new URL(this.newsUrlText);
                }
            }

            URL url;
            if ((url = this.newsUrl) != null) {
                try {
                    pane.setPage(url);
                } catch (IOException e) {
                    System.err.println("Attempted to read a bad URL: " + url);
                }
            } else {
                System.err.println("Couldn't find file: TextSampleDemoHelp.html");
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return pane;
    }

    /**
     * Empties all 256 function slots and carets, returns to function 0 and rebuilds both lists;
     * refreshFunctionLists clears the lists again, so its own prompt items replace the ones added
     * just above.
     */
    public final void resetAll() {
        for(int i = 0; i < 256; ++i) {
            this.functionTexts[i] = Resources.blankText;
            this.caretPositions[i] = 0;
        }

        this.editorPane.setText(Resources.blankText);
        this.currentIndex = 0;
        this.functionSelector.removeAllItems();
        this.functionSelector.addItem("Select Function");
        this.viewSelector.removeAllItems();
        this.viewSelector.addItem("View Other Functions");
        this.refreshFunctionLists();
        // This call only asks the runtime to collect garbage.
        Runtime.getRuntime().gc();
    }

    /**
     * Counts the lines of a stored function. Blank or whitespace-only text gives 0; otherwise the
     * result is the newlines in the trimmed text, plus the one appended, plus 1. Example: "A",
     * newline, "B" gets a newline appended, holds two newlines and returns 3.
     */
    public final int countLines(int index) {
        int newlines = 0;
        String text;
        if ((text = this.functionTexts[index].trim() + "\n").equals("")) {
            return 0;
        } else if (text.equals("\n")) {
            return 0;
        } else {
            for(int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == '\n') {
                    ++newlines;
                }
            }

            return newlines + 1;
        }
    }

    /**
     * Requires ioTable to be set; the hide listener is registered before the custom tab is shown.
     */
    final void attachIoTable() {
        this.ioTable.addComponentListener(this.ioTableHideListener);
        this.ioTable.showCustomTab();
    }

    /**
     * Switches the editor to function index. Outside the protected range it stores the open
     * function's text and caret, asks for a name when that text is non-blank but unnamed, and
     * loads the new text and caret. It also records savedText for Abort, updates the title and
     * lists, and clears the undo history.
     */
    final void selectFunction(int index) {
        // While view protection is on, functions from first to last inclusive are
        // protected and cannot be opened.
        if (!this.owner.menuPanel.isAuthorized() || index < this.owner.menuPanel.first || index > this.owner.menuPanel.last) {
            this.functionTexts[this.currentIndex] = this.editorPane.getText();
            if (!this.functionTexts[this.currentIndex].trim().equals("") && this.ioTable.pages[5].labels[this.currentIndex].equals("")) {
                this.renameFunction();
            }

            this.caretPositions[this.currentIndex] = this.editorPane.getCaretPosition();
            // A null slot leaves the editor text as it was.
            if (this.functionTexts[index] != null) {
                this.editorPane.setText(this.functionTexts[index]);
            }

            this.savedText = this.functionTexts[index];
            this.editorPane.setCaretPosition(this.caretPositions[index]);
            this.currentIndex = index;
            String name = this.ioTable.pages[5].labels[this.currentIndex];
            String title = Resources.customFunctionTitle + " #" + String.valueOf(this.currentIndex + 1) + " - " + name;
            this.owner.functionFrame.setTitle(title);
            this.editorPane.setEditable(true);
            this.editorPane.requestFocus();
            this.refreshFunctionLists();
            // The list moves to entry index + 1 only when it does not already show this function.
            if (index != this.functionSelector.getSelectedIndex() - 1) {
                this.functionSelector.setSelectedIndex(index + 1);
            }

            try {
                this.undoManager.discardAllEdits();
            } catch (Exception e) {
                System.out.println(e);
            }
        } else {
            // Functions in the protected range cannot be opened
            this.owner.functionFrame.setVisible(false);
            this.owner.functionFrame.requestFocus();
            (new MessageDialog2(this.owner, Resources.viewProtectedCusFnTitle + (index + 1), Resources.viewProtectedCusFnMessage1, Resources.viewProtectedCusFnMessage2)).setVisible(true);
        }

    }

    /**
     * Walks back from the function before the current one to the nearest one whose text is neither
     * blankText nor a single newline; with none found it stops at 0 and opens that. Example: from
     * function 5, when only function 3 is non-empty, function 3 opens.
     */
    final void selectPrevNonEmpty() {
        int index = this.currentIndex;

        while(index > 0) {
            --index;
            if (!this.functionTexts[index].equals(Resources.blankText) && !this.functionTexts[index].equals("\n")) {
                break;
            }
        }

        this.selectFunction(index);
    }

    /**
     * Works like selectPrevNonEmpty but moves forward; with none found it ends on 255, so from
     * function 250 with every later one blank, function 255 opens.
     */
    final void selectNextNonEmpty() {
        int index = this.currentIndex;

        while(index < 255) {
            ++index;
            if (!this.functionTexts[index].equals(Resources.blankText) && !this.functionTexts[index].equals("\n")) {
                break;
            }
        }

        this.selectFunction(index);
    }
}
