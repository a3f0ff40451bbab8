package ViewerController;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Sharpen and gamma filters behind the Image Filter sliders. Both return a new image of the
 * source's kind and leave the source untouched.
 */
public class UnsharpMask
{
    private final float BOX3x3[] =
    {
        1f / 9, 1f / 9, 1f / 9,
        1f / 9, 1f / 9, 1f / 9,
        1f / 9, 1f / 9, 1f / 9
    };

    /**
     * Unsharp mask: each sample becomes v + amount * (v - blurred v), clamped to its range.
     */
    public BufferedImage sharpen(BufferedImage image, float amount)
    {
        BufferedImage blurred = new ConvolveOp(new Kernel(3, 3, BOX3x3), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
        BufferedImage result = createCopy(image);
        Raster src = image.getRaster();
        Raster blur = blurred.getRaster();
        WritableRaster dst = result.getRaster();
        for (int b = 0; b < src.getNumBands(); b++)
        {
            int max = (1 << src.getSampleModel().getSampleSize(b)) - 1;
            for (int y = 0; y < src.getHeight(); y++)
            {
                for (int x = 0; x < src.getWidth(); x++)
                {
                    int v = src.getSample(x, y, b);
                    int sharp = Math.round(v + amount * (v - blur.getSample(x, y, b)));
                    dst.setSample(x, y, b, Math.max(0, Math.min(max, sharp)));
                }
            }
        }
        return result;
    }

    /**
     * Gamma correction: each sample v of range max becomes max * (v / max) ^ (1 / gamma).
     */
    public BufferedImage applyGamma(BufferedImage image, double gamma)
    {
        BufferedImage result = createCopy(image);
        Raster src = image.getRaster();
        WritableRaster dst = result.getRaster();
        for (int b = 0; b < src.getNumBands(); b++)
        {
            int max = (1 << src.getSampleModel().getSampleSize(b)) - 1;
            for (int y = 0; y < src.getHeight(); y++)
            {
                for (int x = 0; x < src.getWidth(); x++)
                {
                    double v = (double) src.getSample(x, y, b) / max;
                    dst.setSample(x, y, b, (int) Math.round(max * Math.pow(v, 1.0 / gamma)));
                }
            }
        }
        return result;
    }

    private BufferedImage createCopy(BufferedImage image)
    {
        WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        return new BufferedImage(image.getColorModel(), raster, image.isAlphaPremultiplied(), null);
    }
}
