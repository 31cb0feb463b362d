/*
 * Limits a Swing file chooser to directories and files whose extension is "pc6", compared without
 * regard to case. The static getExtension helper returns the lower-cased text after the last dot,
 * or null.
 */
package DorsaRo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//--------------------------------------------------------------------------------
//-- Local Class for File Selector
//--------------------------------------------------------------------------------
public class FileNameFilter extends FileFilter
{
    /**
     * Get the extension of a file.
     */  
    public static String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // A leading dot or a trailing dot yields null. For example, ".pc6" and "plan." give null,
        // while "Plan.PC6" gives "pc6".
        if (i > 0 &&  i < s.length() - 1)
        {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }


	public boolean accept(File f)
	{
		// Directories are accepted so the user can still browse into folders.
		if (f.isDirectory())
			return true;
			
		String extension = getExtension(f);
		if (extension != null)
		{
			if (extension.equalsIgnoreCase("pc6"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}


    //--------------------------------------------------------------------------------
    //-- Display Information
    //--------------------------------------------------------------------------------
	public String getDescription()
	{
		return "DorsaRo Version 6 Files";
	}

}
