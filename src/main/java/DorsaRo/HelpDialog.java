/*
 * Non-modal help window that shows read-only text, with an OK button and a button that opens the
 * full help page for the current topic in a browser. showText sets the text and remembers the page
 * name. showHelp later turns that name into an .htm file in a language-specific help folder. It
 * loads the file through the applet context when running as an applet, and otherwise through the
 * system browser or a configured browser program. Positions are absolute, shifted by the insets
 * once and recomputed in repaint.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.io.File;
import java.net.URL;

public final class HelpDialog extends Dialog {
    Button moreHelpButton;
    String helpPage;
    TL50 mainFrame;
    Button okButton;
    private Font textFont;
    TextArea textArea;
    private boolean laidOut;

    public HelpDialog(Frame frame, boolean modal, TL50 mainFrame) {
        // The dialog is always created non-modal, so the main window stays usable while help is
        // open.
        super(frame, false);
        // Default topic, used by showHelp until showText or setPage sets another page name.
        this.helpPage = "content";
        this.textArea = new TextArea("", 100, 10, TextArea.SCROLLBARS_VERTICAL_ONLY);
        this.okButton = new Button();
        this.moreHelpButton = new Button();
        this.laidOut = false;
        this.textFont = new Font(Resources.sansSerifFontName, Font.PLAIN, 11 + Resources.fontIncrement);
        this.mainFrame = mainFrame;
        this.setLayout(null);
        this.setSize(500, 229);
        this.setFont(new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement));
        this.setVisible(false);
        this.textArea.setEditable(false);
        this.add(this.textArea);
        this.textArea.setBackground(new Color(211, 222, 222));
        this.textArea.setBounds(4, 4, 337, 184);
        this.okButton.setLabel("OK");
        this.add(this.okButton);
        this.okButton.setBounds(72, 192, 60, 25);
        this.moreHelpButton.setLabel(Resources.moreHelpButtonLabel);
        this.add(this.moreHelpButton);
        this.moreHelpButton.setBounds(204, 192, 96, 24);
        this.setTitle(Resources.internetHelpTitle);
        this.addWindowListener(new DialogWindowAdapter(this));
        this.addComponentListener(new ResizeRepainter(this));
        DialogActionListener actionListener = new DialogActionListener(this);
        this.okButton.addActionListener(actionListener);
        DialogKeyAdapter keyAdapter = new DialogKeyAdapter(this);
        this.addKeyListener(keyAdapter);
        this.textArea.addKeyListener(keyAdapter);
        this.okButton.addKeyListener(keyAdapter);
        this.setVisible(false);
        // The OK and More Help buttons share one action listener, which tells them apart by event
        // source.
        this.moreHelpButton.addActionListener(actionListener);
    }

    /**
     * Recomputes the layout from the current size. The text area spans the width less 12 and
     * leaves 65 pixels plus the bottom inset below it, and both buttons sit 5 pixels under it. For
     * example, with a size of 508×256 and insets top 23 and bottom 4, the text area is 496×187 and
     * the buttons are at y = 23+187+5 = 215.
     */
    public final void repaint() {
        Insets insets = this.getInsets();
        this.textArea.setBounds(6, insets.top, this.getSize().width - 12, this.getSize().height - 65 - insets.bottom);
        this.okButton.setBounds(72, insets.top + this.textArea.getSize().height + 5, 60, 24);
        this.moreHelpButton.setBounds(204, insets.top + this.textArea.getSize().height + 5, 96, 24);
    }

    /**
     * The page name is stored, not opened. The More Help path reads it later through showHelp.
     */
    public final void showText(String text, String page) {
        this.helpPage = page;
        this.textArea.setFont(this.textFont);
        this.textArea.setText(text);
        this.setVisible(true);
    }

    /**
     * Unlike showText, this opens the browser on the given page at once and does not show the
     * dialog.
     */
    public final void setPage(String page) {
        this.helpPage = page;
        this.showHelp();
    }

    /**
     * Same one-time inset correction as in the other dialogs. The size is read before the peer
     * exists, then the dialog grows by the insets and every child shifts by the left and top
     * inset.
     */
    public final void addNotify() {
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.laidOut) {
            Insets insets = this.getInsets();
            this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
            Component[] components = this.getComponents();

            for(int i = 0; i < components.length; ++i) {
                Point location;
                (location = components[i].getLocation()).translate(insets.left, insets.top);
                components[i].setLocation(location);
            }

            this.laidOut = true;
        }

    }

    /**
     * Centring happens only on the first show, while laidOut is still false, because
     * super.setVisible then creates the peer. Later shows keep the position the user left.
     * Coordinates are clamped to at least 10, so a parent smaller than the dialog cannot push it
     * off the top-left of the screen. For example, a parent at x 0 with width 300 and a 500-wide
     * dialog gives x = −100, which becomes 10.
     */
    public final void setVisible(boolean visible) {
        if (visible && !this.laidOut) {
            Rectangle parentBounds = this.getParent().getBounds();
            Rectangle bounds = this.getBounds();
            int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
            int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;
            if (x < 10) {
                x = 10;
            }

            if (y < 10) {
                y = 10;
            }

            this.setLocation(x, y);
        }

        super.setVisible(visible);
    }

    /**
     * Any exception from dispose is swallowed, so closing never fails visibly. dismiss below
     * behaves the same way.
     */
    final void closeDialog() {
        try {
            this.dispose();
        } catch (Exception e) {
        }

    }

    final void dismiss() {
        try {
            this.dispose();
        } catch (Exception e) {
        }

    }

    private static String toForwardSlashes(String path) {
        int length = path.length();
        char[] chars = new char[512];

        int i;
        char c;
        for(i = 0; i < length; ++i) {
            c = path.charAt(i);
            if (c == '\\') {
                chars[i] = '/';
            } else {
                chars[i] = c;
            }
        }

        return String.valueOf(chars, 0, i);
    }

    /**
     * Chooses the help folder and then opens helpPage.htm from it. "en", in any case, uses
     * "Help/", and other languages use the lower-cased code plus "_Help/", so "DE" gives
     * "de_Help/". On the desktop a missing localized folder under installDir/public falls back to
     * "Help/". In applet mode the folder is not checked, and the page opens in a new browser
     * window relative to the applet's code base.
     */
    final void showHelp() {
        String helpFolder = "Help/";
        if (!this.mainFrame.language.equalsIgnoreCase("en")) {
            helpFolder = this.mainFrame.language.toLowerCase() + "_Help/";
            if (!this.mainFrame.runningAsApplet) {
                // fall back to the default help folder when no localized one is installed
                File localFolder = new File(this.mainFrame.installDir + "public/" + helpFolder);
                System.out.println("Helplocation=" + localFolder + " Exist=" + localFolder.exists());
                if (!localFolder.exists()) {
                    helpFolder = "Help/";
                }
            }
        }

        if (this.mainFrame.runningAsApplet) {
            try {
                URL helpUrl = new URL(this.mainFrame.applet.getCodeBase(), helpFolder + this.helpPage + ".htm");
                this.mainFrame.applet.getAppletContext().showDocument(helpUrl, "_blank");
            } catch (Exception e) {
                ExceptionDialogs.showException(this.mainFrame, e.toString(), "");
            }
        } else {
            String helpPath = this.mainFrame.installDir + "public/" + helpFolder;
            String normalizedUrl;
            String fileUrl;
            // Only the default-browser route normalizes the slashes. A configured browser gets the
            // raw path as a separate exec argument.
            if (this.mainFrame.browserPath.equals("")) {
                fileUrl = "file:///" + helpPath + this.helpPage + ".htm";
                normalizedUrl = toForwardSlashes(fileUrl);
                SystemBrowser.openUrl(normalizedUrl);
            } else {
                try {
                    Runtime.getRuntime().exec(new String[] {this.mainFrame.browserPath, "file:///" + helpPath + this.helpPage + ".htm"});
                } catch (Exception e) {
                    ExceptionDialogs.showException(this.mainFrame, "Browser \"" + this.mainFrame.browserPath + "\" not found!", "Please verify browser path settings stored in \"config.tl6\"");
                }
            }
        }

    }
}
