/*
 * Prints the I/O table. The first pages are a ruled grid with one row per item in the chosen
 * range, showing input, output, relay, timer and counter labels, plus timer and counter set
 * values. The remaining pages list relay labels from #257 onward in five columns. getPageCount
 * must run before print, because it sets the scale, rows per page, page height and grid page count
 * that print reads. Drawing uses a 710-unit-wide layout scaled to the imageable width, takes its
 * fonts from the owner, and stores each page's Graphics2D on the owner.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

final class IoListPrintable implements Printable
{
	private int firstItem;
	private int lastItem;
	private float scale;
	private int ioPages;
	private int rowsPerPage;
	private String headers[];
	private int columns[];
	private float pageHeight;

	private final SettingsDialog owner;

	public IoListPrintable(final SettingsDialog owner, int startItem, int endItem)
	{
		this.owner = owner;

		// Each header is drawn at the x position with the same index in columns, so both arrays
		// must keep the same length and order.
		headers = new String []{"I/O #", "Inputs", "Outputs", "Relays", "Timers", "S.V.", "Counters", "S.V."};
		columns = new int []{0, 30, 150, 270, 390, 496, 550, 656};

		// The end is capped at eight times the length of relayBits, so a range past that total is
		// cut there.
		if (endItem > TL50.plcState.relayBits.length << 3)
			endItem = TL50.plcState.relayBits.length << 3;

		// Item numbers arrive counted from one and are stored from zero. A start or end of zero or
		// less leaves that index at its default of zero.
		if (startItem > 0)
			firstItem = startItem - 1;

		if (endItem > 0)
			lastItem = endItem - 1;
	}

	public final int getPageCount(final Graphics2D graphics2d, final PageFormat pageformat)
	{
		// Example: an imageable width of 468 points gives a scale of about 0.66, so one layout
		// unit is drawn at about two thirds of a point.
		scale = (float)pageformat.getImageableWidth() / 710F;
		// Rows are 18 layout units tall, and two rows are held back for the header. An imageable
		// height of 648 at scale 0.66 gives 648/0.66/18 ≈ 54, minus 2 = 52 rows.
		rowsPerPage = (int)(pageformat.getImageableHeight() / (double)scale / 18D) - 2;
		pageHeight = (float)pageformat.getImageableHeight() / scale;

		// Integer division counts the full pages after the first. Items 0 to 99 with 52 rows give
		// 99/52 = 1, so there are two grid pages.
		int i = (lastItem - firstItem) / rowsPerPage;
		// extra pages listing relays #257 to #512 in five columns
		int j = 256 / (5 * (((int)pageHeight / 17) - 1)) + 1;

		// ioPages is the boundary that print uses: indexes below it are grid pages, and the rest
		// are relay pages.
		ioPages = i + 1;

		// The total adds the relay pages. A page height of 983 gives 983/17 − 1 = 56 rows per
		// column and 280 entries per page, so 256/280 + 1 = 1 relay page.
		return i + 1 + j;
	}

	public final int print(final Graphics graphics, final PageFormat pageformat, final int pageIndex)
	{
		int headerTop = 10;
		int timerValue = 0;
		int counterValue = 0;

		Graphics2D graphics2d = (Graphics2D)graphics;

		graphics2d.setPaint(Color.black);

		// Translating and then scaling puts every later coordinate in layout units measured from
		// the imageable corner.
		graphics2d.translate(pageformat.getImageableX(), pageformat.getImageableY());
		graphics2d.scale(scale, scale);

		if (pageIndex > owner.pageCount)
		{
			return Printable.NO_SUCH_PAGE;
		}

		if (pageIndex < ioPages)
		{
			int bottom = (int)pageHeight;
			int right = (int)(pageformat.getImageableWidth() / (double)scale);

			owner.graphics = graphics2d;
			graphics2d.setColor(Color.black);
			graphics2d.setFont(owner.boldFont);

			graphics2d.drawLine(0, 0, right, 0);

			for (int header = 0; header < headers.length; header++)
			{
				int ruleTop = 0;
				int shift = 0;

				// S.V. dividers start below the header rule at y 22 and are moved 5 units right,
				// so they do not cut through the header row.
				if (headers[header].equals("S.V."))
				{
					ruleTop = headerTop + 12;
					shift = 5;
				}

				graphics2d.drawLine(columns[header] + shift, ruleTop, columns[header] + shift, bottom);
				graphics2d.drawString(headers[header], columns[header] + 5 + shift, 14);
			}

			graphics2d.drawLine(right, 0, right, bottom);
			graphics2d.drawLine(0, headerTop + 12, right, headerTop + 12);
			graphics2d.drawLine(0, bottom, right, bottom);

			graphics2d.setFont(owner.plainFont);

			for (int row = 0; row < rowsPerPage; row++)
			{
				// Items continue page after page from firstItem. With 52 rows, row 3 on page 1 is
				// item firstItem + 55.
				int item = firstItem + (rowsPerPage * pageIndex) + row;

				// Rows stop after the last chosen item.
				if (item > lastItem)
					break;

				// Rows also stop past the count of input labels. The timer list gets its own
				// length check below.
				if (item >= TL50.ioTable.inputsPage.labels.length)
					break;

				// The baseline sits 12 units under the header rule at y 22, so row r is drawn at y
				// 34 + 18r.
				graphics2d.drawString(String.valueOf(item + 1), 5 + columns[0], headerTop + 12 + 12 + (row * 18));
				graphics2d.drawString(TL50.ioTable.inputsPage.labels[item], 5 + columns[1], headerTop + 12 + 12 + (row * 18));
				graphics2d.drawString(TL50.ioTable.outputsPage.labels[item], 5 + columns[2], headerTop + 12 + 12 + (row * 18));
				graphics2d.drawString(TL50.ioTable.relaysPage.labels[item], 5 + columns[3], headerTop + 12 + 12 + (row * 18));

				if (item < TL50.ioTable.timersPage.labels.length)
				{
					graphics2d.drawString(TL50.ioTable.timersPage.labels[item], 5 + columns[4], headerTop + 12 + 12 + (row * 18));

					// A negative set value counts as none and is left blank. Counters follow the
					// same rule.
					if ((timerValue = TL50.ioTable.timersPage.numbers[item]) >= 0)
						graphics2d.drawString(String.valueOf(timerValue), 5 + 5 + columns[5], headerTop + 12 + 12 + (row * 18));
				}

				graphics2d.drawString(TL50.ioTable.countersPage.labels[item], 5 + columns[6], headerTop + 12 + 12 + (row * 18));
				if ((counterValue = TL50.ioTable.countersPage.numbers[item]) >= 0)
					graphics2d.drawString(String.valueOf(TL50.ioTable.countersPage.numbers[item]), 5 + 5 + columns[7], headerTop + 12 + 12 + (row * 18));
			}
		}
		else
		{
			int bottom = (int)pageHeight;
			int right = (int)(pageformat.getImageableWidth() / (double)scale);

			// Rows per column are counted from the page height. A bottom of 983 gives 983/17 − 1 =
			// 56 rows, spaced 17 units apart and starting at y 34.
			int rowsPerColumn = (bottom / 17) - 1;
			// Each later relay page skips five full columns. The second relay page starts 5 × 56 =
			// 280 entries further on.
			int relayOffset = (pageIndex - ioPages) * rowsPerColumn * 5;

			owner.graphics = graphics2d;
			graphics2d.setColor(Color.black);
			graphics2d.setFont(owner.boldFont);

			graphics2d.drawLine(0, 0, right, 0);
			graphics2d.drawLine(0, 0, 0, bottom);
			graphics2d.drawString("Internal Relays #257 to #512", 260 + 20, 10 + 5);

			for (int column = 0; column < 5; column++)
			{
				graphics2d.drawLine(column * 140, 22, column * 140, bottom);
				graphics2d.drawLine(column * 140 + 25, 22, column * 140 + 25, bottom);
			}

			for (int row = 0; row < rowsPerColumn; row++)
			{
				for (int k2 = 0; k2 < 5; k2++)
				{
					// Index 256 is relay #257. Breaking here ends only the current row, so each
					// later row still draws whichever of its columns are in range.
					if ((row + (k2 * rowsPerColumn) + 256 + relayOffset) >= TL50.ioTable.relaysPage.labels.length)
						break;

					// The relay number is its index plus one, drawn in the 25-unit cell at the
					// left of the column, with the label after it.
					graphics2d.drawString(String.valueOf(row + (k2 * rowsPerColumn) + 256 + 1 + relayOffset), k2 * 140 + 2, 12 + 12 + 10 + (17 * row));
					graphics2d.drawString(TL50.ioTable.relaysPage.labels[row + (k2 * rowsPerColumn) + 256 + relayOffset], k2 * 140 + 30, 12 + 12 + 10 + (17 * row));
				}
			}

			graphics2d.drawLine(right, 0, right, bottom);
			graphics2d.drawLine(0, 22, right, 22);
			graphics2d.drawLine(0, bottom, right, bottom);
			graphics2d.setFont(owner.plainFont);
		}

	    return Printable.PAGE_EXISTS;
	}
}
