/*
 * Paints a header of five yellow tabs labelled with the instruction type names and a red Control
 * caption. An ADC1-8 caption is added only while the owner's cursorMode is 2.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

final class AdcLabelCanvas extends Canvas {
  private int labelGap = 0;
  private int[] labelX = { 0, 500, 400, 100, 250 };
  private int[] labelOrder = { 0, 4, 3, 1, 2 };
  private TL50 app;
  public AdcLabelCanvas(TL50 app) {
    this.app = app;
  }

  public final void paint(Graphics g) {
    // Width beyond 610 is split into five gaps. For example, width 710 gives a gap of 20, so tab 1
    // (order 4) shifts right by 80.
    labelGap = (this.getSize().width - 610) / 5;
    if (labelGap < 0) {
      labelGap = 0;
    }
    if (app.cursorMode == 2) {
      g.drawString("ADC1-8", 5, 18);
    }
    for (int i = 0; i < 5; i++) {
      g.setColor(Colors.yellow);
      g.fillRect(labelX[i] + 3 + labelGap * labelOrder[i], 27, Resources.instructionTypeNames[i].length() * 10, 17);
      g.setColor(Colors.ink);
      g.drawString(Resources.instructionTypeNames[i], labelX[i] + 12 + labelGap * labelOrder[i], 40);
    }
    g.setColor(Color.red);
    g.drawString("Control", 490, 20);
  }
}
