import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the program as its main does and drives it the way a user does: clicking its named
 * components, answering its dialogs and reading what it shows.
 */
public class Driver
{
    public final JFrame frame;

    public Driver () throws Exception
    {
        this(true);
    }

    /** Starts the program on its own thread, as a new user or as the user the preferences hold. */
    public Driver (boolean newUser) throws Exception
    {
        if (newUser) newUser();
        // main runs off the test thread so this thread can poll for the window meanwhile.
        new Thread(() -> JImageRetargetterDemo.main(new String[0])).start();
        JFrame found = null;
        // Up to 600 polls of 50 ms: 30 seconds for the window to show.
        for (int i = -1; ++i < 600 && found == null; )
        {
            Thread.sleep(50);
            // A frame still in its constructor is listed before its title is set.
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f instanceof JFrame && String.valueOf(f.getTitle()).endsWith("Image Retargetter")) found = (JFrame)f;
        }
        assertNotNull("the window did not open", found);
        frame = found;
    }

    /** Clears the program's two trial keys in the tests' own preferences folder. */
    public static void newUser () throws Exception
    {
        Preferences pref = Preferences.userRoot();
        pref.remove("jir/dd");
        pref.remove("jir/dc");
        pref.flush();
    }

    public void close () throws Exception
    {
        // Disposed on the event thread and waited for, so the next test starts with no frame left.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @SuppressWarnings("unchecked")
    public <T extends JComponent> T get (String name)
    {
        return (T)SwingStatic.getComponentByName(frame, name);
    }

    /** Clicks a named button, box or menu item and waits for its handler. */
    public void click (String name) throws Exception
    {
        AbstractButton b = get(name);
        // doClick(0) presses without a visible delay. invokeAndWait returns once the handler has
        // run.
        SwingUtilities.invokeAndWait(() -> b.doClick(0));
    }

    /** Clicks a named item whose handler opens a modal dialog, without waiting for it. */
    public void clickLater (String name)
    {
        AbstractButton b = get(name);
        // invokeLater is used because a modal dialog would block invokeAndWait until the dialog
        // closed.
        SwingUtilities.invokeLater(() -> b.doClick(0));
    }

    public void edt (Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits for a showing dialog that holds a component of the given type. */
    public static <T extends Component> T dialog (Class<T> type) throws Exception
    {
        // 200 polls of 50 ms: 10 seconds before failing.
        for (int i = -1; ++i < 200; )
        {
            for (Window w : Window.getWindows())
            {
                if (!w.isShowing()) continue;
                T c = find(w, type);
                if (c != null) return c;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    private static <T extends Component> T find (Container c, Class<T> type)
    {
        // Depth-first, and the window itself counts, so the component is found at any depth.
        if (type.isInstance(c)) return type.cast(c);
        for (Component child : c.getComponents())
        {
            if (child instanceof Container)
            {
                T t = find((Container)child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Answers the showing option pane: its message, after setting the value. */
    public static String answer (Object value) throws Exception
    {
        JOptionPane pane = dialog(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        // Setting the value closes the pane and makes the showing call return that value.
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
        return message;
    }

    /** Answers the showing input pane with text. */
    public static void answerInput (String text) throws Exception
    {
        JOptionPane pane = dialog(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Picks the file in the showing file chooser. */
    public static void choose (File f) throws Exception
    {
        JFileChooser fc = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    public String help () throws Exception
    {
        String[] text = new String[1];
        // Read on the event thread. Runs of whitespace collapse to one space so the HTML text
        // matches across line breaks.
        edt(() -> text[0] = ((JEditorPane)get("help")).getText().replaceAll("\\s+", " "));
        return text[0];
    }

    /** Waits until the help pane says the analysis is ready, and the slider is on. */
    public String waitReady () throws Exception
    {
        // 1200 polls of 50 ms: one minute for an analysis.
        for (int i = -1; ++i < 1200; )
        {
            String h = help();
            if (h.contains("Ready to resize image") && get("slide_master").isEnabled()) return h;
            Thread.sleep(50);
        }
        throw new AssertionError("analysis did not finish: " + help());
    }

    /** Loads the image through File > Load Image and waits for its analysis. */
    public String load (BufferedImage img) throws Exception
    {
        File f = File.createTempFile("scene", ".png");
        // A .png file, which ImageFileFilter accepts in the chooser.
        f.deleteOnExit();
        ImageIO.write(img, "PNG", f);
        clickLater("b_load");
        choose(f);
        return waitReady();
    }

    /** Changes a value and re-analyses: waits for the "Ready" that follows. */
    public String reanalyse (String name) throws Exception
    {
        click(name);
        return waitReady();
    }

    /** The picture in the image view, read at 1:1. */
    public BufferedImage shown () throws Exception
    {
        // Switched to 1:1 first, because in fit mode the preferred size is 0 by 0 and no image
        // could be made.
        click("radio_preview_original");
        ImageComponent c = get("imagecomponent");
        BufferedImage[] out = new BufferedImage[1];
        edt(() -> {
            out[0] = new BufferedImage(c.getPreferredSize().width, c.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out[0].createGraphics();
            // Painted into an image of the preferred size, so it has one pixel per image pixel.
            c.paint(g);
            g.dispose();
        });
        return out[0];
    }

    /** A scene with clear edges: sky, ground, two coloured boxes and a disc. */
    public static BufferedImage scene (int w, int h)
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(120, 170, 230));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(60, 140, 50));
        // The ground covers the lower two fifths: from row 120 in a 200-high scene.
        g.fillRect(0, h * 3 / 5, w, h);
        g.setColor(new Color(200, 40, 40));
        g.fillRect(w / 8, h / 3, w / 6, h / 3);
        g.setColor(new Color(240, 220, 40));
        g.fillRect(w * 5 / 8, h / 2, w / 5, h / 4);
        g.setColor(Color.white);
        // The disc is w/8 across: at 320x200 it spans columns 128 to 168 and rows 20 to 60.
        g.fillOval(w * 2 / 5, h / 10, w / 8, w / 8);
        g.dispose();
        return img;
    }
}
