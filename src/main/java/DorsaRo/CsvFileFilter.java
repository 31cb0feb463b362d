/*
 * Accepts every directory, so folders stay browsable, and only files whose extension is csv in any
 * letter case; a file without an extension is rejected.
 */
package DorsaRo;

import java.io.File;

final class CsvFileFilter extends FileNameFilter
{
	CsvFileFilter(EepromManager frame)
	{
	}

	@Override
	public final boolean accept(File file)
	{
		if (file.isDirectory())
		{
			return true;
		}
		String extension = this.getExtension(file);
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
