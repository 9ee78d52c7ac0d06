/*
 * Unit checks of the static helpers behind the resizing jobs, run on tiny images and arrays built
 * by hand. The raster and at helpers convert between packed RGB ints and rasters, and cells builds
 * {r, g, b} arrays for the seam-path functions. Each test feeds small inputs and checks exact
 * values, usually traced by hand from the grid. The PCA test also runs the StatMaths demo with
 * System.out captured and parses its printed endpoints.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The rules the jobs rest on: sorting, energy maps, seam paths and cutting, filters, the name
 * search, saturation, and the PCA demo.
 */
public class RulesTest
{
    /**
     * Records each value:key pair before the sort, then checks that the keys come out
     * non-decreasing.
     */
    private static void assertSortedPairs (int[] values, int[] keys)
    {
        List<String> before = new ArrayList<>();
        for (int i = -1; ++i < values.length; ) before.add(values[i] + ":" + keys[i]);
        SortingTools.sortIndexedArray(values, keys);
        List<String> after = new ArrayList<>();
        for (int i = -1; ++i < values.length; )
        {
            after.add(values[i] + ":" + keys[i]);
            if (i > 0) assertTrue(keys[i - 1] <= keys[i]);
        }
        Collections.sort(before);
        Collections.sort(after);
        // Comparing both pair lists in sorted order proves the values moved with their keys and
        // none were lost or duplicated.
        assertEquals(before, after);
    }

    @Test
    public void sortIndexedArrayKeepsPairsTogether ()
    {
        // Two entries share key 9, so equal keys are covered as well.
        assertSortedPairs(new int[] {0, 1, 2, 3}, new int[] {9, 3, 9, 1});
        // Seed 7 makes the run reproducible, and 300 keys drawn from 0 to 39 guarantee many equal
        // keys.
        Random r = new Random(7);
        int[] values = new int[300];
        int[] keys = new int[300];
        for (int i = -1; ++i < 300; )
        {
            values[i] = i;
            keys[i] = r.nextInt(40);
        }
        assertSortedPairs(values, keys);
    }

    private static WritableRaster raster (int[][] v)
    {
        // Each cell is a packed RGB int, and row index y comes first, so v[y][x] lands at (x, y).
        BufferedImage img = new BufferedImage(v[0].length, v.length, BufferedImage.TYPE_INT_RGB);
        for (int y = -1; ++y < v.length; )
            for (int x = -1; ++x < v[0].length; )
                img.setRGB(x, y, v[y][x]);
        return img.getRaster();
    }

    private static int at (WritableRaster r, int x, int y)
    {
        int[] p = r.getPixel(x, y, new int[3]);
        // Packs the three bands back into one int, so values above 255 such as 300 (green 1, blue
        // 44) compare whole.
        return (p[0] << 16) + (p[1] << 8) + p[2];
    }

    @Test
    public void energyMapsAddTheSmallestNeighbourBefore ()
    {
        // X map, traced: (0,1) = 2 + min(5,1) = 3, (1,1) = 300 + min(5,1,7) = 301, (2,1) = 4 +
        // min(1,7) = 5, and (1,2) = 8 + min(3,301,5) = 11, which reads already-summed values; the
        // first row stays as it was.
        int[][] v = {{5, 1, 7}, {2, 300, 4}, {6, 8, 9}};
        WritableRaster r = raster(v);
        ImageTools.generateEnergyMapX(r);
        assertEquals(1, at(r, 1, 0));
        assertEquals(2 + 1, at(r, 0, 1));
        assertEquals(300 + 1, at(r, 1, 1));
        assertEquals(4 + 1, at(r, 2, 1));
        assertEquals(8 + 3, at(r, 1, 2));

        r = raster(v);
        // Y map, traced along columns: (1,0) = 1 + min(5,2) = 3, (1,1) = 300 + min(5,2,6) = 302,
        // (1,2) = 8 + min(2,6) = 10, and (2,0) = 7 + min(3,302) = 10; the first column stays as it
        // was.
        ImageTools.generateEnergyMapY(r);
        assertEquals(2, at(r, 0, 1));
        assertEquals(1 + 2, at(r, 1, 0));
        assertEquals(300 + 2, at(r, 1, 1));
        assertEquals(8 + 2, at(r, 1, 2));
        assertEquals(7 + 3, at(r, 2, 0));
    }

    @Test
    public void cutImageArrayValueBlacksOutOneSeamAndRenumbersTheRest ()
    {
        BufferedImage plot = new BufferedImage(5, 1, BufferedImage.TYPE_INT_RGB);
        plot.setData(raster(new int[][] {{0, 1, 2, 3, 0x10000}}));
        // Cutting seam 2 blacks its pixel and lowers every larger number by one, while 0 and 1
        // stay as they were.
        WritableRaster r = ImageTools.cutImageArrayValue(plot, 2).getRaster();
        assertEquals(0, at(r, 0, 0));
        assertEquals(1, at(r, 1, 0));
        assertEquals(0, at(r, 2, 0));
        assertEquals(2, at(r, 3, 0));
        // 0x10000 becomes 0xffff, so the decrement works on the whole packed number and borrows
        // across channels.
        assertEquals(0xffff, at(r, 4, 0));
    }

    /** A pixel array of packed values, one {r, g, b} per cell. */
    private static int[][][] cells (int[][] v)
    {
        int[][][] a = new int[v.length][v[0].length][];
        for (int y = -1; ++y < v.length; )
            for (int x = -1; ++x < v[0].length; )
                a[y][x] = new int[] {v[y][x] >> 16, (v[y][x] >> 8) & 255, v[y][x] & 255};
        return a;
    }

    @Test
    public void accurateSeamsStepOntoTheCheaperFreePixel ()
    {
        // the pixel ahead is taken: the seam takes the cheaper diagonal, 20 and not 60
        int[][][] plot = cells(new int[][] {{0, 9, 0}, {0, 0, 0}});
        ImageTools.plotVerticalSeam(cells(new int[][] {{20, 0, 60}, {0, 0, 0}}), 1, plot, 5);
        // Seam number 5 is stored as {0, 0, 5}, so it appears in the blue slot.
        assertEquals(5, plot[0][0][2]);
        plot = cells(new int[][] {{0, 0}, {9, 0}, {0, 0}});
        ImageTools.plotHorizontalSeam(cells(new int[][] {{20, 0}, {0, 0}, {60, 0}}), 1, plot, 5);
        assertEquals(5, plot[0][0][2]);

        // at the image's edge the one diagonal is read too: taken, so the seam goes straight (90/2)
        Seam seam = ImageTools.findVerticalSeam(cells(new int[][] {{90, 30}, {0, 0}}), 0, cells(new int[][] {{0, 9}, {0, 0}}), 2);
        assertEquals(45, seam.energy);
        seam = ImageTools.findHorizontalSeam(cells(new int[][] {{90, 0}, {30, 0}}), 0, cells(new int[][] {{0, 0}, {9, 0}}), 2);
        assertEquals(45, seam.energy);
    }

    @Test
    public void postBlurAveragesAndRescaleTakesMixedSizes ()
    {
        BufferedImage flat = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        flat.setData(raster(new int[][] {{60, 60, 60, 60, 60}, {60, 60, 60, 60, 60}, {60, 60, 60, 60, 60}, {60, 60, 60, 60, 60}, {60, 60, 60, 60, 60}}));
        // The delta of 1 allows for rounding in the blur on a flat field of 60.
        assertEquals(60, at(ImageTools.getBlurConvolveFilter().filter(flat, null).getRaster(), 2, 2), 1);

        // narrower but taller: every pixel of the result comes from the source
        BufferedImage wide = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        wide.setData(raster(new int[][] {{1, 2, 3, 4}, {5, 6, 7, 8}}));
        WritableRaster r = ImageTools.rescaleImage(wide, 2, 4).getRaster();
        assertEquals(2, r.getWidth());
        assertEquals(4, r.getHeight());
        for (int y = -1; ++y < 4; )
            for (int x = -1; ++x < 2; )
                assertTrue(at(r, x, y) >= 1 && at(r, x, y) <= 8);
    }

    @Test
    public void exportPlotKeepsTheFirstOfEachSeamInARow ()
    {
        // seam numbers above the count of distinct values, as a limit or destroyed seams leave
        BufferedImage plot = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
        plot.setData(raster(new int[][] {{7, 300, 7, 0}}));
        WritableRaster r = ImageTools.uniqueRowValuesArrayImage(plot).getRaster();
        // Trace: the first 7 and 300 are kept, and the repeated 7 becomes 0, even though 300
        // exceeds the two distinct seam values.
        assertEquals(7, at(r, 0, 0));
        assertEquals(300, at(r, 1, 0));
        assertEquals(0, at(r, 2, 0));
    }

    @Test
    public void nameSearchPassesSeparatorsAndGlue ()
    {
        JMenuBar bar = new JMenuBar();
        bar.add(Box.createHorizontalGlue());
        JMenu menu = new JMenu("File");
        menu.addSeparator();
        JMenuItem item = new JMenuItem("Exit");
        item.setName("b_exit");
        menu.add(item);
        bar.add(menu);
        // The search passes the glue and the separator and finds the item inside the menu.
        assertSame(item, SwingStatic.getComponentByName(bar, "b_exit"));
        // a component in no window has no content pane
        assertNull(SwingStatic.getContentPane(new JButton()));
    }

    @Test
    public void saturationSpansTheFullChannel ()
    {
        // Saturation is scaled to 0..255: pure red and pure blue give the full 255, and grey gives
        // 0.
        assertEquals(255, ImageTools.convertRGBToSSS(new int[] {255, 0, 0})[0]);
        assertEquals(255, ImageTools.convertRGBToSSS(new int[] {0, 0, 255})[0]);
        assertEquals(0, ImageTools.convertRGBToSSS(new int[] {90, 90, 90})[0]);
        assertEquals(255, ImageTools.convertRGBToHSL(new int[] {255, 0, 0})[1]);
    }

    @Test
    public void pcaEndpointsAreTheEndsOfTheMainAxis () throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures the demo's printout; the finally block restores System.out even if main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            StatMaths.main(new String[0]);
        } finally
        {
            System.setOut(out);
        }
        // the demo's colours projected on their main axis run from sample 10 (0,124,64) to
        // sample 3 (255,255,250); the axis direction may come either way
        String[] lines = printed.toString().split("\\R");
        List<String> ends = new ArrayList<>(List.of(lines[1], lines[2]));
        Collections.sort(ends);
        assertEquals(List.of("0.0,124.0,64.0", "255.0,255.0,250.0"), ends);
        // here the sum of all three axes would rank (150,0,150) as an end instead
        int[][] e = StatMaths.getPCAEndpoints(new int[] {150, 100, 50, 0}, new int[] {0, 50, 150, 0}, new int[] {150, 100, 150, 0});
        ends = new ArrayList<>(List.of(Arrays.toString(e[0]), Arrays.toString(e[1])));
        Collections.sort(ends);
        assertEquals(List.of("[0, 0, 0]", "[50, 150, 150]"), ends);
        // Every frame titled Test must be showing; it is then disposed so it does not stay open.
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals("Test"))
            {
                assertTrue(f.isShowing());
                f.dispose();
            }
    }
}
