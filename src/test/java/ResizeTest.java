/*
 * Drives the full program through Driver on a 320x200 scene and checks that seam resizing yields
 * the expected picture sizes and content. Each test loads the scene, reads the seam count from the
 * returned help text, then moves the slider, spinner or buttons. Slider value 1000 shows the
 * source size, values below it remove seams and values above it add them, up to all of them at 0
 * and 2000. assertEdgesWritten checks that the last row and column of every enlarged result are
 * filled rather than left black.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Resizing with the slider, the spinner, Reset, the limits and Destroy Seam.
 */
public class ResizeTest
{
    /**
     * A new driver for each test, built in start and closed in stop, so no window or slider state
     * carries from one test to the next.
     */
    private Driver d;
    private JSlider slider;
    /**
     * Seam count from the latest analysis; tests reassign it after switching to height mode,
     * because that analysis reports its own count.
     */
    private int limit;

    @Before
    public void start () throws Exception
    {
        d = new Driver();
        slider = d.get("slide_master");
    }

    @After
    public void stop () throws Exception
    {
        d.close();
    }

    static int seams (String help)
    {
        // The patterns on both sides of the capture replace the help with just the digits after
        // "Number of seams:"; if that phrase is missing, the whole text remains and parseInt
        // throws NumberFormatException.
        return Integer.parseInt(help.replaceAll(".*Number of seams: <b>(\\d+)</b>.*", "$1"));
    }

    private void load () throws Exception
    {
        limit = seams(d.load(Driver.scene(320, 200)));
        assertTrue(limit > 0);
    }

    private BufferedImage slide (int value) throws Exception
    {
        // The picture is read only after the slider is set, so each assertion sees the result for
        // that value.
        d.edt(() -> slider.setValue(value));
        return d.shown();
    }

    /** The mean of one column (x >= 0) or one row (y >= 0) of the picture. */
    static int mean (BufferedImage img, int x, int y)
    {
        int n = x >= 0 ? img.getHeight() : img.getWidth();
        long sum = 0;
        for (int i = -1; ++i < n; )
        {
            int rgb = x >= 0 ? img.getRGB(x, i) : img.getRGB(i, y);
            // Adds all three channels, so each pixel contributes between 0 and 765.
            sum += ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
        }
        // Integer division means the result is above zero only when the summed channels reach at
        // least n, so a line that is black apart from a few dim pixels still reads as 0.
        return (int)(sum / n);
    }

    /** The last row and the last column of the picture are written. */
    private void assertEdgesWritten (BufferedImage img)
    {
        assertTrue(mean(img, -1, img.getHeight() - 1) > 0);
        assertTrue(mean(img, img.getWidth() - 1, -1) > 0);
    }

    @Test
    public void loadAnalysesAndSliderResizesWidth () throws Exception
    {
        String help = d.load(Driver.scene(320, 200));
        assertTrue(help.contains("Original size: <b>320</b>x<b>200</b>"));
        limit = seams(help);
        assertTrue(limit > 0);
        BufferedImage out = slide(500);
        // Worked: with limit 120, 120 / 1000 * 500 = 60 seams removed, so the spinner reads -60
        // and the width is 260.
        int n = (int)((float)limit / 1000.0f * 500);
        assertEquals(-n, ((JSpinner)d.get("spin_seam_current")).getValue());
        assertEquals(320 - n, out.getWidth());
        assertEquals(200, out.getHeight());
        assertEdgesWritten(out);
        out = slide(2000);
        // Value 2000 is 1000 steps above centre, which adds every seam.
        assertEquals(320 + limit, out.getWidth());
        assertEdgesWritten(out);
        // the centre shows the source again
        assertEquals(320, slide(1000).getWidth());
        // a position that maps to no seam shows the source again
        out = slide(999);
        // At 999 the count is limit / 1000 * 1, which truncates to zero whenever limit is under
        // 1000, so the pixel at the bottom-right corner matches the untouched scene.
        assertEquals(320, out.getWidth());
        assertEquals(Driver.scene(320, 200).getRGB(319, 199), out.getRGB(319, 199));
    }

    @Test
    public void heightResizesBothWays () throws Exception
    {
        load();
        d.click("radio_mode_changey");
        limit = seams(d.waitReady());
        // In height mode the minimum height is the source height minus every seam, and the width
        // stays 320.
        assertTrue(d.help().contains("Minimum size: <b>320</b>x<b>" + (200 - limit) + "</b>"));
        BufferedImage out = slide(500);
        int n = (int)((float)limit / 1000.0f * 500);
        assertEquals(320, out.getWidth());
        assertEquals(200 - n, out.getHeight());
        assertEdgesWritten(out);
        out = slide(2000);
        assertEquals(200 + limit, out.getHeight());
        assertEdgesWritten(out);
        assertEquals(200, slide(1000).getHeight());
    }

    @Test
    public void accurateSeamsCoverTheEnlargedPicture () throws Exception
    {
        load();
        // The analysis is repeated after the turbo check box is clicked; the help then names Best
        // Accuracy and reports a new seam count.
        limit = seams(d.reanalyse("check_method_turbo"));
        assertTrue(d.help().contains("Best Accuracy"));
        BufferedImage out = slide(2000);
        assertEquals(320 + limit, out.getWidth());
        assertEdgesWritten(out);
        d.click("radio_mode_changey");
        limit = seams(d.waitReady());
        // every seam, the first too, doubles one pixel in each column
        out = slide(2000);
        assertEquals(200 + limit, out.getHeight());
        assertEdgesWritten(out);
    }

    @Test
    public void spinnerMovesSliderAndResetRestores () throws Exception
    {
        load();
        JSpinner spin = d.get("spin_seam_current");
        d.edt(() -> spin.setValue(-10));
        // Spinner to slider: with limit 100, 10 / 100 * 1000 = 100, so the slider goes to 900, and
        // the width is 320 - (int)(0.1 * 100) = 310.
        int v = 1000 - (int)(10f / limit * 1000f);
        assertEquals(v, slider.getValue());
        assertEquals(320 - (int)((float)limit / 1000.0f * (1000 - v)), d.shown().getWidth());
        // A value above the seam count is clamped to the count.
        d.edt(() -> spin.setValue(limit + 50));
        assertEquals(limit, spin.getValue());
        d.click("b_slide_original");
        assertEquals(1000, slider.getValue());
        assertEquals(0, spin.getValue());
        BufferedImage out = d.shown();
        assertEquals(320, out.getWidth());
        assertEquals(Driver.scene(320, 200).getRGB(160, 100), out.getRGB(160, 100));
    }

    @Test
    public void limitCapsWidthAndHeight () throws Exception
    {
        load();
        slide(1500);
        d.click("b_setlimit");
        // Slider 1500 is 500 steps above centre, so the limit becomes the seam count at that
        // position; with limit 120 it is 60, which caps 2000 at 380 and 0 at 260.
        int cap = (int)((float)limit / 1000.0f * 500);
        assertEquals("Limit: " + cap, ((JTextField)d.get("label_seam_limit")).getText());
        assertEquals(320 + cap, slide(2000).getWidth());
        assertEquals(320 - cap, slide(0).getWidth());
        d.click("b_clearlimit");
        assertEquals("Limit: -", ((JTextField)d.get("label_seam_limit")).getText());
        // Once the limit is cleared, slider 1 reaches 999 steps below centre again.
        assertEquals(320 - (int)((float)limit / 1000.0f * 999), slide(1).getWidth());

        d.click("radio_mode_changey");
        limit = seams(d.waitReady());
        slide(1500);
        d.click("b_setlimit");
        cap = (int)((float)limit / 1000.0f * 500);
        assertEquals(200 + cap, slide(2000).getHeight());
        assertEquals(200 - cap, slide(0).getHeight());
    }

    /** The count of pixels on any seam, read from View > Mode > Seam Diags. */
    private int seamPixels () throws Exception
    {
        d.click("radio_image_seams");
        BufferedImage plot = d.shown();
        int n = 0;
        for (int y = -1; ++y < plot.getHeight(); )
            for (int x = -1; ++x < plot.getWidth(); )
                if ((plot.getRGB(x, y) & 0xffffff) != 0) n++;
        return n;
    }

    @Test
    public void destroySeamRemovesItFromThePlot () throws Exception
    {
        load();
        int before = seamPixels();
        slide(1500);
        d.click("b_destroyseam");
        // A vertical seam holds one pixel in each of the 200 rows, so destroying one removes
        // exactly 200 plotted pixels.
        assertEquals(before - 200, seamPixels());
        // one seam fewer: the far end grows by one column less and leaves no black column
        BufferedImage out = slide(2000);
        assertEquals(320 + limit - 1, out.getWidth());
        assertEdgesWritten(out);
    }
}
