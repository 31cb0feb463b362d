/*
 * Runs the window for simulating and monitoring a PLC's I/O. It is a frame with absolute pixel
 * positions holding a toolbar canvas, eight value fields, the View, Select, Pause and Reset
 * buttons, a checkbox that enables Pause and Reset, and five ChannelPane tables side by side. The
 * constructor lays everything out as if the frame had no decorations. addNotify then grows the
 * frame by its insets once and shifts every child inward, and repaint spreads any width between
 * 610 and 1000 pixels over the tables. setVisible sets editability, enabled buttons and title from
 * TL50.plcState.mode and app.cursorMode. The refresh methods copy plcState values into the fields
 * and ask the tables to redraw.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;

public final class CheckboxPanel extends Frame {
    TL50 app;
    private CharClassifier ioTable;
    ChannelPane[] tables;
    private AdcLabelCanvas toolbar;
    /**
     * Top plus bottom insets, set once by addNotify. Table heights subtract it together with the
     * 44-pixel toolbar band.
     */
    private int insetsHeight;
    Button pauseButton;
    Button resetButton;
    Button viewButton;
    Button selectButton;
    EditableField[] valueFields;
    Checkbox controlCheckbox;
    private MainKeyListener keyHandler;
    private String simulatorTitle;
    private String monitoringTitle;
    String title;
    /**
     * Set by setVisible each time the window is shown in a mode other than 1.
     */
    boolean forceStatusCheck;
    /**
     * Guards addNotify so the insets are added to the size and to child positions only on the
     * first peer creation; without it a second addNotify would shift everything again.
     */
    private boolean insetsApplied;
    // the insets addNotify added to the size; saveConfig takes them off again
    Insets addedInsets = new Insets(0, 0, 0, 0);

    public CheckboxPanel(TL50 app) {
        this.pauseButton = new Button(Resources.pauseButtonLabel);
        this.resetButton = new Button(Resources.resetButtonLabel);
        this.viewButton = new Button(Resources.viewButtonLabel);
        this.selectButton = new Button(Resources.selectButtonLabel);
        // One field per plcState.adcValues index 0..7, filled by refreshValues.
        this.valueFields = new EditableField[8];
        this.controlCheckbox = new Checkbox();
        this.simulatorTitle = Resources.programSimulatorTitle;
        this.monitoringTitle = Resources.onLineMonitoringWindowTitle;
        this.insetsApplied = false;
        this.app = app;
        this.ioTable = TL50.ioTable;
        this.setLayout(null);
        // The height is 16 lines plus 58. insetsHeight is still 0 here; addNotify later adds the
        // insets to this size.
        this.setBounds(10, 280, 700, (this.ioTable.lineHeight << 4) + 58);
        this.toolbar = new AdcLabelCanvas(app);
        this.tables = new ChannelPane[5];
        this.toolbar.setBounds(0, 0, 610, 44);
        this.toolbar.setBackground(Colors.lightBlue);
        this.add(this.viewButton);
        this.viewButton.setBounds(395, 3, 45, 20);
        this.add(this.selectButton);
        this.selectButton.setBounds(440, 3, 45, 20);
        this.add(this.pauseButton);
        this.pauseButton.setBounds(555, 2, 50, 20);
        // Both buttons start disabled; setVisible enables them from controlCheckbox.
        this.pauseButton.setEnabled(false);
        this.pauseButton.setBackground(Colors.silver);
        this.add(this.resetButton);
        this.resetButton.setBounds(555, 23, 50, 20);
        this.resetButton.setEnabled(false);
        this.resetButton.setBackground(Colors.silver);
        this.add(this.controlCheckbox);
        this.controlCheckbox.setBounds(535, 7, 15, 15);
        Font font = new Font(Resources.monospacedFontName, Font.PLAIN, 11);

        // Fields sit 42 pixels apart at x = 60, 102, ..., 354 and are 38 wide, so the last one
        // ends at 392, just left of View at 395.
        for (int i = 0; i < 8; i++) {
            this.valueFields[i] = new EditableField();
            this.valueFields[i].setBounds(60 + i * 42, 5, 38, 18);
            this.valueFields[i].setFont(font);
            this.add(this.valueFields[i]);
        }

        // The toolbar covers 0..610 by 0..44 under the controls. Added after them, it sits lower
        // in the AWT z-order, so the buttons and fields stay on top.
        this.add(this.toolbar);

        try {
            // Pane ids run 0, 3, 4, 2, 1, so array order, which is also left-to-right order,
            // differs from id order. refreshTable indexes by array slot.
            this.tables[0] = new ChannelPane(0, app);
            this.tables[1] = new ChannelPane(3, app);
            this.tables[2] = new ChannelPane(4, app);
            this.tables[3] = new ChannelPane(2, app);
            this.tables[4] = new ChannelPane(1, app);
        } catch (Exception e) {
            ExceptionDialogs.showException(this, "Problem Creating SimTable", e.toString());
        }

        int x = 0;

        // Each pane keeps the width it chose for itself.
        for (int i = 0; i < this.tables.length; i++) {
            int width = this.tables[i].getSize().width;
            this.add(this.tables[i]);
            // The height uses insetsHeight, which is 0 until addNotify; repaint recomputes it.
            this.tables[i].setBounds(x, 44, width, this.getSize().height - 44 - this.insetsHeight);
            this.tables[i].setVisible(true);
            // Advancing by width - 3 makes neighbouring panes overlap by 3 pixels.
            x += width - 3;
        }

        this.requestFocus();
        // One MainKeyListener is attached to the frame and to every button and the checkbox, so
        // shortcuts work whichever control has focus.
        this.keyHandler = new MainKeyListener(app);
        this.addKeyListener(this.keyHandler);
        this.addWindowListener(new WindowCloseAdapter(this));
        this.addComponentListener(new ResizeRepainter(this));
        CheckboxStateListener checkboxListener = new CheckboxStateListener(this);
        this.controlCheckbox.addItemListener(checkboxListener);
        this.controlCheckbox.addKeyListener(this.keyHandler);
        // One ButtonActionListener serves all four buttons.
        ButtonActionListener buttonListener = new ButtonActionListener(this);
        this.viewButton.addActionListener(buttonListener);
        this.viewButton.addKeyListener(this.keyHandler);
        this.selectButton.addActionListener(buttonListener);
        this.selectButton.addKeyListener(this.keyHandler);
        this.pauseButton.addActionListener(buttonListener);
        this.pauseButton.addKeyListener(this.keyHandler);
        this.resetButton.addActionListener(buttonListener);
        this.resetButton.addKeyListener(this.keyHandler);
    }

    /**
     * Clamps the frame width to 610..1000. It gives each of the five tables an equal share of the
     * width above 610, less the side insets, capped at the table's content width plus 40. Tables
     * are then packed edge to edge from the left inset.
     */
    public final void repaint() {
        Insets insets = this.getInsets();
        int extra = 0;
        int width = this.getSize().width;
        int left = insets.left;
        if (width < 610) {
            // When the frame is too narrow it is resized, but width keeps the old value. This pass
            // therefore lays out with extra at 0, and the ResizeRepainter presumably triggers a
            // later pass at 610.
            this.setSize(610, this.getSize().height);
        } else if (width > 1000) {
            this.setSize(1000, this.getSize().height);
            width = 1000;
        }

        if (width > 610) {
            // Example: width 800 with left and right insets of 4 each gives (800 - 8 - 610) / 5 =
            // 36 extra pixels per table.
            extra = (width - insets.left - insets.right - 610) / 5;
        }

        this.pauseButton.setLocation(560, this.viewButton.getLocation().y);
        // Above 650 the Reset button sits beside Pause; otherwise it drops 20 pixels below it.
        if (width > 650) {
            this.resetButton.setLocation(620, this.viewButton.getLocation().y);
        } else {
            this.resetButton.setLocation(560, 20 + this.viewButton.getLocation().y);
        }

        this.toolbar.setSize(width, this.toolbar.getSize().height);

        for (int i = 0; i < this.tables.length; i++) {
            // The content is set 60 wider than the table's own width before it serves as the cap
            // below.
            this.tables[i].content.setSize(this.tables[i].width + 60, this.tables[i].content.getSize().height);
            this.tables[i].setLocation(left, this.tables[i].getLocation().y);
            int tableWidth;
            // Example: table width 150 plus extra 36 gives 186. Content width 210 gives a cap of
            // 250, so 186 stands.
            if ((tableWidth = this.tables[i].width + extra) > this.tables[i].content.getSize().width + 40) {
                tableWidth = this.tables[i].content.getSize().width + 40;
            }

            this.tables[i].setSize(tableWidth, this.getSize().height - 44 - this.insetsHeight);
            left += tableWidth;
        }

        super.repaint();
    }

    /**
     * Requests a label redraw for all five panes. refreshTable redraws only the values of one
     * pane, by array slot.
     */
    public final void refreshTables() {
        for (int i = 0; i < this.tables.length; i++) {
            this.tables[i].content.requestLabelRedraw();
        }

    }

    public final void refreshTable(int index) {
        this.tables[index].content.requestValueRedraw();
    }

    public final void refreshValues() {
        // Only mode 2 copies device ADC readings into the fields; in other modes the fields keep
        // whatever was typed.
        if (TL50.plcState.mode == 2) {
            for (int i = 0; i < this.valueFields.length; i++) {
                this.valueFields[i].setText(String.valueOf(TL50.plcState.adcValues[i]));
            }

        }
    }

    /**
     * Showing refreshes the controls from the current mode; hiding clears the status line and
     * re-enables Select.
     */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // View is usable only when cursorMode is 2.
            if (this.app.cursorMode == 2) {
                this.viewButton.setEnabled(true);
            } else {
                this.viewButton.setEnabled(false);
            }

            for (int i = 0; i < this.valueFields.length; i++) {
                // In mode 1 the fields are white and editable for entering inputs; in other modes
                // they are grey and read-only.
                if (TL50.plcState.mode == 1) {
                    this.valueFields[i].setBackground(Colors.white);
                    this.valueFields[i].setEditable(true);
                } else {
                    this.valueFields[i].setBackground(Colors.lightGray);
                    this.valueFields[i].setEditable(false);
                }
            }

            if (TL50.plcState.mode == 1) {
                this.title = this.simulatorTitle;
                this.selectButton.setEnabled(false);
            } else {
                // cursorMode 2 shows the logon server and id; other modes show the PLC number as
                // two hex digits.
                if (this.app.cursorMode == 2) {
                    this.title = this.monitoringTitle + " IP=" + this.app.connection.logonDialog.getServer() + "  ID=" + this.app.connection.logonDialog.getId();
                } else {
                    this.title = this.monitoringTitle + " ID=" + PlcConnection.toHex2(this.app.programTransfer.comm.plcNumber);
                }

                this.forceStatusCheck = true;
            }

            this.setTitle(this.title);
            // Pause and Reset follow the checkbox state at the moment of showing;
            // CheckboxStateListener handles later changes.
            this.pauseButton.setEnabled(this.controlCheckbox.getState());
            this.resetButton.setEnabled(this.controlCheckbox.getState());
            this.viewButton.requestFocus();
        } else {
            // Hiding blanks the status panel.
            TL50.statusPanel.drawError(Resources.blankText);
            this.selectButton.setEnabled(true);
        }

    }

    public final void addNotify() {
        // The size is read before the peer exists, so it is the decoration-free size set in the
        // constructor.
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.insetsApplied) {
            Insets insets = this.getInsets();
            this.addedInsets = insets;
            // Example: insets of top 30, bottom 4, left 4 and right 4 on 700 wide make the frame
            // 708 wide and 34 taller, and insetsHeight is 34.
            this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
            this.insetsHeight = insets.top + insets.bottom;
            Component[] components = this.getComponents();
            int count = components.length;

            // shift every child so the layout starts inside the frame decorations
            for (int i = 0; i < count; i++) {
                Component component = components[i];
                Point location = component.getLocation();
                location.translate(insets.left, insets.top);
                component.setLocation(location);
            }

            // Every child is shifted, including the toolbar and the tables, by (insets.left,
            // insets.top).
            this.insetsApplied = true;
        }

    }

    /**
     * Stops polling before hiding and resetting, then turns off programTransfer monitoring whatever
     * cursorMode is.
     */
    final void shutDown() {
        this.app.programTransfer.setPolling(false);
        TL50.monitorFrame.setVisible(false);
        TL50.ladderEditor.drawArea.repaint();
        this.app.executor.model.reset();
        this.setVisible(false);
        TL50.plcState.setRunning(false);
        // The mode is cleared only after the window is hidden, so setVisible(false) still runs
        // under the old mode.
        TL50.plcState.mode = 0;
        switch (this.app.cursorMode) {
            case 0:
                this.app.programTransfer.setMonitoring(false);
                break;
            case 1:
                this.app.programTransfer.setMonitoring(false);
                break;
            case 2:
                this.app.programTransfer.setMonitoring(false);
                break;
            default:
                break;
        }

        this.app.programTransfer.setMonitoring(false);
    }

    /**
     * Modal, so the caller blocks until the dialog is dismissed.
     */
    final void showAccessViolation() {
        new MessageDialog2(this, true, Resources.accessViolationTitle, Resources.accessLevelMessage, Resources.ioNotPermittedMessage, "").setVisible(true);
    }

    /**
     * Marks the Pause button red on white while paused and restores silver on ink otherwise.
     */
    final void setStopHighlight(boolean highlight) {
        if (highlight) {
            this.pauseButton.setBackground(Color.red);
            this.pauseButton.setForeground(Color.white);
        } else {
            this.pauseButton.setBackground(Colors.silver);
            this.pauseButton.setForeground(Colors.ink);
        }

    }

    /**
     * Flips the paused flag locally; only in mode 2 with a live connection is C2 (now paused) or
     * C1 sent.
     */
    final void togglePause() {
        TL50.plcState.paused = !TL50.plcState.paused;
        if (TL50.plcState.mode == 2) {
            ProgramTransfer transfer = this.app.programTransfer;
            boolean active = TL50.plcState.paused;
            if (transfer.comm.isConnected()) {
                if (active) {
                    new CommandWriter(transfer, "C2");
                } else {
                    new CommandWriter(transfer, "C1");
                }
            }
        }

        // The highlight follows the flag in every mode, even when no command was sent.
        this.setStopHighlight(TL50.plcState.paused);
    }

    /**
     * The forced status check runs only if mode reads 2 after reset(1).
     */
    final void resetProgram() {
        TL50.plcState.reset(1);
        if (TL50.plcState.mode == 2) {
            this.app.programTransfer.checkStatus(true);
        }

        // The display is resynchronised whether or not a status check ran.
        this.syncDisplay();
    }

    /**
     * Closes TL50.simulatorWindow first. If the logon settings apply, it opens the matching source
     * and starts monitoring; otherwise it shuts this window down.
     */
    final void goOnline() {
        TL50.simulatorWindow.shutDown();
        if (this.app.connection.applyLogonSettings()) {
            this.app.openMatchingSource();
            this.app.startMonitoring();
        } else {
            this.shutDown();
        }

    }

    final void syncDisplay() {
        TL50.ladderEditor.drawArea.requestRedraw();
        this.refreshValues();
        this.refreshTables();
        // Slots 1 and 2 hold the panes created with ids 3 and 4; their values are redrawn on top
        // of the label redraw for all panes.
        this.refreshTable(1);
        this.refreshTable(2);
        // The erase is disabled only while the monitor frame is on screen.
        if (TL50.monitorFrame.isVisible()) {
            TL50.monitorFrame.canvas.disableErase();
        }

    }
}
