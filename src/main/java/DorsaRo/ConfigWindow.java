/*
 * Modal file and directory picker over a server listing. Showing it centres it on its parent,
 * connects through TL50.fileHandler and fills dirList from an "LS" request, directories ahead of
 * files; a failed listing keeps it hidden. Shared listeners route the buttons, the list and the
 * text field back to openTypedPath, createDirectory and deleteSelected, which send "MD" and "DL"
 * requests and re-list on success. setCurrentPath keeps currentPath and pathLabel equal, and every
 * request sends the label's text. reader and currentLine carry the latest server reply from the
 * request to the code that reads it.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * Modal directory browser over listings fetched through TL50.fileHandler; the caller reads the
 * outcome from getSelectedPath once the dialog has hidden.
 */
public final class ConfigWindow extends Dialog
{
    /**
     * Pseudo-entry for the parent directory; it is put at the top of the list below the root and
     * recognised by exact string equality.
     */
    private String parentLabel;
    /**
     * Empty at the root. openTypedPath only ever extends it with entries ending in '/' or cuts it
     * back to a '/', so a non-empty value ends in '/'.
     */
    private String currentPath;
    private String initialPath;
    /**
     * Set when showing begins; cleared again when the listing cannot be fetched.
     */
    boolean showing;
    /**
     * Stops addNotify from adding the insets a second time.
     */
    private boolean sized;
    private Panel contentPanel;
    Button cancelButton;
    Button okButton;
    Button makeDirButton;
    Button deleteButton;
    List dirList;
    private Label busyLabel;
    private Label pathLabel;
    private Label hintLabel;
    private TL50 owner;
    /**
     * Borrowed from TL50.fileHandler.reader after each request; closed after a full listing or a
     * Success reply.
     */
    private BufferedReader reader;
    private String currentLine;
    /**
     * List row selected after every refresh.
     */
    int selectedIndex;
    private Label promptLabel;
    TextField pathField;
    private FocusOnKeyListener keyHandler;
    private ListKeyListener listKeyHandler;
    /**
     * Result for the caller: the last entry opened, or initialPath after a cancel or window close.
     */
    private String selectedPath;
    
    public ConfigWindow(final TL50 owner) {
        super(owner);
        this.parentLabel = "[../            ]";
        this.currentPath = "";
        this.selectedPath = "";
        this.listKeyHandler = new ListKeyListener(this);
        this.keyHandler = new FocusOnKeyListener(this);
        this.initialPath = "";
        this.sized = false;
        this.contentPanel = new Panel();
        this.cancelButton = new Button();
        this.okButton = new Button();
        this.makeDirButton = new Button();
        this.deleteButton = new Button();
        this.dirList = new List(4);
        this.busyLabel = new Label();
        this.pathLabel = new Label();
        this.hintLabel = new Label();
        this.promptLabel = new Label();
        this.pathField = new TextField();
        this.setModal(true);
        this.setFont(new Font(Resources.dialogFontName, 0, 12 + Resources.fontIncrement));
        this.owner = owner;
        // Absolute positioning; the 300x331 size and all bounds are in client coordinates until
        // addNotify adds the frame insets.
        this.setLayout(null);
        this.setSize(300, 331);
        this.contentPanel.setLayout(null);
        this.add(this.contentPanel);
        this.contentPanel.setBackground(Colors.mediumBlue);
        this.contentPanel.setBounds(0, 0, 300, 330);
        this.pathField = new TextField();
        this.pathField.setBounds(75, 4, 160, 22);
        this.contentPanel.add(this.pathField);
        this.promptLabel.setText(Resources.fileNameLabel);
        this.promptLabel.setBounds(10, 5, 60, 20);
        this.contentPanel.add(this.promptLabel);
        this.dirList.setBackground(Color.white);
        this.dirList.setFont(new Font(Resources.monospacedFontName, 0, 12 + Resources.fontIncrement));
        this.contentPanel.add(this.dirList);
        this.dirList.setBounds(6, 46, 180, 260);
        this.okButton.setLabel(Resources.openButtonLabel);
        this.contentPanel.add(this.okButton);
        this.okButton.setBackground(Color.lightGray);
        this.okButton.setBounds(195, 50, 95, 26);
        this.cancelButton.setLabel(Resources.cancelButtonLabel);
        this.contentPanel.add(this.cancelButton);
        this.cancelButton.setBackground(Color.lightGray);
        this.cancelButton.setBounds(195, 100, 95, 26);
        this.makeDirButton.setLabel(Resources.mkdirButtonLabel);
        this.contentPanel.add(this.makeDirButton);
        this.makeDirButton.setBackground(Color.lightGray);
        this.makeDirButton.setBounds(195, 150, 95, 26);
        this.deleteButton.setLabel(Resources.deleteButtonLabel);
        this.contentPanel.add(this.deleteButton);
        this.deleteButton.setBackground(Color.lightGray);
        this.deleteButton.setBounds(195, 200, 95, 26);
        this.busyLabel.setText(Resources.getServerFileMessage);
        this.contentPanel.add(this.busyLabel);
        this.busyLabel.setForeground(Color.red);
        this.busyLabel.setBounds(12, 312, 234, 13);
        this.busyLabel.setVisible(false);
        this.contentPanel.add(this.pathLabel);
        this.pathLabel.setText("");
        this.pathLabel.setBounds(78, 30, 165, 16);
        this.pathLabel.setForeground(Color.blue);
        this.hintLabel.setText(Resources.currentDirLabel);
        this.contentPanel.add(this.hintLabel);
        this.hintLabel.setBounds(12, 30, 84, 16);
        this.hintLabel.setForeground(Color.blue);
        this.addWindowListener(new ConfigWindowCloser(this));
        // One action listener serves all four buttons, the list's double-click or Enter, and the
        // text field's Enter.
        final MenuActionListener listener = new MenuActionListener(this);
        final ChoiceSyncListener choiceListener = new ChoiceSyncListener(this);
        this.cancelButton.addActionListener(listener);
        this.cancelButton.addKeyListener(this.keyHandler);
        this.okButton.addActionListener(listener);
        this.okButton.addKeyListener(this.keyHandler);
        this.makeDirButton.addActionListener(listener);
        this.makeDirButton.addKeyListener(this.keyHandler);
        this.deleteButton.addActionListener(listener);
        this.deleteButton.addKeyListener(this.keyHandler);
        this.setResizable(false);
        this.dirList.addActionListener(listener);
        this.dirList.addItemListener(choiceListener);
        this.dirList.addKeyListener(this.listKeyHandler);
        this.pathField.addActionListener(listener);
    }
    
    @Override
    public final void addNotify() {
        // The size must be read before super.addNotify, because the insets are only known once the
        // native peer exists.
        final Dimension dimension = this.getSize();
        super.addNotify();
        if (this.sized) {
            return;
        }
        final Insets insets = this.getInsets();
        // Grow by the insets and shift every child by left/top. For example, with a 30-pixel title
        // bar the panel moves from y 0 to y 30 and the window grows by 30 plus the bottom inset.
        this.setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
        final Component[] components = this.getComponents();
        for (int i = 0; i < components.length; ++i) {
            final Point location;
            (location = components[i].getLocation()).translate(insets.left, insets.top);
            components[i].setLocation(location);
        }
        this.sized = true;
    }
    
    /**
     * An IOException is printed and reported as null, so callers treat it like the end of the
     * reply.
     */
    private String readLine() {
        try {
            return this.reader.readLine();
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("readline() Exception: ").append(ex).toString());
            return null;
        }
    }
    
    private boolean refreshListing() {
        // The list is emptied and the busy label shown before the request; if the request fails,
        // false comes back with the list left empty.
        this.dirList.removeAll();
        this.busyLabel.setVisible(true);
        // The request is "LS " plus the current path plus "/", e.g. "LS /" at the root.
        if (TL50.fileHandler.fetchFromServer(new StringBuffer().append("LS ").append(this.pathLabel.getText()).append("/").toString())) {
            this.reader = TL50.fileHandler.reader;
            try {
                while (true) {
                    this.currentLine = this.reader.readLine();
                    if (this.currentLine == null) {
                        try {
                            // End of listing: close the shared reader, ignoring errors.
                            TL50.fileHandler.reader.close();
                        }
                        catch (Exception ex2) {}
                        break;
                    }
                    // directories (ending in '/') come first, each group sorted case-insensitively
                    int itemCount;
                    // The first line goes in as is. Later lines are placed by insertion into the
                    // already sorted list, comparing upper-cased text.
                    if ((itemCount = this.dirList.getItemCount()) == 0) {
                        this.dirList.add(this.currentLine);
                    }
                    else if (this.currentLine.substring(this.currentLine.length() - 1).equals("/")) {
                        // A directory goes before the first file, or before the first directory it
                        // does not sort after; e.g. "a/" in ["X/", "f"] lands at 0.
                        for (int i = 0; i < itemCount; ++i) {
                            final String s;
                            if (!(s = this.dirList.getItem(i).toUpperCase()).substring(s.length() - 1).equals("/")) {
                                this.dirList.add(this.currentLine, i);
                                break;
                            }
                            if (this.currentLine.toUpperCase().compareTo(s) <= 0) {
                                this.dirList.add(this.currentLine, i);
                                break;
                            }
                            if (i == itemCount - 1) {
                                this.dirList.add(this.currentLine);
                            }
                        }
                    }
                    else {
                        // A file walks past all directories and goes before the first file it does
                        // not sort after, or else at the end; e.g. "B.TXT" in ["B/", "a.txt",
                        // "c.txt"] lands at 2.
                        for (int j = 0; j < itemCount; ++j) {
                            final String s2;
                            if ((s2 = this.dirList.getItem(j).toUpperCase()).substring(s2.length() - 1).equals("/")) {
                                if (j == itemCount - 1) {
                                    this.dirList.add(this.currentLine);
                                    break;
                                }
                            }
                            else {
                                if (this.currentLine.toUpperCase().compareTo(s2) <= 0) {
                                    this.dirList.add(this.currentLine, j);
                                    break;
                                }
                                if (j == itemCount - 1) {
                                    this.dirList.add(this.currentLine);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException ex) {
                System.out.println(new StringBuffer().append("Exception at getNetDir ").append(ex).toString());
            }
            // The parent row is added after sorting, so it always sits first.
            if (!this.pathLabel.getText().equals("")) {
                this.dirList.add(this.parentLabel, 0);
            }
            this.busyLabel.setVisible(false);
            // An empty listing gets a blank row, so the selection below has a row to hit.
            if (this.dirList.getItemCount() == 0) {
                this.dirList.add("");
            }
            this.dirList.select(this.selectedIndex);
            // The path field mirrors the selected row.
            this.pathField.setText(this.dirList.getSelectedItem());
            return true;
        }
        return false;
    }
    
    @Override
    public final void setVisible(final boolean visible) {
        if (visible) {
            this.showing = true;
            // Centre on the parent; e.g. parent x 100 and width 800 with a 300-wide dialog gives x
            // 350.
            final Rectangle parentBounds = this.getParent().getBounds();
            final Rectangle dialogBounds = this.getBounds();
            this.setLocation(parentBounds.x + (parentBounds.width - dialogBounds.width) / 2, parentBounds.y + (parentBounds.height - dialogBounds.height) / 2);
            TL50.fileHandler.connectToServer(false);
            // On a failed listing super.setVisible is skipped, so the dialog never appears.
            if (!this.refreshListing()) {
                this.showing = false;
                return;
            }
            // Each opening starts with selectedPath back at initialPath.
            this.setSelectedPath(this.initialPath);
        }
        super.setVisible(visible);
    }
    
    final void cancel() {
        // Restoring initialPath means the caller reads back the starting value.
        this.selectedPath = this.initialPath;
        this.setVisible(false);
    }
    
    final void closeDialog() {
        this.selectedPath = this.initialPath;
        this.setVisible(false);
    }
    
    final void openTypedPath() {
        String entry;
        // Blank field: nothing happens.
        if ((entry = this.pathField.getText()) == null || entry.equals("")) {
            return;
        }
        // selectedPath takes the entry in every remaining case, including directory moves.
        this.selectedPath = entry;
        // Trailing '/' means descend, e.g. "a/" + "b/" gives "a/b/", and re-list.
        if (entry.charAt(entry.length() - 1) == '/') {
            this.setCurrentPath(new StringBuffer().append(this.currentPath).append(entry).toString());
            this.refreshListing();
            return;
        }
        if (entry.equals(this.parentLabel)) {
            int n;
            // Parent: scan back from the second-to-last character to the previous '/'; e.g. "a/b/"
            // becomes "a/" and "a/" becomes "".
            for (n = this.currentPath.length() - 2; n >= 0 && this.currentPath.charAt(n) != '/'; --n) {}
            this.setCurrentPath(this.currentPath.substring(0, n + 1));
            this.refreshListing();
            return;
        }
        // Anything else is a file choice: hide the dialog and hand control back to the caller.
        this.setVisible(false);
    }
    
    final void createDirectory() {
        final NumberInputDialog inputDialog;
        (inputDialog = new NumberInputDialog(this.owner, Resources.createDirTitle, true)).promptLabel.setText(Resources.newDirLabel);
        inputDialog.setVisible(true);
        // When okEnabled is true on return, no directory is created.
        if (inputDialog.okEnabled) {
            return;
        }
        // The new path is the current path plus the typed name, e.g. "a/" + "new" gives "a/new".
        final String s = new StringBuffer().append(this.pathLabel.getText()).append(inputDialog.inputField.getText()).toString();
        TL50.fileHandler.sendToServer(new StringBuffer().append("MD ").append(s).toString(), true);
        this.reader = TL50.fileHandler.reader;
        // the second line of the reply carries the status
        if ((this.currentLine = this.readLine()) != null) {
            this.currentLine = this.readLine();
            if (this.currentLine != null && this.currentLine.equals("Success")) {
                try {
                    this.reader.close();
                }
                catch (Exception ex) {}
                this.refreshListing();
                return;
            }
        }
        // Any other outcome, including a missing reply, shows a server error naming the path.
        final MessageDialog2 messageDialog2;
        (messageDialog2 = new MessageDialog2(this.owner, true, Resources.serverErrorTitle, new StringBuffer().append(Resources.mkdirErrorMessage).append(s).toString(), Resources.blankText, Resources.blankText)).setVisible(true);
    }
    
    final void deleteSelected() {
        String entry;
        // Works on the list's selection, not on the typed field; no selection or a blank row does
        // nothing.
        if ((entry = this.dirList.getSelectedItem()) == null || entry.equals("")) {
            return;
        }
        this.selectedPath = entry;
        if (entry.equals(this.parentLabel)) {
            // The parent pseudo-entry cannot be deleted: beep and stop.
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        final MessageDialog confirmDialog = new MessageDialog(this.owner, Resources.deleteFileWarningTitle, true);
        // A trailing '/' marks a directory; the word feeds both the confirmation text and the
        // error text.
        final String s = (entry.charAt(entry.length() - 1) == '/') ? Resources.directoryWord : Resources.fileWord;
        confirmDialog.line1Label.setText(new StringBuffer().append(Resources.deleteFilePrefix).append(s).append(": \"").append(this.pathLabel.getText()).append(entry).append("\"?").toString());
        confirmDialog.resizeLayout(300, 100);
        confirmDialog.setVisible(true);
        // The DL request goes out only after the user confirms.
        if (confirmDialog.confirmed) {
            TL50.fileHandler.sendToServer(new StringBuffer().append("DL ").append(this.pathLabel.getText()).append(entry).toString(), true);
            this.reader = TL50.fileHandler.reader;
            if (this.reader != null) {
                this.currentLine = this.readLine();
                // As with MD, the second reply line must read "Success". Then the field is
                // cleared, since the entry is gone, and the list is refreshed.
                if (this.currentLine != null) {
                    this.currentLine = this.readLine();
                    if (this.currentLine != null && this.currentLine.equals("Success")) {
                        this.pathField.setText("");
                        try {
                            this.reader.close();
                        }
                        catch (Exception ex) {}
                        this.refreshListing();
                        return;
                    }
                }
            }
            String hint = "";
            // A failed directory delete adds the not-empty hint as the dialog's second line.
            if (s.equals(Resources.directoryWord)) {
                hint = Resources.dirNotEmptyMessage;
            }
            final MessageDialog2 messageDialog2;
            (messageDialog2 = new MessageDialog2(this.owner, true, Resources.serverErrorTitle, new StringBuffer().append(Resources.unableToDeleteMessage).append(s).append(": \"").append(this.pathLabel.getText()).append(entry).append("\"").toString(), hint, Resources.blankText)).setVisible(true);
        }
    }
    
    final void onActivate() {
        this.openTypedPath();
    }
    
    public final String getCurrentPath() {
        return this.currentPath;
    }
    
    private void setCurrentPath(final String currentPath) {
        // Keeps currentPath and the label equal; refreshListing and the MD and DL requests read
        // the label.
        this.pathLabel.setText(this.currentPath = currentPath);
    }
    
    public final String getSelectedPath() {
        return this.selectedPath;
    }
    
    public final void setSelectedPath(final String selectedPath) {
        this.selectedPath = selectedPath;
    }
}
