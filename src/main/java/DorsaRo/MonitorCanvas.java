/*
 * Draws a monitor view of the PLC state onto an AWT canvas, showing one of four pages chosen by
 * the owning frame's mode: system variables with date, time, LEDs and a four-line display (0), a
 * data-memory grid (1), string variables (2) or bit and integer registers (3). Values come from
 * the shared TL50.plcState and from the frame's data source, while the frame's page indexes, hex
 * flag, fonts and name tables decide what is shown. Setters such as setDateText mark a region
 * dirty and call repaint; paint redraws those regions first and then the whole current page.
 * update skips the background clear unless enableErase was called, and every paint turns erasing
 * off again.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

final class MonitorCanvas extends Canvas
{
  /**
   * Frame read on every paint for the mode, page indexes, hex flag, fonts, button column positions
   * and name tables.
   */
  final private LadderFrame owner;

  MonitorCanvas(LadderFrame frame) { owner = frame; }

  /**
   * Later repaints draw over the previous image without clearing it first.
   */
  public final void disableErase() { eraseBackground = false; repaint(); }
  /**
   * Only the next paint starts from a cleared canvas, because paint sets the flag back to false.
   */
  public final void enableErase() { eraseBackground = true; repaint(); }

  /**
   * The inherited update clears the canvas to the background before painting; this override keeps
   * that only while eraseBackground is true.
   */
  public final void update(Graphics g) {
    if (eraseBackground) {
      super.update(g);
      return;
    }
    paint(g);
  };

  /**
   * Synchronized on the canvas, so two paints never run at the same time.
   */
  public final synchronized void paint(Graphics g) {
    g.setFont(owner.sansFont);
    // Partial redraws requested through the setters below; each flag is cleared even when the page is not shown
    if ((valuesDirty) || (dateDirty) || (timeDirty) || (dayDirty) || (ledDirty) || (statusDirty)) {
      if (valuesDirty) {
        drawTopValues(g);
        valuesDirty = false;
      }
      if (dateDirty) {
        // Date, time and day each own a 12-pixel band from x 38; clearing it first removes any
        // longer previous text.
        if (owner.mode == 0) {
          g.setFont(owner.fixedFont);
          g.clearRect(38, dateY - 10, 80, 12);
          g.drawString(dateText, 42, dateY);
        }
        dateDirty = false;
      }
      if (timeDirty) {
        if (owner.mode == 0) {
          g.setFont(owner.fixedFont);
          g.clearRect(38, dateY + 3, 80, 12);
          g.drawString(timeText, 42, dateY + 13);
        }
        timeDirty = false;
      }
      if (dayDirty) {
        if (owner.mode == 0) {
          g.setFont(owner.fixedFont);
          g.clearRect(38, dateY + 16, 80, 12);
          g.drawString(dayText, 42, dateY + 26);
        }
        dayDirty = false;
      }
      if (ledDirty) {
        // Sixteen LED cells, one per 8-pixel column of the fixed font; a zero code becomes a blank
        // so an unset LED shows nothing.
        if (owner.mode == 0) {
          g.setFont(owner.fixedFont);
          g.clearRect(40, 214, 120, 16);
          g.setColor(Colors.red);
          g.setFont(owner.fixedFont);
          for (int i = 0; i < 16; i++) {
            char c;
            if ((c = (char)TL50.plcState.ledValues[i]) == 0) c = ' ';
            g.drawString(String.valueOf(c), 40 + (i << 3), 230);
          }
          g.setColor(Colors.ink);
          for (int i = 0; i < 16; i++) g.drawString("-", 40 + (i << 3), 240);
          // ledText is drawn only in this partial path, just above the LED characters; the full
          // page-0 draw below does not draw it.
          g.drawString(ledText, 40, 226);
        }
        ledDirty = false;
      }
      if (statusDirty) {
        drawStatusLines(g);
        statusDirty = false;
      }
    }
    // The full page of the current mode is drawn after any partial updates, whether or not a flag
    // was set.
    switch (owner.mode) {
    case 0:
      {
        int i;
        owner.setTitle(Resources.viewSystemVariablesTitle);
        // Buttons start at index 2, so this page gets no page-up or page-down buttons.
        drawButtons(g, 2);
        g.setFont(owner.fixedFont);
        g.setColor(Colors.darkNavy);
        // Variable names A..Y in five rows of five
        for (i = 0; i < 5; i++) {
          // Column i holds letters i, i+5, i+10, i+15 and i+20, the same layout drawTopValues uses
          // when it reads intVariables[i + 5 * row].
          g.drawString(String.valueOf((char)(65 + i)) + "=", 3 + i * 96, 12);
          g.drawString(String.valueOf((char)(70 + i)) + "=", 3 + i * 96, 25);
          g.drawString(String.valueOf((char)(75 + i)) + "=", 3 + i * 96, 38);
          g.drawString(String.valueOf((char)(80 + i)) + "=", 3 + i * 96, 51);
          g.drawString(String.valueOf((char)(85 + i)) + "=", 3 + i * 96, 64);
        }
        g.drawString("Z=", 3, 77);
        for (i = 0; i < 3; i++) {
          g.drawString("HSC" + String.valueOf(i + 1) + "=", 100 + i * 120, 77);
        }
        g.setColor(Colors.brown);
        // Channel headings sit in eight columns 53 pixels apart, lining up with the separators at
        // 60 + i * 53 and the values drawTopValues draws at 65 + i * 53.
        g.drawString("CH#", 20, 90);
        g.drawString("ADC 1-8", 3, 105);
        g.drawString("   9-16", 3, 118);
        g.drawString("DAC 1-8", 3, 131);
        g.drawString("   9-16", 3, 144);
        g.drawString("PWM 1-8", 3, 157);
        for (i = 0; i < 8; i++) {
          g.drawString(String.valueOf(i + 1), 84 + i * 53, 90);
        }
        g.setFont(owner.sansFont);
        g.setColor(Colors.darkGreen);
        g.drawString("Date:", 3, dateY);
        g.drawString("Time:", 3, dateY + 13);
        g.drawString("Day :", 3, dateY + 26);
        g.setColor(Colors.ink);
        // Centers the caption on x 340; a caption 100 pixels wide starts at 290.
        i = g.getFontMetrics().stringWidth(Resources.fourLineLcdTitle);
        g.drawString(Resources.fourLineLcdTitle, 340 - i / 2, 179);
        g.drawString("LED", 4, 230);
        g.clearRect(40, 214, 120, 16);
        g.setColor(Colors.red);
        g.setFont(owner.fixedFont);
        for (i = 0; i < 16; i++) {
          char c;
          if ((c = (char)TL50.plcState.ledValues[i]) == 0) c = ' ';
          g.drawString(String.valueOf(c), 40 + (i << 3), 230);
        }
        g.setColor(Colors.ink);
        for (i = 0; i < 16; i++) g.drawString("-", 40 + (i << 3), 240);
        for (i = 0; i < 8; i++) {
          g.drawLine(60 + i * 53, 80, 60 + i * 53, 165);
        }
        g.drawLine(0, 80, getSize().width, 80);
        g.drawLine(0, 92, getSize().width, 92);
        g.drawLine(0, 165, getSize().width, 165);
        g.drawLine(60, 80, 60, 148);
        g.drawLine(0, 210, 170, 210);
        g.drawLine(170, 165, 170, 240);
        g.drawRect(0, 0, 487, 240);
        // Rounded ivory box that drawStatusLines fills with four 13-pixel text bands.
        g.drawRoundRect(180, 182, 300, 55, 10, 10);
        g.setColor(Colors.ivory);
        g.fillRoundRect(181, 183, 298, 53, 10, 10);
        g.setColor(Colors.ink);

        g.setFont(owner.sansFont);
        // Values and status lines are drawn last, over the static labels and boxes.
        drawTopValues(g);
        drawStatusLines(g);
        break;
      }
    case 1:
      drawDmHeader(g);
      drawDmValues(g);
      break;
    case 2:
      drawTextEntries(g);
      break;
    case 3:
      drawRelayPage(g);
      break;
    }

    // Ending every paint with erasing off limits enableErase to a single cleared repaint.
    eraseBackground = false;
  }

  /**
   * Draws 50-by-16 raised buttons at owner.columnX positions from firstButton onward, centers each
   * label by its font width, and adds the two arrow triangles shown on every page. Example: a
   * 20-pixel label on a button at x 100 starts at 100 + 25 - 10 = 115.
   */
  private void drawButtons(Graphics g, int firstButton) {
    for (int i = firstButton; i < owner.columnX.length; i++) {
      g.setColor(Colors.lightGray);
      g.fill3DRect(owner.columnX[i], 244, 50, 16, true);
      g.setColor(Colors.ink);
    }
    g.setFont(owner.sansFont);
    // The third button switches the number display between decimal and hex
    if (owner.hexDisplay)
      buttonLabels[2] = "Dec";
    else {
      buttonLabels[2] = "Hex";
    }

    // This loop indexes columnX up to buttonLabels.length, so columnX must have at least five
    // entries.
    for (int i = firstButton; i < buttonLabels.length; i++) {
      int j = g.getFontMetrics().stringWidth(buttonLabels[i]);
      g.drawString(buttonLabels[i], owner.columnX[i] + 25 - j / 2, 256);
    }
    // Fixed left- and right-pointing triangles near x 400 and x 460 on the button row.
    int[] leftArrowX = { 405, 395, 405 };
    int[] arrowY = { 247, 252, 257 };
    int[] rightArrowX = { 455, 465, 455 };
    g.fillPolygon(leftArrowX, arrowY, 3);
    g.fillPolygon(rightArrowX, arrowY, 3);
  }

  /**
   * Draws the bit and register page: a blue header with column numbers 1 to 8 spaced 50 pixels
   * apart, then either five two-line rows (page 0) or two rows, an event row and a 4x4 integer
   * block (other pages), and finally the values through drawValueGrid.
   */
  private void drawRelayPage(Graphics g)
  {
    owner.setTitle(Resources.viewIntegersTitle);
    drawButtons(g, 0);
    g.drawRect(0, 0, getSize().width, 240);
    g.setColor(Colors.navy);
    g.setColor(Colors.blue);
    g.fillRect(88, 1, getSize().width - 95 + 7, 15);
    g.setColor(Colors.white);
    for (int i = 0; i < 8; i++)
      g.drawString(String.valueOf(i + 1), 95 + i * 50, 12);
    g.setColor(Colors.ink);
    if (owner.bitPage == 0) {
      g.drawLine(88, 0, 88, 240);
      for (int i = 0; i < 5; i++) {
        g.setColor(Colors.ink);
        String label;

        // bitNames and bitTypes are indexed by row plus bitPage * 5, so page 1 uses entries 5
        // and 6.
        String str = owner.bitNames[(i + owner.bitPage * 5)];
        g.setColor(Colors.navy);
        // An "R2" row is labelled as relays 17 to 32 and gets no divider line above it.
        if (str.equals("R2")) {
          g.drawString("Relay[17-24]", 4, 30 + i * 44);
          g.drawString("Relay[25-32]", 4, 49 + i * 44);
        } else {
          g.drawLine(0, 16 + i * 44, 488, 16 + i * 44);
          label = str + "[1-8]";
          g.drawString(label, 4, 30 + i * 44);
          label = str + "[9-16]";
          g.drawString(label, 4, 49 + i * 44);
        }
      } } else { int i;
      String label;
      g.setColor(Colors.blue);
      g.fillRect(88, 130, getSize().width - 95 + 7, 16);
      g.setColor(Colors.white);
      // Four column numbers 100 pixels apart head the lower block, whose cells drawValueGrid
      // places at the same spacing.
      for (i = 0; i < 4; i++) {
        g.drawString(String.valueOf(i + 1), 95 + (i * 50 << 1), 142);
      }
      g.setColor(Colors.ink);
      g.drawLine(88, 0, 88, 126);
      g.drawLine(0, 104, 488, 104);
      g.drawLine(0, 126, 488, 126);
      g.drawLine(88, 142, 88, 240);
      g.drawRect(88, 130, getSize().width - 88, 16);
      g.drawLine(0, 146, 88, 146);
      for (i = 0; i < 2; i++) {
        g.setColor(Colors.ink);
        g.drawLine(0, 16 + i * 44, 488, 16 + i * 44);
        String str = owner.bitNames[(i + owner.bitPage * 5)];
        g.setColor(Colors.navy);
        label = str + "[1-8]";
        g.drawString(label, 4, 30 + i * 44);
        // A "Reserved" row has no second label line.
        if (!str.equals("Reserved")) {
          label = str + "[9-16]";
          g.drawString(label, 4, 49 + i * 44);
        } else {
          g.drawString(str, 4, 30 + i * 44);
        }
      }
      // Four emLInt label rows 19 pixels apart line up with the four value rows drawValueGrid
      // draws from y 165.
      label = "emLInt";
      g.drawString(label + "[1-4]", 4, 167);
      g.drawString(label + "[5-8]", 4, 186);
      g.drawString(label + "[9-12]", 4, 205);
      g.drawString(label + "[13-16]", 4, 224);
      g.drawString("emEvent[1-4]", 4, 119);
    }
    drawValueGrid(g);
  }

  /**
   * Clears and redraws the value cells of the bit page from owner.dataSource, formatting each as a
   * 16-bit word. Rows are 44 pixels tall with text baselines at +30 and +49, matching the labels
   * of drawRelayPage. On page 1 it also fills the event row and a block of sixteen type-16 values
   * formatted as full ints.
   */
  private void drawValueGrid(Graphics g)
  {
    g.setColor(Colors.ink);
    // Page 1 event row: indexes 0 to 3 of bitTypes[7], 50 pixels apart.
    if (owner.bitPage == 1) {
      g.clearRect(95, 106, getSize().width - 95 - 2, 16);
      for (int j = 0; j < 4; j++)
        g.drawString(formatWord16(owner.dataSource.getValue(owner.bitTypes[7], j)), 95 + j * 50, 119);
    }
    // The second page has only two rows of 16 bits
    for (int i = 0; i < 5; i++) {
      if ((owner.bitPage == 1) && (i > 1)) break;
      g.clearRect(95, 17 + i * 44, getSize().width - 95 - 2, 40);
      // Row 3 shows indexes 16 to 31 of bitTypes[3], not indexes 0 to 15 of its own row type.
      if (i == 3) {
        for (int j = 0; j < 8; j++)
        {
          g.drawString(formatWord16(owner.dataSource.getValue(owner.bitTypes[3], j + 16)), 95 + j * 50, 30 + i * 44);
          g.drawString(formatWord16(owner.dataSource.getValue(owner.bitTypes[3], j + 24)), 95 + j * 50, 49 + i * 44);
        }
      }
      else {
        for (int j = 0; j < 8; j++)
        {
          // Other rows read their own type bitTypes[row + bitPage * 5], indexes 0 to 7 on the
          // first line and 8 to 15 on the second.
          g.drawString(formatWord16(owner.dataSource.getValue(owner.bitTypes[(i + owner.bitPage * 5)], j)), 95 + j * 50, 30 + i * 44);
          g.drawString(formatWord16(owner.dataSource.getValue(owner.bitTypes[(i + owner.bitPage * 5)], j + 8)), 95 + j * 50, 49 + i * 44);
        }
      }
    }
    // Page 0 has no lower block.
    if (owner.bitPage == 0) {
      return;
    }g.clearRect(95, 150, getSize().width - 95 - 2, 88);
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++) {
        // Index j + 4i of type 16 fills a 4x4 grid at x 95 + 100j and y 165 + 22i; for example, i
        // = 2 and j = 1 read index 9 and draw it at (195, 209).
        g.drawString(formatValue(owner.dataSource.getValue(16, j + (i << 2))), 95 + (j * 50 << 1), 165 + i * 44 / 2);
      }
  }

  /**
   * Draws the fixed parts of the data-memory page: the title, all five buttons, the DM[x] corner
   * and a blue header of column numbers 1 to 10 spaced 45 pixels apart.
   */
  private void drawDmHeader(Graphics g) {
    owner.setTitle(Resources.viewDmTitle);
    drawButtons(g, 0);
    g.setColor(Color.yellow);
    g.fill3DRect(0, 0, 35, 12, true);
    g.setColor(Colors.ink);
    // A plain 11-point font for the corner caption; sansFont is set again in drawDmValues.
    g.setFont(new Font(Resources.dialogFontName, Font.PLAIN, 11));
    g.drawString("DM[x]", 2, 10);
    g.setColor(Colors.blue);
    g.fillRect(35, 0, getSize().width - 35, 12);
    g.setColor(Colors.white);
    for (int i = 0; i < 10; i++)
      g.drawString(String.valueOf(i + 1), 40 + i * 45, 10);
    g.setColor(Colors.ink);
    g.drawLine(0, 12, 488, 12);
    g.drawLine(35, 0, 35, 240);
    g.drawLine(0, 240, 488, 240);
    // Left set for drawDmValues, which draws its even-row labels in this color.
    g.setColor(Colors.brown);
  }

  /**
   * Draws 16 rows of 10 words from TL50.plcState.dataMemory starting at dmPage * 160, each row 14
   * pixels below the last; even rows are brown and odd rows are ink.
   */
  private void drawDmValues(Graphics g) {
    g.setFont(owner.sansFont);
    g.clearRect(2, 13, 30, 224);
    // Each page shows 160 DM words, 10 per row
    for (int i = 0; i < 16; i += 2) {
      // Row labels are one-based, while the words they head use zero-based indexes.
      g.drawString(String.valueOf(owner.dmPage * 160 + i * 10 + 1), 5, 25 + i * 14);
    }
    g.setColor(Colors.ink);
    for (int i = 1; i < 16; i += 2) {
      // Example: dmPage 2 and row 3 give label 2 * 160 + 30 + 1 = 351 over words 350 to 359.
      g.drawString(String.valueOf(owner.dmPage * 160 + i * 10 + 1), 5, 25 + i * 14);
    }
    g.clearRect(36, 14, 450, 224);
    DeviceState plc = TL50.plcState;
    g.setColor(Colors.brown);
    for (int i = 0; i < 16; i += 2) {
      for (int j = 0; j < 10; j++) {
        // dataMemory must hold at least (dmPage + 1) * 160 words for this page to draw.
        g.drawString(formatWord16(plc.dataMemory[(owner.dmPage * 160 + i * 10 + j)]), 40 + j * 45, 25 + i * 14);
      }
    }
    g.setColor(Colors.ink);
    for (int i = 1; i < 16; i += 2) {
      for (int j = 0; j < 10; j++) {
        g.drawString(formatWord16(plc.dataMemory[(owner.dmPage * 160 + i * 10 + j)]), 40 + j * 45, 25 + i * 14);
      }
    }
    // Highlight the selected word if it is on the current page
    if ((owner.selectedDm < (owner.dmPage + 1) * 160) && (owner.selectedDm >= owner.dmPage * 160)) {
      g.setColor(Colors.blue);
      // selectedDm is a zero-based index into dataMemory; for example, 173 on page 1 gives offset
      // 13, so row 1 at top 28 and column 3 at x 173.
      int i = 14 + (owner.selectedDm - owner.dmPage * 160) / 10 * 14;
      int j = 38 + (owner.selectedDm - owner.dmPage * 160) % 10 * 45;
      // A 40-by-14 blue box, with the word drawn again in white over it.
      g.fillRect(j, i - 1, 40, 14);
      g.setColor(Colors.white);
      g.drawString(formatWord16(plc.dataMemory[owner.selectedDm]), j + 2, i + 10);
    }
  }

  /**
   * Lists string variables from TL50.plcState.names, seven per stringPage, each labelled with the
   * letter of its absolute index.
   */
  private void drawTextEntries(Graphics g) {
    owner.setTitle(Resources.viewStringsTitle);
    drawButtons(g, 0);
    g.setColor(Colors.ink);
    g.drawLine(30, 0, 30, 240);
    g.drawLine(0, 240, 488, 240);
    g.setColor(Colors.navy);
    g.setFont(owner.fixedFont);
    g.clearRect(31, 0, 460, 238);
    // String variables A$..Z$, seven per page; long ones wrap after 50 characters
    for (int i = 0; i < 7; i++) {
      // Indexes stop at 25, so page 3 shows only V$ to Z$, five entries.
      if (owner.stringPage * 7 + i > 25)
        break;
      g.drawString(String.valueOf((char)(65 + i + owner.stringPage * 7)) + "$", 7, 20 + i * 34);
      String str;
      // The split happens once: the first 50 characters go on the upper line and all the rest on
      // the lower line, however long.
      if ((str = TL50.plcState.names[(i + owner.stringPage * 7)]).length() > 50) {
        g.drawString(str.substring(0, 50), 35, 15 + i * 34);
        g.drawString(str.substring(50), 35, 28 + i * 34);
      } else {
        g.drawString(str, 35, 15 + i * 34);
      }
    }
  }

  /**
   * In hex the full 32 bits are shown, so -1 becomes FFFFFFFF; decimal output is the plain signed
   * value.
   */
  private String formatValue(int i)
  {
    if (owner.hexDisplay) return Integer.toHexString(i).toUpperCase();
    return String.valueOf(i);
  }

  /**
   * In hex only the low 16 bits are kept, so -1 gives FFFF and 70000 gives 1170; decimal output is
   * not masked.
   */
  private String formatWord16(int i) {
    if (owner.hexDisplay) return Integer.toHexString(i & 0xFFFF).toUpperCase();
    return String.valueOf(i);
  }

  /**
   * Clears and redraws the page-0 value cells: 25 variables in five columns plus Z, three HSC
   * counters, and the ADC, DAC and PWM channels. It returns at once in other modes, so a
   * valuesDirty request made outside page 0 draws nothing.
   */
  private void drawTopValues(Graphics g)
  {
    if (owner.mode != 0) return;
    g.setFont(owner.sansFont);
    g.setColor(Colors.ink);
    int[] variables = TL50.plcState.intVariables;
    // Each cell starts 17 pixels right of its name and is cleared first, so a shorter value leaves
    // no old digits behind.
    for (int i = 0; i < 5; i++)
      g.clearRect(20 + i * 96, 1, 74, 65);
    for (int i = 0; i < 5; i++) {
      g.drawString(formatValue(variables[i]), 20 + i * 96, 12);
      g.drawString(formatValue(variables[(i + 5)]), 20 + i * 96, 25);
      g.drawString(formatValue(variables[(i + 10)]), 20 + i * 96, 38);
      g.drawString(formatValue(variables[(i + 15)]), 20 + i * 96, 51);
      g.drawString(formatValue(variables[(i + 20)]), 20 + i * 96, 64);
    }
    g.clearRect(20, 67, 74, 11);
    // intVariables[25] is Z, drawn alone on the sixth row.
    g.drawString(formatValue(variables[25]), 20, 77);
    int[] counters = TL50.plcState.hscValues;
    for (int i = 0; i < 3; i++) {
      g.clearRect(138 + i * 120, 67, 76, 11);
      g.drawString(formatValue(counters[i]), 138 + i * 120, 77);
    }
    for (int i = 0; i < 8; i++)
      g.clearRect(64 + i * 53, 93, 48, 70);
    // Channel i of ADC and DAC sits in column i, with channel i + 8 on the next line; PWM shows
    // eight channels.
    for (int i = 0; i < 8; i++) {
      g.drawString(formatValue(TL50.plcState.adcValues[i]), 65 + i * 53, 106);
      g.drawString(formatValue(TL50.plcState.adcValues[(i + 8)]), 65 + i * 53, 119);
      g.drawString(formatValue(TL50.plcState.dacValues[i]), 65 + i * 53, 133);
      g.drawString(formatValue(TL50.plcState.dacValues[(i + 8)]), 65 + i * 53, 146);
      g.drawString(formatValue(TL50.plcState.pwmValues[i]), 65 + i * 53, 160);
    }
  }

  /**
   * Joins dateParts 0 to 2 with slashes, without padding, and takes the day name from
   * dayNames[dateParts[3]]; does nothing outside page 0.
   */
  public final void showDate() {
    if (owner.mode != 0) return;
    setDateText(String.valueOf(TL50.plcState.dateParts[0]) + "/" + String.valueOf(TL50.plcState.dateParts[1]) + "/" + String.valueOf(TL50.plcState.dateParts[2]));

    setDayText(owner.dayNames[TL50.plcState.dateParts[3]]);
  }

  /**
   * Parts are not padded, so 9, 5 and 3 give "9:5:3".
   */
  public final void showTime() {
    if (owner.mode != 0) return;
    setTimeText(String.valueOf(TL50.plcState.timeParts[0]) + ":" + String.valueOf(TL50.plcState.timeParts[1]) + ":" + String.valueOf(TL50.plcState.timeParts[2]));
  }

  /**
   * Stores the text and marks its band dirty; if another page is showing, paint clears the flag
   * without drawing, and the full page-0 draw shows only the label, not this text.
   */
  public final void setDateText(String s) {
    dateDirty = true;
    dateText = s;
    repaint();
  }

  public final void setTimeText(String s) {
    timeDirty = true;
    timeText = s;
    repaint();
  }

  public final void setDayText(String s) {
    dayDirty = true;
    dayText = s;
    repaint();
  }

  public final void setLedText(String s) {
    ledDirty = true;
    ledText = s;
    repaint();
  }

  /**
   * Marks the four display lines for redraw from TL50.plcState.labels on the next paint.
   */
  public final void refreshStatus() {
    statusDirty = true;
    repaint();
  }

  /**
   * Each of the four labels gets its own 13-pixel band inside the rounded box, refilled with ivory
   * before the text is drawn.
   */
  private void drawStatusLines(Graphics g) {
    if (owner.mode != 0) return;
    for (int i = 0; i < 4; i++) {
      String str = TL50.plcState.labels[i];
      g.setColor(Colors.ivory);
      g.setFont(owner.fixedFont);
      g.fillRect(186, 183 + i * 13, 190, 13);
      g.setColor(Colors.ink);
      g.drawString(str, 190, 193 + i * 13);
    }
  }

  /**
   * Read by update; when true, the next update clears the canvas before painting.
   */
  boolean eraseBackground = false;

  /**
   * When true, the next paint redraws the page-0 value cells and resets the flag.
   */
  boolean valuesDirty = false;

  private boolean dateDirty = false;
  private boolean timeDirty = false;
  private boolean dayDirty = false;
  private boolean ledDirty = false;
  private boolean statusDirty = false;
  /**
   * Entry 2 is overwritten with "Hex" or "Dec" before every draw.
   */
  private String[] buttonLabels = { Resources.pgUpButtonLabel, Resources.pgDnButtonLabel, Resources.hexButtonLabel, Resources.editButtonLabel, Resources.closeButtonLabel };

  // Baseline of the date line; time and day lines follow 13 pixels apart
  private int dateY = 180; 

  /**
   * Texts last given to the setters, empty until a setter runs.
   */
  private String dateText = ""; 
  private String timeText = ""; 
  private String dayText = ""; 
  private String ledText = "";
}
