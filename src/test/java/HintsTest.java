/*
 * Drives the image view with synthetic mouse events in fit mode, converting image points to screen
 * points with the same smaller-ratio scale the view uses. The tests then read the hints layer, the
 * hints view and the seam diagnostics, comparing the diagnostics before and after Destroy Hinted
 * Seams with the sizes reported in the help pane. Each test starts a fresh program and fetches the
 * view by name.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The image view's sizes, hint drawing, protection by hints and Destroy Hinted Seams.
 */
public class HintsTest
{
    private Driver d;
    private ImageComponent view;

    @Before
    public void start () throws Exception
    {
        d = new Driver();
        view = d.get("imagecomponent");
    }

    @After
    public void stop () throws Exception
    {
        d.close();
    }

    private double fitScale ()
    {
        // Assumes the 320x200 scenes these tests load; a 640x400 view gives min(2, 2) = 2.
        return Math.min(view.getWidth() / 320.0, view.getHeight() / 200.0);
    }

    /** Drags the mouse over the view from one image point to another, in "Make it fit". */
    private void drag (int x1, int y1, int x2, int y2) throws Exception
    {
        d.click("radio_preview_fit");
        d.edt(() -> {
            // Validated first so the view has its fitted size before the scale is taken.
            view.getParent().validate();
            double s = fitScale();
            long t = System.currentTimeMillis();
            // One press, ten drags at tenths of the way, then a release: from x 100 to 220 each
            // step adds 12 image pixels. The view listens only to press and drag, so the release
            // draws nothing.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, (int)(x1 * s), (int)(y1 * s), 1, false, MouseEvent.BUTTON1));
            for (int i = 0; ++i <= 10; )
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, (int)((x1 + (x2 - x1) * i / 10) * s), (int)((y1 + (y2 - y1) * i / 10) * s), 0, false, 0));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, (int)(x2 * s), (int)(y2 * s), 1, false, MouseEvent.BUTTON1));
        });
    }

    private BufferedImage seamDiags () throws Exception
    {
        d.click("radio_image_seams");
        return d.shown();
    }

    @Test
    public void viewSizes () throws Exception
    {
        d.load(Driver.scene(320, 200));
        d.click("radio_preview_original");
        // Preferred sizes follow the modes: 1:1, double, half.
        assertEquals(new Dimension(320, 200), view.getPreferredSize());
        d.click("radio_preview_double");
        assertEquals(new Dimension(640, 400), view.getPreferredSize());
        d.click("radio_preview_half");
        assertEquals(new Dimension(160, 100), view.getPreferredSize());
        d.click("radio_preview_fit");
        JScrollPane scroll = (JScrollPane)view.getParent().getParent();
        d.edt(() -> scroll.validate());
        // In fit mode the component takes the viewport's extent exactly.
        assertEquals(scroll.getViewport().getExtentSize(), view.getSize());
        // the picture fills the view in one direction, keeping its aspect
        double s = fitScale();
        // The picture uses the smaller ratio, so at least one side matches the view to within
        // rounding.
        assertTrue(Math.abs(320 * s - view.getWidth()) < 2 || Math.abs(200 * s - view.getHeight()) < 2);
    }

    @Test
    public void drawnHintsProtectAndAreDeleted () throws Exception
    {
        d.load(Driver.scene(320, 200));
        d.click("check_hints_draw");
        assertTrue(view.hasAlpha());
        drag(100, 150, 220, 150);
        BufferedImage alpha = view.getAlpha();
        // The stroke's centre on row 150 is opaque, while row 50, away from it, stays transparent.
        assertEquals(255, alpha.getRGB(160, 150) >>> 24);
        assertEquals(0, alpha.getRGB(160, 50) >>> 24);

        d.reanalyse("check_hints_protect");
        d.click("b_analyse");
        // the seams are searched after the new pre-processing, not at once on the old energy
        assertTrue(d.help().contains("Pre-processing image..."));
        d.waitReady();
        d.click("radio_image_hints");
        BufferedImage hints = d.shown();
        assertTrue((hints.getRGB(160, 150) & 255) > 200);
        assertEquals(0, hints.getRGB(160, 50) & 255);

        d.click("radio_image_original");
        d.clickLater("check_hints_draw");
        // Unticking the draw box asks first; Yes removes the layer and unticks protection, which
        // happens after the dialog, hence the poll.
        assertEquals("Delete Hints?", Driver.answer(JOptionPane.YES_OPTION));
        for (int i = -1; ++i < 100 && view.hasAlpha(); ) Thread.sleep(50);
        assertFalse(view.hasAlpha());
        assertFalse(((JCheckBox)d.get("check_hints_protect")).isSelected());
    }

    @Test
    public void destroyHintedSeamsRemovesTheSeamsUnderTheHint () throws Exception
    {
        int limit = ResizeTest.seams(d.load(Driver.scene(320, 200)));
        BufferedImage before = seamDiags();
        // the leftmost seam on row 100 is kept: the hint is drawn away from it and along the
        // right edge
        int x0 = 0;
        while ((before.getRGB(x0, 100) & 255) == 0) x0++;
        int kept = before.getRGB(x0, 100) & 255;
        // ticked on an enlarged picture, the hints go on the original
        d.edt(() -> ((JSlider)d.get("slide_master")).setValue(2000));
        d.click("check_hints_draw");
        assertTrue(((JCheckBox)d.get("check_hints_draw")).isSelected());
        // Despite the slider at 2000 the shown picture is the 320-wide original.
        assertEquals(320, d.shown().getWidth());
        drag(x0 + 30, 100, x0 + 80, 100);
        // A full-height line at x = 318, along the right edge.
        drag(318, 0, 318, 199);
        BufferedImage alpha = view.getAlpha();

        d.click("b_hintseams");
        for (int i = -1; ++i < 200 && !d.help().contains("Manually Removed"); ) Thread.sleep(50);
        String help = d.help();
        // Takes the number just before "Seams Manually Removed" in the help text.
        int removed = Integer.parseInt(help.replaceAll(".*>(\\d+) Seams Manually Removed.*", "$1"));
        assertTrue(removed > 0);
        assertEquals(limit - removed, ResizeTest.seams(help));
        // Each removed seam raises the minimum width by one: a limit of 40 with 3 removed gives
        // 283.
        assertTrue(help.contains("Minimum size: <b>" + (320 - limit + removed) + "</b>x<b>200</b>"));

        BufferedImage after = seamDiags();
        int lost = 0;
        for (int y = -1; ++y < 200; )
        {
            for (int x = -1; ++x < 320; )
            {
                boolean was = (before.getRGB(x, y) & 255) != 0;
                boolean is = (after.getRGB(x, y) & 255) != 0;
                if (was && !is) lost++;
                // No seam may remain under any hint pixel, while every pixel of the kept seam must
                // survive.
                if ((alpha.getRGB(x, y) >>> 24) != 0) assertFalse(is);
                if ((before.getRGB(x, y) & 255) == kept) assertTrue(is);
            }
        }
        // Each removed seam loses exactly one pixel on each of the 200 rows.
        assertEquals(removed * 200, lost);
    }

    @Test
    public void destroyHintedSeamsInHeightModeReportsHeights () throws Exception
    {
        d.load(Driver.scene(320, 200));
        // Height mode re-analyses, so the test waits before drawing.
        d.click("radio_mode_changey");
        d.waitReady();
        d.click("check_hints_draw");
        // A vertical stroke down column 160 crosses the horizontal seams of height mode.
        drag(160, 40, 160, 160);
        d.click("b_hintseams");
        for (int i = -1; ++i < 200 && !d.help().contains("Manually Removed"); ) Thread.sleep(50);
        String help = d.help();
        int limit = ResizeTest.seams(help);
        // The width stays 320 while the height moves by the seam count in both directions.
        assertTrue(help.contains("Minimum size: <b>320</b>x<b>" + (200 - limit) + "</b>"));
        assertTrue(help.contains("Maximum size: <b>320</b>x<b>" + (200 + limit) + "</b>"));
    }
}
