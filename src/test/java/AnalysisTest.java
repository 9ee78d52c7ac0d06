/*
 * Each test starts the program through Driver, loads a drawn image, changes a named control, waits
 * for the re-analysis to finish, then reads the pixels of the chosen view. brightest switches the
 * view and scans the shown picture; select sets a combo box on the event thread and waits for
 * "Ready".
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The analysis options: pre-processing, protection, turbo, the data limit and the views.
 */
public class AnalysisTest
{
    /**
     * A fresh program for each test, disposed in stop.
     */
    private Driver d;

    @Before
    public void start () throws Exception
    {
        d = new Driver();
    }

    @After
    public void stop () throws Exception
    {
        d.close();
    }

    /** The brightest channel value in the picture shown in a view. */
    private int brightest (String view) throws Exception
    {
        d.click(view);
        BufferedImage img = d.shown();
        // Starts at 0, so an all-black view gives 0; only the blue and red channels are read.
        int max = 0;
        for (int y = -1; ++y < img.getHeight(); )
            for (int x = -1; ++x < img.getWidth(); )
                max = Math.max(max, Math.max(img.getRGB(x, y) & 255, (img.getRGB(x, y) >> 16) & 255));
        return max;
    }

    private void select (String combo, int index) throws Exception
    {
        JComboBox<?> c = d.get(combo);
        // Set on the event thread; the wait after it relies on the change starting a re-analysis.
        d.edt(() -> c.setSelectedIndex(index));
        d.waitReady();
    }

    @Test
    public void everyPreProcessOptionReanalyses () throws Exception
    {
        d.load(Driver.scene(320, 200));
        // Seven colour modes, indices 0 to 6; the detection loop below covers six, 0 to 5.
        for (int i = -1; ++i < 7; )
        {
            select("combo_pre_colormode", i);
            assertTrue("colour mode " + i, brightest("radio_image_edge") > 0);
        }
        // Back to the first colour mode so each detection mode is checked under it.
        select("combo_pre_colormode", 0);
        for (int i = -1; ++i < 6; )
        {
            select("combo_pre_detectionmode", i);
            assertTrue("detection mode " + i, brightest("radio_image_edge") > 0);
            assertTrue("detection mode " + i, brightest("radio_image_energy") > 0);
        }
        for (String box : new String[] {"check_pre_texturereduction", "check_pre_edgeenhancer", "check_pre_postblur"})
        {
            // Each box is toggled once, and reanalyse waits for the analysis that follows.
            d.reanalyse(box);
            assertTrue(box, brightest("radio_image_edge") > 0);
        }
    }

    @Test
    public void saturationModeSeesPureColours () throws Exception
    {
        // pure red beside gray: only saturation tells them apart
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.gray);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.red);
        g.fillRect(0, 0, 160, 200);
        g.dispose();
        d.load(img);
        select("combo_pre_detectionmode", 2);
        select("combo_pre_colormode", 3);
        d.click("radio_image_edge");
        BufferedImage edge = d.shown();
        // Column 159 is the last red column before the gray at 160, so the edge must show there
        // with a blue value above 100.
        assertTrue((edge.getRGB(159, 100) & 255) > 100);
    }

    @Test
    public void protectionMarksSkinDarkAndLightAreas () throws Exception
    {
        BufferedImage img = Driver.scene(320, 200);
        Graphics2D g = img.createGraphics();
        // A skin-coloured square at 10..40 and a black one at 260..290; the point (150, 80) is
        // plain sky between the red box and the disc.
        g.setColor(new Color(193, 149, 129));
        g.fillRect(10, 10, 30, 30);
        g.setColor(Color.black);
        g.fillRect(260, 10, 30, 30);
        g.dispose();
        d.load(img);
        d.reanalyse("check_hints_skintones");
        d.click("radio_image_hints");
        BufferedImage hints = d.shown();
        assertTrue((hints.getRGB(25, 25) & 255) > 200);
        assertEquals(0, hints.getRGB(275, 25) & 255);
        assertEquals(0, hints.getRGB(150, 80) & 255);
        d.reanalyse("check_hints_dark");
        d.click("radio_image_hints");
        // Turning dark protection on must now mark the black square as well.
        assertTrue((d.shown().getRGB(275, 25) & 255) > 200);
        d.reanalyse("check_hints_light");
        d.click("radio_image_hints");
        // the white disc
        assertTrue((d.shown().getRGB(148, 30) & 255) > 200);
    }

    @Test
    public void horizonCompensationMarksTheHorizon () throws Exception
    {
        d.load(Driver.scene(320, 200));
        d.reanalyse("check_hints_horizon");
        d.click("radio_image_edge");
        BufferedImage edge = d.shown();
        int rows = 0;
        for (int y = -1; ++y < edge.getHeight(); )
            if ((edge.getRGB(5, y) & 0xffffff) == 0xffff00 && (edge.getRGB(300, y) & 0xffffff) == 0xffff00) rows++;
        assertEquals(1, rows);
    }

    @Test
    public void limitDataDimensionsAnalysesHalfSize () throws Exception
    {
        String help = d.load(Driver.scene(1000, 400));
        assertTrue(help.contains("Fastest"));
        // The minimum width is expected to be the width less twice the reported seam count, both
        // in the help text and in the picture at slider 0.
        int limit = ResizeTest.seams(help);
        assertTrue(help.contains("Minimum size: <b>" + (1000 - 2 * limit) + "</b>x<b>400</b>"));
        JSlider slider = d.get("slide_master");
        d.edt(() -> slider.setValue(0));
        BufferedImage out = d.shown();
        assertEquals(1000 - 2 * limit, out.getWidth());
        assertTrue(ResizeTest.mean(out, out.getWidth() - 1, -1) > 0);
    }

    @Test
    public void viewModesAndHighlightedSeam () throws Exception
    {
        d.load(Driver.scene(320, 200));
        d.click("radio_image_original");
        BufferedImage main = d.shown();
        // (30, 90) is sky left of the red box, and the original view must show it unchanged.
        assertEquals(Driver.scene(320, 200).getRGB(30, 90), main.getRGB(30, 90));
        for (String view : new String[] {"radio_image_edge", "radio_image_energy", "radio_image_seams"})
        {
            assertTrue(view, brightest(view) > 0);
            // Each derived view must differ from the original at that same pixel.
            assertNotEquals(view, main.getRGB(30, 90), d.shown().getRGB(30, 90));
        }

        JSlider slider = d.get("slide_master");
        d.edt(() -> slider.setValue(700));
        BufferedImage plain = d.shown();
        d.click("check_seam_hilite");
        d.edt(() -> slider.setValue(701));
        // Moving the slider away and back makes the picture redraw with highlighting on.
        d.edt(() -> slider.setValue(700));
        BufferedImage marked = d.shown();
        int inverted = 0;
        for (int y = -1; ++y < plain.getHeight(); )
        {
            for (int x = -1; ++x < plain.getWidth(); )
            {
                int a = plain.getRGB(x, y) & 0xffffff;
                int b = marked.getRGB(x, y) & 0xffffff;
                // A pixel counts when it became its colour's inverse: the sky 0x78AAE6 becomes
                // 0x875519.
                if (a != b && b == 0xffffff - a) inverted++;
            }
        }
        assertTrue(inverted > 0);
    }
}
