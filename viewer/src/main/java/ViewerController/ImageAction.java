/*
 * Static helpers that return a new BufferedImage turned a quarter turn either way, flipped on one
 * axis, or inverted through a lookup table. The source image is only read. Each helper sizes the
 * result from the source, swapping width and height for rotations, and replaces TYPE_CUSTOM with a
 * concrete type: ToolBar's type in most methods, TYPE_3BYTE_BGR in the cine inversion.
 * getInvertedImage picks one of two inversion paths by image type; the second uses the operation
 * built by getInvertOpfor8BitOr16BitImage. loadImage instead returns a DicomReaderUtil prepared
 * for a file path.
 */
package ViewerController;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.ShortLookupTable;
import java.io.File;
import java.io.IOException;

import treePanel.DicomReaderUtil;

/**
 * <p>
 * Static class which does basic operations on BufferedImage (ROTATION,
 * INVERSION, FLIP, and INVERT)
 * </p>
 */
public final class ImageAction {

	/**
	 * Rotate left a buffered Image
	 * 
	 * @param originalIm
	 */
	public static BufferedImage getLeftRotateImage(BufferedImage originalIm) {
		int imageW = originalIm.getWidth();
		int imageH = originalIm.getHeight();
		int imgType = originalIm.getType();
		// The BufferedImage constructor rejects TYPE_CUSTOM, so a concrete type is taken from
		// ToolBar.
		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = new ToolBar().getImageType();

		// Width and height are swapped. A -90 degree rotation maps (x, y) to (y, -x), so drawing
		// at (-imageW, 0) sends source point (x, y) to (y, imageW - x): the top-left corner lands
		// at the bottom left, a counterclockwise turn.
		BufferedImage img = new BufferedImage(imageH, imageW, imgType);
		Graphics2D imgGraphics = (Graphics2D) img.getGraphics();

		imgGraphics.rotate(Math.toRadians(-90));
		imgGraphics.drawImage(originalIm, -imageW, 0, null);

		return img;
	}

	/**
	 * Rotate right a buffered Image
	 * 
	 * @param originalIm
	 */
	public static BufferedImage getRightRotateImage(BufferedImage originalIm) {
		int imageW = originalIm.getWidth();
		int imageH = originalIm.getHeight();
		int imgType = originalIm.getType();
		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = new ToolBar().getImageType();

		BufferedImage img = new BufferedImage(imageH, imageW, imgType);
		Graphics2D imgGraphics = (Graphics2D) img.getGraphics();
		imgGraphics.drawLine(0, 0, imageW, imageH);

		// A 90 degree rotation maps (x, y) to (-y, x), so drawing at (0, -imageH) sends source
		// point (x, y) to (imageH - y, x): the top-left corner lands at the top right, a clockwise
		// turn.
		imgGraphics.rotate(Math.toRadians(90), 0, 0);
		imgGraphics.drawImage(originalIm, 0, -imageH, null);

		return img;
	}

	/**
	 * get Inverted Image
	 * 
	 * @param originalIm
	 */
	public static BufferedImage getInvertedImage(BufferedImage originalIm) {
		// Types 0 to 6, TYPE_CUSTOM through TYPE_4BYTE_ABGR, take the cine table. Later types,
		// such as TYPE_BYTE_GRAY and TYPE_USHORT_GRAY, take the full inversion.
		if (originalIm.getType() <= BufferedImage.TYPE_4BYTE_ABGR) {
			originalIm = getCineImageInverted(originalIm);
		} else {
			originalIm = getNonCineImageInverted(originalIm);
		}

		return originalIm;
	}

	private static BufferedImage getCineImageInverted(BufferedImage originalIm) {
		int imgType = originalIm.getType();

		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = BufferedImage.TYPE_3BYTE_BGR;
		BufferedImage im = new BufferedImage(originalIm.getWidth(),
				originalIm.getHeight(), imgType);

		BufferedImage buffImg = originalIm;

		// Each entry is 200 - i clamped to 0..255. Level 0 becomes 200, level 50 becomes 150, and
		// every level from 200 up becomes 0.
		short[] brighten = new short[256];

		for (int i = 0; i < 256; i++) {
			short pixelValue = (short) (i - 200);
			pixelValue *= -1;
			if (pixelValue > 255)
				pixelValue = (short) 255;
			else if (pixelValue < 0)
				pixelValue = 0;
			brighten[i] = pixelValue;
		}
		LookupTable lookupTable = new ShortLookupTable(0, brighten);
		try {

			// If the filter throws, originalIm still refers to the source, so the caller gets the
			// source back.
			LookupOp lop = new LookupOp(lookupTable, null);
			lop.filter(buffImg, im);

			originalIm = im;

		} catch (Exception ex) {
		}
		return originalIm;
	}

	public static BufferedImage getNonCineImageInverted(
			BufferedImage originalIm) {
		BufferedImageOp invertOp = getInvertOpfor8BitOr16BitImage(originalIm);

		int imgType = originalIm.getType();

		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = new ToolBar().getImageType();

		BufferedImage im = new BufferedImage(originalIm.getWidth(),
				originalIm.getHeight(), imgType);

		Graphics2D imgGraphics = (Graphics2D) im.getGraphics();

		// A failing draw also hands back the source image.
		try {
			imgGraphics.drawImage(originalIm, invertOp, 0, 0);
		} catch (Exception ex) {
			return originalIm;
		}

		return im;
	}

	/**
	 * get invert operation
	 * 
	 * @param originalIm
	 */
	public static BufferedImageOp getInvertOpfor8BitOr16BitImage(
			BufferedImage originalIm) {
		int type = originalIm.getType();
		int imageW = originalIm.getWidth();
		int imageH = originalIm.getHeight();
		// One table entry per 8-bit level, whatever the image's size.
		int size = 256;
		short[] invert = new short[65536];
		short[] invert8 = new short[size];
		short[] invertRgb = new short[size];
		BufferedImageOp invertOp = null;

		// The table maps each 16-bit value v to 65535 - v, so 0 becomes 65535.
		if (type == BufferedImage.TYPE_USHORT_GRAY) {
			for (int i = 0; i < 65536; i++)
				invert[i] = (short) (65535 - i);

			invertOp = new LookupOp(new ShortLookupTable(0, invert), null);
		} else {
			// invert8 maps each level v to 255 - v, so level 10 becomes 245.
			for (int i = 0; i < size; i++) {
				invert8[i] = (short) (255 - i);
				invertRgb[i] = (short) ((invert8[i] << 16) | (invert8[i] << 8) | invert8[i]);
			}
			invertOp = new LookupOp(new ShortLookupTable(0, invertRgb), null);
		}
		return invertOp;
	}

	/**
	 * Flip a buffered image horizontally
	 * 
	 * @param originalIm
	 */
	public static BufferedImage getHFlipImage(BufferedImage originalIm) {
		int imageW = originalIm.getWidth();
		int imageH = originalIm.getHeight();
		int imgType = originalIm.getType();

		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = new ToolBar().getImageType();

		// Mirroring and then translating by the width sends x to imageW - x, so with a width of
		// 100 the pixel column at 0 ends up as column 99.
		AffineTransform af = AffineTransform.getTranslateInstance(imageW, 0);
		af.concatenate(AffineTransform.getScaleInstance(-1, 1));

		BufferedImage img = new BufferedImage(imageW, imageH, imgType);
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		g2d.drawImage(originalIm, af, null);

		return img;
	}

	/**
	 * get Flip Image in Vertical
	 * 
	 * @param originalIm
	 */
	public static BufferedImage getVFlipImage(BufferedImage originalIm) {
		int imageW = originalIm.getWidth();
		int imageH = originalIm.getHeight();
		int imgType = originalIm.getType();

		if (imgType == BufferedImage.TYPE_CUSTOM)
			imgType = new ToolBar().getImageType();

		// The same for rows: y becomes imageH - y.
		AffineTransform af = AffineTransform.getTranslateInstance(0, imageH);
		af.concatenate(AffineTransform.getScaleInstance(1, -1));

		BufferedImage img = new BufferedImage(imageW, imageH, imgType);
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		g2d.drawImage(originalIm, af, null);

		return img;
	}

	/**
	 * Unlike the other members, this is an instance method. It returns the reader after
	 * createDicomReader has run on the file at path.
	 */
	public DicomReaderUtil loadImage(String path) throws IOException {
		DicomReaderUtil reader = new DicomReaderUtil();
		reader.createDicomReader(new File(path));
		return reader;
	}
}
