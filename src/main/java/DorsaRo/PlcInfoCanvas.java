/*
 * Paints a PLC summary for its BaseDialog: the model from the owner's programTransfer, then five
 * I/O limits, custom function count, program size and data EEPROM size from TL50.plcState.limits,
 * and a status strip when message is not empty.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

final class PlcInfoCanvas extends Canvas {
    /**
     * Valid only during a paint call; drawMessage is reached only from paint, so it uses the
     * current one.
     */
    private Graphics graphics;
    String message = "";
    private final BaseDialog dialog;


    PlcInfoCanvas(BaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void paint(Graphics g) {
        // The paint Graphics is kept for drawMessage, which paint calls.
        graphics = g;
        g.setFont(new Font(Resources.sansSerifFontName, Font.PLAIN, 12 + Resources.fontIncrement));
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getSize().width, this.getSize().height);
        g.setColor(Color.white);
        g.fillRect(0, 0, this.getSize().width, 230);
        g.setColor(Colors.cornflower);
        g.fillRect(40, 25, 270, 177);
        g.setColor(Color.black);
        g.drawRect(40, 25, 270, 177);
        g.drawString("Target PLC Model: " + dialog.owner.programTransfer.version, 80, 20);
        g.drawString("I/O Limits:", 60, 42);

        // Rows step by 19 pixels, from y 42 to 118, before CusFn at 139.
        for (int i = 0; i < 5; ++i) {
            g.drawString(Resources.instructionTypeNames[i], 120, 42 + i * 19);
            // limits indices 0 to 4 are the I/O rows, 6 is CusFn, 5 program size and 7 data
            // EEPROM, so the array needs at least eight entries.
            g.drawString(" =  " + TL50.plcState.limits[i], 220, 42 + i * 19);
        }

        g.drawString("CusFn", 120, 139);
        g.drawString(" =  " + TL50.plcState.limits[6], 220, 139);
        g.drawString("Max Program Size", 60, 170);
        g.drawString(" =  " + TL50.plcState.limits[5], 220, 170);
        g.drawString("Max Data EEPROM", 60, 190);
        g.drawString(" =  " + TL50.plcState.limits[7], 220, 190);
        g.drawLine(40, 150, 310, 150);
        if (!message.equals("")) {
            drawMessage();
        }

    }

    private void drawMessage() {
        Graphics gfx;
        (gfx = graphics).setColor(Color.white);
        // The strip spans y 208 to 228, inside the white area that ends at 230.
        gfx.fillRect(40, 208, 270, 20);
        gfx.setColor(Color.black);
        gfx.drawString(message, 50, 220);
    }

    /**
     * It stores the message and asks for a repaint, whose paint draws it.
     */
    public final void setMessage(String msg) {
        message = msg;
        repaint();
    }
}
