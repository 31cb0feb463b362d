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
    private final ProgressDialog source;


    RelayStatusCanvas(ProgressDialog source) {
        this.source = source;
    }


    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(Colors.ink);
        graphics.drawString(Resources.speedLabel, 10, 16);
        graphics.drawString(Resources.stepsMovedLabel, 10, 31);
        graphics.drawString(Resources.positionLabel, 10, 46);
        graphics.drawRect(3, 3, 217, 50);
        graphics.drawLine(142, 3, 142, 53);
        graphics.drawString(String.valueOf(source.first), 150, 16);
        graphics.drawString(String.valueOf(source.position), 150, 31);
        graphics.drawString(String.valueOf(source.limit), 150, 46);
        graphics.setColor(Colors.ink);
        graphics.drawRect(5, 60, 220, 5);
        graphics.setColor(Color.red);

        // The bar width scales position against start across 220 pixels; for example, 50 of 100
        // gives 110. When start is 0 it is fixed at 187. Values past start overrun the bar.
        int progress_fill = (source.start != 0) ? (source.position * 220 / source.start) : 187;
        if (source.increasing) {
            graphics.fillRect(5, 60, progress_fill, 5);
        } else {
            // When travel is decreasing, the bar fills from the right edge, x 225, leftward.
            graphics.fillRect(225 - progress_fill, 60, progress_fill, 5);
        }

        // Advance the spinner one of eight 45-degree steps in the direction of travel
        if (source.start != 0) {
            if (source.increasing) {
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
        // When position equals start, it reports the relay number as total + 1.
        if (source.start == source.position) {
            Graphics gfx;
            if ((gfx = graphics) != null) {
                gfx.setColor(Colors.ink);
                gfx.drawString(Resources.completedLabel, 90, 85);
                gfx.drawString("Relay #" + (source.total + 1) + Resources.isSetLabel, 85, 100);
            }
        }

    }
}
