/**
 * One seam found by the seam search: the row or column it starts from, its summed energy, the
 * hint values it crosses, and whether the search could place it at all.
 */
public class Seam
{
    public int start;
    public int energy;
    /**
     * A new seam counts as placed and as crossing no hints until it is told otherwise.
     */
    public int hints = 0;
    public boolean good = true;

    public Seam (int start, int energy)
    {
        this.start = start;
        this.energy = energy;
    }

    /**
     * A seam the search could not place.
     */
    public static Seam bad()
    {
        // A start of -1 matches no row or column, and good marks the seam as unplaced.
        Seam seam = new Seam(-1, 0x1000000);
        seam.good = false;
        return seam;
    }
}
