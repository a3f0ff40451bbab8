// Stand-in for the outside DICOM library's writer provider (see README), registered in
// META-INF/services so that ImageIO finds the writer under the format name "dicom".
package fr.apteryx.imageio.dicom;

import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

public class DicomWriterSpi extends ImageWriterSpi {

	public DicomWriterSpi() {
		super("apteryx stand-in", "1.0", new String[] { "dicom", "DICOM" }, new String[] { "dcm" },
				new String[] { "application/dicom" }, DicomWriter.class.getName(),
				new Class[] { ImageOutputStream.class, PeerAE.class }, new String[] { DicomReaderSpi.class.getName() },
				false, null, null, null, null, false, null, null, null, null);
	}

	@Override
	public boolean canEncodeImage(ImageTypeSpecifier type) {
		return true;
	}

	@Override
	public ImageWriter createWriterInstance(Object extension) {
		return new DicomWriter(this);
	}

	@Override
	public String getDescription(Locale locale) {
		return "DICOM writer (stand-in over pixelmed)";
	}
}
