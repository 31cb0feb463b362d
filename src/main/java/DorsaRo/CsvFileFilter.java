package DorsaRo;

import java.io.File;

/**
 * Accepts directories, so folders can be browsed, and files ending in .csv, ignoring case.
 */
final class CsvFileFilter extends FileNameFilter
{
	/**
	 * The frame argument is not kept.
	 */
	CsvFileFilter(EepromManager frame)
	{
	}

	@Override
	public final boolean accept(File dir)
	{
		if (dir.isDirectory())
		{
			return true;
		}
		String extension = this.getExtension(dir);
		if (extension != null)
		{
			if (extension.equalsIgnoreCase("csv"))	
			{
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public final String getDescription()
	{
		return "*.csv (comma-delimited text file)";
	}
}
