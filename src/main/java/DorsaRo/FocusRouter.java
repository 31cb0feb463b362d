/*
 * Status bar canvas that shows the circuit number, then either an editor key strip (nonzero mode)
 * or the status message, error banner and quick tag buttons, followed by I/O Table and Open CusFn
 * buttons. paint redraws from the stored mode, message, errorText, highlightedSlot and shifted
 * fields. setMode and setHighlightedSlot store a value and request a repaint. drawStatus and
 * drawError store their text and also paint it at once through getGraphics, so paint can repeat it
 * later. Mouse and focus events go to helper listeners built with this canvas.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

final class FocusRouter extends Canvas {
  /**
   * Taken from TL50.ladderEditor when the canvas is constructed.
   */
  FieldEditor ladderEditor;
  /**
   * Starts as the F1 help hint; paint shows it only in mode 0 and only when it is not empty.
   */
  String message;
  /**
   * A nonempty value makes paint return after the banner, skipping the quick tags and both
   * right-hand buttons.
   */
  private String errorText = "";
  /**
   * Key-strip cell painted yellow; only 0 to 7 are drawn, and -1 means none.
   */
  private int highlightedSlot = -1;
  /**
   * Turns the contact labels 1, 3, 5 into 2, 4, 6, and with slot 0 to 2 highlighted adds slashes
   * across the first three cells.
   */
  boolean shifted = false;
  private FocusGainedHandler focusHandler = new FocusGainedHandler(this);
  private Font smallFont;
  private Font normalFont;
  private Font boldFont;
  private PanelMouseListener mouseHandler = new PanelMouseListener(this);
  /**
   * Zero selects the status view; any other value selects the key strip, and 1 also moves one tick
   * in the third cell from its right edge to its left.
   */
  int mode = 0;
  /**
   * Zero-based; it is displayed plus one.
   */
  int circuitIndex = 0;
  public FocusRouter() {
    this.ladderEditor = TL50.ladderEditor;
    this.addMouseListener(mouseHandler);
    this.setBackground(Color.lightGray);
    smallFont = new Font(Resources.sansSerifFontName, Font.PLAIN, 9);
    normalFont = new Font(Resources.sansSerifFontName, Font.PLAIN, 11);
    // Only this font grows with Resources.fontIncrement; it is used for the error banner text.
    boldFont = new Font(Resources.sansSerifFontName, Font.BOLD, 11 + Resources.fontIncrement);
    message = Resources.f1HelpMessage;
    this.addFocusListener(focusHandler);
  }

  public final void paint(Graphics g) {
    g.setColor(Color.lightGray);
    g.fill3DRect(5, 2, 80, 18, true);
    g.setColor(Color.black);
    int x = 0;
    // Moves the label left as the number gains digits: circuit 9 draws at x 20, 10 at x 15, and
    // 100 at x 10.
    if (circuitIndex + 1 < 10) {
      x = 20;
    } else {
      if (circuitIndex + 1 < 100) {
        x = 15;
      } else {
        x = 10;
      }
    }
    g.drawString("Circuit # " + (circuitIndex + 1), x, 15);
    if (mode != 0) {
      drawEditorKeys();
    } else {
      // In mode 0 an error drawn after the status wipes it, because drawError clears everything
      // right of x 100 first.
      if (!message.equals("")) {
        drawStatus(message);
      }
      if (!errorText.equals("")) {
        drawError(errorText);
        return;
      }
      drawQuickTags();
    }
    // These two buttons are drawn at fixed x 565 and 635 in both modes.
    drawIOTable(this.getGraphics(), new Point(565, 2));
    drawOpenCusFn(this.getGraphics(), new Point(635, 2));
  }

  /**
   * Clears right of x 100, then right-aligns a white box 90 pixels in from the right edge, never
   * left of x 720. For example, width 1000 and text 100 wide gives x 810.
   */
  public final void drawStatus(String msg) {
    message = msg;
    Graphics g = this.getGraphics();
    Color oldColor = g.getColor();
    g.clearRect(100, 0, this.getSize().width - 100, this.getSize().height);
    g.setColor(Color.blue);
    int w = g.getFontMetrics().stringWidth(msg);
    g.setColor(Color.white);
    int x = this.getSize().width - w - 20 - 70;
    if (x < 720) {
      x = 720;
    }
    g.fillRect(x, 2, w + 15, 18);
    g.setColor(Color.blue);
    g.drawString(msg, x + 10, 15);
    g.setColor(oldColor);
  }

  /**
   * An empty message clears the area and empties errorText, which lets paint draw quick tags
   * again.
   */
  public final void drawError(String msg) {
    errorText = msg;
    Graphics g = this.getGraphics();
    Color oldColor = g.getColor();
    Font oldFont = g.getFont();
    g.clearRect(100, 0, this.getSize().width - 100, this.getSize().height);
    if (msg.equals("")) {
      return;
    }
    int w = g.getFontMetrics().stringWidth(msg);
    g.setColor(Color.red);
    // The box is sized from the width measured in the font in effect before the bold font is set:
    // w+20 wide, starting at (width-w)/2.
    g.fillRect((this.getSize().width - w) / 2, 0, w + 20, 20);
    g.setColor(Color.white);
    g.setFont(boldFont);
    g.drawString(msg, (this.getSize().width - w) / 2 + 10, 15);
    g.setFont(oldFont);
    g.setColor(oldColor);
  }

  private void drawOpenCusFn(Graphics g, Point pos) {
    g.setColor(Color.lightGray);
    g.fill3DRect(pos.x, pos.y, 90, 18, true);
    g.setColor(Color.black);
    g.setColor(Color.lightGray);
    g.setColor(Color.black);
    g.drawString("Open CusFn", pos.x + 10, pos.y + 14);
  }

  /**
   * Draws five numbered blue buttons 20 pixels apart from x 110. Since i ends at 5, Define Quick
   * Tags starts at x 213 and Last at x 330.
   */
  private void drawQuickTags() {
    Graphics g = this.getGraphics();
    Point pos = new Point(110, 3);
    int i = 0;
    for (i = 0; i < 5; i++) {
      g.setColor(Color.blue);
      g.fillRoundRect(pos.x + i * 20, pos.y, 17, 17, 5, 5);
      g.setColor(Color.black);
      g.drawRoundRect(pos.x + i * 20, pos.y, 17, 17, 5, 5);
      g.setColor(Color.white);
      g.drawString(String.valueOf(i + 1), pos.x + 5 + i * 20, pos.y + 13);
    }
    g.setColor(Color.lightGray);
    g.fill3DRect(pos.x + 3 + i * 20, pos.y, 115, 17, true);
    g.setColor(Color.black);
    g.drawString("Define Quick Tags", pos.x + 7 + i * 20, pos.y + 13);
    g.setColor(Color.blue);
    g.fillRoundRect(pos.x + i * 20 + 120, pos.y, 51, 17, 5, 5);
    g.setColor(Color.black);
    g.drawRoundRect(pos.x + i * 20 + 120, pos.y, 51, 17, 5, 5);
    g.setColor(Color.white);
    g.drawString("Last", pos.x + 5 + i * 20 + 125, pos.y + 13);
  }

  private void drawIOTable(Graphics g, Point pos) {
    g.setColor(Color.lightGray);
    g.fill3DRect(pos.x, pos.y, 70, 18, true);
    g.setColor(Color.black);
    g.setColor(Color.lightGray);
    g.setColor(Color.black);
    g.drawString("I/O Table", pos.x + 10, pos.y + 14);
  }

  /**
   * Draws eight 45 by 20 cells, cell k at x 110+45k, with fixed-position symbols laid over them. A
   * DEL box and a triangle box follow beyond the cells.
   */
  private void drawEditorKeys() {
    Graphics g = this.getGraphics();
    Font oldFont = g.getFont();
    Point pos = new Point(110, 2);
    int w = 45;
    int h = 20;
    g.setColor(Colors.softBlue);
    g.fillRect(pos.x, pos.y, 445, h);
    // Out-of-range slots leave every cell on the blue background.
    if (highlightedSlot >= 0 && highlightedSlot < 8) {
      pos.x = 110;
      g.setColor(Color.yellow);
      g.fillRect(pos.x + highlightedSlot * w, pos.y, w, h);
    }
    g.setColor(Colors.ink);
    int i = 0;
    for (i = 0; i < 8; i++) {
      g.drawRect(pos.x + i * w, pos.y, w, h);
    }
    g.setColor(Colors.ink);
    // Only i = 1, 3, 5 run; pos.x advances one cell per pass, so the three contact symbols fill
    // cells 0 to 2.
    for (i = 1; i <= 5; i += 2) {
      g.setFont(smallFont);
      String temp = "";
      if (shifted) {
        temp = String.valueOf(i + 1);
      } else {
        temp = String.valueOf(i);
      }
      g.drawString(temp, pos.x + w - 6, pos.y + h - 2);
      g.drawLine(pos.x + 6, pos.y + h / 2, pos.x + 18, pos.y + h / 2);
      g.drawLine(pos.x + 24, pos.y + h / 2, pos.x + 36, pos.y + h / 2);
      g.drawLine(pos.x + 18, pos.y + 4, pos.x + 18, pos.y + h - 4);
      g.drawLine(pos.x + 24, pos.y + 4, pos.x + 24, pos.y + h - 4);
      pos.x += w;
    }
    pos.x = 110;
    for (i = 3; i <= 6; i++) {
      g.drawLine(pos.x + 6 + i * w, pos.y + h / 2, pos.x + 20 + i * w, pos.y + h / 2);
      // Gives 7, 8, 9, 10; the two-digit 10 keeps only its last digit, so cells 3 to 6 read 7, 8,
      // 9, 0.
      String temp = String.valueOf(i + 4);
      if (temp.length() > 1) {
        temp = temp.substring(1);
      }
      g.drawString(temp, pos.x + (i + 1) * w - 6, pos.y + h - 2);
    }
    // The loop leaves i at 7, so the slash lands at the bottom right of cell 7.
    g.drawString("/", pos.x + (i + 1) * w - 6, pos.y + h - 2);
    pos.x = 155;
    g.drawLine(pos.x + 6, pos.y + 4, pos.x + 6, pos.y + h / 2);
    g.drawLine(pos.x + 36, pos.y + 4, pos.x + 36, pos.y + h / 2);
    pos.x = 200;
    if (mode == 1) {
      g.drawLine(pos.x + 6, pos.y + 4, pos.x + 6, pos.y + h / 2);
    } else {
      g.drawLine(pos.x + 36, pos.y + 4, pos.x + 36, pos.y + h / 2);
    }
    pos.x = 290;
    g.drawLine(pos.x + 6, pos.y + 4, pos.x + 6, pos.y + h / 2);
    pos.x = 380;
    g.drawLine(pos.x + 6, pos.y + 4, pos.x + 6, pos.y + h / 2);
    g.setFont(normalFont);
    pos.x = 245;
    g.drawString("(   )", pos.x + 20, pos.y + 14);
    pos.x = 290;
    g.drawString("(   )", pos.x + 20, pos.y + 14);
    pos.x = 335;
    g.drawString("[Fn]", pos.x + 20, pos.y + 14);
    pos.x = 380;
    g.drawString("[Fn]", pos.x + 20, pos.y + 14);
    pos.x = 425;
    g.drawLine(pos.x + 4, pos.y + 5, pos.x + 14, pos.y + 5);
    g.drawLine(pos.x + 20, pos.y + 5, pos.x + 30, pos.y + 5);
    g.drawLine(pos.x + 14, pos.y + 1, pos.x + 14, pos.y + 9);
    g.drawLine(pos.x + 20, pos.y + 1, pos.x + 20, pos.y + 9);
    g.drawLine(pos.x + 11, pos.y + 9, pos.x + 23, pos.y + 1);
    g.drawLine(pos.x + 8, pos.y + 15, pos.x + 18, pos.y + 15);
    g.drawLine(pos.x + 24, pos.y + 15, pos.x + 34, pos.y + 15);
    g.drawLine(pos.x + 18, pos.y + 11, pos.x + 18, pos.y + 19);
    g.drawLine(pos.x + 24, pos.y + 11, pos.x + 24, pos.y + 19);
    pos.x = 470;
    g.drawLine(pos.x + 4, pos.y + 5, pos.x + 14, pos.y + 5);
    g.drawLine(pos.x + 20, pos.y + 5, pos.x + 30, pos.y + 5);
    g.drawLine(pos.x + 14, pos.y + 1, pos.x + 14, pos.y + 9);
    g.drawLine(pos.x + 20, pos.y + 1, pos.x + 20, pos.y + 9);
    g.drawLine(pos.x + 8, pos.y + 15, pos.x + 17, pos.y + 15);
    g.drawLine(pos.x + 25, pos.y + 15, pos.x + 34, pos.y + 15);
    g.drawLine(pos.x + 17, pos.y + 11, pos.x + 17, pos.y + 19);
    g.drawLine(pos.x + 25, pos.y + 11, pos.x + 25, pos.y + 19);
    g.drawString("^", pos.x + 38, pos.y + 19);
    // These arrays are reused further down for the triangle at x 515.
    int[] xs = new int[3];
    int[] ys = new int[3];
    xs[0] = pos.x + 17;
    ys[0] = ys[1] = pos.y + 17;
    xs[1] = pos.x + 25;
    xs[2] = pos.x + 21;
    ys[2] = pos.y + 10;
    g.setColor(Color.red);
    g.fillPolygon(xs, ys, 3);
    g.drawLine(pos.x + 21, pos.y + 11, pos.x + 21, pos.y + 19);
    g.setColor(Colors.ink);
    // Drawn only when shifted and a contact cell (0 to 2) is highlighted; each slash crosses one
    // of the three contact cells.
    if (shifted && highlightedSlot < 3 && highlightedSlot >= 0) {
      pos.x = 110;
      for (i = 0; i < 3; i++) {
        g.drawLine(pos.x + i * w + 5 + 10, pos.y + h - 4, pos.x + i * w + 17 + 10, pos.y + 4);
      }
    }
    // A 20-pixel box with a right-pointing triangle, then the red DEL box right after it at x 536.
    pos.x = 515;
    g.drawRect(pos.x, pos.y, h, h);
    xs[0] = xs[1] = pos.x + 7;
    xs[2] = pos.x + 14;
    ys[0] = pos.y + 5;
    ys[1] = pos.y + 15;
    ys[2] = pos.y + h / 2;
    g.fillPolygon(xs, ys, 3);
    pos.x += h + 1;
    g.setColor(Color.red);
    g.fillRect(pos.x, pos.y, 25, 20);
    g.setColor(Colors.ink);
    g.drawRect(pos.x, pos.y, 25, 20);
    g.setColor(Color.white);
    g.drawString("DEL", pos.x + 5, pos.y + 15);
  }

  /**
   * Any nonzero value switches paint to the key strip.
   */
  public final void setMode(int m) {
    mode = m;
    repaint();
  }

  public final void setHighlightedSlot(int s) {
    highlightedSlot = s;
    repaint();
  }
}
