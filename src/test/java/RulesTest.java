import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * The rules the jobs rest on: sorting, energy maps, seam cutting, saturation, and the PCA demo.
 */
public class RulesTest
{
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
        assertEquals(before, after);
    }

    @Test
    public void sortIndexedArrayKeepsPairsTogether ()
    {
        assertSortedPairs(new int[] {0, 1, 2, 3}, new int[] {9, 3, 9, 1});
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
        BufferedImage img = new BufferedImage(v[0].length, v.length, BufferedImage.TYPE_INT_RGB);
        for (int y = -1; ++y < v.length; )
            for (int x = -1; ++x < v[0].length; )
                img.setRGB(x, y, v[y][x]);
        return img.getRaster();
    }

    private static int at (WritableRaster r, int x, int y)
    {
        int[] p = r.getPixel(x, y, new int[3]);
        return (p[0] << 16) + (p[1] << 8) + p[2];
    }

    @Test
    public void energyMapsAddTheSmallestNeighbourBefore ()
    {
        int[][] v = {{5, 1, 7}, {2, 300, 4}, {6, 8, 9}};
        WritableRaster r = raster(v);
        ImageTools.generateEnergyMapX(r);
        assertEquals(1, at(r, 1, 0));
        assertEquals(2 + 1, at(r, 0, 1));
        assertEquals(300 + 1, at(r, 1, 1));
        assertEquals(4 + 1, at(r, 2, 1));
        assertEquals(8 + 3, at(r, 1, 2));

        r = raster(v);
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
        WritableRaster r = ImageTools.cutImageArrayValue(plot, 2).getRaster();
        assertEquals(0, at(r, 0, 0));
        assertEquals(1, at(r, 1, 0));
        assertEquals(0, at(r, 2, 0));
        assertEquals(2, at(r, 3, 0));
        assertEquals(0xffff, at(r, 4, 0));
    }

    @Test
    public void saturationSpansTheFullChannel ()
    {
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
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals("Test"))
            {
                assertTrue(f.isShowing());
                f.dispose();
            }
    }
}
