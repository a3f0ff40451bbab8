// Stand-in for the outside DICOM library's reader provider (see README), registered in
// META-INF/services so that ImageIO finds the reader under the format name "dicom".
package fr.apteryx.imageio.dicom;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class DicomReaderSpi extends ImageReaderSpi {

	public DicomReaderSpi() {
		super("apteryx stand-in", "1.0", new String[] { "dicom", "DICOM" }, new String[] { "dcm" },
				new String[] { "application/dicom" }, DicomReader.class.getName(),
				new Class[] { ImageInputStream.class }, new String[] { DicomWriterSpi.class.getName() },
				false, null, null, null, null, false, null, null, null, null);
	}

	/** A Part 10 file: "DICM" after the 128-byte preamble. */
	@Override
	public boolean canDecodeInput(Object source) throws IOException {
		if (!(source instanceof ImageInputStream)) {
			return false;
		}
		ImageInputStream in = (ImageInputStream) source;
		byte[] magic = new byte[4];
		in.mark();
		try {
			in.seek(in.getStreamPosition() + 128);
			in.readFully(magic);
		} catch (IOException e) {
			return false;
		} finally {
			in.reset();
		}
		return new String(magic, "US-ASCII").equals("DICM");
	}

	@Override
	public ImageReader createReaderInstance(Object extension) {
		return new DicomReader(this);
	}

	@Override
	public String getDescription(Locale locale) {
		return "DICOM reader (stand-in over pixelmed)";
	}
}
