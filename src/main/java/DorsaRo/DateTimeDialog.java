/*
 * Builds a dialog for setting the PLC clock: seven text fields on a fixed-layout panel hold month,
 * day, year, weekday (1 to 7), hour, minute and second, and each showing refills them from the
 * local clock and puts the weekday name below. One ClockSetListener handles OK, Cancel and Enter
 * in the weekday field. isInRange is the static range check for typed values. addNotify grows the
 * window once by its frame insets, and showing centers it over the parent frame, which must be a
 * TL50.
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
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.util.Calendar;

public final class DateTimeDialog extends Dialog {
    TL50 owner;
    private boolean laidOut = false;
    private Panel panel = new Panel();
    TextField yearField = new TextField();
    TextField monthField = new TextField();
    TextField dayField = new TextField();
    TextField secondField = new TextField();
    TextField hourField = new TextField();
    TextField minuteField = new TextField();
    TextField weekdayField = new TextField();
    private Label monthCaption = new Label();
    private Label dayCaption = new Label();
    private Label yearCaption = new Label();
    private Label hourCaption = new Label();
    private Label minuteCaption = new Label();
    private Label secondCaption = new Label();
    private Label weekdayHint = new Label();
    Button okButton = new Button();
    Button cancelButton = new Button();
    Label weekdayLabel = new Label();
    /**
     * The checked year, month, day, weekday and hour, minute, second; ClockSetListener fills them.
     */
    int[] dateParts = new int[4];
    int[] timeParts = new int[3];

    public DateTimeDialog(Frame frame) {
        super(frame);
        // The cast throws ClassCastException unless the frame is a TL50.
        this.owner = (TL50)frame;
        this.setFont(new Font("Dialog", Font.PLAIN, 12 + Resources.fontIncrement));
        this.setLayout(null);
        // 263 by 170 is the client size; addNotify later adds the insets around it.
        this.setSize(263, 170);
        // This goes through the override below, which with false only calls super and reads no
        // clock.
        this.setVisible(false);
        this.panel.setLayout(null);
        this.add(this.panel);
        this.panel.setBackground(new Color(209, 209, 209));
        this.panel.setBounds(0, 0, 264, 180);
        this.panel.add(this.yearField);
        // Top row left to right: month at x 24, day at 72, year at 120, weekday at 192; the bottom
        // row puts hour, minute and second at the first three x positions.
        this.yearField.setBounds(120, 36, 48, 24);
        this.panel.add(this.monthField);
        this.monthField.setBounds(24, 36, 30, 24);
        this.panel.add(this.dayField);
        this.dayField.setBounds(72, 36, 30, 24);
        this.panel.add(this.secondField);
        this.secondField.setBounds(120, 72, 30, 24);
        this.panel.add(this.hourField);
        this.hourField.setBounds(24, 72, 30, 24);
        this.panel.add(this.minuteField);
        this.minuteField.setBounds(72, 72, 30, 24);
        this.panel.add(this.weekdayField);
        this.weekdayField.setBounds(192, 36, 30, 24);
        this.monthCaption.setText(Resources.monthLabel);
        this.panel.add(this.monthCaption);
        // Date captions sit above the top row at y 15, time captions below the bottom row at y
        // 100.
        this.monthCaption.setBounds(24, 15, 50, 18);
        this.dayCaption.setText(Resources.dayLabel);
        this.panel.add(this.dayCaption);
        this.dayCaption.setBounds(77, 15, 50, 18);
        this.yearCaption.setText(Resources.yearLabel);
        this.panel.add(this.yearCaption);
        this.yearCaption.setBounds(132, 15, 50, 18);
        this.hourCaption.setText(Resources.hourLabel);
        this.panel.add(this.hourCaption);
        this.hourCaption.setBounds(24, 100, 50, 18);
        this.minuteCaption.setText(Resources.minuteLabel);
        this.panel.add(this.minuteCaption);
        this.minuteCaption.setBounds(72, 100, 50, 18);
        this.secondCaption.setText(Resources.secondLabel);
        this.panel.add(this.secondCaption);
        this.secondCaption.setBounds(120, 100, 50, 18);
        this.weekdayHint.setText("1-7day");
        this.weekdayHint.setAlignment(Label.CENTER);
        this.panel.add(this.weekdayHint);
        this.weekdayHint.setBounds(180, 15, 52, 20);
        this.okButton.setLabel(Resources.setRtcLabel);
        this.panel.add(this.okButton);
        this.okButton.setBackground(Color.lightGray);
        this.okButton.setBounds(24, 125, 120, 30);
        this.cancelButton.setLabel(Resources.cancelButtonLabel);
        this.panel.add(this.cancelButton);
        this.cancelButton.setBackground(Color.lightGray);
        this.cancelButton.setBounds(180, 125, 60, 30);
        this.weekdayLabel.setAlignment(Label.CENTER);
        this.panel.add(this.weekdayLabel);
        // Holds the weekday name in parentheses, filled in by setVisible(true).
        this.weekdayLabel.setBounds(180, 60, 52, 20);
        this.setTitle(Resources.setRtcTitle);
        this.addWindowListener(new ChildWindowCloseAdapter(this));
        ClockSetListener listener = new ClockSetListener(this);
        this.cancelButton.addActionListener(listener);
        this.okButton.addActionListener(listener);
        // Enter in the weekday field fires an action event, as the buttons do.
        this.weekdayField.addActionListener(listener);
    }

    public final void addNotify() {
        // Read before super.addNotify, since insets only exist once the peer is created.
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.laidOut) {
            // Grow by the frame insets and shift the children into the client area
            Insets insets = this.getInsets();
            // For example, insets of 4, 4, 23 and 4 grow 263 by 170 to 271 by 197.
            this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
            Component[] components = this.getComponents();

            for(int index = 0; index < components.length; ++index) {
                Point location = components[index].getLocation();
                location.translate(insets.left, insets.top);
                components[index].setLocation(location);
            }

            this.laidOut = true;
        }
    }

    public final void setVisible(boolean visible) {
        if (visible) {
            Rectangle parentBounds = this.getParent().getBounds();
            Rectangle bounds = this.getBounds();
            // Integer division centers it: an 800 by 600 parent at the origin and a 271 by 197
            // dialog give (264, 201).
            this.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2, parentBounds.y + (parentBounds.height - bounds.height) / 2);
            // The fields are overwritten from the clock on every showing, so earlier edits are not
            // kept.
            Calendar now = Calendar.getInstance();
            this.yearField.setText(String.valueOf(now.get(Calendar.YEAR)));
            // Calendar.MONTH is zero-based, so January is 0 and shows as 1.
            this.monthField.setText(String.valueOf(now.get(Calendar.MONTH) + 1));
            this.dayField.setText(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            // Calendar counts Sunday as 1; the PLC uses 1 = Monday .. 7 = Sunday
            int weekday;
            // For example, Saturday gives 7 - 1 = 6, and Sunday gives 1 - 1 = 0, which becomes 7.
            if ((weekday = now.get(Calendar.DAY_OF_WEEK) - 1) == 0) {
                weekday = 7;
            }

            this.weekdayField.setText(String.valueOf(weekday));
            // weekday is 1 to 7 here, so the index is 0 to 6; dayNames needs at least seven
            // entries and TL50.monitorFrame must already exist.
            this.weekdayLabel.setText("(" + TL50.monitorFrame.dayNames[weekday - 1] + ")");
            // HOUR_OF_DAY runs from 0 to 23.
            this.hourField.setText(String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
            this.minuteField.setText(String.valueOf(now.get(Calendar.MINUTE)));
            this.secondField.setText(String.valueOf(now.get(Calendar.SECOND)));
        }

        super.setVisible(visible);
    }

    /**
     * Parses text as an int and accepts it only if min <= value <= max, both ends inclusive;
     * otherwise it beeps and returns false. For example, with 1 and 12, "12" passes, while "13",
     * "" and "abc" each beep and fail.
     */
    static boolean isInRange(String text, int min, int max) {
        try {
            int value;
            if ((value = Integer.parseInt(text)) <= max && value >= min) {
                return true;
            }

            Toolkit.getDefaultToolkit().beep();
        } catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
        }

        return false;
    }
}
