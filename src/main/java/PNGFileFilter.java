/*
 * Accepts folders and files named .png in any letter case.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Folders and PNG files, for saving.
 */
public class PNGFileFilter extends FileFilter
{
    public boolean accept (File f)
    {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
    }

    public String getDescription ()
    {
        return "PNG Images (*.png)";
    }
}
