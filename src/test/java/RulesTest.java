import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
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
    public void pcaEndpointsLieInsideTheColours () throws Exception
    {
        double[] zs = {0, 0, 192, 255, 0, 0, 0, 224, 5, 48, 0, 16, 0, 10, 144, 96};
        double[] ys = {104, 108, 192, 255, 112, 116, 120, 224, 96, 84, 124, 88, 100, 92, 144, 96};
        double[] xs = {172, 160, 240, 250, 144, 128, 104, 245, 196, 224, 64, 216, 184, 208, 234, 229};
        double[][] e = StatMaths.getPCAEndpoints(zs.clone(), ys.clone(), xs.clone());
        double[][] channels = {zs, ys, xs};
        for (int p = -1; ++p < 2; )
        {
            for (int c = -1; ++c < 3; )
            {
                double min = 255, max = 0;
                for (double v : channels[c])
                {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                assertTrue(e[p][c] >= min - 1e-9 && e[p][c] <= max + 1e-9);
            }
        }
        assertFalse(e[0][0] == e[1][0] && e[0][1] == e[1][1] && e[0][2] == e[1][2]);

        StatMaths.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals("Test"))
            {
                assertTrue(f.isShowing());
                f.dispose();
            }
    }
}
