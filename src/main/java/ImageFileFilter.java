/*
 * Accepts folders and files whose names end in one of five image extensions, in any letter case,
 * for the load chooser.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Folders and the image files the program loads.
 */
public class ImageFileFilter extends FileFilter
{
    public boolean accept (File f)
    {
        // Lowercased so names such as PHOTO.JPG also match.
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
            || name.endsWith(".gif") || name.endsWith(".bmp");
    }

    public String getDescription ()
    {
        return "Images (*.jpg, *.jpeg, *.png, *.gif, *.bmp)";
    }
}
