/*
 * Builds one scrolling page of the I/O listing. The constructor copies the row count, labels and
 * editable flag for its page from the shared ioTable, sizes a ScrollRowCanvas to hold every row,
 * and wires mouse, key and scroll listeners onto that canvas. The pane starts hidden, so the
 * caller decides when it appears.
 */
package DorsaRo;

import java.awt.Font;
import java.awt.ScrollPane;

final class ChannelPane extends ScrollPane {
    TL50 app;
    DeviceState plcState;
    ScrollRowCanvas content;
    int width;
    int page;
    int rowHeight;
    int rowCount;
    Font textFont;
    Font numberFont;
    Font boldFont;
    String[] labels;
    int pressedRow;
    boolean wide;
    private ScrollRepaintListener adjustmentHandler = new ScrollRepaintListener(this);
    private GridMouseHandler mouseHandler = new GridMouseHandler(this);
    private CharClassifier ioTable;
    private MainKeyListener keyHandler;

    /**
     * Takes its row count, labels and width from ioTable.pages[page], so that field must
     * exist before this pane is built.
     */
    public ChannelPane(final int page, final TL50 app) {
        setVisible(false);
        setBackground(Colors.lightGreen);
        this.app = app;
        ioTable = TL50.ioTable;
        plcState = TL50.plcState;
        this.page = page;
        rowHeight = ioTable.lineHeight;
        rowCount = ioTable.pages[page].count;
        labels = ioTable.pages[page].labels;
        wide = ioTable.pages[page].editable;
        textFont = new Font(Resources.labelFontName, Font.PLAIN, rowHeight - 2);
        numberFont = new Font(Resources.sansSerifFontName, Font.PLAIN, 11);
        boldFont = new Font(Resources.sansSerifFontName, Font.BOLD, 11);
        content = new ScrollRowCanvas(this);
        add(content);
        // wide follows the page's editable flag, so editable pages get a column 50 pixels wider,
        // and the canvas and pane widths below both follow from it.
        if (wide) {
            width = 152;
        }
        else {
            width = 102;
        }
        // The canvas is one row taller than its rows need. For example, 10 rows of 14 pixels give
        // a height of 154, and a wide page gives a canvas width of 212.
        content.setBounds(2, 5, width + 60, rowHeight * ioTable.pages[page].count + rowHeight);
        // The pane is 5 pixels wider than the column, so on a wide page the 212-pixel canvas sits
        // inside a 157-pixel pane.
        setSize(width + 5, content.getSize().height + 24);
        keyHandler = new MainKeyListener(app);
        content.addMouseListener(mouseHandler);
        content.addKeyListener(keyHandler);
        // Arrow scrolling moves one row and page scrolling moves twenty rows; only vertical
        // scrolling notifies adjustmentHandler.
        getVAdjustable().setUnitIncrement(rowHeight);
        getVAdjustable().setBlockIncrement(rowHeight * 20);
        getHAdjustable().setUnitIncrement(rowHeight);
        getVAdjustable().addAdjustmentListener(adjustmentHandler);
    }
}
