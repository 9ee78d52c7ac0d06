/*
 * Listens to the chooser's selected file and shows a scaled icon of it, or nothing for a folder,
 * no selection or a file that gives no image.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * The Load dialog's preview of the image file selected in the chooser.
 */
public class JFCImageAccessory extends JLabel implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    public JFCImageAccessory (JFileChooser chooser)
    {
        setPreferredSize(new Dimension(160, 160));
        setHorizontalAlignment(CENTER);
        // Only selection changes reach this label, so propertyChange always gets a File or null.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    public void propertyChange (PropertyChangeEvent evt)
    {
        File f = (File)evt.getNewValue();
        // Cleared first, so every early return below leaves an empty preview rather than the last
        // one.
        setIcon(null);
        if (f == null || f.isDirectory()) return;
        ImageIcon icon = new ImageIcon(f.getPath());
        // A width of zero or less means the file gave no image.
        if (icon.getIconWidth() <= 0) return;
        // The preview keeps the image's aspect inside 150 pixels.
        if (icon.getIconWidth() >= icon.getIconHeight())
            setIcon(new ImageIcon(icon.getImage().getScaledInstance(150, -1, Image.SCALE_FAST)));
        else
            setIcon(new ImageIcon(icon.getImage().getScaledInstance(-1, 150, Image.SCALE_FAST)));
    }
}
