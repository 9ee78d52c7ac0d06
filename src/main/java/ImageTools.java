/*
 * Provides static helpers for RGB images held either as java.awt rasters or as
 * int[height][width][3] arrays, and treats each pixel's packed 24-bit value (r << 16) + (g << 8) +
 * b as its energy. The seam code builds cumulative energy maps and walks seams greedily from the
 * bottom row upward or from the right column leftward. At each step it takes the cheapest of three
 * neighbours while avoiding cells already marked in a separate seam image or shut by a byte
 * filter. Marked seams are stored as packed ids in that seam image, and removeVerticalSeam narrows
 * three parallel arrays by one column per call. The other methods build convolution kernels and
 * apply pointwise, neighbourhood and colour-space transforms, four-colour block reduction,
 * rescaling and flood-fill segmentation. Many of them rewrite the raster of the image they are
 * given and return that image, while others return a new TYPE_INT_RGB image.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.SmartBlurFilter;

/**
 * Every method is static and the class has no fields, so calls share nothing but the arrays and
 * rasters passed in. Loops are written as for (int i = -1; ++i < n;), which increments before the
 * test and so visits 0 to n-1. The variant that starts at 0 visits 1 to n-1 and skips the first
 * row or column. Channels are red, green, blue at indices 0, 1, 2, and (1, 2, 3) packs to 65536 +
 * 512 + 3 = 66051.
 */
public class ImageTools {
    
    /**
     * Copies every sample of the raster into a new array indexed [y][x][channel]. The raster must
     * have at most three bands: getPixel writes one entry per band, so a fourth band would overrun
     * the three-element pixel array, and a raster with fewer bands leaves the remaining entries at
     * 0.
     */
    public static final int[][][] getImageArray(WritableRaster input) {
        
        int[][][] output = new int[input.getHeight()][input.getWidth()][3];
        
        for (int y = -1; ++y < input.getHeight();) {
            for (int x = -1; ++x < input.getWidth();) {
                // Passing output[y][x] makes getPixel fill that pixel's own array directly, so no
                // temporary buffer or extra copy is needed per pixel.
                input.getPixel(x, y, output[y][x]);
            }
        }
        
        return output;
        
    }
    
    /**
     * Wraps an [y][x][channel] array in a new TYPE_INT_RGB image whose width is taken from row 0
     * and whose height is the row count, then fills it through the raster overload. An array with
     * no rows fails on input[0], and rows shorter than row 0 fail when the fill reaches them.
     */
    public static final BufferedImage putImageArray(int[][][] input) {
        
        BufferedImage output = new BufferedImage(input[0].length, input.length, BufferedImage.TYPE_INT_RGB);
        
        WritableRaster ras = output.getRaster();
        
        putImageArray(ras, input);
        
        return output;
        
    }
    
    /**
     * Writes input into ras pixel by pixel and returns the same raster. The loop bounds come from
     * the raster, not the array, so the array must be at least as tall and wide as the raster;
     * extra rows or columns in the array are ignored. Each input[y][x] must hold at least as many
     * entries as the raster has bands.
     */
    public static final WritableRaster putImageArray(WritableRaster ras, int[][][] input) {
        
        for (int y = -1; ++y < ras.getHeight();) {
            for (int x = -1; ++x < ras.getWidth();) {
                ras.setPixel(x, y, input[y][x]);
            }
        }
        
        return ras;
        
    }
    
    /**
     * Adds every channel of every pixel into one int, reading exactly three channels per pixel and
     * using row 0's length for all rows. The total can wrap: an all-white image adds 765 per
     * pixel, so beyond 2,807,168 pixels the sum passes Integer.MAX_VALUE and turns negative.
     */
    public static final int getImageArraySum(int[][][] input) {
        
        int acc = 0;
        
        for (int y = -1; ++y < input.length;) {
            for (int x = -1; ++x < input[0].length;) {
                for (int i = -1; ++i < 3;) {
                    acc += input[y][x][i];
                }
            }
        }
        
        return acc;
        
    }
    
    /**
     * Writes the array to a file as raw bytes, three per pixel in red, green, blue order, row by
     * row from the top, with no header, so whoever reads it back must already know the width and
     * height.
     */
    public static final void dumpImageArray(int[][][] input, File output) {
        
        // FileOutputStream creates or truncates the file, and try-with-resources closes the
        // buffered stream, which flushes what is still buffered even when the loop stops early.
        try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(output))) {
            
            int[] pixel = new int[3];
            byte[] bytePixel = new byte[3];
        
            for (int y = -1; ++y < input.length;) {
                for (int x = -1; ++x < input[0].length;) {
                    pixel = input[y][x];
                    // The byte cast keeps only the low 8 bits, so out-of-range values wrap instead
                    // of being bounded: 256 is written as 0, 300 as 44, and -1 as 255.
                    bytePixel[0] = (byte)pixel[0];
                    bytePixel[1] = (byte)pixel[1];
                    bytePixel[2] = (byte)pixel[2];
                    stream.write(bytePixel, 0, 3);
                }
            }
            
            // Any IOException is dropped by the empty catch below; the stream is closed either way.
        }
        catch(IOException ex) {}
        
    }
    
    /**
     * Bounds the first three channels to 0..255 in place and returns the same array so calls can
     * be chained; (300, -5, 128) becomes (255, 0, 128). A null array or one with fewer than three
     * entries throws.
     */
    public static final int[] clamp(int[] pixel) {
        
        pixel[0] = Math.max(0, Math.min(255, pixel[0]));
        pixel[1] = Math.max(0, Math.min(255, pixel[1]));
        pixel[2] = Math.max(0, Math.min(255, pixel[2]));
        
        return pixel;
        
    }
    
    /**
     * Prints one line for every channel value outside 0..255, so a pixel with two bad channels
     * prints twice; nothing is changed and the scan never stops early. The channel count comes
     * from input[0][0].length, so every pixel array must be at least that long.
     */
    public static final void sanityCheckImageArray(int[][][] input) {
        
        for (int y = -1; ++y < input.length;) {
            for (int x = -1; ++x < input[0].length;) {
                for (int ch = -1; ++ch < input[0][0].length;) {
                    int pixel = input[y][x][ch];
                    // The single | evaluates both comparisons every time; since neither has a side
                    // effect, the outcome is the same as with ||.
                    if (pixel < 0 | pixel > 255) {
                        System.out.println("INSANE!!!");
                    }
                }
            }
        }
        
    }
    
    /**
     * Turns the raster in place into a top-down cumulative map. Row 0 stays as it is, and each
     * later pixel becomes its packed value plus the smallest packed value among the three pixels
     * directly above it. Because rows are processed in order, the row above already holds its own
     * cumulative values. Each pixel therefore ends up as the cost of the cheapest downward path
     * that reaches it, cut to 24 bits.
     */
    public static final void generateEnergyMapX(WritableRaster source) {
        
        int[] pixel = new int[3];
        
        int width = source.getWidth();
        int height = source.getHeight();
        
        for (int y = 0; ++y < height;) {
            
            for (int x = -1; ++x < width;) {
                
                source.getPixel(x, y, pixel);
                int centerValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                source.getPixel(x, y - 1, pixel);
                int upValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                
                int upLeftValue;
                if (x != 0) {
                    source.getPixel(x - 1, y - 1, pixel);
                    upLeftValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                }
                else {
                    // 0x1000000 is one more than the largest packed value 0xFFFFFF, so a neighbour
                    // past the left edge always loses the minimum to the pixel straight above,
                    // which always exists; the right edge below works the same way.
                    upLeftValue = 0x1000000;
                }
                
                int upRightValue;
                if (x != width - 1) {
                    source.getPixel(x + 1, y - 1, pixel);
                    upRightValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                }
                else {
                    upRightValue = 0x1000000;
                }
                
                // The sum can pass 24 bits, and the split below keeps only the low 24: 0xFFFFFF
                // plus 0x000002 gives 0x1000001, which is stored as (0, 0, 1). A large cumulative
                // value can therefore come out small.
                int smallestValue = centerValue + Math.min(Math.min(upValue, upLeftValue), upRightValue);
                
                pixel[0] = (smallestValue >> 16) & 0xff;
                pixel[1] = (smallestValue >> 8) & 0xff;
                pixel[2] = smallestValue & 0xff;
                
                // Only row y is written and only row y - 1 is read, so the order of pixels within
                // a row does not change the result; a pixel written here is read again only when
                // the next row is processed.
                source.setPixel(x, y, pixel);
                
            }
        }
        
    }
    
    /**
     * Same cumulative top-down pass as the raster overload, done directly on the [y][x][channel]
     * array; each pixel's three channels are rewritten in place. The array must be rectangular
     * with at least one row, and with a single row the loop does not run and nothing changes.
     */
    public static final void generateEnergyMapX(int[][][] source) {
        
        int width = source[0].length;
        int height = source.length;
        
        for (int y = 0; ++y < height;) {
            
            for (int x = -1; ++x < width;) {
                
                int centerValue = ((source[y][x][0] << 16) + (source[y][x][1] << 8) + source[y][x][2]);
                int upValue = ((source[y - 1][x][0] << 16) + (source[y - 1][x][1] << 8) + source[y - 1][x][2]);
                
                int upLeftValue;
                if (x != 0) {
                    upLeftValue = ((source[y - 1][x - 1][0] << 16) + (source[y - 1][x - 1][1] << 8) + source[y - 1][x - 1][2]);
                }
                else {
                    upLeftValue = 0x1000000;
                }
                
                int upRightValue;
                if (x != width - 1) {
                    upRightValue = ((source[y - 1][x + 1][0] << 16) + (source[y - 1][x + 1][1] << 8) + source[y - 1][x + 1][2]);
                }
                else {
                    upRightValue = 0x1000000;
                }
                
                int smallestValue = centerValue + Math.min(Math.min(upValue, upLeftValue), upRightValue);
                
                source[y][x][0] = (smallestValue >> 16) & 0xff;
                source[y][x][1] = (smallestValue >> 8) & 0xff;
                source[y][x][2] = smallestValue & 0xff;
                
            }
        }
        
    }
    
    /**
     * Left-to-right counterpart of generateEnergyMapX: column 0 is kept, and each pixel in a later
     * column gets its packed value plus the smallest packed value among its left, upper-left and
     * lower-left neighbours. Neighbours past the top or bottom edge take the sentinel 0x1000000
     * and so never win.
     */
    public static final void generateEnergyMapY(WritableRaster source) {
        
        int[] pixel = new int[3];
        
        int width = source.getWidth();
        int height = source.getHeight();
        
        // Columns form the outer loop so that column x - 1 is complete before column x reads it.
        // With rows outside, pixel (x, y) would read (x - 1, y + 1) before that pixel had been
        // updated.
        for (int x = 0; ++x < width;) {
            
            for (int y = -1; ++y < height;) {
                
                source.getPixel(x, y, pixel);
                int centerValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                source.getPixel(x - 1, y, pixel);
                int leftValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                
                int leftUpValue;
                if (y != 0) {
                    source.getPixel(x - 1, y - 1, pixel);
                    leftUpValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                }
                else {
                    leftUpValue = 0x1000000;
                }
                
                int leftDownValue;
                if (y != height - 1) {
                    source.getPixel(x - 1, y + 1, pixel);
                    leftDownValue = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]);
                }
                else {
                    leftDownValue = 0x1000000;
                }
                
                int smallestValue = centerValue + Math.min(Math.min(leftValue, leftUpValue), leftDownValue);
                
                pixel[0] = (smallestValue >> 16) & 0xff;
                pixel[1] = (smallestValue >> 8) & 0xff;
                pixel[2] = smallestValue & 0xff;
                
                source.setPixel(x, y, pixel);
                
            }
        }
        
    }
    
    /**
     * Ranks columns by their bottom-row pixel. Each packed value is divided by the height and
     * stored beside its column number, and both arrays go to SortingTools.sortIndexedArray, whose
     * result is returned. The loop covers columns 1 to width - 3, so slots 0, width - 2 and width
     * - 1 are passed on as index 0 with value 0.
     */
    public static final int[] indexFirstRow(WritableRaster source) {
    
        int[] indeces = new int[source.getWidth()];
        int[] values = new int[source.getWidth()];
        int[] pixel = new int[3];
        int val = 0;
        int bottom_y = source.getHeight() - 1;
        int raster_h = source.getHeight();
        int raster_xmax = source.getWidth() - 2;
        
        for (int x = 0; ++x < raster_xmax;) {
            source.getPixel(x,bottom_y , pixel);
            // Dividing by the height keeps a full column's worth of such values, height of them
            // added together, at or below 0xFFFFFF; for height 256 the packed value 65536 becomes
            // 256.
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_h;
            indeces[x] = x;
            values[x] = val;
        }
        
        return SortingTools.sortIndexedArray(indeces, values);
        
    }
    
    /**
     * Array counterpart of the raster overload with the same bottom-row ranking, read from
     * source[height - 1]. pixel is pointed at each stored pixel array rather than copied, which is
     * harmless because it is only read.
     */
    public static final int[] indexFirstRow(int[][][] source) {
    
        int[] indeces = new int[source[0].length];
        int[] values = new int[source[0].length];
        int[] pixel = new int[3];
        int val = 0;
        int bottom_y = source.length - 1;
        int raster_h = source.length;
        int raster_xmax = source[0].length - 2;
        
        for (int x = 0; ++x < raster_xmax;) {
            pixel = source[bottom_y][x];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_h;
            indeces[x] = x;
            values[x] = val;
        }
        
        return SortingTools.sortIndexedArray(indeces, values);
        
    }
    
    /**
     * Grows a seam from every bottom-row column at once, one row upward per pass, then renumbers
     * the seams that reach the top intact and returns how many there are. In each row, live seams
     * are visited in the order produced by sorting on their running energy. Earlier ones claim
     * pixels above first, and later ones see those claims in target. target is read as the claim
     * map, so any nonzero pixel in it at the start counts as taken. The width must be at least 2,
     * because a seam at either edge reads its inner neighbour.
     */
    public static final int plotVerticalSeams(int[][][] source, int[][][] target) {
        
        int[] pixel = new int[3];
        int[] seamPixel = new int[3];
        int width = source[0].length;
        int height = source.length;
        
        // indexA and streamA hold each live seam's current column and running energy; indexB and
        // streamB collect the values for the next row and are copied into A after every row.
        int[] indexA = new int[width];
        int[] streamA = new int[width];
        int[] indexB = new int[width];
        int[] streamB = new int[width];
        
        // The inner loop overwrites streamA[x] on every row, so only the bottom row's value (y =
        // height-1 is last) survives for each column.
        for (int x = -1; ++x < width;) {
            for (int y = -1; ++y < height;) {
                pixel = source[y][x];
                indexA[x] = x;
                streamA[x] = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / height;
            }
        }
        
        // The return value is not kept. The code below reads indexA and streamA directly, so the
        // ranks handed out come from the state of those two arrays after this call.
        SortingTools.sortIndexedArray(indexA, streamA);
        
        for (int x = -1; ++x < width;) {
            int xx = indexA[x];
            // The bottom-row pixel of each column gets its rank plus the width as a 24-bit id
            // split over the three channels, so no first-pass id equals one of the ids 1, 2, ...
            // that the second pass gives. For example, rank 44 of width 256 becomes (0, 1, 44).
            target[height - 1][xx][0] = ((x + width) >> 16) & 0xff;
            target[height - 1][xx][1] = ((x + width) >> 8) & 0xff;
            target[height - 1][xx][2] = (x + width) & 0xff;
        }
        
        int mod = 0;
        int lap = 0;
        int key = 0;
        int xx = 0;
        int adv = 0;
        
        // y runs from the bottom row up to row 2, and each pass extends seams from row y into row
        // y - 1. Rows height - 2 down to 1 are claimed here, and row 0 is filled afterwards by
        // copying row 1.
        for (int y = height; --y > 1;) {
        
            // lap counts the entries written to indexB in this row, so seams that advance are
            // packed to the front of indexB in the order they were visited.
            lap = 0;
            
            for (int x = -1; ++x < width;) {
                
                xx = indexA[x];
                mod = 0;
                
                // A retired seam carries the sentinel 0x1000000 as its column and fails this test,
                // so it takes no part in the row.
                if (xx >= 0 && xx < width) {
                    
                    adv = 0;
                    key = streamA[x];
                    
                    //ENERGY AND SEAM MARK OF THE THREE PIXELS ABOVE
                    int upValue = ((source[y - 1][xx][0] << 16) + (source[y - 1][xx][1] << 8) + source[y - 1][xx][2]) / height;
                    int upSeam = (target[y - 1][xx][0] << 16) + (target[y - 1][xx][1] << 8) + target[y - 1][xx][2];
                    int upLeftValue;
                    int upLeftSeam;
                    int upRightValue;
                    int upRightSeam;
                    // At either edge the missing neighbour gets 0x1000000 as both energy and mark.
                    // The nonzero mark makes it count as taken, so a seam cannot step outside the
                    // image. Energies are divided by height to stay on streamA's scale.
                    if (xx == 0) {
                        upLeftValue = 0x1000000;
                        upLeftSeam = 0x1000000;
                        upRightValue = ((source[y - 1][xx + 1][0] << 16) + (source[y - 1][xx + 1][1] << 8) + source[y - 1][xx + 1][2]) / height;
                        upRightSeam = (target[y - 1][xx + 1][0] << 16) + (target[y - 1][xx + 1][1] << 8) + target[y - 1][xx + 1][2];
                    }
                    else if (xx == width - 1) {
                        upRightValue = 0x1000000;
                        upRightSeam = 0x1000000;
                        upLeftValue = ((source[y - 1][xx - 1][0] << 16) + (source[y - 1][xx - 1][1] << 8) + source[y - 1][xx - 1][2]) / height;
                        upLeftSeam = (target[y - 1][xx - 1][0] << 16) + (target[y - 1][xx - 1][1] << 8) + target[y - 1][xx - 1][2];
                    }
                    else {
                        upRightValue = ((source[y - 1][xx + 1][0] << 16) + (source[y - 1][xx + 1][1] << 8) + source[y - 1][xx + 1][2]) / height;
                        upRightSeam = (target[y - 1][xx + 1][0] << 16) + (target[y - 1][xx + 1][1] << 8) + target[y - 1][xx + 1][2];
                        upLeftValue = ((source[y - 1][xx - 1][0] << 16) + (source[y - 1][xx - 1][1] << 8) + source[y - 1][xx - 1][2]) / height;
                        upLeftSeam = (target[y - 1][xx - 1][0] << 16) + (target[y - 1][xx - 1][1] << 8) + target[y - 1][xx - 1][2];
                    }
                    
                    // A neighbour is free when its packed mark is 0. With all three free, the
                    // cheapest wins and ties go first to straight up, then right, then left: up
                    // 10, up-left 4, up-right 4 picks the right. With one or two free, only those
                    // are compared; with none free, adv marks the seam as blocked. mod is the
                    // column step of -1, 0 or +1.
                    if (upSeam + upLeftSeam + upRightSeam == 0) {
                        
                        if (upValue <= upLeftValue && upValue <= upRightValue) {
                            key += upValue;
                        }
                        else if (upRightValue <= upValue && upRightValue <= upLeftValue) {
                            key += upRightValue;
                            mod = +1;
                        }
                        else if (upLeftValue <= upValue && upLeftValue <= upRightValue) {
                            key += upLeftValue;
                            mod = -1;
                        }
                        else {
                            key += upValue;
                        }
                        
                    }
                    else if (upSeam == 0 && upLeftSeam != 0 && upRightSeam != 0) {
                        
                        key += upValue;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam != 0 && upRightSeam == 0) {
                        
                        key += upRightValue;
                        mod = +1;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam == 0 && upRightSeam != 0) {
                        
                        key += upLeftValue;
                        mod = -1;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam != 0 && upRightSeam != 0) {
                        
                        adv = 1;
                        
                    }
                    else if (upSeam == 0 && upRightSeam == 0 && upLeftSeam != 0) {
                        
                        if (upValue <= upRightValue) {
                            key += upValue;
                        }
                        else {
                            key += upRightValue;
                            mod = +1;
                        }
                        
                    }
                    else if (upSeam == 0 && upLeftSeam == 0 && upRightSeam != 0) {
                            
                        if (upValue <= upLeftValue) {
                            key += upValue;
                        }
                        else {
                            key += upLeftValue;
                            mod = -1;
                        }
                        
                    }
                    else if (upRightSeam == 0 && upLeftSeam == 0 && upSeam != 0) {
                            
                        if (upRightValue <= upLeftValue) {
                            key += upRightValue;
                            mod = +1;
                        }
                        else {
                            key += upLeftValue;
                            mod = -1;
                        }
                        
                    }
                    
                    // Claiming copies this seam's id from row y into the chosen pixel of row y - 1
                    // at once, so seams visited later in the same row already see that pixel as
                    // taken.
                    if (adv == 0) {
                        
                        target[y - 1][xx + mod][0] = target[y][xx][0];
                        target[y - 1][xx + mod][1] = target[y][xx][1];
                        target[y - 1][xx + mod][2] = target[y][xx][2];
                        
                        indexB[lap] = xx + mod;
                        streamB[lap] = key;
                        lap++;
                        
                    }
                    else {
                        
                        //SEAM IS BLOCKED, FOLLOW IT DOWN AND MARK IT WHITE
                        int seamR = target[y][xx][0];
                        int seamG = target[y][xx][1];
                        int seamB = target[y][xx][2];
                        int col = xx;
                        int row;
                        
                        // The trace starts at the blocked pixel and moves down one row at a time.
                        // It prefers straight down, then down-right, then down-left among pixels
                        // that still carry this seam's id. If none match, col stays put for the
                        // next row. White (255, 255, 255) is nonzero, so these pixels stay taken
                        // for the rest of the pass and are cleared only after all rows are done.
                        for (row = y; row < height - 1; row++) {
                            
                            target[row][col][0] = 255;
                            target[row][col][1] = 255;
                            target[row][col][2] = 255;
                            
                            if (target[row + 1][col][0] != seamR || target[row + 1][col][1] != seamG || target[row + 1][col][2] != seamB) {
                                
                                if (col < width - 1 && 
                                    target[row + 1][col + 1][0] == seamR && 
                                    target[row + 1][col + 1][1] == seamG &&
                                    target[row + 1][col + 1][2] == seamB) {
                                        
                                    col++;
                                    
                                }
                                else if (col > 0 &&
                                         target[row + 1][col - 1][0] == seamR &&
                                         target[row + 1][col - 1][1] == seamG &&
                                         target[row + 1][col - 1][2] == seamB) {
                                    col--;
                                }
                                
                            }
                            
                        }
                        
                        // When the trace loop ends, row is height - 1, or y itself if the seam was
                        // blocked on the bottom row, so this whitens the last pixel the trace
                        // reached.
                        target[row][col][0] = 255;
                        target[row][col][1] = 255;
                        target[row][col][2] = 255;
                        
                        // A retired seam is stored with the sentinel as both column and energy.
                        // That energy is larger than any live seam's running total, which stays at
                        // or below 0xFFFFFF because each of its at most height terms was divided
                        // by height.
                        indexB[lap] = 0x1000000;
                        streamB[lap] = 0x1000000;
                        lap++;
                        
                    }
                    
                }
                else {
                
                    indexB[x] = indexA[x];
                    streamB[x] = streamA[x];
                    
                }
                
            }
        
            // Sorting by running energy sets the visiting order for the next row. indexB and
            // streamB are zeroed after the copy, so any slot left unwritten during the next row
            // reaches the sort as column 0 with energy 0.
            SortingTools.sortIndexedArray(indexB, streamB);
                
            for (int x = -1; ++x < width;) {
                
                indexA[x] = indexB[x];
                streamA[x] = streamB[x];
                
                indexB[x] = 0;
                streamB[x] = 0;
                
            }
            
        }
        
        // Row 1 was the last row claimed, so row 0 takes a copy of it. i counts the entries of
        // indexA that are not the sentinel, which sizes the candidate list for renumbering.
        int i = 0;
        for (int x = -1; ++x < width;) {
            target[0][x][0] = target[1][x][0];
            target[0][x][1] = target[1][x][1];
            target[0][x][2] = target[1][x][2];
            if (indexA[x] != 0x1000000) {
                i++;
            }
        }
        int[] newBottom = new int[i];
        int[] newVal = new int[i];
        int k = -1;
        // k scans slots 0 to i - 1 of indexA and keeps those whose column is neither 0 nor the
        // sentinel, so newBottom can end with slots left at 0 when some were skipped.
        for (int x = 0; ++k < newBottom.length;) {
            if (indexA[k] != 0 && indexA[k] != 0x1000000) {
                newBottom[x] = indexA[k];
                newVal[x] = streamA[k];
                x++;
            }
        }
        
        // newBottom holds each surviving seam's column in row 1, the last row it claimed. The
        // renumbering walk below starts at that column in row 0, which is a copy of row 1.
        indexA = newBottom;
        
        streamA = newVal;
        
        //MAKE THE CRASHED SEAMS BLACK AGAIN
        for (int y = -1; ++y < height;) {
            for (int x = -1; ++x < width;) {
                // Only exact (255, 255, 255) is cleared. Live ids are rank plus width, at most 2 *
                // width - 1, so none of them equals 0xFFFFFF unless the width reaches 8,388,608.
                if (target[y][x][0] == 255 && target[y][x][1] == 255 && target[y][x][2] == 255) {
                    target[y][x][0] = 0;
                    target[y][x][1] = 0;
                    target[y][x][2] = 0;
                }
            }
        }
        
        // count is the next id to hand out. It starts at 1 and rises only when a seam is repainted
        // from row 0 to the bottom without a gap. The seams that succeed get ids 1, 2, and so on,
        // and the method returns how many there are.
        int count = 1;
        for (int x = -1; ++x < indexA.length;) {
            
            seamPixel[0] = (count >> 16) & 0xff;
            seamPixel[1] = (count >> 8) & 0xff;
            seamPixel[2] = count & 0xff;
            int ok = indexA[x];
            k = 0;
            
            if (ok < width) {
                
                pixel[0] = target[k][ok][0];
                pixel[1] = target[k][ok][1];
                pixel[2] = target[k][ok][2];
                i = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                // A top pixel of 0 means no seam reaches that spot, for example after a traced
                // seam was whitened and cleared, so the entry is skipped without using up an id.
                if (i != 0 && i != 0x1000000) {
                    target[k][ok][0] = seamPixel[0];
                    target[k][ok][1] = seamPixel[1];
                    target[k][ok][2] = seamPixel[2];
                }
                else {
                    continue;
                }
                
                boolean jump = false;
                // The walk goes down row by row, looking in row k for the old id and trying
                // down-left, then down-right, then straight down, and repaints each match with the
                // new id. New ids are below width and old ids are width or more, so a repainted
                // pixel is never mistaken for the old id. With width 256, top id 300 becomes 1.
                while (!jump && ++k < height) {
                    if (ok > 0 &&
                        target[k][ok - 1][0] == pixel[0] &&
                        target[k][ok - 1][1] == pixel[1] &&
                        target[k][ok - 1][2] == pixel[2]) {
                        
                        ok--;
                        
                    }
                    else if (ok < width - 1 &&
                             target[k][ok + 1][0] == pixel[0] &&
                             target[k][ok + 1][1] == pixel[1] &&
                             target[k][ok + 1][2] == pixel[2]) {
                        
                        ok++;
                        
                    }
                    else if (target[k][ok][0] == pixel[0] &&
                             target[k][ok][1] == pixel[1] &&
                             target[k][ok][2] == pixel[2]) {
                               
                        ok += 0;
                        
                    }
                    else {
                        
                        //SEAM IS BROKEN, ERASE EVERY PIXEL OF ITS COLOR
                        for (int j = -1; ++j < width;) {
                        
                            for (int u = -1; ++u < height;) {
                                if (target[u][j][0] == pixel[0] &&
                                    target[u][j][1] == pixel[1] &&
                                    target[u][j][2] == pixel[2]) {
                                    
                                    target[u][j][0] = 0;
                                    target[u][j][1] = 0;
                                    target[u][j][2] = 0;
                                    
                                }
                            }   
                        }
                        
                        // Only pixels still holding the old id are cleared. Rows already repainted
                        // with the current id keep it, and count is not advanced, so the next seam
                        // is given the same id.
                        jump = true;
                        
                    }
                    
                    if (!jump) {
                        
                        target[k][ok][0] = seamPixel[0];
                        target[k][ok][1] = seamPixel[1];
                        target[k][ok][2] = seamPixel[2];
                        
                    }
                    
                }
                
                if (!jump) {
                    count++;
                }
                
            }
            
        }
        
        // count started at 1 and was raised once per complete seam, so count - 1 is the number of
        // ids handed out.
        return count - 1;
        
    }
    
    /**
     * Scores the seam that starts at xOffset in the bottom row by walking greedily upward. At each
     * step it takes the cheapest of the three pixels above, with energy as the packed value
     * divided by the height, and adds that to the total. currY runs from height - 1 down to 2, so
     * rows height - 2 down to 1 are entered, and the start pixel and row 0 add nothing. The raster
     * is only read.
     */
    public static final Seam findFirstVerticalSeam(WritableRaster source, int xOffset) {
    
        int width = source.getWidth();
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        source.getPixel(xOffset, currY, pixel);
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
        
        for (currY = source.getHeight(); --currY > 1;) {
            
            source.getPixel(currX, currY - 1, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            
            //GOING UPWARDS 
            if (currX > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            }
            else {
                // Every divided value is at most 0xFFFFFF, so the sentinel is never the minimum.
                // currX therefore never leaves 0..width - 1, and this walk needs no clamp.
                valUpLeft = 0x1000000;
            }
            if (currX < raster_xmax) {
                source.getPixel(currX + 1, currY - 1, pixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                // Ties go straight up first, then right, then left: up-left 5, up 9 and up-right 5
                // moves right, because the right test is made before the left one.
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currX--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Same greedy upward score as the raster overload, read from the array. source.length is both
     * the height that bounds the walk and the divisor that scales each packed value.
     */
    public static final Seam findFirstVerticalSeam(int[][][] source, int xOffset) {
    
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_h = 0;
        
        // The array overload reads pixel by reference; pixel is pointed at the stored arrays and
        // never written.
        pixel = source[0][currX];
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
        for (currY = raster_h = source.length; --currY > 1;) {
            
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            
            //GOING UPWARDS 
            if (currX > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currX < raster_xmax) {
                pixel = source[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currX--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Scores the seam from xOffset like findFirstVerticalSeam, but steps only onto pixels whose
     * filter byte is nonzero and adds up the blue channel of hint along the path. It returns
     * Seam.bad() when all three pixels above are shut, or when the hint total along the whole path
     * is 0. Otherwise the Seam also carries that total in hints. Pixels past either edge count as
     * shut.
     */
    public static final Seam findFirstHintedVerticalSeam(int[][][] source, int[][][] hint, int xOffset, byte[][] filter) {
    
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int hintCount = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_h = 0;
        byte upFilter = 0;
        byte upLeftFilter = 0;
        byte upRightFilter = 0;
        
        pixel = source[0][currX];
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
        for (currY = raster_h = source.length; --currY > 1;) {
            
            // The hint is read at the pixel the seam occupies before it steps. Rows height - 1
            // down to 2 are counted here, and rows 1 and 0 are added after the loop.
            hintCount += hint[currY][currX][2];
            
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            upFilter = filter[currY - 1][currX];
            
            //GOING UPWARDS 
            if (currX > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                upLeftFilter = filter[currY - 1][currX - 1];
            }
            else {
                valUpLeft = 0x1000000;
                upLeftFilter = 0;
            }
            if (currX < raster_xmax) {
                pixel = source[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                upRightFilter = filter[currY - 1][currX + 1];
            }
            else {
                valUpRight = 0x1000000;
                upRightFilter = 0;
            }
            
            // When the filter holds only 0 and 1, a sum of 3 means all three pixels above are open
            // and the plain cheapest rule applies. Otherwise only the open ones compete, with the
            // same tie order of straight, right, left; with left and right both open, a tie goes
            // right.
            if (upFilter + upLeftFilter + upRightFilter == 3) {
                //GET THE SMALLEST SEAM
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (upFilter != 0 && upLeftFilter == 0 && upRightFilter == 0) {
                smallestValue = val;
            }
            else if (upFilter == 0 && upLeftFilter == 0 && upRightFilter != 0) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (upFilter == 0 && upLeftFilter != 0 && upRightFilter == 0) {
                currX--;
                smallestValue = valUpLeft;
            }
            else if (upFilter == 0 && upLeftFilter == 0 && upRightFilter == 0) {
                // A seam with nowhere open to go is given up at once, and its partial energy and
                // hint count are discarded.
                return Seam.bad();
            }
            else if (upFilter != 0 && upRightFilter != 0 && upLeftFilter == 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (upFilter != 0 && upLeftFilter != 0 && upRightFilter == 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (upRightFilter != 0 && upLeftFilter != 0 && upFilter == 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            // The clamp keeps currX inside the row; at the edges the missing side is already
            // marked shut, so no branch steps onto it.
            currX = Math.max(0, Math.min(raster_xmax, currX));
            seamEnergy += smallestValue;
            
        }
        
        // Operands are evaluated left to right. The first index uses currY, which is 1 after the
        // loop, and then lowers it to 0, so this adds the hints at row 1 and at row 0, both in the
        // final column.
        hintCount += hint[currY--][currX][2] + hint[currY][currX][2];
        
        // A path that crosses no hinted pixel at all is rejected even when its energy is low.
        if (hintCount == 0) {
            return Seam.bad();
        }
        
        Seam seam = new Seam(xOffset, seamEnergy);
        seam.hints = hintCount;
        return seam;
        
    }
    
    /**
     * Removes one seam, chosen greedily from xOffset under the filter, from each of the three
     * arrays. The row arrays are replaced in place, so every row ends up one pixel shorter. The
     * left neighbour's slot takes the average of it and the seam pixel; a seam pixel in column 0
     * is simply dropped.
     */
    public static final void removeVerticalSeam(int[][][] source, byte[][] filter, int xOffset, int[][][] imageArray, int[][][] hintArray, int[][][] edgeArray) {
    
        // width is the width of source, which this method does not narrow. Each new row has width
        // - 1 entries, so imageArray, hintArray and edgeArray must have that same width on entry
        // and lose one column per call.
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int[] pixelDual = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_h = 0;
        byte upFilter = 0;
        byte upLeftFilter = 0;
        byte upRightFilter = 0;
        int[][] newImageRow = null;
        int[][] newHintRow = null;
        int[][] newEdgeRow = null;
        
        pixel = source[0][currX];
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
        // Each pass first narrows row currY at the seam's current column and only then reads row
        // currY - 1 to choose the next column, so every row loses exactly the pixel the walk
        // stands on. Rows height - 1 down to 2 are done in the loop, and rows 1 and 0 after it.
        for (currY = raster_h = source.length; --currY > 1;) {
            newImageRow = new int[raster_xmax][3];
            newHintRow = new int[raster_xmax][3];
            newEdgeRow = new int[raster_xmax][3];
            int i = 0;
            // Pixels left of the seam keep their positions; their int[3] arrays move into the new
            // row by reference rather than being copied.
            for (; i < currX; i++) {
                newImageRow[i] = imageArray[currY][i];
                newHintRow[i] = hintArray[currY][i];
                newEdgeRow[i] = edgeArray[currY][i];
            }
            pixel = imageArray[currY][i];
            //TREAT THIS REMOVED PIXEL LIKE IF IT WAS A MERGE WITH ITS LEFT NEIGHBOUR
            // Column 0 has no left neighbour: its slot is then taken by the shift below.
            int left = Math.max(0, i - 1);
            pixelDual = imageArray[currY][left];
            // The seam pixel's own array is overwritten with the average and placed in the left
            // neighbour's slot. The right shift floors the mean, so 200 and 101 give 150, and the
            // left neighbour's original array drops out of the row.
            pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
            pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
            pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
                
            // For a row of 5 with the seam at column 2, the result is old0, avg(old1, old2), old3,
            // old4: slot 1 first received old1 in the loop above and is replaced here, and the
            // loop below shifts old3 and old4 down by one.
            newImageRow[left] = pixel;
            pixel = hintArray[currY][i];
            pixelDual = hintArray[currY][left];
            pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
            pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
            pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
            newHintRow[left] = pixel;
            
            pixel = edgeArray[currY][i];
            pixelDual = edgeArray[currY][left];
            pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
            pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
            pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
            newEdgeRow[left] = pixel;
            for (; i < newImageRow.length; i++) {
                newImageRow[i] = imageArray[currY][i + 1];
                newHintRow[i] = hintArray[currY][i + 1];
                newEdgeRow[i] = edgeArray[currY][i + 1];
            }
            // The narrowed rows replace the caller's rows inside the outer arrays, so the caller
            // sees the change through the same array objects it passed in.
            imageArray[currY] = newImageRow;
            hintArray[currY] = newHintRow;
            edgeArray[currY] = newEdgeRow;
            
            // source and filter keep their full width and are indexed with the old column numbers,
            // so the steering still reads the image as it was before this call.
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            upFilter = filter[currY - 1][currX];
            
            //GOING UPWARDS 
            if (currX > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                upLeftFilter = filter[currY - 1][currX - 1];
            }
            else {
                valUpLeft = 0x1000000;
                upLeftFilter = 0;
            }
            if (currX < raster_xmax) {
                pixel = source[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                upRightFilter = filter[currY - 1][currX + 1];
            }
            else {
                valUpRight = 0x1000000;
                upRightFilter = 0;
            }
            
            if (upFilter + upLeftFilter + upRightFilter == 3) {
                //GET THE SMALLEST SEAM
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (upFilter != 0 && upLeftFilter == 0 && upRightFilter == 0) {
                smallestValue = val;
            }
            else if (upFilter == 0 && upLeftFilter == 0 && upRightFilter != 0) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (upFilter == 0 && upLeftFilter != 0 && upRightFilter == 0) {
                currX--;
                smallestValue = valUpLeft;
            }
            else if (upFilter != 0 && upLeftFilter != 0 && upRightFilter != 0) {
                // Printing the position and calling System.exit(-1) ends the whole JVM, so nothing
                // after this line and nothing in the caller runs.
                System.out.println("Seam crashed at " + currX + "," + currY);
                System.exit(-1);
            }
            else if (upFilter != 0 && upRightFilter != 0 && upLeftFilter == 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (upFilter != 0 && upLeftFilter != 0 && upRightFilter == 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (upRightFilter != 0 && upLeftFilter != 0 && upFilter == 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            // The column is clamped into 0..width - 1 before it is used to narrow the next row, so
            // row indexing stays inside the old width.
            currX = Math.max(0, Math.min(raster_xmax, currX));
            seamEnergy += smallestValue;
            
            
        }
        
        //ROWS 1 AND 0 ARE STILL LEFT, CURRY IS 1 HERE
        newImageRow = new int[raster_xmax][3];
        // After the loop currY is 1, and row 1 is narrowed at the final column chosen from row 2
        // in the same way as the rows above.
        newHintRow = new int[raster_xmax][3];
        newEdgeRow = new int[raster_xmax][3];
        int i = 0;
        for (; i < currX; i++) {
            newImageRow[i] = imageArray[currY][i];
            newHintRow[i] = hintArray[currY][i];
            newEdgeRow[i] = edgeArray[currY][i];
        }
        
        int left = Math.max(0, i - 1);
        pixel = imageArray[currY][i];
        pixelDual = imageArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        
        newImageRow[left] = pixel;
        pixel = hintArray[currY][i];
        pixelDual = hintArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        newHintRow[left] = pixel;
        
        pixel = edgeArray[currY][i];
        pixelDual = edgeArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        newEdgeRow[left] = pixel;
        
        for (; i < newImageRow.length; i++) {
            newImageRow[i] = imageArray[currY][i + 1];
            newHintRow[i] = hintArray[currY][i + 1];
            newEdgeRow[i] = edgeArray[currY][i + 1];
        }
        imageArray[currY] = newImageRow;
        hintArray[currY] = newHintRow;
        edgeArray[currY] = newEdgeRow;
        
        // Row 0 is narrowed at the same column as row 1, because no step is computed between those
        // two rows.
        currY = 0;
        newImageRow = new int[raster_xmax][3];
        newHintRow = new int[raster_xmax][3];
        newEdgeRow = new int[raster_xmax][3];
        i = 0;
        for (; i < currX; i++) {
            newImageRow[i] = imageArray[currY][i];
            newHintRow[i] = hintArray[currY][i];
            newEdgeRow[i] = edgeArray[currY][i];
        }
        
        left = Math.max(0, i - 1);
        pixel = imageArray[currY][i];
        pixelDual = imageArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        
        newImageRow[left] = pixel;
        pixel = hintArray[currY][i];
        pixelDual = hintArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        newHintRow[left] = pixel;
        
        pixel = edgeArray[currY][i];
        pixelDual = edgeArray[currY][left];
        pixel[0] = (pixel[0] + pixelDual[0]) >> 1;
        pixel[1] = (pixel[1] + pixelDual[1]) >> 1;
        pixel[2] = (pixel[2] + pixelDual[2]) >> 1;
        newEdgeRow[left] = pixel;
        
        for (; i < newImageRow.length; i++) {
            newImageRow[i] = imageArray[currY][i + 1];
            newHintRow[i] = hintArray[currY][i + 1];
            newEdgeRow[i] = edgeArray[currY][i + 1];
        }
        imageArray[currY] = newImageRow;
        hintArray[currY] = newHintRow;
        edgeArray[currY] = newEdgeRow;
        
    }
    
    /**
     * Walks every seam that starts between columns from and to inclusive, in parallel up the image
     * under the filter, and returns one start column. Starts whose bottom filter byte is not 1,
     * and seams that hit a row with all three pixels above shut, are dropped by setting their
     * column and energy to the sentinel. from and to must lie within 0..width - 1 with from no
     * greater than to.
     */
    public static final int findBestHintedVerticalSeam(int[][][] source, byte[][] filter, int from, int to) {
        
        int width = source[0].length;
        int raster_xmax = width - 1;
        int span = to - from;
        int upVal = 0;
        int upLeftVal = 0;
        int upRightVal = 0;
        int upFilter = 0;
        int upLeftFilter = 0;
        int upRightFilter = 0;
        
        int[] indeces = new int[span + 1];
        int[] values = new int[span + 1];
        
        int raster_h = source.length;
        int bottom_y = source.length - 1;
        byte startFilter = 0;
        
        // Entry x - from holds the seam that started in column x, so slot 0 is the from column and
        // slot span is the to column.
        for (int x = from - 1; ++x <= to;) {
            startFilter = filter[bottom_y][x];
            if (startFilter == 1) {
                indeces[x - from] = x;
                // The start value is the bottom pixel's full packed value, not divided by the
                // height as the later steps are, so the start pixel weighs far more than any
                // single step.
                values[x - from] = (source[bottom_y][x][0] << 16) + (source[bottom_y][x][1] << 8) + source[bottom_y][x][2];
            }
            else {
                indeces[x - from] = 0x1000000;
                values[x - from] = 0x1000000;
            }
        }
        
        int up = 0;
        // Rows bottom_y-1 down to 2 are stepped, each advancing all span+1 entries.
        for (int y = bottom_y; --y > 1;) {
            
            for (int x = -1; ++x <= span;) {
                
                // Dropped seams are skipped and keep their sentinel column and energy through
                // every later row.
                if (indeces[x] == 0x1000000) {
                    continue;
                }
                
                up = indeces[x];
                upVal = ((source[y - 1][up][0] << 16) + (source[y - 1][up][1] << 8) + source[y - 1][up][2]) / raster_h;
                upFilter = filter[y - 1][up];
                
                if (up > 0) {
                    upLeftVal = ((source[y - 1][up - 1][0] << 16) + (source[y - 1][up - 1][1] << 8) + source[y - 1][up - 1][2]) / raster_h;
                    upLeftFilter = filter[y - 1][up - 1];
                }
                else {
                    upLeftVal = 0x1000000;
                    upLeftFilter = 0;
                }
                if (up < raster_xmax) {
                    upRightVal = ((source[y - 1][up + 1][0] << 16) + (source[y - 1][up + 1][1] << 8) + source[y - 1][up + 1][2]) / raster_h;
                    upRightFilter = filter[y - 1][up + 1];
                }
                else {
                    upRightVal = 0x1000000;
                    upRightFilter = 0;
                }
                
                if (upFilter + upLeftFilter + upRightFilter == 3) {
                    if (upVal <= upLeftVal && upVal <= upRightVal) {
                        values[x] += upVal;
                    }
                    else if (upRightVal <= upVal && upRightVal <= upLeftVal) {
                        values[x] += upRightVal;
                        indeces[x] = Math.max(0, Math.min(width, up + 1));
                    }
                    else if (upLeftVal <= upVal && upLeftVal <= upRightVal) {
                        values[x] += upLeftVal;
                        indeces[x] = Math.max(0, Math.min(width, up - 1));
                    }
                    else {
                        values[x] += upVal;
                    }
                }
                else if (upFilter != 0 && upLeftFilter == 0 && upRightFilter == 0) {
                    values[x] += upVal;
                }
                else if (upFilter == 0 && upLeftFilter == 0 && upRightFilter != 0) {
                    values[x] += upRightVal;
                    indeces[x] = Math.max(0, Math.min(width, up + 1));
                }
                else if (upFilter == 0 && upLeftFilter != 0 && upRightFilter == 0) {
                    values[x] += upLeftVal;
                    indeces[x] = Math.max(0, Math.min(width, up - 1));
                }
                else if (upFilter == 0 && upLeftFilter == 0 && upRightFilter == 0) {
                    // A seam with all three pixels above shut is dropped on the spot and takes no
                    // further part.
                    indeces[x] = 0x1000000;
                    values[x] = 0x1000000;
                }
                else if (upFilter != 0 && upRightFilter != 0 && upLeftFilter == 0) {
                    
                    if (upVal <= upRightVal) {
                        values[x] += upVal;
                    }
                    else {
                        values[x] += upRightVal;
                        indeces[x] = Math.max(0, Math.min(width, up + 1));
                    }
                    
                }
                else if (upFilter != 0 && upLeftFilter != 0 && upRightFilter == 0) {
                    
                    if (upVal <= upLeftVal) {
                        values[x] += upVal;
                    }
                    else {
                        values[x] += upLeftVal;
                        indeces[x] = Math.max(0, Math.min(width, up - 1));
                    }
                    
                }
                else if (upRightFilter != 0 && upLeftFilter != 0 && upFilter == 0) {
                    
                    if (upRightVal <= upLeftVal) {
                        values[x] += upRightVal;
                        indeces[x] = Math.max(0, Math.min(width, up + 1));
                    }
                    else {
                        values[x] += upLeftVal;
                        indeces[x] = Math.max(0, Math.min(width, up - 1));
                    }
                    
                }
                
            }
            
        }
        
        // Until now each column entry tracked where its seam currently is; it is reset to the
        // start column so that the sort pairs every start with its total energy.
        for (int x = -1; ++x <= span;) {
            indeces[x] = from + x;
        }
            
        // The return takes slot 0 after the sort, so which start column is returned follows from
        // the order in which SortingTools.sortIndexedArray leaves the values.
        SortingTools.sortIndexedArray(indeces, values);
        
        return indeces[0];
        
    }
    
    /**
     * Walks the same greedy upward path as findFirstVerticalSeam and marks every pixel it passes
     * in target with (0, 0, 1), from the start column in the bottom row up to row 0. The loop runs
     * down to row 1 instead of row 2, so the returned total also includes the step into row 0.
     */
    public static final Seam plotFirstVerticalSeam(WritableRaster source, int xOffset, WritableRaster target) {
    
        int[] seamPixel = new int[3];
        seamPixel[0] = 0;
        seamPixel[1] = 0;
        seamPixel[2] = 1;
        int width = source.getWidth();
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currY = source.getHeight(); --currY > 0;) {
            
            // Each pixel is marked before the step is chosen, so the bottom start pixel is marked
            // and the final row 0 pixel is marked after the loop.
            target.setPixel(currX, currY, seamPixel);
            
            source.getPixel(currX, currY - 1, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            
            //GOING UPWARDS 
            if (currX > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currX < raster_xmax) {
                source.getPixel(currX + 1, currY - 1, pixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currX--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
    
        // After the loop currX is the column chosen in the step into row 0, so this marks the
        // seam's top pixel.
        target.setPixel(currX, 0, seamPixel);
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload. Every marked cell is set to the same seamPixel
     * array object rather than a copy, so a later write to a channel of one marked cell shows in
     * all of them.
     */
    public static final Seam plotFirstVerticalSeam(int[][][] source, int xOffset, int[][][] target) {
    
        int[] seamPixel = new int[3];
        seamPixel[0] = 0;
        seamPixel[1] = 0;
        seamPixel[2] = 1;
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_h = 0;
        
        for (currY = raster_h = source.length; --currY > 0;) {
            
            // Assigning seamPixel replaces target's pixel array at that cell, so the array that
            // was there before is no longer part of target.
            target[currY][currX] = seamPixel;
            
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            
            //GOING UPWARDS 
            if (currX > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currX < raster_xmax) {
                pixel = source[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currX++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currX--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
    
        target[0][currX] = seamPixel;
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Scores the seam from xOffset while steering around pixels already marked in seams: any
     * nonzero channel sum means taken, and the edges count as taken. If the start pixel is taken,
     * Seam.bad() is returned at once. If all three pixels above are taken, the current pixel is
     * whitened in seams so later calls treat it as taken, and Seam.bad() is returned.
     */
    public static final Seam findVerticalSeam(WritableRaster source, int xOffset, WritableRaster seams, int seamCount) {
    
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int[] seamPixel = new int[3];
        // The start pixel is in the bottom row at xOffset; a seam cannot begin where another has
        // already been marked.
        seams.getPixel(xOffset, source.getHeight() - 1, seamPixel);
        int pixelSeamVal = seamPixel[0] + seamPixel[1] + seamPixel[2];
        if (pixelSeamVal != 0) {
            return Seam.bad();
        }
        int width = source.getWidth();
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currY = source.getHeight(); --currY > 0;) {
            
            source.getPixel(currX, currY - 1, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            seams.getPixel(currX, currY - 1, seamPixel);
            valBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            
            if (currX == 0) {
                // The edge sentinel serves both as energy and as a taken mark, so a neighbour past
                // the left edge can never be chosen.
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            else {
            
                //GOING UPWARDS 
                source.getPixel(currX - 1, currY - 1, pixel);
                seams.getPixel(currX - 1, currY - 1, seamPixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
                valUpLeftBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            if (currX == raster_xmax) {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            else {
                source.getPixel(currX + 1, currY - 1, pixel);
                seams.getPixel(currX + 1, currY - 1, seamPixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
                valUpRightBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currX++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currX--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                // The pixel whitened is the seam's current pixel in row currY, not one of the
                // three taken pixels above it.
                seamPixel[0] = 255;
                seamPixel[1] = 255;
                seamPixel[2] = 255;
                seams.setPixel(currX, currY, seamPixel);
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            // The clamp keeps currX inside 0..width - 1 before the next row is read.
            currX = Math.max(0, Math.min(raster_xmax, currX));
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload. seamPixel points at the arrays inside seams, so
     * the whitening below writes into seams itself; where several cells share one array, as after
     * plotVerticalSeam on an array, all of them turn white.
     */
    public static final Seam findVerticalSeam(int[][][] source, int xOffset, int[][][] seams, int seamCount) {
    
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        // The start check reads the bottom row of seams at xOffset through a reference to its own
        // pixel array; reading it changes nothing.
        int[] seamPixel = seams[source.length - 1][xOffset];
        int pixelSeamVal = seamPixel[0] + seamPixel[1] + seamPixel[2];
        if (pixelSeamVal != 0) {
            return Seam.bad();
        }
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currY = source.length; --currY > 0;) {
            
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            seamPixel = seams[currY - 1][currX];
            valBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            
            if (currX == 0) {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            else {
            
                //GOING UPWARDS 
                pixel = source[currY - 1][currX - 1];
                seamPixel = seams[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                valUpLeftBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            if (currX == raster_xmax) {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            else {
                pixel = source[currY - 1][currX + 1];
                seamPixel = seams[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                valUpRightBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currX++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currX--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                // These writes go straight into the seams array at the current pixel, the array
                // counterpart of the raster setPixel call.
                seams[currY][currX][0] = 255;
                seams[currY][currX][1] = 255;
                seams[currY][currX][2] = 255;
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            currX = Math.max(0, Math.min(raster_xmax, currX));
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Marks the seam from xOffset in target with mark split over three channels, so 258 becomes
     * (0, 1, 2). It reads target itself to avoid pixels that other seams have marked, with the
     * edges counting as taken. When all three pixels above are taken it returns Seam.bad() and
     * leaves the pixels already marked in place. Otherwise it marks row 0 and returns the start
     * column and total.
     */
    public static final Seam plotVerticalSeam(WritableRaster source, int xOffset, WritableRaster target, int mark) {
    
        int[] seamRead = new int[3];
        int[] seamPixel = new int[3];
        // A mark of 0 writes zeros, which the occupancy test reads as free, so such a seam would
        // not block later seams; only the low 24 bits of mark are kept.
        seamPixel[2] = mark & 0xff;
        seamPixel[1] = (mark >> 8) & 0xff;
        seamPixel[0] = (mark >> 16) & 0xff;
        int width = source.getWidth();
        int raster_xmax = width - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        for (currY = source.getHeight(); --currY > 0;) {
            
            // The current pixel is marked before the pixels above are read, and the reads look
            // only at row currY - 1, so the seam never sees its own marks.
            target.setPixel(currX, currY, seamPixel);
            
            source.getPixel(currX, currY - 1, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
            // seamRead is a separate buffer filled by getPixel, so reading target here cannot
            // disturb the seamPixel values being written.
            target.getPixel(currX, currY - 1, seamRead);
            valBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            
            //GOING UPWARDS 
            if (currX > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                target.getPixel(currX - 1, currY - 1, seamRead);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
                valUpLeftBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            if (currX < raster_xmax) {
                source.getPixel(currX + 1, currY - 1, pixel);
                target.getPixel(currX + 1, currY - 1, seamRead);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getHeight();
                valUpRightBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currX++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currX--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                // Returning here leaves the marks already written for the rows below in target.
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            // No clamp is needed here: the edge sentinel counts as taken, and no branch ever steps
            // onto a taken neighbour.
            seamEnergy += smallestValue;
            
        }
        
        target.setPixel(currX, 0, seamPixel);
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload. Every marked cell shares the single seamPixel
     * array, while seamRead only points at target's existing arrays for reading.
     */
    public static final Seam plotVerticalSeam(int[][][] source, int xOffset, int[][][] target, int mark) {
    
        int[] pixel = new int[3];
        int[] seamPixel = new int[3];
        seamPixel[2] = mark & 0xff;
        seamPixel[1] = (mark >> 8) & 0xff;
        seamPixel[0] = (mark >> 16) & 0xff;
        int width = source[0].length;
        int raster_xmax = width - 1;
        int[] seamRead = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currY = 0;
        int currX = xOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        for (currY = source.length; --currY > 0;) {
            
            // Assigning the shared seamPixel replaces the cell's own array, so later channel
            // writes through any marked cell affect every cell of this seam.
            target[currY][currX] = seamPixel;
            
            pixel = source[currY - 1][currX];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
            seamRead = target[currY - 1][currX];
            valBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            
            //GOING UPWARDS 
            if (currX > 0) {
                pixel = source[currY - 1][currX - 1];
                seamRead = target[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                valUpLeftBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            if (currX < raster_xmax) {
                pixel = source[currY - 1][currX + 1];
                seamRead = target[currY - 1][currX + 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.length;
                valUpRightBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currX--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currX++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currX--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currX++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currX++;
                    smallestValue = valUpRight;
                }
                else {
                    currX--;
                    smallestValue = valUpLeft;
                }
            }
            
            seamEnergy += smallestValue;
            
        }
        
        target[0][currX] = seamPixel;
        
        return new Seam(xOffset, seamEnergy);
        
    }
    
    /**
     * Ranks rows by their pixel in the right-most column, dividing packed values by the width, and
     * returns the result of SortingTools.sortIndexedArray. The loop covers rows 1 to height - 3,
     * so slots 0, height - 2 and height - 1 are passed on as index 0 with value 0.
     */
    public static final int[] indexFirstColumn(WritableRaster source) {
    
        int[] indeces = new int[source.getHeight()];
        int[] values = new int[source.getHeight()];
        int[] pixel = new int[3];
        int val = 0;
        int bottom_x = source.getWidth() - 1;
        int raster_h = source.getHeight() - 2;
        int raster_w = source.getWidth();
        
        for (int y = 0; ++y < raster_h;) {
            source.getPixel(bottom_x, y, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_w;
            indeces[y] = y;
            values[y] = val;
        }
        
        return SortingTools.sortIndexedArray(indeces, values);
        
    }
    
    /**
     * Transposed twin of plotVerticalSeams. Seams start in the right-most column, grow leftward
     * one column per pass, and are renumbered from column 0 rightward. Rows play the part of
     * columns and energies are divided by width. First-pass ids are rank plus height, and the
     * return value is the number of seams repainted end to end with ids 1, 2, and so on.
     */
    public static final int plotHorizontalSeams(int[][][] source, int[][][] target) {
        
        int[] pixel = new int[3];
        int[] seamPixel = new int[3];
        int width = source[0].length;
        int height = source.length;
        
        int[] indexA = new int[height];
        int[] streamA = new int[height];
        int[] indexB = new int[height];
        int[] streamB = new int[height];
        
        // Columns form the outer loop, so each row's stored value is overwritten column by column,
        // and only the right-most column's value remains when the rows are sorted.
        for (int x = -1; ++x < width;) {
            for (int y = -1; ++y < height;) {
                pixel = source[y][x];
                indexA[y] = y;
                streamA[y] = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / width;
            }
        }
        
        // The return value is not kept; the ranking below reads indexA as this call leaves it.
        SortingTools.sortIndexedArray(indexA, streamA);
        
        for (int x = -1; ++x < height;) {
            int xx = indexA[x];
            // Rank x's row gets id x + height in the right-most column; rank 3 of height 100
            // becomes (0, 0, 103), and no first-pass id can equal a final id, which stays below
            // height.
            target[xx][width - 1][0] = ((x + height) >> 16) & 0xff;
            target[xx][width - 1][1] = ((x + height) >> 8) & 0xff;
            target[xx][width - 1][2] = (x + height) & 0xff;
        }
        
        int mod = 0;
        int lap = 0;
        int key = 0;
        int xx = 0;
        int adv = 0;
        
        //Y IS THE CURRENT COLUMN HERE, XX THE ROW OF THE SEAM
        for (int y = width; --y > 1;) {
        
            lap = 0;
            
            for (int x = -1; ++x < height;) {
                
                xx = indexA[x];
                mod = 0;
                
                if (xx >= 0 && xx < height) {
                    
                    adv = 0;
                    key = streamA[x];
                    
                    //ENERGY AND SEAM MARK OF THE THREE PIXELS TO THE LEFT
                    int upValue = ((source[xx][y - 1][0] << 16) + (source[xx][y - 1][1] << 8) + source[xx][y - 1][2]) / width;
                    int upSeam = (target[xx][y - 1][0] << 16) + (target[xx][y - 1][1] << 8) + target[xx][y - 1][2];
                    int upLeftValue;
                    int upLeftSeam;
                    int upRightValue;
                    int upRightSeam;
                    // Here up-left is the row above and up-right the row below, both in column y -
                    // 1. The first and last rows get the sentinel for their missing side, which
                    // counts as taken.
                    if (xx == 0) {
                        upLeftValue = 0x1000000;
                        upLeftSeam = 0x1000000;
                        upRightValue = ((source[xx + 1][y - 1][0] << 16) + (source[xx + 1][y - 1][1] << 8) + source[xx + 1][y - 1][2]) / width;
                        upRightSeam = (target[xx + 1][y - 1][0] << 16) + (target[xx + 1][y - 1][1] << 8) + target[xx + 1][y - 1][2];
                    }
                    else if (xx == height - 1) {
                        upRightValue = 0x1000000;
                        upRightSeam = 0x1000000;
                        upLeftValue = ((source[xx - 1][y - 1][0] << 16) + (source[xx - 1][y - 1][1] << 8) + source[xx - 1][y - 1][2]) / width;
                        upLeftSeam = (target[xx - 1][y - 1][0] << 16) + (target[xx - 1][y - 1][1] << 8) + target[xx - 1][y - 1][2];
                    }
                    else {
                        upRightValue = ((source[xx + 1][y - 1][0] << 16) + (source[xx + 1][y - 1][1] << 8) + source[xx + 1][y - 1][2]) / width;
                        upRightSeam = (target[xx + 1][y - 1][0] << 16) + (target[xx + 1][y - 1][1] << 8) + target[xx + 1][y - 1][2];
                        upLeftValue = ((source[xx - 1][y - 1][0] << 16) + (source[xx - 1][y - 1][1] << 8) + source[xx - 1][y - 1][2]) / width;
                        upLeftSeam = (target[xx - 1][y - 1][0] << 16) + (target[xx - 1][y - 1][1] << 8) + target[xx - 1][y - 1][2];
                    }
                    
                    if (upSeam + upLeftSeam + upRightSeam == 0) {
                        
                        if (upValue <= upLeftValue && upValue <= upRightValue) {
                            key += upValue;
                        }
                        else if (upRightValue <= upValue && upRightValue <= upLeftValue) {
                            key += upRightValue;
                            mod = +1;
                        }
                        else if (upLeftValue <= upValue && upLeftValue <= upRightValue) {
                            key += upLeftValue;
                            mod = -1;
                        }
                        else {
                            key += upValue;
                        }
                        
                    }
                    else if (upSeam == 0 && upLeftSeam != 0 && upRightSeam != 0) {
                        
                        key += upValue;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam != 0 && upRightSeam == 0) {
                        
                        key += upRightValue;
                        mod = +1;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam == 0 && upRightSeam != 0) {
                        
                        key += upLeftValue;
                        mod = -1;
                        
                    }
                    else if (upSeam != 0 && upLeftSeam != 0 && upRightSeam != 0) {
                        
                        adv = 1;
                        
                    }
                    else if (upSeam == 0 && upRightSeam == 0 && upLeftSeam != 0) {
                        
                        if (upValue <= upRightValue) {
                            key += upValue;
                        }
                        else {
                            key += upRightValue;
                            mod = +1;
                        }
                        
                    }
                    else if (upSeam == 0 && upLeftSeam == 0 && upRightSeam != 0) {
                            
                        if (upValue <= upLeftValue) {
                            key += upValue;
                        }
                        else {
                            key += upLeftValue;
                            mod = -1;
                        }
                        
                    }
                    else if (upRightSeam == 0 && upLeftSeam == 0 && upSeam != 0) {
                            
                        if (upRightValue <= upLeftValue) {
                            key += upRightValue;
                            mod = +1;
                        }
                        else {
                            key += upLeftValue;
                            mod = -1;
                        }
                        
                    }
                    
                    // The seam's id is copied leftward into column y - 1 at once, so seams visited
                    // later in this column see the pixel as taken.
                    if (adv == 0) {
                        
                        target[xx + mod][y - 1][0] = target[xx][y][0];
                        target[xx + mod][y - 1][1] = target[xx][y][1];
                        target[xx + mod][y - 1][2] = target[xx][y][2];
                        
                        indexB[lap] = xx + mod;
                        streamB[lap] = key;
                        lap++;
                        
                    }
                    else {
                        
                        //SEAM IS BLOCKED, FOLLOW IT RIGHTWARDS AND MARK IT WHITE
                        int seamR = target[xx][y][0];
                        int seamG = target[xx][y][1];
                        int seamB = target[xx][y][2];
                        int col = y;
                        int row = xx;
                        
                        // The trace follows the blocked seam rightward to the last column,
                        // preferring the same row, then the row below, then the row above, and
                        // whitens each pixel it passes.
                        for (; col < width - 1; col++) {
                            
                            target[row][col][0] = 255;
                            target[row][col][1] = 255;
                            target[row][col][2] = 255;
                            
                            if (target[row][col + 1][0] != seamR || target[row][col + 1][1] != seamG || target[row][col + 1][2] != seamB) {
                                
                                if (row < height - 1 && 
                                    target[row + 1][col + 1][0] == seamR && 
                                    target[row + 1][col + 1][1] == seamG &&
                                    target[row + 1][col + 1][2] == seamB) {
                                        
                                    row++;
                                    
                                }
                                else if (row > 0 &&
                                         target[row - 1][col + 1][0] == seamR &&
                                         target[row - 1][col + 1][1] == seamG &&
                                         target[row - 1][col + 1][2] == seamB) {
                                    row--;
                                }
                                
                            }
                            
                        }
                        
                        target[row][col][0] = 255;
                        target[row][col][1] = 255;
                        target[row][col][2] = 255;
                        
                        indexB[lap] = 0x1000000;
                        streamB[lap] = 0x1000000;
                        lap++;
                        
                    }
                    
                }
                else {
                
                    indexB[x] = indexA[x];
                    streamB[x] = streamA[x];
                    
                }
                
            }
        
            SortingTools.sortIndexedArray(indexB, streamB);
                
            for (int x = -1; ++x < height;) {
                
                indexA[x] = indexB[x];
                streamA[x] = streamB[x];
                
                indexB[x] = 0;
                streamB[x] = 0;
                
            }
            
        }
        
        // Column 1 was the last column claimed, so column 0 takes a copy of it, while i counts the
        // non-sentinel entries left in indexA.
        int i = 0;
        for (int x = -1; ++x < height;) {
            target[x][0][0] = target[x][1][0];
            target[x][0][1] = target[x][1][1];
            target[x][0][2] = target[x][1][2];
            if (indexA[x] != 0x1000000) {
                i++;
            }
        }
        int[] newBottom = new int[i];
        int[] newVal = new int[i];
        int k = -1;
        for (int x = 0; ++k < newBottom.length;) {
            if (indexA[k] != 0 && indexA[k] != 0x1000000) {
                newBottom[x] = indexA[k];
                newVal[x] = streamA[k];
                x++;
            }
        }
        
        indexA = newBottom;
        
        streamA = newVal;
        
        //MAKE THE CRASHED SEAMS BLACK AGAIN
        for (int y = -1; ++y < width;) {
            for (int x = -1; ++x < height;) {
                if (target[x][y][0] == 255 && target[x][y][1] == 255 && target[x][y][2] == 255) {
                    target[x][y][0] = 0;
                    target[x][y][1] = 0;
                    target[x][y][2] = 0;
                }
            }
        }
        
        // As in the vertical version, count rises only for seams repainted without a gap, and a
        // seam that breaks leaves its id for the next one.
        int count = 1;
        for (int x = -1; ++x < indexA.length;) {
            
            seamPixel[0] = (count >> 16) & 0xff;
            seamPixel[1] = (count >> 8) & 0xff;
            seamPixel[2] = count & 0xff;
            int ok = indexA[x];
            k = 0;
            
            if (ok < height) {
                
                pixel[0] = target[ok][k][0];
                pixel[1] = target[ok][k][1];
                pixel[2] = target[ok][k][2];
                i = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                if (i != 0 && i != 0x1000000) {
                    target[ok][k][0] = seamPixel[0];
                    target[ok][k][1] = seamPixel[1];
                    target[ok][k][2] = seamPixel[2];
                }
                else {
                    continue;
                }
                
                boolean jump = false;
                // The walk moves right one column at a time, trying the row above, then the row
                // below, then the same row for the old id, and repaints each match with the new
                // one.
                while (!jump && ++k < width) {
                    if (ok > 0 &&
                        target[ok - 1][k][0] == pixel[0] &&
                        target[ok - 1][k][1] == pixel[1] &&
                        target[ok - 1][k][2] == pixel[2]) {
                        
                        ok--;
                        
                    }
                    else if (ok < height - 1 &&
                             target[ok + 1][k][0] == pixel[0] &&
                             target[ok + 1][k][1] == pixel[1] &&
                             target[ok + 1][k][2] == pixel[2]) {
                        
                        ok++;
                        
                    }
                    else if (target[ok][k][0] == pixel[0] &&
                             target[ok][k][1] == pixel[1] &&
                             target[ok][k][2] == pixel[2]) {
                               
                        ok += 0;
                        
                    }
                    else {
                        
                        //SEAM IS BROKEN, ERASE EVERY PIXEL OF ITS COLOR
                        for (int j = -1; ++j < height;) {
                        
                            for (int u = -1; ++u < width;) {
                                if (target[j][u][0] == pixel[0] &&
                                    target[j][u][1] == pixel[1] &&
                                    target[j][u][2] == pixel[2]) {
                                    
                                    target[j][u][0] = 0;
                                    target[j][u][1] = 0;
                                    target[j][u][2] = 0;
                                    
                                }
                            }   
                        }
                        
                        // Only pixels still holding the old id are cleared; pixels already
                        // repainted keep the current id, which is then handed to the next seam.
                        jump = true;
                        
                    }
                    
                    if (!jump) {
                        
                        target[ok][k][0] = seamPixel[0];
                        target[ok][k][1] = seamPixel[1];
                        target[ok][k][2] = seamPixel[2];
                        
                    }
                    
                }
                
                if (!jump) {
                    count++;
                }
                
            }
            
        }
        
        return count - 1;
        
    }
    
    /**
     * Scores the seam that starts at row yOffset in the right-most column by walking greedily
     * leftward. Each step takes the cheapest of the three pixels in the next column to the left.
     * Here up-left is the row above and up-right the row below, and ties go to the same row, then
     * the row below, then the row above. Energies are divided by the width, and columns width - 2
     * down to 1 are entered.
     */
    public static final Seam findFirstHorizontalSeam(WritableRaster source, int yOffset) {
    
        int canvas_y = source.getHeight() - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        source.getPixel(currX, currY, pixel);
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
        
        // currX starts at the width and is decremented before each test, so the body reads columns
        // width - 2 down to 1 and leaves column 0 out of the total.
        for (currX = source.getWidth(); --currX > 1;) {
            
            source.getPixel(currX - 1, currY, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            
            //GOING LEFTWARDS
            if (currY > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currY < canvas_y) {
                source.getPixel(currX - 1, currY + 1, pixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currY++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currY--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(yOffset, seamEnergy);
    
    }
    
    /**
     * Same leftward walk on the array; raster_w and source[0].length both hold the width, so every
     * divisor is the same.
     */
    public static final Seam findFirstHorizontalSeam(int[][][] source, int yOffset) {
    
        int canvas_y = source.length - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_w = 0;
        
        pixel = source[currY][0];
        val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
        
        for (raster_w = source[0].length, currX = raster_w; --currX > 1;) {
            
            pixel = source[currY][currX - 1];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
            
            //GOING LEFTWARDS
            if (currY > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_w;
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currY < canvas_y) {
                pixel = source[currY + 1][currX - 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_w;
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currY++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currY--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(yOffset, seamEnergy);
    
    }
    
    /**
     * Marks the greedy leftward path from the right-most column at yOffset in target with (0, 0,
     * 1), down to column 0. The total it returns includes the step into column 0.
     */
    public static final Seam plotFirstHorizontalSeam(WritableRaster source, int yOffset, WritableRaster target) {
    
        int[] seamPixel = new int[3];
        seamPixel[0] = 0;
        seamPixel[1] = 0;
        seamPixel[2] = 1;
        int canvas_y = source.getHeight() - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currX = source.getWidth(); --currX > 0;) {
            
            target.setPixel(currX, currY, seamPixel);
            
            source.getPixel(currX - 1, currY, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            
            //GOING LEFTWARDS
            if (currY > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currY < canvas_y) {
                source.getPixel(currX - 1, currY + 1, pixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currY++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currY--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
    
        target.setPixel(0, currY, seamPixel);
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload; every marked cell is set to the same seamPixel
     * array object.
     */
    public static final Seam plotFirstHorizontalSeam(int[][][] source, int yOffset, int[][][] target) {
    
        int[] seamPixel = new int[3];
        seamPixel[0] = 0;
        seamPixel[1] = 0;
        seamPixel[2] = 1;
        int canvas_y = source.length - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int raster_w = 0;
        
        for (raster_w = source[0].length, currX = raster_w; --currX > 0;) {
            
            // The cell is marked before its left neighbours are read, so the seam's own marks
            // never affect its choices.
            target[currY][currX] = seamPixel;
            
            pixel = source[currY][currX - 1];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
            
            //GOING LEFTWARDS
            if (currY > 0) {
                pixel = source[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_w;
            }
            else {
                valUpLeft = 0x1000000;
            }
            if (currY < canvas_y) {
                pixel = source[currY + 1][currX - 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / raster_w;
            }
            else {
                valUpRight = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (val <= valUpLeft && val <= valUpRight) {
                smallestValue = val;
            }
            else if (valUpRight <= val && valUpRight <= valUpLeft) {
                currY++;
                smallestValue = valUpRight;
            }
            else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                currY--;
                smallestValue = valUpLeft;
            }
            else {
                smallestValue = val;
            }
            
            seamEnergy += smallestValue;
            
        }
    
        target[currY][0] = seamPixel;
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Leftward counterpart of findVerticalSeam. The start pixel is in the right-most column at
     * yOffset, a pixel with a nonzero channel sum in seams counts as taken, and the top and bottom
     * edges count as taken. A blocked seam whitens its current pixel in seams and returns
     * Seam.bad().
     */
    public static final Seam findHorizontalSeam(WritableRaster source, int yOffset, WritableRaster seams, int seamCount) {
    
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int[] seamPixel = new int[3];
        seams.getPixel(source.getWidth() - 1, yOffset, seamPixel);
        int pixelSeamVal = seamPixel[0] + seamPixel[1] + seamPixel[2];
        if (pixelSeamVal != 0) {
            return Seam.bad();
        }
        int canvas_y = source.getHeight() - 1;
        int[] pixel = new int[3];
        int val = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currX = source.getWidth(); --currX > 0;) {
            
            source.getPixel(currX - 1, currY, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            seams.getPixel(currX - 1, currY, seamPixel);
            valBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            
            if (currY == 0) {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            else {
            
                //GOING LEFTWARDS
                source.getPixel(currX - 1, currY - 1, pixel);
                seams.getPixel(currX - 1, currY - 1, seamPixel);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
                valUpLeftBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            if (currY == canvas_y) {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            else {
                source.getPixel(currX - 1, currY + 1, pixel);
                seams.getPixel(currX - 1, currY + 1, seamPixel);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
                valUpRightBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currY--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currY++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currY--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                seamPixel[0] = 255;
                seamPixel[1] = 255;
                seamPixel[2] = 255;
                seams.setPixel(currX, currY, seamPixel);
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currY++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            
            // No clamp is applied here; the edge sentinel counts as taken, so no branch moves
            // currY outside the image.
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload; the whitening below writes into the pixel array
     * stored in seams at the current cell.
     */
    public static final Seam findHorizontalSeam(int[][][] source, int yOffset, int[][][] seams, int seamCount) {
    
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int[] pixel = new int[3];
        int[] seamPixel = seams[yOffset][source[0].length - 1];
        int pixelSeamVal = seamPixel[0] + seamPixel[1] + seamPixel[2];
        if (pixelSeamVal != 0) {
            return Seam.bad();
        }
        int canvas_y = source.length - 1;
        int val = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        
        for (currX = source[0].length; --currX > 0;) {
            
            pixel = source[currY][currX - 1];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
            seamPixel = seams[currY][currX - 1];
            valBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            
            if (currY == 0) {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            else {
            
                //GOING LEFTWARDS
                pixel = source[currY - 1][currX - 1];
                seamPixel = seams[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
                valUpLeftBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            if (currY == canvas_y) {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            else {
                pixel = source[currY + 1][currX - 1];
                seamPixel = seams[currY + 1][currX - 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
                valUpRightBadSeamCount = seamPixel[0] + seamPixel[1] + seamPixel[2];
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currY--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currY++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currY--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                // The current cell of seams is whitened through its own array, so any other cell
                // sharing that array turns white too.
                seams[currY][currX][0] = 255;
                seams[currY][currX][1] = 255;
                seams[currY][currX][2] = 255;
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currY++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            
            seamEnergy += smallestValue;
            
        }
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Leftward counterpart of plotVerticalSeam. It writes mark along the path and avoids pixels
     * already marked in target. It gives up with Seam.bad() when all three pixels to the left are
     * taken, leaving earlier marks in place.
     */
    public static final Seam plotHorizontalSeam(WritableRaster source, int yOffset, WritableRaster target, int mark) {
    
        int[] seamRead = new int[3];
        int[] seamPixel = new int[3];
        seamPixel[2] = mark & 0xff;
        seamPixel[1] = (mark >> 8) & 0xff;
        seamPixel[0] = (mark >> 16) & 0xff;
        int canvas_y = source.getHeight() - 1;
        int[] pixel = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        
        for (currX = source.getWidth(); --currX > 0;) {
            
            target.setPixel(currX, currY, seamPixel);
            
            source.getPixel(currX - 1, currY, pixel);
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
            target.getPixel(currX - 1, currY, seamRead);
            valBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            
            //GOING LEFTWARDS
            if (currY > 0) {
                source.getPixel(currX - 1, currY - 1, pixel);
                target.getPixel(currX - 1, currY - 1, seamRead);
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
                valUpLeftBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            if (currY < canvas_y) {
                source.getPixel(currX - 1, currY + 1, pixel);
                target.getPixel(currX - 1, currY + 1, seamRead);
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source.getWidth();
                valUpRightBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currY--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currY++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currY--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currY++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            
            seamEnergy += smallestValue;
            
        }
        
        target.setPixel(0, currY, seamPixel);
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Array counterpart of the raster overload; the single seamPixel array is shared by every cell
     * this seam marks.
     */
    public static final Seam plotHorizontalSeam(int[][][] source, int yOffset, int[][][] target, int mark) {
    
        int[] pixel = new int[3];
        int[] seamPixel = new int[3];
        seamPixel[2] = mark & 0xff;
        seamPixel[1] = (mark >> 8) & 0xff;
        seamPixel[0] = (mark >> 16) & 0xff;
        int canvas_y = source.length - 1;
        int[] seamRead = new int[3];
        int val = 0;
        int valUpLeft = 0;
        int valUpRight = 0;
        int currX = 0;
        int currY = yOffset;
        int smallestValue = 0;
        int seamEnergy = 0;
        int valBadSeamCount = 0;
        int valUpLeftBadSeamCount = 0;
        int valUpRightBadSeamCount = 0;
        
        for (currX = source[0].length; --currX > 0;) {
            
            // The cell is marked before the neighbours to its left are read, so the seam never
            // reads its own mark as taken.
            target[currY][currX] = seamPixel;
            
            pixel = source[currY][currX - 1];
            val = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
            seamRead = target[currY][currX - 1];
            valBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            
            //GOING LEFTWARDS
            if (currY > 0) {
                pixel = source[currY - 1][currX - 1];
                seamRead = target[currY - 1][currX - 1];
                valUpLeft = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
                valUpLeftBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpLeft = 0x1000000;
                valUpLeftBadSeamCount = 0x1000000;
            }
            if (currY < canvas_y) {
                pixel = source[currY + 1][currX - 1];
                seamRead = target[currY + 1][currX - 1];
                valUpRight = ((pixel[0] << 16) + (pixel[1] << 8) + pixel[2]) / source[0].length;
                valUpRightBadSeamCount = seamRead[0] + seamRead[1] + seamRead[2];
            }
            else {
                valUpRight = 0x1000000;
                valUpRightBadSeamCount = 0x1000000;
            }
            
            //GET THE SMALLEST SEAM
            if (valBadSeamCount + valUpLeftBadSeamCount + valUpRightBadSeamCount == 0) {
                if (val <= valUpLeft && val <= valUpRight) {
                    smallestValue = val;
                }
                else if (valUpRight <= val && valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else if (valUpLeft <= val && valUpLeft <= valUpRight) {
                    currY--;
                    smallestValue = valUpLeft;
                }
                else {
                    smallestValue = val;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                smallestValue = val;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount == 0) {
                smallestValue = valUpRight;
                currY++;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                smallestValue = valUpLeft;
                currY--;
            }
            else if (valBadSeamCount != 0 && valUpLeftBadSeamCount != 0 && valUpRightBadSeamCount != 0) {
                return Seam.bad();
            }
            else if (valBadSeamCount == 0 && valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount != 0) {
                if (val <= valUpRight) {
                    smallestValue = val;
                }
                else {
                    currY++;
                    smallestValue = valUpRight;
                }
            }
            else if (valBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valUpRightBadSeamCount != 0) {
                if (val <= valUpLeft) {
                    smallestValue = val;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            else if (valUpRightBadSeamCount == 0 && valUpLeftBadSeamCount == 0 && valBadSeamCount != 0) {
                if (valUpRight <= valUpLeft) {
                    currY++;
                    smallestValue = valUpRight;
                }
                else {
                    currY--;
                    smallestValue = valUpLeft;
                }
            }
            
            seamEnergy += smallestValue;
            
        }
        
        target[currY][0] = seamPixel;
        
        return new Seam(yOffset, seamEnergy);
        
    }
    
    /**
     * Get me an averaging filter.
     *
     * @return  An averaging filter.
     */
    public static final ConvolveFilter getBlurConvolveFilter() {
        
        // A 3x3 kernel with every weight at 1/9, so the weights sum to 1.
        float[] matrix = new float[3*3];
        matrix[0] = .111f;   matrix[1] = .111f;   matrix[2] = .111f;
        matrix[3] = .111f;   matrix[4] = .111f;   matrix[5] = .111f;
        matrix[6] = .111f;   matrix[7] = .111f;   matrix[8] = .111f;
        // Nine weights of 0.111 add to 0.999, so a flat region of 200 comes out at 199.8 before
        // any rounding the filter applies.
        Kernel kernel = new Kernel(3, 3, matrix);
        return new ConvolveFilter(kernel);
    }
    
    /**
     * Get me a larger image blurer.
     *
     * @return  An averaging filter.
     */
    public static final ConvolveFilter getLargeBlurConvolveFilter() {
        // The weights form a diamond whose rows add to 0.111, 0.444, 0.999, 0.444 and 0.111, a
        // total of 2.109, so a flat region of 100 comes out near 211 before any clamping the
        // filter applies.
        float[] matrix = new float[5*5];
        matrix[0] = .000f;   matrix[1] = .000f;   matrix[2] = .111f;   matrix[3] = .000f;   matrix[4] = .000f;
        matrix[5] = .000f;   matrix[6] = .111f;   matrix[7] = .222f;   matrix[8] = .111f;   matrix[9] = .000f;
        matrix[10] = .111f;  matrix[11] = .222f;  matrix[12] = .333f;  matrix[13] = .222f;  matrix[14] = .111f;
        matrix[15] = .000f;  matrix[16] = .111f;  matrix[17] = .222f;  matrix[18] = .111f;  matrix[19] = .000f;
        matrix[20] = .000f;  matrix[21] = .000f;  matrix[22] = .111f;  matrix[23] = .000f;  matrix[24] = .000f;
        Kernel kernel = new Kernel(5, 5, matrix);
        return new ConvolveFilter(kernel);
    }
    /**
     * Returns a new library Gaussian blur for the given radius; nothing is cached, so each call
     * builds its own filter.
     */
    public static final GaussianFilter getGaussianBlurConvolveFilter(int radius) {
        return new GaussianFilter(radius);
    }
    
    /**
     * Edge enhancer along a single row.
     *
     * @return  An edge enhancing filter for y values.
     */
    public static final ConvolveFilter getYEdgeEnhancerConvolveFilter() {
        
        // Kernel(3, 1) is three wide and one high, so the weights run along a row. They add to 1,
        // so flat areas pass through unchanged, while a pixel of 120 between two of 100 becomes 3
        // * 120 - 200 = 160.
        float[] matrix = new float[3];
        matrix[0] = -1.0f;    matrix[1] = 3.0f;    matrix[2] = -1.0f;
        return new ConvolveFilter(new Kernel(3, 1, matrix));
    }
    
    /**
     * Edge enhancer along a single column.
     *
     * @return  An edge enhancing filter for x values.
     */
    public static final ConvolveFilter getXEdgeEnhancerConvolveFilter() {
        
        // Kernel(1, 3) is one wide and three high, so the same weights, adding to 1, run down a
        // column instead of along a row.
        float[] matrix = new float[3];
        matrix[0] = -1.0f;   matrix[1] = 3.0f;    matrix[2] = -1.0f;
        return new ConvolveFilter(new Kernel(1, 3, matrix));
    }
    
    /**
     * Edge enhancer (sharpening kernel).
     *
     * @return  An edge enhancing filter.
     */
    public static final ConvolveFilter getEdgeEnhancerConvolveFilter() {
        
        // A centre of 5 with four -1 neighbours adds to 1, so flat areas pass through, while a
        // pixel of 120 among four neighbours of 100 becomes 600 - 400 = 200.
        float[] a = new float[9];
        a[0] = 0.0f;    a[1] = -1.0f;   a[2] = 0.0f;
        a[3] = -1.0f;   a[4] = 5.0f;    a[5] = -1.0f;
        a[6] = 0.0f;    a[7] = -1.0f;   a[8] = 0.0f;
        return new ConvolveFilter(new Kernel(3, 3, a));
    }
    
    
    /**
     * Builds the Sobel kernel for change from the row above to the row below: weights 1, 2, 1 on
     * top and -1, -2, -1 underneath, adding to 0. A flat area gives 0, while 100 above and 0 below
     * gives 400 in magnitude.
     */
    public static final ConvolveFilter getEdgeDetectorXConvolveFilter() {
        
        float[] a = new float[9];
        a[0] = 1.0f;   a[1] = 2.0f;   a[2] = 1.0f;
        a[3] = 0.0f;   a[4] = 0.0f;   a[5] = 0.0f;
        a[6] = -1.0f;  a[7] = -2.0f;  a[8] = -1.0f;
        return new ConvolveFilter(new Kernel(3, 3, a));
    }
    
    
    /**
     * Builds the Sobel kernel for change from the left column to the right column, with weights
     * -1, -2, -1 on the left and 1, 2, 1 on the right. They add to 0, so flat areas give 0, and a
     * step of 100 across the pixel gives 400 in magnitude.
     */
    public static final ConvolveFilter getEdgeDetectorYConvolveFilter() {
        
        float[] a = new float[9];
        a[0] = -1.0f;  a[1] = 0.0f;  a[2] = 1.0f;
        a[3] = -2.0f;  a[4] = 0.0f;  a[5] = 2.0f;
        a[6] = -1.0f;  a[7] = 0.0f;  a[8] = 1.0f;
        return new ConvolveFilter(new Kernel(3, 3, a));
    }
    
    /**
     * @return  An edge detection filter.
     */
    public static final ConvolveFilter getEdgeDetectorConvolveFilter() {
        
        // A centre of 8 minus all eight neighbours adds to 0, so flat areas give 0 and a lone
        // pixel of 100 on a zero background gives 800.
        float[] a = new float[9];
        a[0] = -1.0f;  a[1] = -1.0f;   a[2] = -1.0f;
        a[3] = -1.0f;  a[4] = 8.0f;   a[5] = -1.0f;
        a[6] = -1.0f;  a[7] = -1.0f;  a[8] = -1.0f;
        return new ConvolveFilter(new Kernel(3, 3, a));
    }
    
    /**
     * Builds a 5x5 diamond-shaped edge detector whose negative weights add to -16 against the
     * centre's 16. Flat areas give 0 and a lone pixel of 100 on zero gives 1600.
     */
    public static final ConvolveFilter getLargeEdgeDetectorConvolveFilter() {
        
        float[] a = new float[25];
        a[0] = 0.0f;  a[1] = 0.0f;  a[2] = -1.0f;  a[3] = 0.0f;  a[4] = 0.0f;
        a[5] = 0.0f;  a[6] = -1.0f;  a[7] = -2.0f;  a[8] = -1.0f;  a[9] = 0.0f;
        a[10] = -1.0f;  a[11] = -2.0f;  a[12] = 16.0f;  a[13] = -2.0f;  a[14] = -1.0f;
        a[15] = 0.0f;  a[16] = -1.0f;  a[17] = -2.0f;  a[18] = -1.0f;  a[19] = 0.0f;
        a[20] = 0.0f;  a[21] = 0.0f;  a[22] = -1.0f;  a[23] = 0.0f;  a[24] = 0.0f;
        return new ConvolveFilter(new Kernel(5, 5, a));
    }
    
    /**
     * @return  A Laplacian of Gaussian filter.
     */
    public static final ConvolveFilter getLoGDetectorConvolveFilter() {
        
        // The nine rows add to 1.0, 2.9, 2.6, -2.8, -7.4, -2.8, 2.6, 2.9 and 1.0, a total of 0, so
        // a flat area gives 0. A negative core sits inside a positive ring.
        float[] kernel = {
              0,  .1f,  .1f,  .2f,  .2f,  .2f,  .1f,  .1f,  0,
             .1f, .2f,  .4f,  .5f,  .5f,  .5f,  .4f, .2f, .1f,
             .1f, .4f,  .5f,  .3f,  0,    .3f,  .5f, .4f, .1f,
             .2f, .5f,  .3f, -1.2f, -2.4f, -1.2f, .3f, .5f, .2f,
             .2f, .5f,  0,   -2.4f,  -4f,  -2.4f, 0,   .5f, .2f,
             .2f, .5f, .3f,  -1.2f, -2.4f, -1.2f, .3f, .5f, .2f,
             .1f, .4f, .5f,  .3f,  0,      .3f,   .5f, .4f, .1f,
             .1f, .2f, .4f,  .5f,  .5f,    .5f,   .4f, .2f, .1f,
             0,  .1f,  .1f,  .2f,  .2f,    .2f,   .1f, .1f, 0,
        };
        return new ConvolveFilter(new Kernel(9, 9, kernel));
    }
    
    
    /**
     * @return  A large edge detection filter for x values.
     */
    public static final ConvolveFilter getLargeEdgeDetectorXConvolveFilter() {
        
        // Kernel(3, 5) is three wide and five high. The two upper rows are negative and the two
        // lower rows positive, adding to 0, so a step from 0 above to 100 below gives (8 + 4) *
        // 100 = 1200.
        float[] a = new float[15];
        a[0] = -1;  a[1] = -2;  a[2] = -1;  
        a[3] = -2;  a[4] = -4;  a[5] = -2;
        a[6] = 0;   a[7] = 0;   a[8] = 0;
        a[9] = 2;   a[10] = 4;  a[11] = 2;
        a[12] = 1;   a[13] = 2; a[14] = 1;  
        return new ConvolveFilter(new Kernel(3, 5, a));
        
    }
    
    /**
     * @return  A large edge detection filter for y values.
     */
    public static final ConvolveFilter getLargeEdgeDetectorYConvolveFilter() {
        
        // Kernel(5, 3) is five wide and three high, the same weights turned on their side. The
        // left columns are negative and the right ones positive, adding to 0, so flat areas give
        // 0.
        float[] a = new float[15];
        a[0] = -1;  a[1] = -2;  a[2] = 0;  a[3] = 2;  a[4] = 1;
        a[5] = -2; a[6] = -4; a[7] = 0;  a[8] = 4;  a[9] = 2;
        a[10] = -1;  a[11] = -2;  a[12] = 0;  a[13] = 2;  a[14] = 1;
        return new ConvolveFilter(new Kernel(5, 3, a));
        
    }
    
    /**
     * Subtracts brush from canvas channel by channel, flooring at 0, writes into canvas's own
     * raster and returns canvas; 100 minus 150 gives 0. A brush of another size is first resized
     * to the canvas with rescaleImage, and the caller's brush image is left as it was.
     */
    public static final BufferedImage subImage(BufferedImage canvas, BufferedImage brush) {
        
        if (brush.getWidth() != canvas.getWidth() || brush.getHeight() != canvas.getHeight()) {
            brush = rescaleImage(brush, canvas.getWidth(), canvas.getHeight());
        }
        
        WritableRaster canvasRaster = canvas.getRaster();
        WritableRaster brushRaster = brush.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < canvas.getWidth();) {
            for (int y = -1; ++y < canvas.getHeight();) {
                canvasRaster.getPixel(x, y, inRGB);
                brushRaster.getPixel(x, y, inRGB2);
                inRGB[0] = Math.max(0, inRGB[0] - inRGB2[0]);
                inRGB[1] = Math.max(0, inRGB[1] - inRGB2[1]);
                inRGB[2] = Math.max(0, inRGB[2] - inRGB2[2]);
                canvasRaster.setPixel(x, y, inRGB);
            }
        }
        
        return canvas;
        
    }
    
    /**
     * Same floor-at-zero subtraction on two rasters, with no size check, so brush must be at least
     * as large as canvas and have at least three bands.
     */
    public static final WritableRaster subImage(WritableRaster canvas, WritableRaster brush) {
        
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < canvas.getWidth();) {
            for (int y = -1; ++y < canvas.getHeight();) {
                canvas.getPixel(x, y, inRGB);
                brush.getPixel(x, y, inRGB2);
                inRGB[0] = Math.max(0, inRGB[0] - inRGB2[0]);
                inRGB[1] = Math.max(0, inRGB[1] - inRGB2[1]);
                inRGB[2] = Math.max(0, inRGB[2] - inRGB2[2]);
                canvas.setPixel(x, y, inRGB);
            }
        }
        
        return canvas;
        
    }
    
    /**
     * Same subtraction on arrays; inRGB is pointed at canvas[y][x], so each change lands in that
     * pixel array directly and the store back puts the same object in place.
     */
    public static final void subImage(int[][][] canvas, int[][][] brush) {
        
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < canvas[0].length;) {
            for (int y = -1; ++y < canvas.length;) {
                // Both references point into the caller's arrays, so only canvas is changed and
                // brush is only read.
                inRGB = canvas[y][x];
                inRGB2 = brush[y][x];
                inRGB[0] = Math.max(0, inRGB[0] - inRGB2[0]);
                inRGB[1] = Math.max(0, inRGB[1] - inRGB2[1]);
                inRGB[2] = Math.max(0, inRGB[2] - inRGB2[2]);
                canvas[y][x] = inRGB;
            }
        }
    }
    
    /**
     * Adds brush to canvas channel by channel, capping at 255, in canvas's own raster; 200 plus
     * 100 gives 255. A brush of another size is resized to the canvas first.
     */
    public static final BufferedImage addImage(BufferedImage canvas, BufferedImage brush) {
        if (brush.getWidth() != canvas.getWidth() || brush.getHeight() != canvas.getHeight()) {
            brush = rescaleImage(brush, canvas.getWidth(), canvas.getHeight());
        }
        WritableRaster canvasRaster = canvas.getRaster();
        WritableRaster brushRaster = brush.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        for (int x = -1; ++x < canvas.getWidth();) {
            for (int y = -1; ++y < canvas.getHeight();) {
                canvasRaster.getPixel(x, y, inRGB);
                brushRaster.getPixel(x, y, inRGB2);
                inRGB[0] = Math.min(255, inRGB[0] + inRGB2[0]);
                inRGB[1] = Math.min(255, inRGB[1] + inRGB2[1]);
                inRGB[2] = Math.min(255, inRGB[2] + inRGB2[2]);
                canvasRaster.setPixel(x, y, inRGB);
            }
        }
        return canvas;
    }
    
    /**
     * Like addImage, but only channel 0, 1 or 2 is summed and capped at 255; the other two
     * channels keep canvas's values. Any other channel number fails on the three-element buffers.
     */
    public static final BufferedImage addImageChannel(BufferedImage canvas, BufferedImage brush, int channel) {
        
        if (brush.getWidth() != canvas.getWidth() || brush.getHeight() != canvas.getHeight()) {
            brush = rescaleImage(brush, canvas.getWidth(), canvas.getHeight());
        }
        
        WritableRaster canvasRaster = canvas.getRaster();
        WritableRaster brushRaster = brush.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < canvas.getWidth();) {
            for (int y = -1; ++y < canvas.getHeight();) {
                canvasRaster.getPixel(x, y, inRGB);
                brushRaster.getPixel(x, y, inRGB2);
                inRGB[channel] = Math.min(255, inRGB[channel] + inRGB2[channel]);
                canvasRaster.setPixel(x, y, inRGB);
            }
        }
        
        return canvas;
        
    }
    
    /**
     * Raster version of the single-channel sum with no size check, so brush must cover canvas;
     * canvas is changed in place and returned.
     */
    public static final WritableRaster addImageChannel(WritableRaster canvas, WritableRaster brush, int channel) {
        
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < canvas.getWidth();) {
            for (int y = -1; ++y < canvas.getHeight();) {
                canvas.getPixel(x, y, inRGB);
                brush.getPixel(x, y, inRGB2);
                inRGB[channel] = Math.min(255, inRGB[channel] + inRGB2[channel]);
                canvas.setPixel(x, y, inRGB);
            }
        }
        
        return canvas;
        
    }
    
    /**
     * Array version of the single-channel sum, changing canvas's pixel arrays in place and
     * returning canvas; brush must be at least as large.
     */
    public static final int[][][] addImageChannel(int[][][] canvas, int[][][] brush, int channel) {
        
        for (int x = -1; ++x < canvas[0].length;) {
            for (int y = -1; ++y < canvas.length;) {
                canvas[y][x][channel] = Math.min(255, canvas[y][x][channel] + brush[y][x][channel]);
            }
        }
        
        return canvas;
        
    }
    
    /**
     * Replaces each pixel in place with the floored mean of its three channels in all three, so
     * (10, 20, 31) becomes (20, 20, 20).
     */
    public static final BufferedImage imageToGray(BufferedImage temp) {
        
        WritableRaster ras = temp.getRaster();
        int[] inRGB = new int[3];
        for (int x = -1; ++x < temp.getWidth();) {
            for (int y = -1; ++y < temp.getHeight();) {
                ras.getPixel(x, y, inRGB);
                inRGB[0] = (inRGB[0] + inRGB[1] + inRGB[2]) / 3;
                inRGB[1] = inRGB[0];
                inRGB[2] = inRGB[0];
                ras.setPixel(x, y, inRGB);
            }
        }
        
        return temp;
        
    }
    
    /**
     * Same mean, then halved by a one-bit shift, so a grey of 200 becomes 100 in all three
     * channels.
     */
    public static final BufferedImage imageToHalfGray(BufferedImage temp) {
        
        WritableRaster ras = temp.getRaster();
        int[] inRGB = new int[3];
        for (int x = -1; ++x < temp.getWidth();) {
            for (int y = -1; ++y < temp.getHeight();) {
                ras.getPixel(x, y, inRGB);
                inRGB[0] = ((inRGB[0] + inRGB[1] + inRGB[2]) / 3) >> 1;
                inRGB[1] = inRGB[0];
                inRGB[2] = inRGB[0];
                ras.setPixel(x, y, inRGB);
            }
        }
        
        return temp;
        
    }
    
    /**
     * Builds a new RGB image whose grey level is the input's fourth band. With only three bands,
     * getPixel never fills inRGB[3], which stays at its starting 0, so the output is black.
     */
    public static final BufferedImage alphaToGray(BufferedImage temp) {
        
        WritableRaster in = temp.getRaster();
        BufferedImage out = new BufferedImage(temp.getWidth(), temp.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster ras = out.getRaster();
        int[] inRGB = new int[4];
        int[] outRGB = new int[3];
        for (int x = -1; ++x < out.getWidth();) {
            for (int y = -1; ++y < out.getHeight();) {
                in.getPixel(x, y, inRGB);
                outRGB[0] = inRGB[3];
                outRGB[1] = inRGB[3];
                outRGB[2] = inRGB[3];
                ras.setPixel(x, y, outRGB);
            }
        }
        
        return out;
        
    }
    
    /**
     * Puts the channel mean into blue and zeroes red and green, in place.
     */
    public static final BufferedImage imageToBlue(BufferedImage temp) {
        
        WritableRaster ras = temp.getRaster();
        int[] inRGB = new int[3];
        for (int x = -1; ++x < temp.getWidth();) {
            for (int y = -1; ++y < temp.getHeight();) {
                ras.getPixel(x, y, inRGB);
                // Blue is assigned first so that the mean is taken from the original red and green
                // before they are cleared.
                inRGB[2] = (inRGB[0] + inRGB[1] + inRGB[2]) / 3;
                inRGB[1] = 0;
                inRGB[0] = 0;
                ras.setPixel(x, y, inRGB);
            }
        }
        
        return temp;
        
    }
    
    /**
     * Turns only exact white (255, 255, 255) into black in place; every other pixel is left
     * unwritten.
     */
    public static final BufferedImage imageRemovePure(BufferedImage temp) {
        
        WritableRaster ras = temp.getRaster();
        int[] inRGB = new int[3];
        for (int x = -1; ++x < temp.getWidth();) {
            for (int y = -1; ++y < temp.getHeight();) {
                ras.getPixel(x, y, inRGB);
                if (inRGB[0] == 255 && inRGB[1] == 255 && inRGB[2] == 255) {
                    inRGB[0] = 0;
                    inRGB[1] = 0;
                    inRGB[2] = 0;
                    ras.setPixel(x, y, inRGB);
                }
            }
        }
        
        return temp;
        
    }
    
    /**
     * Copies pixels into a new TYPE_INT_RGB image of the same size. The source must have no more
     * than three bands, or its samples would not fit the three-element buffer.
     */
    public static final BufferedImage copyImage(BufferedImage in) {
        
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster ras1 = in.getRaster();
        WritableRaster ras2 = out.getRaster();
        int[] RGB = new int[3];
        for (int x = -1; ++x < in.getWidth();) {
            for (int y = -1; ++y < in.getHeight();) {
                ras1.getPixel(x, y, RGB);
                ras2.setPixel(x, y, RGB);
            }
        }
        
        return out;
        
    }
    
    /**
     * Blacks out, in place, every pixel that repeats a colour already seen earlier in the same
     * row, scanning left to right; the first pixel of each colour keeps it.
     */
    public static final BufferedImage uniqueRowValuesArrayImage(BufferedImage temp) {
        
        WritableRaster ras = temp.getRaster();
        int[] inRGB = new int[3];
        int[] black = {0, 0, 0};
        // The byte array is indexed by the packed colour value, so it holds every 24-bit value.
        byte[] valueArray = new byte[0x1000000];
        int out = 0;
        for (int y = -1; ++y < temp.getHeight();) {
            // The table is cleared before each row, so a colour may appear once in every row
            // without being blacked out.
            Arrays.fill(valueArray, (byte)0);
            for (int x = -1; ++x < temp.getWidth();) {
                ras.getPixel(x, y, inRGB);
                out = (inRGB[0] << 16) + (inRGB[1] << 8) + inRGB[2];
                if (valueArray[out] == 0) {
                    ras.setPixel(x, y, inRGB);
                    valueArray[out] = 1;
                }
                else {
                    ras.setPixel(x, y, black);
                }
            }
        }
        
        return temp;
        
    }
    
    /**
     * Copies pixels whose packed value is at most threshold into a new image and sets the rest to
     * black.
     */
    public static final BufferedImage thresholdImageArray(BufferedImage in, int threshold) {
        
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster ras = in.getRaster();
        WritableRaster ras2 = out.getRaster();
        int[] RGB = new int[3];
        int[] black = {0, 0, 0};
        int out2 = 0;
        for (int x = -1; ++x < in.getWidth();) {
            for (int y = -1; ++y < in.getHeight();) {
                ras.getPixel(x, y, RGB);
                out2 = (RGB[0] << 16) + (RGB[1] << 8) + RGB[2];
                // Red sits in the top bits, so the test is mostly about red: with threshold 65280,
                // (0, 255, 0) packs to 65280 and is kept, but (1, 0, 0) packs to 65536 and is not.
                if (out2 <= threshold) {
                    ras2.setPixel(x, y, RGB);
                }
                else {
                    ras2.setPixel(x, y, black);
                }
            }
        }
        
        return out;
        
    }
    
    /**
     * Builds a new image where pixels whose packed value equals value become black and pixels
     * above it are lowered by one, closing the gap at value; pixels below it are copied as they
     * are.
     */
    public static final BufferedImage cutImageArrayValue(BufferedImage in, int value) {
        
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster ras = in.getRaster();
        WritableRaster ras2 = out.getRaster();
        int[] RGB = new int[3];
        int[] black = {0, 0, 0};
        int out2 = 0;
        for (int x = -1; ++x < in.getWidth();) {
            for (int y = -1; ++y < in.getHeight();) {
                ras.getPixel(x, y, RGB);
                out2 = (RGB[0] << 16) + (RGB[1] << 8) + RGB[2];
                if (out2 == value) {
                    ras2.setPixel(x, y, black);
                }
                else if (out2 > value) {
                    // The decrement borrows across channels: (0, 1, 0) packs to 256, becomes 255,
                    // and is written as (0, 0, 255).
                    out2--;
                    RGB[0] = (out2 >> 16) & 0xff;
                    RGB[1] = (out2 >> 8) & 0xff;
                    RGB[2] = (out2) & 0xff;
                    ras2.setPixel(x, y, RGB);
                }
                else {
                    ras2.setPixel(x, y, RGB);
                }
            }
        }
        
        return out;
        
    }
    
    /**
     * Deep copy into fresh per-pixel arrays, so changing the copy does not reach the original.
     * Only three channels are kept, and row 0's width is used for every row.
     */
    public static final int[][][] copyImageArray(int[][][] in) {
        
        int[][][] out = new int[in.length][in[0].length][3];
        for (int y = -1; ++y < in.length;) {
            for (int x = -1; ++x < in[0].length;) {
                out[y][x][0] = in[y][x][0];
                out[y][x][1] = in[y][x][1];
                out[y][x][2] = in[y][x][2];
            }
        }
        
        return out;
        
    }
    
    /**
     * Copies the ww by hh region whose top-left corner is (xx, yy) into a new image. The region
     * must lie wholly inside the input, or getPixel throws when it reads outside.
     */
    public static final BufferedImage createSubImage(BufferedImage input, int xx, int yy, int ww, int hh) {
        
        BufferedImage out = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = input.getRaster();
        WritableRaster outRas = out.getRaster();
        
        int[] RGB = new int[3];
        for (int x = -1; ++x < ww;) {
            for (int y = -1; ++y < hh;) {
                inRas.getPixel(xx+x, yy+y, RGB);
                outRas.setPixel(x, y, RGB);
            }
        }
        
        return out;
        
    }
    
    /**
     * Reverse of createSubImage: writes subsection back into input's raster with its top-left at
     * (xx, yy) and returns input, which must be large enough to hold it.
     */
    public static final BufferedImage restoreSubImage(BufferedImage input, BufferedImage subsection, int xx, int yy) {
        
        WritableRaster outRas = input.getRaster();
        WritableRaster inRas = subsection.getRaster();
        
        int[] RGB = new int[3];
        for (int x = -1; ++x < subsection.getWidth();) {
            for (int y = -1; ++y < subsection.getHeight();) {
                inRas.getPixel(x, y, RGB);
                outRas.setPixel(xx+x, yy+y, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Shifts every channel right by amount in place, dividing by two to that power and flooring:
     * 200 shifted by 2 gives 50.
     */
    public static final BufferedImage bitshiftDownImage(BufferedImage input, int amount) {
    
        WritableRaster inRas = input.getRaster();
        int[] RGB = new int[3];
        for (int x = -1; ++x < input.getWidth();) {
            for (int y = -1; ++y < input.getHeight();) {
                inRas.getPixel(x, y, RGB);
                RGB[0] >>= amount;
                RGB[1] >>= amount;
                RGB[2] >>= amount;
                inRas.setPixel(x, y, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Builds a new image where each channel is the largest value of that channel among the pixel
     * and its up to eight neighbours, a 3x3 maximum; at the edges only existing neighbours count.
     * Channels are maximised separately, so the result can mix channels from different neighbours.
     * maxRGB writes into inRGB, which carries the running maximum.
     */
    public static final BufferedImage brightenImage(BufferedImage in) {
    
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = in.getRaster();
        WritableRaster outRas = out.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < out.getWidth();) {
            for (int y = -1; ++y < out.getHeight();) {
                inRas.getPixel(x, y, inRGB);
                if (x > 0) {
                    if (y > 0) {
                        inRas.getPixel(x-1, y-1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                    }
                    inRas.getPixel(x-1, y, inRGB2);
                    inRGB = maxRGB(inRGB, inRGB2);
                    if (y < out.getHeight()-1) {
                        inRas.getPixel(x-1, y+1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                    }
                }
                if (x < out.getWidth()-1) {
                    if (y > 0) {
                        inRas.getPixel(x+1, y-1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                    }
                    inRas.getPixel(x+1, y, inRGB2);
                    inRGB = maxRGB(inRGB, inRGB2);
                    if (y < out.getHeight()-1) {
                        inRas.getPixel(x+1, y+1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                    }
                }
                if (y > 0) {
                    inRas.getPixel(x, y-1, inRGB2);
                    inRGB = maxRGB(inRGB, inRGB2);
                }
                if (y < out.getHeight()-1) {
                    inRas.getPixel(x, y+1, inRGB2);
                    inRGB = maxRGB(inRGB, inRGB2);
                }
                outRas.setPixel(x, y, inRGB);
            }
        }
        
        return out;
        
    }
    
    /**
     * Builds a new image that starts black, and only pixels with a nonzero channel sum write
     * anything. Such a pixel writes itself, then gives its left, right, upper and lower neighbours
     * a running channel maximum, so each later neighbour's value includes neighbours read before
     * it. Writes replace earlier ones, so the last centre to reach a pixel decides its value.
     */
    public static final BufferedImage dilateImage(BufferedImage in) {
    
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = in.getRaster();
        WritableRaster outRas = out.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < out.getWidth();) {
            for (int y = -1; ++y < out.getHeight();) {
                inRas.getPixel(x, y, inRGB);
                if (inRGB[0]+inRGB[1]+inRGB[2] != 0) {
                    inRas.getPixel(x, y, inRGB2);
                    inRGB = maxRGB(inRGB, inRGB2);
                    outRas.setPixel(x, y, inRGB);
                    if (x > 0) {
                        inRas.getPixel(x-1, y, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                        outRas.setPixel(x-1, y, inRGB);
                    }
                    if (x < out.getWidth()-1) {
                        inRas.getPixel(x+1, y, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                        outRas.setPixel(x+1, y, inRGB);
                    }
                    if (y > 0) {
                        inRas.getPixel(x, y-1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                        outRas.setPixel(x, y-1, inRGB);
                    }
                    if (y < out.getHeight()-1) {
                        inRas.getPixel(x, y+1, inRGB2);
                        inRGB = maxRGB(inRGB, inRGB2);
                        outRas.setPixel(x, y+1, inRGB);
                    }
                }
            }
        }
        
        return out;
        
    }
    
    /**
     * Same pattern as dilateImage with minRGB. Black pixels write nothing and stay black unless a
     * neighbouring centre writes them, and each neighbour receives the running minimum of the
     * centre and the neighbours read before it.
     */
    public static final BufferedImage erodeImage(BufferedImage in) {
    
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = in.getRaster();
        WritableRaster outRas = out.getRaster();
        int[] inRGB = new int[3];
        int[] inRGB2 = new int[3];
        
        for (int x = -1; ++x < out.getWidth();) {
            for (int y = -1; ++y < out.getHeight();) {
                inRas.getPixel(x, y, inRGB);
                if (inRGB[0]+inRGB[1]+inRGB[2] != 0) {
                    inRas.getPixel(x, y, inRGB2);
                    inRGB = minRGB(inRGB, inRGB2);
                    outRas.setPixel(x, y, inRGB);
                    if (x > 0) {
                        inRas.getPixel(x-1, y, inRGB2);
                        inRGB = minRGB(inRGB, inRGB2);
                        outRas.setPixel(x-1, y, inRGB);
                    }
                    if (x < out.getWidth()-1) {
                        inRas.getPixel(x+1, y, inRGB2);
                        inRGB = minRGB(inRGB, inRGB2);
                        outRas.setPixel(x+1, y, inRGB);
                    }
                    if (y > 0) {
                        inRas.getPixel(x, y-1, inRGB2);
                        inRGB = minRGB(inRGB, inRGB2);
                        outRas.setPixel(x, y-1, inRGB);
                    }
                    if (y < out.getHeight()-1) {
                        inRas.getPixel(x, y+1, inRGB2);
                        inRGB = minRGB(inRGB, inRGB2);
                        outRas.setPixel(x, y+1, inRGB);
                    }
                }
            }
        }
        
        return out;
        
    }
    
    /**
     * Channel-wise maximum of the first three entries, stored into image1 and returned; image2 is
     * only read.
     */
    public static final int[] maxRGB(int[] image1, int[] image2) {
        
        image1[0] = Math.max(image1[0], image2[0]);
        image1[1] = Math.max(image1[1], image2[1]);
        image1[2] = Math.max(image1[2], image2[2]);
        
        return image1;
        
    }
    
    /**
     * Channel-wise minimum of the first three entries, stored into image1 and returned; image2 is
     * only read.
     */
    public static final int[] minRGB(int[] image1, int[] image2) {
        
        image1[0] = Math.min(image1[0], image2[0]);
        image1[1] = Math.min(image1[1], image2[1]);
        image1[2] = Math.min(image1[2], image2[2]);
        
        return image1;
        
    }
    
    /**
     * Builds a new image with each channel replaced by 255 minus its value, so (0, 100, 255)
     * becomes (255, 155, 0).
     */
    public static final BufferedImage getInvertedImage(BufferedImage in) {
    
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = in.getRaster();
        WritableRaster outRas = out.getRaster();
        int[] inRGB = new int[3];
        
        for (int x = -1; ++x < out.getWidth();) {
            for (int y = -1; ++y < out.getHeight();) {
                inRas.getPixel(x, y, inRGB);
                inRGB[0] = 255 - inRGB[0];
                inRGB[1] = 255 - inRGB[1];
                inRGB[2] = 255 - inRGB[2];
                outRas.setPixel(x, y, inRGB);
            }
        }
        
        return out;
        
    }
    
    /**
     * Get me a despeckled image.
     *
     * @return  The image after two diagonal 2x2 passes.
     */
    public static final BufferedImage getDespeckledImage(BufferedImage image) {
        
        //REMOVE LT DIAG SHAPES
        float[] matrix = new float[2*2];
        matrix[0] = 1;   matrix[1] = 0;
        matrix[2] = 0;   matrix[3] = 1;
        Kernel kernel = new Kernel(2, 2, matrix);
        // Each pass adds two diagonal samples of every 2x2 window with weight 1, so the weights
        // add to 2: a flat area of 100 becomes 200 after this pass and 400 after the next, before
        // any clamping the filter applies.
        BufferedImage out = new ConvolveFilter(kernel).filter(image, null);
        
        //REMOVE RT DIAG SHAPES
        matrix = new float[2*2];
        matrix[0] = 0;   matrix[1] = 1;
        matrix[2] = 1;   matrix[3] = 0;
        kernel = new Kernel(2, 2, matrix);
        // The second pass runs on the first pass's output using the other diagonal, so every
        // output pixel depends on all four pixels of the original window.
        out = new ConvolveFilter(kernel).filter(out, null);
        
        return out;
        
    }
    
    /**
     * Gives me a normalized image that best utilises the channel range.
     */
    public static final BufferedImage getNormalizedArrayImage(BufferedImage in) {
        
        // Drawing the input into a new RGB image makes any input type readable as three RGB
        // samples, and leaves the input itself unchanged.
        BufferedImage save = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = save.createGraphics();
        graphics.drawImage(in, 0, 0, null);
        graphics.dispose();
        WritableRaster ras = save.getRaster();
        int inRGB = 0;
        int max = 0;
        float val = 0;
        int[] RGB = new int[3];
        for (int y = -1; ++y < save.getHeight();) {
            for (int x = -1; ++x < save.getWidth();) {
                ras.getPixel(x, y, RGB);
                inRGB = (RGB[0] << 16) + (RGB[1] << 8) + RGB[2];
                max = Math.max(max, inRGB);
            }
        }
        // val maps the largest packed value to 255: with a maximum of 131072, val is about 514.0
        // and a pixel of 65536 becomes 127, written as grey. An all-black input gives val 0, and 0
        // / 0f is NaN, which the int cast turns into 0, so the image stays black.
        val = max / 255f;
        for (int y = -1; ++y < save.getHeight();) {
            for (int x = -1; ++x < save.getWidth();) {
                ras.getPixel(x, y, RGB);
                inRGB = (RGB[0] << 16) + (RGB[1] << 8) + RGB[2];
                // Dividing by val scales the whole packed value, so the output brightness follows
                // mainly the red channel, which sits in the top bits.
                inRGB = (int)(inRGB / val);
                RGB[0] = inRGB;
                RGB[1] = inRGB;
                RGB[2] = inRGB;
                ras.setPixel(x, y, RGB);
            }
        }
        
        return save;
        
    }
    
    /**
     * Runs the four-colour reduction tile by tile in place and then blackens a border of the whole
     * image with getTrimmedImage.
     */
    public static final BufferedImage getGranularEigenvalueDecomposedImage(BufferedImage in, int accuracy) {
        
        // Tiles are ceil(size / accuracy) pixels wide and high: width 100 with accuracy 8 gives
        // 13-pixel tiles at 0, 13, ..., 91, and the last one is 9 wide. Each tile is copied out,
        // reduced, and written back in place.
        int jmpX = (int)Math.ceil(in.getWidth() / (double)accuracy);
        int jmpY = (int)Math.ceil(in.getHeight() / (double)accuracy);
        
        for (int u = 0; u < in.getWidth(); u += jmpX) {
            for (int v = 0; v < in.getHeight(); v += jmpY) {
                BufferedImage in2 = createSubImage(in, u, v, Math.min(jmpX, in.getWidth() - u), Math.min(jmpY, in.getHeight() - v));
                getEigenvalueDecomposedImage(in2.getRaster());
                restoreSubImage(in, in2, u, v);
            }
        }
        in = getTrimmedImage(in, 3);
        return in;
        
    }
    
    /**
     * Runs the raster version on the image's own raster and returns the same image, now reduced to
     * four colours.
     */
    public static final BufferedImage getEigenvalueDecomposedImage(BufferedImage in) {
        
        getEigenvalueDecomposedImage(in.getRaster());
        
        return in;
        
    }
    
    /**
     * Reduces the raster in place to four colours. Every 2x2 block is averaged, and
     * StatMaths.getPCAEndpoints returns two colours from those averages. Two more colours are made
     * at thirds between them, and each block is filled with its nearest palette colour. An odd
     * last row or column belongs to no block and keeps its pixels.
     */
    public static final WritableRaster getEigenvalueDecomposedImage(WritableRaster in) {
        
        int[] RGB = new int[3];
        
        int w = in.getWidth() / 2;
        int h = in.getHeight() / 2;
        int size = w * h;
        int[] red = new int[size];
        int[] green = new int[size];
        int[] blue = new int[size];
        int index = 0;
        int rAcc = 0;
        int gAcc = 0;
        int bAcc = 0;
        
        //Average every 2x2 block ...
        for (int u = -1; ++u < w;) {
            // Blocks are stored with the block column as the outer loop, so index runs down each
            // block column; the write-back loop below uses the same order so that the indices line
            // up.
            for (int v = -1; ++v < h;) {
                in.getPixel(u*2, v*2, RGB);
                rAcc = RGB[0];
                gAcc = RGB[1];
                bAcc = RGB[2];
                in.getPixel(u*2+1, v*2, RGB);
                rAcc += RGB[0];
                gAcc += RGB[1];
                bAcc += RGB[2];
                in.getPixel(u*2+1, v*2+1, RGB);
                rAcc += RGB[0];
                gAcc += RGB[1];
                bAcc += RGB[2];
                in.getPixel(u*2, v*2+1, RGB);
                rAcc += RGB[0];
                gAcc += RGB[1];
                bAcc += RGB[2];
                // Integer division floors the mean: channel values 1, 2, 2 and 2 add to 7 and give
                // 1.
                rAcc /= 4;
                gAcc /= 4;
                bAcc /= 4;
                red[index] = rAcc;
                green[index] = gAcc;
                blue[index] = bAcc;
                index++;
            }
        }
        
        //Select the two PCA endpoints ...
        int[][] rgb = StatMaths.getPCAEndpoints(red, green, blue);
        
        //Create palette ...
        int[][] palette = new int[4][3];
        
        //Order the endpoints by their packed 5-6-5 value
        int index1 = 0;
        int index2 = 1;
        // Each endpoint is packed into 16 bits with red in the low 5, green in the middle 6 and
        // blue in the top 5, keeping the high bits of each channel. Pure blue packs to 63488 and
        // pure red to 31, so blue dominates the order.
        int c1 = (((rgb[0][0]&0xf8) >>> 3) + ((rgb[0][1]&0xfc) << 3) + ((rgb[0][2]&0xf8) << 8));
        int c2 = (((rgb[1][0]&0xf8) >>> 3) + ((rgb[1][1]&0xfc) << 3) + ((rgb[1][2]&0xf8) << 8));
        // palette[0] gets the endpoint with the larger packed value; when the two are equal, the
        // second endpoint goes first.
        if (c2 >= c1) {
            index1 = 1;
            index2 = 0;
        }
        palette[0][0] = rgb[index1][0];
        palette[1][0] = rgb[index2][0];
        // Entries 2 and 3 lie a third and two thirds of the way from palette[0] to palette[1],
        // floored: endpoints 90 and 0 give 60 and 30.
        palette[2][0] = (rgb[index1][0] + rgb[index1][0] + rgb[index2][0]) / 3;
        palette[3][0] = (rgb[index1][0] + rgb[index2][0] + rgb[index2][0]) / 3;
        palette[0][1] = rgb[index1][1];
        palette[1][1] = rgb[index2][1];
        palette[2][1] = (rgb[index1][1] + rgb[index1][1] + rgb[index2][1]) / 3;
        palette[3][1] = (rgb[index1][1] + rgb[index2][1] + rgb[index2][1]) / 3;
        palette[0][2] = rgb[index1][2];
        palette[1][2] = rgb[index2][2];
        palette[2][2] = (rgb[index1][2] + rgb[index1][2] + rgb[index2][2]) / 3;
        palette[3][2] = (rgb[index1][2] + rgb[index2][2] + rgb[index2][2]) / 3;
        
        //Assign the nearest palette color to every 2x2 block
        index = 0;
        for (int u = -1; ++u < w;) {
            for (int v = -1; ++v < h;) {
                // paletteMap is called once per channel with the same arguments and returns the
                // same entry each time, so all four pixels of the block get that one colour.
                RGB[0] = palette[paletteMap(red[index], green[index], blue[index], palette)][0];
                RGB[1] = palette[paletteMap(red[index], green[index], blue[index], palette)][1];
                RGB[2] = palette[paletteMap(red[index], green[index], blue[index], palette)][2];
                in.setPixel(u*2, v*2, RGB);
                in.setPixel(u*2+1, v*2, RGB);
                in.setPixel(u*2, v*2+1, RGB);
                in.setPixel(u*2+1, v*2+1, RGB);
                index++;
            }
        }
        
        return in;
        
    }
    
    /**
     * Returns the index of the palette colour with the smallest sum of absolute channel
     * differences, the first one on a tie. The starting best of 10000 is above the largest
     * possible difference of 765 for 0..255 channels, so the first entry is always taken. Only an
     * empty palette returns -1.
     */
    public static final int paletteMap(int r, int g, int b, int[][] palette) {
        
        double bestDiff = 10000.0d;
        int best = -1;
        
        for (int u = -1; ++u < palette.length;) {
            int diff = Math.abs(r - palette[u][0]) + Math.abs(g - palette[u][1]) + Math.abs(b - palette[u][2]);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = u;
            }
        }
        
        return best;
        
    }
    
    /**
     * Applies a Kuwahara-style filter in place to the blue channel. Each pixel at least three from
     * every edge takes the mean of whichever of its four 3x3 corner windows has the smallest
     * population standard deviation, written as grey. Each window includes the pixel itself.
     * Windows above and to the left read pixels that were already replaced.
     */
    public static final BufferedImage getKuwaharaFilteredImage(BufferedImage in) {
        
        WritableRaster ras = in.getRaster();
        int[] RGB = new int[3];
        
        int size = 3;
        float[][] regions = new float[4][size * size];
        int w = 0;
        int h = 0;
        
        // u runs over rows 3 to height - 4 and v over columns 3 to width - 4, so a three-pixel
        // margin keeps its original values.
        for (int u = size - 1; ++u < in.getHeight() - size;) {
            for (int v = size - 1; ++v < in.getWidth() - size;) {
                
                //TOP LEFT
                int cell = 0;
                for (w = v - size; ++w <= v;) {
                    for (h = u - size; ++h <= u;) {
                        ras.getPixel(w, h, RGB);
                        regions[0][cell++] = RGB[2];
                    }
                }
                //TOP RIGHT
                cell = 0;
                for (w = v - 1; ++w < v + size;) {
                    for (h = u - size; ++h <= u;) {
                        ras.getPixel(w, h, RGB);
                        regions[1][cell++] = RGB[2];
                    }
                }
                //BOTTOM RIGHT
                cell = 0;
                for (w = v - 1; ++w < v + size;) {
                    for (h = u - 1; ++h < u + size;) {
                        ras.getPixel(w, h, RGB);
                        regions[2][cell++] = RGB[2];
                    }
                }
                //BOTTOM LEFT
                cell = 0;
                for (w = v - size; ++w <= v;) {
                    for (h = u - 1; ++h < u + size;) {
                        ras.getPixel(w, h, RGB);
                        regions[3][cell++] = RGB[2];
                    }
                }
                
                float a1 = StatMaths.populationStandardDeviation(regions[0]);
                float b1 = StatMaths.populationStandardDeviation(regions[1]);
                float c1 = StatMaths.populationStandardDeviation(regions[2]);
                float d1 = StatMaths.populationStandardDeviation(regions[3]);
                
                int sc = 0;
                // Every test is strict, so when two windows tie for the smallest deviation the
                // bottom-left window's mean is used.
                if (a1 < b1 && a1 < c1 && a1 < d1) {
                    sc = (int)StatMaths.mean(regions[0]);
                }
                else
                    if (b1 < a1 && b1 < c1 && b1 < d1) {
                    sc = (int)StatMaths.mean(regions[1]);
                }
                else
                    if (c1 < a1 && c1 < b1 && c1 < d1) {
                    sc = (int)StatMaths.mean(regions[2]);
                }
                else {
                    sc = (int)StatMaths.mean(regions[3]);
                }
                RGB[0] = sc;
                RGB[1] = sc;
                RGB[2] = sc;
                ras.setPixel(v, u, RGB);
                
            }
        }
        
        return in;
        
    }
    
    /**
     * Blackens a border in place: columns and rows at index trimCount or below, and at index width
     * - trimCount or height - trimCount or above. With trimCount 3 that clears four pixels on the
     * top and left and three on the bottom and right.
     */
    public static final BufferedImage getTrimmedImage(BufferedImage in, int trimCount) {
        
        WritableRaster ras = in.getRaster();
        int[] RGB = new int[3];
        
        int max_height = in.getHeight() - trimCount;
        int max_width = in.getWidth() - trimCount;
        
        for (int u = -1; ++u < in.getHeight();) {
            for (int v = -1; ++v < in.getWidth();) {
                ras.getPixel(v, u, RGB);
                // Every pixel is read and written back, including those inside the border, which
                // keep their values.
                if (v <= trimCount || u <= trimCount || v >= max_width || u >= max_height) {
                    RGB[0] = 0;
                    RGB[1] = 0;
                    RGB[2] = 0;
                }
                ras.setPixel(v, u, RGB);
            }
        }
        
        return in;
        
    }
    
    /**
     * Shifts every channel right by 5 in place, leaving 0..7 per channel and 512 colours in all,
     * so 200 becomes 6. The values are not scaled back up, so the image becomes very dark.
     */
    public static final BufferedImage getReducedColorspaceImage(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        int[] RGB = new int[3];
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB[0] >>= 5;
                RGB[1] >>= 5;
                RGB[2] >>= 5;
                ras.setPixel(v, u, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Returns the largest per-pixel channel mean over the raster, or 0 for an empty raster.
     */
    public static final int getMaximumValueFromArrayImage(WritableRaster ras) {
        
        int max = 0;
        int[] RGB = new int[3];
        
        for (int u = -1; ++u < ras.getHeight();) {
            for (int v = -1; ++v < ras.getWidth();) {
                ras.getPixel(v, u, RGB);
                max = Math.max(max, (RGB[0] + RGB[1] + RGB[2]) / 3);
            }
        }
        
        return max;
        
    }
    
    /**
     * Stretches each channel separately so its own minimum maps to 0 and its maximum to 255, in
     * place.
     */
    public static final BufferedImage getHistogramMaximizedColorImage(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        int[] RGB = new int[3];
        int[] maxV = new int[3];
        int[] minV = new int[3];
        maxV[0] = 0;
        maxV[1] = 0;
        maxV[2] = 0;
        minV[0] = 255;
        minV[1] = 255;
        minV[2] = 255;
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                minV[0] = Math.min(RGB[0], minV[0]);
                minV[1] = Math.min(RGB[1], minV[1]);
                minV[2] = Math.min(RGB[2], minV[2]);
                maxV[0] = Math.max(RGB[0], maxV[0]);
                maxV[1] = Math.max(RGB[1], maxV[1]);
                maxV[2] = Math.max(RGB[2], maxV[2]);
            }
        }
        
        int[] mult = new int[3];
        // Math.max(1, ...) keeps a flat channel from dividing by zero; such a channel then maps to
        // 0. With a range of 50 to 150 the factor is 2.55, so 100 becomes 127.
        mult[0] = Math.max(1, maxV[0] - minV[0]);
        mult[1] = Math.max(1, maxV[1] - minV[1]);
        mult[2] = Math.max(1, maxV[2] - minV[2]);
        float[] mult2 = new float[3];
        mult2[0] = 255 / (float)mult[0];
        mult2[1] = 255 / (float)mult[1];
        mult2[2] = 255 / (float)mult[2];
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB[0] = (int)((RGB[0] - minV[0]) * mult2[0]);
                RGB[1] = (int)((RGB[1] - minV[1]) * mult2[1]);
                RGB[2] = (int)((RGB[2] - minV[2]) * mult2[2]);
                ras.setPixel(v, u, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Converts the image to grey and stretches the range of the channel means to 0..255 in place,
     * clamping the result; a flat image becomes all 0.
     */
    public static final BufferedImage getHistogramMaximizedGrayImage(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        int[] RGB = new int[3];
        int max = 0;
        int min = 255;
        int gray = 0;
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                gray = (RGB[0] + RGB[1] + RGB[2]) / 3;
                min = Math.min(gray, min);
                max = Math.max(gray, max);
            }
        }
        
        // With grey values from 40 to 140 the factor is 2.55, so a mean of 90 becomes 127.
        float mult = 255 / (float)Math.max(1, max - min);
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                gray = (int)Math.min(255, Math.max(0, (((RGB[0] + RGB[1] + RGB[2]) / 3) - min) * mult));
                RGB[0] = gray;
                RGB[1] = gray;
                RGB[2] = gray;
                ras.setPixel(v, u, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Finds the range of the blue channel only and rescales all three channels by it in place; red
     * and green are also shifted by blue's minimum.
     */
    public static final BufferedImage getHistogramMaximized256toVAImage(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        int[] RGB = new int[3];
        int min = 255;
        int max = 0;
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                min = Math.min(RGB[2], min);
                max = Math.max(RGB[2], max);
            }
        }
        
        // The multiplier is an int and is truncated: with blue from 10 to 110 it is 255 / 100 = 2,
        // so 110 becomes 200 rather than 255.
        int mult = 255 / Math.max(1, max - min);
        
        for (int u = -1; ++u < input.getHeight();) {
            for (int v = -1; ++v < input.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB[0] = (RGB[0] - min) * mult;
                RGB[1] = (RGB[1] - min) * mult;
                RGB[2] = (RGB[2] - min) * mult;
                ras.setPixel(v, u, RGB);
            }
        }
        
        return input;
        
    }
    
    /**
     * Returns one array per scanline, each made by getDataElements with a null target, which
     * allocates a new array. The cast to int[] holds only for rasters whose transfer type is int,
     * such as TYPE_INT_RGB; byte-based images return another array type and the cast throws.
     */
    public static final int[][] getImageData(BufferedImage input) {
        
        // Each row's data elements are one int per pixel, packed RGB, for an integer RGB image.
        int[][] data = new int[input.getHeight()][];
        for (int y = -1; ++y < data.length;) {
            data[y] = (int[])input.getRaster().getDataElements(0, y, input.getWidth(), 1, null);
        }
        return data;
        
    }
    
    /**
     * Converts each pixel in place to hue, saturation and lightness, stored in the red, green and
     * blue channels on the 0..255 scales of convertRGBToHSL.
     */
    public static final BufferedImage imageToHSL(BufferedImage in) {
        
        int[] RGB = new int[3];
        WritableRaster ras = in.getRaster();
        
        for (int u = -1; ++u < ras.getHeight();) {
            for (int v = -1; ++v < ras.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB = convertRGBToHSL(RGB);
                ras.setPixel(v, u, RGB);
            }
        }
        
        return in;
        
    }
    
    /**
     * Replaces each pixel in place with its hue byte in all three channels, giving a grey map of
     * hue.
     */
    public static final BufferedImage imageToHHH(BufferedImage in) {
        
        int[] RGB = new int[3];
        WritableRaster ras = in.getRaster();
        
        for (int u = -1; ++u < ras.getHeight();) {
            for (int v = -1; ++v < ras.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB = convertRGBToHHH(RGB);
                ras.setPixel(v, u, RGB);
            }
        }
        
        return in;
        
    }
    
    /**
     * Replaces each pixel in place with its saturation byte in all three channels.
     */
    public static final BufferedImage imageToSSS(BufferedImage in) {
        
        int[] RGB = new int[3];
        WritableRaster ras = in.getRaster();
        
        for (int u = -1; ++u < ras.getHeight();) {
            for (int v = -1; ++v < ras.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB = convertRGBToSSS(RGB);
                ras.setPixel(v, u, RGB);
            }
        }
        
        return in;
        
    }
    
    /**
     * Replaces each pixel in place with its lightness in all three channels.
     */
    public static final BufferedImage imageToLLL(BufferedImage in) {
        
        int[] RGB = new int[3];
        WritableRaster ras = in.getRaster();
        
        for (int u = -1; ++u < ras.getHeight();) {
            for (int v = -1; ++v < ras.getWidth();) {
                ras.getPixel(v, u, RGB);
                RGB = convertRGBToLLL(RGB);
                ras.setPixel(v, u, RGB);
            }
        }
        
        return in;
        
    }
    
    /**
     * Writes hue, saturation and lightness back into the given array and returns it. Hue in
     * degrees, from 0 to just under 360, is scaled by 256 / 360; saturation from 0 to 1 is scaled
     * by 255; lightness is the mean of the largest and smallest channel. Pure green gives hue 120,
     * stored as 85, saturation 255 and lightness 127.
     */
    public static final int[] convertRGBToHSL(int[] inRGB) {
        
        float r = inRGB[0];
        float g = inRGB[1];
        float b = inRGB[2];
        float H = 0;
        float S = 0;
        float L = 0;
        float u = Math.max(r, Math.max(g, b));
        float q = Math.min(r, Math.min(g, b));
        L = 0.5f * (u + q);
        // A grey pixel has equal largest and smallest channels, so its hue is set to 0 here and
        // its saturation below, and neither step divides by zero.
        if (u == q) {
            H = 0;
        }
        else
            if (u == r && g >= b) {
            H = 60 * ((g - b) / (u - q));
        }
        else
            if (u == r && g < b) {
            // When red is largest and blue exceeds green, the ratio is negative, so adding 360
            // keeps the hue between 300 and just under 360.
            H = 60 * ((g - b) / (u - q)) + 360;
        }
        else
            if (u == g) {
            H = 60 * ((b - r) / (u - q)) + 120;
        }
        else
            if (u == b) {
            H = 60 * ((r - g) / (u - q)) + 240;
        }
        // With lightness on 0..255, 2L equals max + min and 510 - 2L equals 2 * 255 - max - min,
        // the two usual saturation denominators; the split at 128 lies just above the midpoint
        // 127.5.
        if (u == q) {
            S = 0;
        }
        else
            if (L <= 128) {
            S = (u-q)/(2*L);
        }
        else
            if (L > 128) {
            S = (u-q)/(510-(2*L));
        }
        
        // Hue stays below 360, so H / 360 * 256 stays below 256 and fits one channel; 300 degrees
        // becomes 213.
        inRGB[0] = ((int)(H/360 * 256));
        inRGB[1] = ((int)(S  * 255));
        inRGB[2] = ((int)(L));
        
        return inRGB;
        
    }
    
    /**
     * Computes hue alone as convertRGBToHSL does, scales it to 0..255 and copies it into all three
     * channels of the given array.
     */
    public static final int[] convertRGBToHHH(int[] inRGB) {
        
        float r = inRGB[0];
        float g = inRGB[1];
        float b = inRGB[2];
        float H = 0;
        float u = Math.max(r, Math.max(g, b));
        float q = Math.min(r, Math.min(g, b));
        if (u == q) {
            H = 0;
        }
        else
            if (u == r && g >= b) {
            H = 60 * ((g - b) / (u - q));
        }
        else
            if (u == r && g < b) {
            H = 60 * ((g - b) / (u - q)) + 360;
        }
        else
            if (u == g) {
            H = 60 * ((b - r) / (u - q)) + 120;
        }
        else
            if (u == b) {
            H = 60 * ((r - g) / (u - q)) + 240;
        }
        
        // The hue scaling keeps values from 0 to 255: 180 degrees becomes 128.
        H = H/360*256;
        inRGB[0] = (int)H;
        inRGB[1] = (int)H;
        inRGB[2] = (int)H;
        
        return inRGB;
        
    }
    
    /**
     * Computes saturation alone on 0..255 and copies it into all three channels; grey pixels give
     * 0.
     */
    public static final int[] convertRGBToSSS(int[] inRGB) {
        
        float r = inRGB[0];
        float g = inRGB[1];
        float b = inRGB[2];
        float S = 0;
        float L = 0;
        float u = Math.max(r, Math.max(g, b));
        float q = Math.min(r, Math.min(g, b));
        L = 0.5f * (u + q);
        if (u == q) {
            S = 0;
        }
        else
            if (L <= 128) {
            S = (u-q)/(2*L);
        }
        else
            if (L > 128) {
            S = (u-q)/(510-(2*L));
        }
        
        S = S  * 255;
        inRGB[0] = (int)S;
        inRGB[1] = (int)S;
        inRGB[2] = (int)S;
        
        return inRGB;
        
    }
    
    /**
     * Computes lightness alone, the floored mean of the largest and smallest channel, into all
     * three channels: (10, 200, 50) gives 105.
     */
    public static final int[] convertRGBToLLL(int[] inRGB) {
        
        float r = inRGB[0];
        float g = inRGB[1];
        float b = inRGB[2];
        float L = 0;
        float u = Math.max(r, Math.max(g, b));
        float q = Math.min(r, Math.min(g, b));
        
        L = 0.5f * (u + q);
        inRGB[0] = (int)L;
        inRGB[1] = (int)L;
        inRGB[2] = (int)L;
        
        return inRGB;
        
    }
    
    /**
     * Looks for a row where the average hue changes sharply from the row above, and returns that
     * row scaled to the input's height, or -1 when no change passes the cut-off. It samples the
     * raster down to 64 by 64, takes each sample's HSL hue in 16 bins, and averages each row. Each
     * row is scored by the absolute change of that average from the row before.
     */
    public static int findHorizon(WritableRaster inRas) {
        
        int[] RGB = new int[3];
        int gX = inRas.getWidth();
        int gY = inRas.getHeight();
        
        //SAMPLE DOWN TO A 64x64 THUMBNAIL
        int gW = 64;
        int gH = 64;
        // gX / gW divides two ints before the float assignment, so the step is a whole number: 200
        // / 64 gives 3.0, and a side under 64 gives 0, which samples only the first column or row.
        float stepW = gX / gW;
        float stepH = gY / gH;
        BufferedImage out = new BufferedImage(gW, gH, BufferedImage.TYPE_INT_RGB);
        WritableRaster outRas = out.getRaster();
        for (int u = -1; ++u < gH;) {
            for (int v = -1; ++v < gW;) {
                inRas.getPixel((int)(v * stepW), (int)(u * stepH), RGB);
                outRas.setPixel(v, u, RGB);
            }
        }
        
        //ANALYZE HUE DIFFERENCE BETWEEN ROWS
        float oldH = 0;
        float newH = 0;
        float[] cHist = new float[outRas.getHeight()];
        // Rows 0 and 1 are never scored, because the check below starts at y = 2, so they keep
        // their 0.
        cHist[0] = 0;
        cHist[1] = 0;
        float[] cHist2 = new float[outRas.getWidth()];
        
        for (int y = -1; ++y < outRas.getHeight();) {
            for (int x = -1; ++x < outRas.getWidth();) {
                outRas.getPixel(x, y, RGB);
                RGB = convertRGBToHSL(RGB);
                // The hue byte shifted right by 4 gives a bin from 0 to 15. convertRGBToHSL writes
                // into RGB itself, and RGB is then reused for the next pixel read.
                cHist2[x] = RGB[0] >> 4;
            }
            oldH = newH;
            newH = StatMaths.mean(cHist2);
            if (y > 1) {
                cHist[y] = Math.abs(newH - oldH);
            }
        }
        
        //FIND HIGHEST SCORE
        int index = 0;
        float acc = 0;
        for (int u = -1; ++u < out.getHeight();) {
            if (cHist[u] > acc) {
                acc = cHist[u];
                index = u;
            }
        }
        
        // Scores are in bins on the 0..15 scale, so the row means must move by more than two bins.
        // The first row with the top score wins because the test is strict, and its index is
        // scaled back to the input by stepH.
        if (acc > 2f) {
            return (int)(index * stepH);
        }
        
        return -1;
        
    }
    
    /**
     * Shrinking the width without growing the height averages whole blocks. Otherwise each source
     * pixel is repeated into a block, or, along a side that shrinks, the last pixel to land on a
     * spot wins. A null input is returned as is.
     */
    public static final BufferedImage rescaleImage(BufferedImage in, int newX, int newY) {
    
        // A null image is returned at once, so callers such as subImage pass a null brush through
        // unchanged.
        if (in == null) {
            return in;
        }
        
        int[] outRGB2 = new int[3];
        int[] outRGB = new int[3];
        int w = in.getWidth();
        int h = in.getHeight();
        BufferedImage save = new BufferedImage(newX, newY, BufferedImage.TYPE_INT_RGB);
        WritableRaster inRas = in.getRaster();
        WritableRaster outRas = save.getRaster();
        
        // The averaging branch runs only when the width shrinks and the height does not grow;
        // every other mix, such as a narrower but taller target, takes the repeating branch.
        if (w > newX && h >= newY) {
            //DOWNSCALE BY AVERAGING BLOCKS
            int blockW = w / newX;
            int blockH = h / newY;
            for (int u = -1; ++u < newY;) {
                for (int v = -1; ++v < newX;) {
                    int samples = 0;
                    outRGB[0] = 0;
                    outRGB[1] = 0;
                    outRGB[2] = 0;
                    for (int iY = -1; ++iY < blockH;) {
                        for (int iX = -1; ++iX < blockW;) {
                            int updatedX = v * blockW + iX;
                            int updatedY = u * blockH + iY;
                            // samples counts only pixels inside the image, so the average divides
                            // by what was actually read.
                            if (updatedX < w && updatedY < h) {
                                inRas.getPixel(updatedX, updatedY, outRGB2);
                                outRGB[0] += outRGB2[0];
                                outRGB[1] += outRGB2[1];
                                outRGB[2] += outRGB2[2];
                                samples++;
                            }
                        }
                    }
                    outRGB[0] /= samples;
                    outRGB[1] /= samples;
                    outRGB[2] /= samples;
                    outRas.setPixel(v, u, outRGB);
                }
            }
            return save;
        }
        else {
            //UPSCALE BY REPEATING PIXELS
            float upX = newX / (float)w;
            float upY = newY / (float)h;
            int destX = 0;
            int destY = 0;
            for (int y = -1; ++y < h;) {
                destY = (int)(upY * y);
                for (int x = -1; ++x < w;) {
                    inRas.getPixel(x, y, outRGB2);
                    destX = (int)(upX * x);
                    // The loops run while the counter is below the ratio, that is ceil(ratio)
                    // times, so a ratio below 1 writes each source pixel to a single spot.
                    for (int yy = -1; ++yy < upY;) {
                        for (int xx = -1; ++xx < upX;) {
                            if (destX + xx < newX && destY + yy < newY) {
                                outRas.setPixel(destX + xx, destY + yy, outRGB2);
                            }
                        }
                    }
                }
            }
            return save;
        }
        
    }
    
    /**
     * Returns true only when every pixel's fourth band is 0, and stops at the first nonzero one. A
     * raster with three bands never fills in[3], so it reports true.
     */
    public static final boolean isAlphaBlank(WritableRaster ras) {
        
        int[] in = new int[4];
        
        for (int x = -1; ++x < ras.getWidth();) {
            for (int y = -1; ++y < ras.getHeight();) {
                ras.getPixel(x, y, in);
                if (in[3] != 0) {
                    return false;
                }
            }
        }
        
        return true;
        
    }
    
    /**
     * Labels 4-connected regions of equal colour after smoothing and coarsening, and returns the
     * coarsened image with each pixel's label written into all three channels. The input is
     * filtered with SmartBlurFilter, reduced to 3 bits per channel and converted to HSL. A region
     * is a connected run of pixels whose three resulting values match exactly.
     */
    public static final BufferedImage imageSegmentation(BufferedImage input) {
        
        int[] RGB = new int[3];
        int[] nRGB = new int[3];
        Stack stack = new Stack();
        int width = input.getWidth();
        int height = input.getHeight();
        
        int[][] segmentLabelMap = new int[height][width];
        int label = 0;
        int maxX = width - 1;
        int maxY = height - 1;
        
        SmartBlurFilter filter = new SmartBlurFilter();
        // width >> 6 divides by 64, so a 640-wide image gives a horizontal radius of 10 and
        // anything under 64 gives 0.
        filter.setHRadius(width >> 6);
        filter.setVRadius(height >> 6);
        filter.setThreshold(50);
        // imageToHSL runs on values already shifted down to 0..7, so hue, saturation and lightness
        // are computed from those small values.
        BufferedImage reducedColorInput = imageToHSL(getReducedColorspaceImage(filter.filter(input, null)));
        WritableRaster ras = reducedColorInput.getRaster();
        
        int x = -1;
        int y = -1;
        
        //FLOOD FILL EVERY REGION OF EQUAL COLOR WITH ITS OWN LABEL
        while (++y < height) {
            x = -1;
            while (++x < width) {
                
                // A new label is given on the first visit to each unlabelled pixel, and every
                // pixel is labelled when it is pushed, so no pixel is pushed twice.
                if (segmentLabelMap[y][x] == 0) {
                    segmentLabelMap[y][x] = ++label;
                    stack.push(new Point(x, y));
                }
                
                // The stack is drained before the scan moves on, so each region is labelled
                // completely from its first pixel in row-major order, and labels run 1, 2, and so
                // on in scan order.
                while (!stack.empty()) {
                    
                    Point p = (Point)stack.pop();
                    ras.getPixel(p.x, p.y, RGB);
                    if (p.x > 0) { // left
                        int newX = p.x - 1;
                        int newY = p.y;
                        if (segmentLabelMap[newY][newX] == 0) {
                            ras.getPixel(newX, newY, nRGB);
                            if (RGB[0] == nRGB[0] && RGB[1] == nRGB[1] && RGB[2] == nRGB[2]) {
                                segmentLabelMap[newY][newX] = segmentLabelMap[p.y][p.x];
                                stack.push(new Point(newX, newY));
                            }
                        }
                    }
                    if (p.x < maxX) { // right
                        int newX = p.x + 1;
                        int newY = p.y;
                        if (segmentLabelMap[newY][newX] == 0) {
                            ras.getPixel(newX, newY, nRGB);
                            if (RGB[0] == nRGB[0] && RGB[1] == nRGB[1] && RGB[2] == nRGB[2]) {
                                segmentLabelMap[newY][newX] = segmentLabelMap[p.y][p.x];
                                stack.push(new Point(newX, newY));
                            }
                        }
                    }
                    
                    if (p.y > 0) { // above
                        int newX = p.x;
                        int newY = p.y - 1;
                        if (segmentLabelMap[newY][newX] == 0) {
                            ras.getPixel(newX, newY, nRGB);
                            if (RGB[0] == nRGB[0] && RGB[1] == nRGB[1] && RGB[2] == nRGB[2]) {
                                segmentLabelMap[newY][newX] = segmentLabelMap[p.y][p.x];
                                stack.push(new Point(newX, newY));
                            }
                        }
                    }
                    if (p.y < maxY) { // below
                        int newX = p.x;
                        int newY = p.y + 1;
                        if (segmentLabelMap[newY][newX] == 0) {
                            ras.getPixel(newX, newY, nRGB);
                            if (RGB[0] == nRGB[0] && RGB[1] == nRGB[1] && RGB[2] == nRGB[2]) {
                                segmentLabelMap[newY][newX] = segmentLabelMap[p.y][p.x];
                                stack.push(new Point(newX, newY));
                            }
                        }
                    }
                    
                }
                
            }
        }
        
        y = -1;
        while (++y < height) {
            x = -1;
            while (++x < width) {
                RGB[2] = segmentLabelMap[y][x];
                RGB[1] = RGB[2];
                RGB[0] = RGB[1];
                ras.setPixel(x, y, RGB);
            }
        }
        
        return reducedColorInput;
        
    }
    
    /**
     * Counts distinct RGB colours by keeping a Vector of Color objects. Color equality compares
     * the packed value, and contains scans the whole list, so the time grows with the number of
     * pixels times the number of distinct colours.
     */
    public static final int countImageColors(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        Vector vector = new Vector();
        int[] RGB = new int[3];
        
        for (int y = -1; ++y < input.getHeight();) {
            for (int x = -1; ++x < input.getWidth();) {
                ras.getPixel(x, y, RGB);
                Color col = new Color(RGB[0], RGB[1], RGB[2]);
                if (!vector.contains(col)) {
                    vector.addElement(col);
                }
            }
        }
        
        return vector.size();
        
    }
    
    /**
     * Counts distinct values of the first channel only, which equals the number of grey levels for
     * a grey image; Integer equality compares values, so each level is counted once.
     */
    public static final int countImageGrays(BufferedImage input) {
        
        WritableRaster ras = input.getRaster();
        Vector vector = new Vector();
        int[] RGB = new int[3];
        
        for (int y = -1; ++y < input.getHeight();) {
            for (int x = -1; ++x < input.getWidth();) {
                ras.getPixel(x, y, RGB);
                Integer col = new Integer(RGB[0]);
                if (!vector.contains(col)) {
                    vector.addElement(col);
                }
            }
        }
        
        return vector.size();
        
    }
    
}
