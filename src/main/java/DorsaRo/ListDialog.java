/*
 * Pop-up list of text items placed at a fixed screen position and sized to fit its items. Callers
 * add items and then show it, and addNotify sizes and positions it once. Mouse, window and key
 * listeners are attached to both the dialog and the list. applySelection is the hook that records
 * the selected row, and subclasses override it to act on that row.
 */
package DorsaRo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.List;
import java.awt.Point;

public class ListDialog extends Dialog {
    List itemList = new List();
    private DismissClickListener mouseHandler = new DismissClickListener(this);
    private WindowCloseHandler windowHandler = new WindowCloseHandler(this);
    private Font listFont;
    /**
     * Set only by applySelection. It holds the list's selected index, or -1 when no row is
     * selected.
     */
    int selectedIndex;
    private int originX, originY, defaultWidth;
    private boolean laidOut;

    public ListDialog(Frame frame, String title, boolean modal, int originX, int originY, int defaultWidth) {
        super(frame, title, modal);
        this.laidOut = false;
        this.listFont = new Font(Resources.functionMenuFontName, 0, 12 + Resources.fontIncrement);
        this.setResizable(false);
        this.itemList.deselect(this.itemList.getSelectedIndex());
        this.add(this.itemList);
        this.itemList.setFont(this.listFont);
        this.itemList.addMouseListener(this.mouseHandler);
        this.originX = originX;
        this.originY = originY;
        this.defaultWidth = defaultWidth;
        this.addWindowListener(this.windowHandler);
        ChoiceKeyListener keyListener = new ChoiceKeyListener(this);
        this.addKeyListener(keyListener);
        this.itemList.addKeyListener(keyListener);
    }

    /**
     * Sizes the dialog from its items through layoutBounds before the components are shifted by
     * the insets. Because this runs once, items added after the first show do not resize the
     * dialog unless layoutBounds is called again.
     */
    public void addNotify() {
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.laidOut) {
            Insets insets = this.getInsets();
            this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
            this.layoutBounds();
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
     * Sizes the dialog to the list's preferred size for all rows, plus the insets and 4 pixels, at
     * the stored origin. When the peer reports a zero width or height, the dialog falls back to
     * defaultWidth and item count × font line height. For example, 5 items with a 16-pixel line
     * give a height of 80.
     */
    public final void layoutBounds() {
        Insets insets = this.getInsets();
        int height = this.itemList.getPreferredSize(this.itemList.getItemCount()).height;
        int width = this.itemList.getPreferredSize(this.itemList.getItemCount()).width;
        if (width == 0 || height == 0) {
            width = this.defaultWidth;
            height = this.itemList.getItemCount() * this.itemList.getFontMetrics(this.listFont).getHeight();
        }

        this.itemList.setLocation(10, 10);
        this.setBounds(this.originX, this.originY, width + insets.left + insets.right + 4, height + insets.top + insets.bottom + 4);
    }

    final void addItem(String item) {
        this.itemList.addItem(item);
    }

    /**
     * The base version only stores the selection. Subclasses override it to act on the chosen row.
     */
    public void applySelection() {
        this.selectedIndex = this.itemList.getSelectedIndex();
    }
}
