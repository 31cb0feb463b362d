package DorsaRo;

import java.awt.Font;
import java.awt.ScrollPane;

final class ChannelPane extends ScrollPane {
    TL50 app;
    DeviceState channelStore;
    ScrollRowCanvas content;
    int width;
    int index;
    int rowHeight;
    int rowCount;
    Font headerFont;
    Font labelFont;
    Font boldFont;
    String[] labels;
    int pad;
    boolean wide;
    private ScrollRepaintListener adjustmentHandler = new ScrollRepaintListener(this);
    private GridMouseHandler mouseHandler = new GridMouseHandler(this);
    private CharClassifier classifier;
    private MainKeyListener keyHandler;

    /**
     * Takes its row count, labels and width from classifier.pages[index], so that field must
     * exist before this pane is built.
     */
    public ChannelPane(final int index, final TL50 app) {
        setVisible(false);
        setBackground(Colors.lightGreen);
        this.app = app;
        classifier = TL50.ioTable;
        channelStore = TL50.plcState;
        this.index = index;
        rowHeight = classifier.lineHeight;
        rowCount = classifier.pages[index].count;
        labels = classifier.pages[index].labels;
        // Editable fields get the wider 152-pixel column.
        wide = classifier.pages[index].editable;
        headerFont = new Font(Resources.labelFontName, 0, rowHeight - 2);
        labelFont = new Font(Resources.sansSerifFontName, 0, 11);
        boldFont = new Font(Resources.sansSerifFontName, 1, 11);
        content = new ScrollRowCanvas(this);
        add(content);
        if (wide) {
            width = 152;
        }
        else {
            width = 102;
        }
        // Adds one extra row of height to make room for the header.
        content.setBounds(2, 5, width + 60, rowHeight * classifier.pages[index].count + rowHeight);
        // Adds room for the borders and the scrollbar.
        setSize(width + 5, content.getSize().height + 24);
        keyHandler = new MainKeyListener(app);
        content.addMouseListener(mouseHandler);
        content.addKeyListener(keyHandler);
        getVAdjustable().setUnitIncrement(rowHeight);
        getVAdjustable().setBlockIncrement(rowHeight * 20);
        getHAdjustable().setUnitIncrement(rowHeight);
        getVAdjustable().addAdjustmentListener(adjustmentHandler);
    }
}
