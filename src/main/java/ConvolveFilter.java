import java.awt.image.Kernel;

/**
 * The convolution used by the ImageTools filter factories. The program's images are opaque
 * TYPE_INT_RGB, so alpha is not premultiplied: premultiplying makes every zero-sum edge kernel
 * return a black image.
 */
public class ConvolveFilter extends com.jhlabs.image.ConvolveFilter
{
    public ConvolveFilter (Kernel kernel)
    {
        super(kernel);
        // Turned off for every instance; see the class comment for why premultiplying breaks edge
        // kernels here.
        setPremultiplyAlpha(false);
    }
}
