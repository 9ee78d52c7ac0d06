/*
 * Checks the running main window: its menu bar, its named components, the left-to-right order of
 * five option groups, help pane navigation, and File > Exit. The page helper polls the help pane
 * until a named page has loaded with content, then reads its text. The exit test starts main in a
 * separate JVM and checks that the process ends with status 0 within 60 seconds.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * The main window, its help pane and File > Exit.
 */
public class WindowTest
{
    private static String page (JEditorPane pane, String name) throws Exception
    {
        // Polls up to 100 times at 50 ms, about five seconds, until the pane shows the named help
        // page.
        for (int i = -1; ++i < 100 && !(pane.getPage() != null && pane.getPage().toString().endsWith("help/" + name)); )
            Thread.sleep(50);
        assertTrue(pane.getPage().toString().endsWith("help/" + name));
        // The URL can change before the document is filled, so this also waits for non-empty text.
        for (int i = -1; ++i < 100 && pane.getDocument().getLength() == 0; ) Thread.sleep(50);
        String[] text = new String[1];
        // Reads the text via invokeAndWait; the checked exception from getText is wrapped so it
        // can escape the lambda.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            try
            {
                text[0] = pane.getDocument().getText(0, pane.getDocument().getLength());
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        return text[0];
    }

    @Test
    public void startShowsTheWindowAndItsHelp () throws Exception
    {
        Driver d = new Driver();
        JMenuBar bar = null;
        // The menu bar is found among the content pane's children.
        for (java.awt.Component c : d.frame.getContentPane().getComponents())
            if (c instanceof JMenuBar) bar = (JMenuBar)c;
        // The three menu titles are joined, trimmed and whitespace runs collapsed before
        // comparing.
        assertEquals("File View Help", (bar.getMenu(0).getText() + bar.getMenu(1).getText() + bar.getMenu(2).getText()).trim().replaceAll("\\s+", " "));
        for (String name : new String[] {"imagecomponent", "progress", "slide_master", "b_slide_original"})
            assertTrue(name, d.get(name).isShowing());
        // the five option groups stand side by side
        int x = -1;
        for (String name : new String[] {"combo_pre_colormode", "check_hints_skintones", "check_method_turbo", "radio_mode_changex", "spin_seam_current"})
        {
            Rectangle r = d.get(name).getBounds();
            // Converts each origin to frame coordinates so components in different panels can be
            // compared; each must lie strictly right of the one before.
            int left = javax.swing.SwingUtilities.convertPoint(d.get(name).getParent(), r.x, r.y, d.frame).x;
            assertTrue(name, d.get(name).isShowing() && left > x);
            x = left;
        }

        JEditorPane help = d.get("help");
        assertTrue(page(help, "welcome.html").contains("Load Image"));
        d.click("b_about");
        assertTrue(page(help, "about.html").contains("10 days"));
        d.click("b_help");
        String index = page(help, "index.html");
        // a click on the index's About link opens that page in the pane
        int at = index.indexOf("About") + 2;
        d.edt(() -> {
            try
            {
                // The offset two characters into "About" lands inside the link, and the click goes
                // to the vertical middle of that character's box.
                Rectangle r = help.modelToView2D(at).getBounds();
                help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        assertTrue(page(help, "about.html").contains("10 days"));
        d.close();
    }

    /** Run in its own JVM by the exit test: starts the program and clicks File > Exit. */
    public static void main (String[] args) throws Exception
    {
        new Driver().clickLater("b_exit");
        // If Exit has not ended the JVM within 20 seconds, exit code 3 makes the parent's check
        // fail.
        Thread.sleep(20000);
        System.exit(3);
    }

    @Test
    public void exitEndsTheProgram () throws Exception
    {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
            "WindowTest").inheritIO().start();
        // A hang past 60 seconds fails here, before the exit value is read.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
