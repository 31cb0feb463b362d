package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the speed, steps moved and position figures, a progress bar, and a spinner that turns by
 * one step each time it repaints.
 */
final class RelayStatusCanvas extends Canvas {
    private int frame;
    private final ProgressDialog dialog;


    RelayStatusCanvas(ProgressDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(Colors.ink);
        graphics.drawString(Resources.speedLabel, 10, 16);
        graphics.drawString(Resources.stepsMovedLabel, 10, 31);
        graphics.drawString(Resources.positionLabel, 10, 46);
        graphics.drawRect(3, 3, 217, 50);
        graphics.drawLine(142, 3, 142, 53);
        graphics.drawString(String.valueOf(dialog.speed), 150, 16);
        graphics.drawString(String.valueOf(dialog.stepsMoved), 150, 31);
        graphics.drawString(String.valueOf(dialog.absolutePosition), 150, 46);
        graphics.setColor(Colors.ink);
        graphics.drawRect(5, 60, 220, 5);
        graphics.setColor(Color.red);

        // The bar width scales stepsMoved against distance across 220 pixels; for example, 50 of 100
        // gives 110. When distance is 0 it is fixed at 187. Values past distance overrun the bar.
        int barWidth = (dialog.distance != 0) ? (dialog.stepsMoved * 220 / dialog.distance) : 187;
        if (dialog.increasing) {
            graphics.fillRect(5, 60, barWidth, 5);
        } else {
            // When travel is decreasing, the bar fills from the right edge, x 225, leftward.
            graphics.fillRect(225 - barWidth, 60, barWidth, 5);
        }

        // Advance the spinner one of eight 45-degree steps in the direction of travel
        if (dialog.distance != 0) {
            if (dialog.increasing) {
                frame--;
                if (frame < 0) {
                    frame = 7;
                }
            } else {
                frame++;
                if (frame > 7) {
                    frame = 0;
                }
            }
        }

        graphics.setColor(Color.white);
        graphics.fillArc(25, 75, 35, 35, 0, 360);
        graphics.setColor(Colors.ink);
        graphics.drawArc(25, 75, 35, 35, 0, 360);
        // Two opposite 90-degree wedges, 180 degrees apart, form the spinner blades.
        graphics.fillArc(25, 75, 35, 35, frame * 45, 90);
        graphics.fillArc(25, 75, 35, 35, frame * 45 + 180, 90);
        // When stepsMoved equals distance, it reports the relay number as relayIndex + 1.
        if (dialog.distance == dialog.stepsMoved) {
            if (graphics != null) {
                graphics.setColor(Colors.ink);
                graphics.drawString(Resources.completedLabel, 90, 85);
                graphics.drawString("Relay #" + (dialog.relayIndex + 1) + Resources.isSetLabel, 85, 100);
            }
        }

    }
}
