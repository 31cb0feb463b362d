package DorsaRo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints the I/O name table a page at a time, then extra pages for internal relays 257 to 512.
 */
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

	/**
	 * Both bounds are 1-based; they become 0-based, and values of zero or less leave the default
	 * 0.
	 */
	public IoListPrintable(final SettingsDialog owner, int startItem, int endItem)
	{
		this.owner = owner;

		headers = new String []{"I/O #", "Inputs", "Outputs", "Relays", "Timers", "S.V.", "Counters", "S.V."};
		columns = new int []{0, 30, 150, 270, 390, 496, 550, 656};

		// Caps endItem at the data size in bits (length << 3), e.g. 64 bytes give 512 items.
		if (endItem > TL50.plcState.bank4.length << 3)
			endItem = TL50.plcState.bank4.length << 3;

		if (startItem > 0)
			firstItem = startItem - 1;

		if (endItem > 0)
			lastItem = endItem - 1;
	}

	/**
	 * Must run before print, which uses scale, rowsPerPage, pageHeight and ioPages set here.
	 */
	public final int getPageCount(final Graphics2D graphics2d, final PageFormat pageformat)
	{
		// Lays out a 710-unit-wide logical page; at 540 points imageable width, scale is about
		// 0.76.
		scale = (float)pageformat.getImageableWidth() / 710F;
		// 18 units per row, minus two rows for the header.
		rowsPerPage = (int)(pageformat.getImageableHeight() / (double)scale / 18D) - 2;
		pageHeight = (float)pageformat.getImageableHeight() / scale;

		// Integer division; a negative range or rowsPerPage of zero or less is not guarded.
		int i = (lastItem - firstItem) / rowsPerPage;
		// extra pages listing relays #257 to #512 in five columns
		int j = 256 / (5 * (((int)pageHeight / 17) - 1)) + 1;

		ioPages = i + 1;

		return i + 1 + j;
	}

	public final int print(final Graphics graphics, final PageFormat pageformat, final int pageIndex)
	{
		int i = 10;
		int x = 0;
		int y = 0;

		Graphics2D graphics2d = (Graphics2D)graphics;

		graphics2d.setPaint(Color.black);

		graphics2d.translate(pageformat.getImageableX(), pageformat.getImageableY());
		graphics2d.scale(scale, scale);

		// Page count is bounded by the owner's index, not by getPageCount's result.
		if (pageIndex > owner.pageCount)
		{
			return Printable.NO_SUCH_PAGE;
		}

		if (pageIndex < ioPages)
		{
			int i1 = (int)pageHeight;
			int j1 = (int)(pageformat.getImageableWidth() / (double)scale);

			owner.graphics = graphics2d;
			graphics2d.setColor(Color.black);
			graphics2d.setFont(owner.boldFont);

			graphics2d.drawLine(0, 0, j1, 0);

			for (int k1 = 0; k1 < headers.length; k1++)
			{
				int l = 0;
				int k2 = 0;

				// "S.V." columns are shifted 5 units right and their rules start below the header
				// band.
				if (headers[k1].equals("S.V."))
				{
					l = i + 12;
					k2 = 5;
				}

				graphics2d.drawLine(columns[k1] + k2, l, columns[k1] + k2, i1);
				graphics2d.drawString(headers[k1], columns[k1] + 5 + k2, 14);
			}

			graphics2d.drawLine(j1, 0, j1, i1);
			graphics2d.drawLine(0, i + 12, j1, i + 12);
			graphics2d.drawLine(0, i1, j1, i1);

			graphics2d.setFont(owner.plainFont);

			for (int j2 = 0; j2 < rowsPerPage; j2++)
			{
				int k = firstItem + (rowsPerPage * pageIndex) + j2;

				// Rows stop after the last chosen item.
				if (k > lastItem)
					break;

				// Rows stop at the end of the input names; the other name arrays are assumed at
				// least as long.
				if (k >= TL50.ioTable.inputsPage.labels.length)
					break;

				graphics2d.drawString(String.valueOf(k + 1), 5 + columns[0], i + 12 + 12 + (j2 * 18));
				graphics2d.drawString(TL50.ioTable.inputsPage.labels[k], 5 + columns[1], i + 12 + 12 + (j2 * 18));
				graphics2d.drawString(TL50.ioTable.outputsPage.labels[k], 5 + columns[2], i + 12 + 12 + (j2 * 18));
				graphics2d.drawString(TL50.ioTable.relaysPage.labels[k], 5 + columns[3], i + 12 + 12 + (j2 * 18));

				// Timers may be fewer than the other kinds, so their column is only filled while
				// in range.
				if (k < TL50.ioTable.timersPage.labels.length)
				{
					graphics2d.drawString(TL50.ioTable.timersPage.labels[k], 5 + columns[4], i + 12 + 12 + (j2 * 18));

					// Negative values are left blank.
					if ((x = TL50.ioTable.timersPage.numbers[k]) >= 0)
						graphics2d.drawString(String.valueOf(x), 5 + 5 + columns[5], i + 12 + 12 + (j2 * 18));
				}

				graphics2d.drawString(TL50.ioTable.countersPage.labels[k], 5 + columns[6], i + 12 + 12 + (j2 * 18));
				if ((y = TL50.ioTable.countersPage.numbers[k]) >= 0)
					graphics2d.drawString(String.valueOf(TL50.ioTable.countersPage.numbers[k]), 5 + 5 + columns[7], i + 12 + 12 + (j2 * 18));
			}
		}
		else
		{
			int i1 = (int)pageHeight;
			int j1 = (int)(pageformat.getImageableWidth() / (double)scale);

			// Rows per column at 17 units each, minus one for the title band; each relay page
			// holds five columns.
			int j = (i1 / 17) - 1;
			int l1 = (pageIndex - ioPages) * j * 5;

			owner.graphics = graphics2d;
			graphics2d.setColor(Color.black);
			graphics2d.setFont(owner.boldFont);

			graphics2d.drawLine(0, 0, j1, 0);
			graphics2d.drawLine(0, 0, 0, i1);
			graphics2d.drawString("Internal Relays #257 to #512", 260 + 20, 10 + 5);

			for (int i2 = 0; i2 < 5; i2++)
			{
				graphics2d.drawLine(i2 * 140, 22, i2 * 140, i1);
				graphics2d.drawLine(i2 * 140 + 25, 22, i2 * 140 + 25, i1);
			}

			for (int j2 = 0; j2 < j; j2++)
			{
				for (int k2 = 0; k2 < 5; k2++)
				{
					// Relay index is 256 + page offset + column * rows + row, listed down each
					// column first.
					if ((j2 + (k2 * j) + 256 + l1) >= TL50.ioTable.relaysPage.labels.length)
						break;

					graphics2d.drawString(String.valueOf(j2 + (k2 * j) + 256 + 1 + l1), k2 * 140 + 2, 12 + 12 + 10 + (17 * j2));
					graphics2d.drawString(TL50.ioTable.relaysPage.labels[j2 + (k2 * j) + 256 + l1], k2 * 140 + 30, 12 + 12 + 10 + (17 * j2));
				}
			}

			graphics2d.drawLine(j1, 0, j1, i1);
			graphics2d.drawLine(0, 22, j1, 22);
			graphics2d.drawLine(0, i1, j1, i1);
			graphics2d.setFont(owner.plainFont);
		}

	    return Printable.PAGE_EXISTS;
	}
}
