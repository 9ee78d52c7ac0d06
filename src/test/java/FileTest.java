/*
 * Exercises Save and Export for the Web through their modal dialogs, the error messages for wrong
 * use, and the trial held in the preferences keys jir/dd and jir/dc. Each test builds its own
 * Driver because one of them must start with preferences already set; stop closes whichever was
 * built.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

/**
 * Save, Export for the Web, their mistakes, and the trial that limits them.
 */
public class FileTest
{
    private Driver d;

    @After
    public void stop () throws Exception
    {
        d.close();
    }

    @Test
    public void exportWritesTheFourFiles () throws Exception
    {
        d = new Driver();
        int limit = ResizeTest.seams(d.load(Driver.scene(320, 200)));
        // A nanoTime suffix gives each run its own export folder in the working directory.
        String name = "export" + System.nanoTime();
        d.clickLater("b_export");
        // The first pane mentions Turbo Mode and is answered Yes; the next asks for the name.
        assertTrue(Driver.answer(JOptionPane.YES_OPTION).contains("Turbo Mode"));
        Driver.answerInput(name);
        assertEquals("The DynamicScaledImage has been exported", Driver.answer(JOptionPane.OK_OPTION));

        // The export folder carries the entered name and holds the jpg, png, html and class files.
        File dir = new File(name).getAbsoluteFile();
        BufferedImage jpg = ImageIO.read(new File(dir, name + ".jpg"));
        assertEquals(320, jpg.getWidth());
        BufferedImage png = ImageIO.read(new File(dir, name + ".png"));
        assertEquals(320, png.getWidth());
        assertEquals(200, png.getHeight());
        String html = new String(Files.readAllBytes(new File(dir, name + ".html").toPath()));
        assertTrue(html.contains("<PARAM name=\"mode\" value=\"width\">"));
        assertTrue(html.contains("<PARAM name=\"resize_limit\" value=\"" + limit + "\">"));
        byte[] applet = Files.readAllBytes(new File(dir, "DynamicScaleImage.class").toPath());
        // Defining the bytes as a class proves the exported file is a loadable class named
        // DynamicScaleImage that extends Applet.
        Class<?> c = new ClassLoader() {
            Class<?> define () { return defineClass(null, applet, 0, applet.length); }
        }.define();
        assertEquals("DynamicScaleImage", c.getName());
        assertEquals(java.applet.Applet.class, c.getSuperclass());
    }

    @Test
    public void mistakesAreReported () throws Exception
    {
        d = new Driver();
        d.clickLater("b_export");
        assertEquals("Load an image first!", Driver.answer(JOptionPane.OK_OPTION));
        d.clickLater("check_hints_draw");
        assertEquals("Load an image first!", Driver.answer(JOptionPane.OK_OPTION));

        d.load(Driver.scene(320, 200));
        d.clickLater("b_hintseams");
        assertEquals("Draw your cut-out hints first!", Driver.answer(JOptionPane.OK_OPTION));

        // An existing folder under the chosen name must be refused just like a path that cannot be
        // made.
        File taken = new File("taken" + System.nanoTime());
        assertTrue(taken.mkdir());
        d.clickLater("b_export");
        Driver.answer(JOptionPane.YES_OPTION);
        // The name includes a separator, and no folder "a" exists, so creating it must fail.
        Driver.answerInput("a" + File.separator + "b");
        assertTrue(Driver.answer(JOptionPane.OK_OPTION).contains("could not be created"));
        Driver.answerInput(taken.getName());
        assertTrue(Driver.answer(JOptionPane.OK_OPTION).contains("could not be created"));
        // asked again: cancelling ends the export with nothing written
        Driver.answer(JOptionPane.CANCEL_OPTION);
        assertEquals(0, taken.list().length);
        assertFalse(new File("a").exists());
    }

    private void save (File f) throws Exception
    {
        d.clickLater("b_save");
        Driver.choose(f);
    }

    @Test
    public void saveWritesThePictureAndTheFifthUseExpires () throws Exception
    {
        d = new Driver();
        int limit = ResizeTest.seams(d.load(Driver.scene(320, 200)));
        JSlider slider = d.get("slide_master");
        d.edt(() -> slider.setValue(500));
        File f = File.createTempFile("saved", ".png");
        f.deleteOnExit();
        // The loop runs for i = 1 to 4: four saves that must all succeed.
        for (int i = 0; ++i < 5; )
        {
            save(f);
            // An empty task on the event thread waits until the save just chosen has been handled.
            d.edt(() -> {});
        }
        BufferedImage saved = ImageIO.read(f);
        // Slider 500 of 1000 removes half the seam limit: a limit of 60 gives 320 - 30 = 290.
        assertEquals(320 - (int)((float)limit / 1000.0f * 500), saved.getWidth());
        assertTrue(d.get("b_save").isEnabled());
        // The fifth save reports expiry, disables both file buttons and leaves the use counter at
        // 5.
        save(f);
        assertTrue(Driver.answer(JOptionPane.OK_OPTION).contains("The demo has expired"));
        assertFalse(d.get("b_save").isEnabled());
        assertFalse(d.get("b_export").isEnabled());
        assertEquals(5, Preferences.userRoot().getInt("jir/dc", 0));
    }

    @Test
    public void trialExpiresTenDaysAfterTheFirstStart () throws Exception
    {
        Driver.newUser();
        // A first start eleven days ago is past the ten-day limit.
        Preferences.userRoot().putLong("jir/dd", System.currentTimeMillis() - 11 * 86400000L);
        // false keeps the preferences just written instead of clearing them.
        d = new Driver(false);
        assertTrue(Driver.answer(JOptionPane.OK_OPTION).contains("The demo has expired"));
        assertFalse(d.get("b_save").isEnabled());
        assertFalse(d.get("b_export").isEnabled());
    }
}
