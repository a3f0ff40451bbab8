// Stand-in for the outside DICOM library's ImageIO reader (see README): pixelmed parses the
// stream; frames of uncompressed pixel data come back holding their stored values, grey values of
// more than 8 bits scaled from Bits Stored up to the 16 bits of the image.
package fr.apteryx.imageio.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomInputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class DicomReader extends ImageReader {

	static final AttributeTag PIXEL_DATA = new AttributeTag(0x7FE0, 0x0010);

	private DataSet mDataSet;
	private DataSet mFileMeta;

	public DicomReader(ImageReaderSpi spi) {
		super(spi);
	}

	@Override
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		mDataSet = null;
		mFileMeta = null;
	}

	/** Parses the whole stream once; group 0002 goes to the file meta elements. */
	private void parse() throws IOException {
		if (mDataSet != null) {
			return;
		}
		if (!(input instanceof ImageInputStream)) {
			throw new IllegalStateException("No input set");
		}
		ImageInputStream in = (ImageInputStream) input;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		AttributeList list = new AttributeList();
		try {
			list.read(new DicomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		} catch (Exception e) {
			throw new IOException("Not a readable DICOM stream: " + e.getMessage(), e);
		}
		if (list.isEmpty()) {
			throw new IOException("Not a readable DICOM stream: no data elements");
		}
		AttributeList meta = new AttributeList();
		for (Iterator<Attribute> it = list.values().iterator(); it.hasNext();) {
			Attribute a = it.next();
			if (a.getGroup() == 0x0002) {
				meta.put(a);
				it.remove();
			}
		}
		if (meta.isEmpty()) {
			processWarningOccurred("No File Meta Information: read as a bare data set");
		}
		mDataSet = new DataSet(list);
		mFileMeta = new DataSet(meta);
	}

	public DicomMetadata getDicomMetadata() throws IOException {
		parse();
		return new DicomMetadata(mDataSet);
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		return getDicomMetadata();
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) {
		return null;
	}

	/** The group 0002 elements. */
	public DataSet getFileMetaElements() throws IOException {
		parse();
		return mFileMeta;
	}

	/** Number of Frames, 1 when absent, 0 without Pixel Data. */
	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		parse();
		if (mDataSet.getAttributeList().get(PIXEL_DATA) == null) {
			return 0;
		}
		return Math.max(1, mDataSet.getInt(0x00280008));
	}

	/**
	 * The imageIndex is not checked, unlike the ImageReader contract, which throws
	 * IndexOutOfBoundsException for an index out of range; any index gives the same Columns.
	 */
	@Override
	public int getWidth(int imageIndex) throws IOException {
		parse();
		return mDataSet.getInt(Tag.Columns);
	}

	/**
	 * As in getWidth, imageIndex goes unchecked and any index gives the same Rows.
	 */
	@Override
	public int getHeight(int imageIndex) throws IOException {
		parse();
		return mDataSet.getInt(Tag.Rows);
	}

	private int getImageType() {
		if (mDataSet.getInt(0x00280002) == 3) {
			return BufferedImage.TYPE_3BYTE_BGR;
		}
		return mDataSet.getInt(0x00280100) > 8 ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY;
	}

	/**
	 * Any imageIndex, even one past the last frame, gives the one type, where ImageReader's
	 * contract throws IndexOutOfBoundsException.
	 */
	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		parse();
		return Collections.singletonList(ImageTypeSpecifier.createFromBufferedImageType(getImageType())).iterator();
	}

	/** The largest value of bitsStored bits, 65535 for 16 bits or none. */
	static int storedMaximum(int bitsStored) {
		return bitsStored > 0 && bitsStored < 16 ? (1 << bitsStored) - 1 : 0xFFFF;
	}

	/** Frame imageIndex of uncompressed pixel data, holding the stored values, scaled as above. */
	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		int frames = getNumImages(true);
		if (imageIndex < 0 || imageIndex >= frames) {
			throw new IndexOutOfBoundsException("Frame " + imageIndex + " of " + frames);
		}
		int width = getWidth(imageIndex);
		int height = getHeight(imageIndex);
		int samples = Math.max(1, mDataSet.getInt(0x00280002));
		int type = getImageType();
		int count = width * height * samples;
		int[] pixels = new int[count];
		Attribute pixelData = mDataSet.getAttributeList().get(PIXEL_DATA);
		try {
			if (type == BufferedImage.TYPE_USHORT_GRAY) {
				short[] values = pixelData.getShortValues();
				long max = storedMaximum(mDataSet.getInt(0x00280101));
				for (int i = 0; i < count; i++) {
					pixels[i] = (int) Math.min(0xFFFF, (values[imageIndex * count + i] & 0xFFFF) * 0xFFFF / max);
				}
			} else {
				byte[] values = pixelData.getByteValues();
				boolean planar = samples == 3 && mDataSet.getInt(0x00280006) == 1;
				int plane = width * height;
				for (int i = 0; i < count; i++) {
					int source = planar ? (i % samples) * plane + i / samples : i;
					pixels[i] = values[imageIndex * count + source] & 0xFF;
				}
			}
		} catch (com.pixelmed.dicom.DicomException | RuntimeException e) {
			throw new IOException("Pixel Data cannot be read as uncompressed frames", e);
		}
		BufferedImage image = new BufferedImage(width, height, type);
		image.getRaster().setPixels(0, 0, width, height, pixels);
		return image;
	}
}
