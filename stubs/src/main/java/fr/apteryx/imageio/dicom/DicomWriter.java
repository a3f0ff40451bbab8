// Stand-in for the outside DICOM library's ImageIO writer (see README). To an ImageOutputStream
// it writes a Part 10 file: the header given to prepareWriteSequence with the frames given to
// writeToSequence as its Pixel Data. To a PeerAE it stores the header's data set with a C-STORE
// through pixelmed.
package fr.apteryx.imageio.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.CodeStringAttribute;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.IntegerStringAttribute;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.UnsignedShortAttribute;
import com.pixelmed.network.MultipleInstanceTransferStatusHandler;
import com.pixelmed.network.StorageSOPClassSCU;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

public class DicomWriter extends ImageWriter {

	private String mTransferSyntax = "1.2.840.10008.1.2.1";
	private AttributeList mHeader;
	private List<BufferedImage> mFrames;

	public DicomWriter(ImageWriterSpi spi) {
		super(spi);
	}

	public void setTransferSyntax(String uid) {
		mTransferSyntax = uid;
	}

	@Override
	public boolean canWriteSequence() {
		return true;
	}

	/**
	 * No check that an output is set, unlike ImageWriter's prepareWriteSequence, which throws
	 * IllegalStateException when none is.
	 */
	@Override
	public void prepareWriteSequence(IIOMetadata streamMetadata) throws IOException {
		if (!(streamMetadata instanceof DicomMetadata)) {
			throw new IllegalArgumentException("A DicomMetadata is needed");
		}
		mHeader = new AttributeList();
		mHeader.putAll(((DicomMetadata) streamMetadata).getDataSet().getAttributeList());
		mFrames = new ArrayList<BufferedImage>();
	}

	@Override
	public void writeToSequence(IIOImage image, ImageWriteParam param) throws IOException {
		if (mHeader == null) {
			throw new IllegalStateException("prepareWriteSequence was not called");
		}
		mFrames.add((BufferedImage) image.getRenderedImage());
	}

	@Override
	public void endWriteSequence() throws IOException {
		if (mHeader == null) {
			throw new IllegalStateException("prepareWriteSequence was not called");
		}
		AttributeList list = mHeader;
		mHeader = null;
		try {
			if (output instanceof PeerAE) {
				store((PeerAE) output, list);
				return;
			}
			if (!mFrames.isEmpty()) {
				putFrames(list);
			}
			list.removeGroup(0x0002);
			FileMetaInformation.addFileMetaInformation(list, mTransferSyntax, PeerAE.DEFAULT_CALLING_TITLE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			list.write(bytes, mTransferSyntax, true, true);
			((ImageOutputStream) output).write(bytes.toByteArray());
		} catch (com.pixelmed.dicom.DicomException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
		prepareWriteSequence(streamMetadata);
		writeToSequence(image, param);
		endWriteSequence();
	}

	/** The frames become the Pixel Data, and the image pixel elements are set to match them. */
	private void putFrames(AttributeList list) throws com.pixelmed.dicom.DicomException {
		BufferedImage first = mFrames.get(0);
		int width = first.getWidth();
		int height = first.getHeight();
		int type = first.getType();
		int plane = width * height;
		boolean colour = type != BufferedImage.TYPE_BYTE_GRAY && type != BufferedImage.TYPE_USHORT_GRAY;
		int samples = colour ? 3 : 1;
		AttributeTag pixelTag = DicomReader.PIXEL_DATA;
		int bits = type == BufferedImage.TYPE_USHORT_GRAY ? 16 : 8;
		int stored = bits;
		if (type == BufferedImage.TYPE_USHORT_GRAY) {
			// The reader's scaling undone: the values go back to the header's Bits Stored.
			stored = Attribute.getSingleIntegerValueOrDefault(list, new AttributeTag(0x0028, 0x0101), bits);
			double max = DicomReader.storedMaximum(stored);
			short[] values = new short[plane * mFrames.size()];
			for (int f = 0; f < mFrames.size(); f++) {
				int[] pixels = mFrames.get(f).getRaster().getPixels(0, 0, width, height, (int[]) null);
				for (int i = 0; i < plane; i++) {
					values[f * plane + i] = (short) Math.round(pixels[i] * max / 0xFFFF);
				}
			}
			OtherWordAttribute pixelData = new OtherWordAttribute(pixelTag);
			pixelData.setValues(values);
			list.put(pixelData);
		} else {
			byte[] values = new byte[plane * samples * mFrames.size()];
			for (int f = 0; f < mFrames.size(); f++) {
				BufferedImage frame = mFrames.get(f);
				for (int i = 0; i < plane; i++) {
					int x = i % width;
					int y = i / width;
					int offset = (f * plane + i) * samples;
					if (colour) {
						int rgb = frame.getRGB(x, y);
						values[offset] = (byte) (rgb >> 16);
						values[offset + 1] = (byte) (rgb >> 8);
						values[offset + 2] = (byte) rgb;
					} else {
						values[offset] = (byte) frame.getRaster().getSample(x, y, 0);
					}
				}
			}
			OtherByteAttribute pixelData = new OtherByteAttribute(pixelTag);
			pixelData.setValues(values);
			list.put(pixelData);
		}
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0010)), height);
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0011)), width);
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0002)), samples);
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0100)), bits);
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0101)), stored);
		putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0102)), stored - 1);
		putNumber(list, new IntegerStringAttribute(new AttributeTag(0x0028, 0x0008)), mFrames.size());
		String photometric = Attribute.getSingleStringValueOrEmptyString(list, new AttributeTag(0x0028, 0x0004));
		if (colour || !photometric.startsWith("MONOCHROME")) {
			CodeStringAttribute value = new CodeStringAttribute(new AttributeTag(0x0028, 0x0004));
			value.addValue(colour ? "RGB" : "MONOCHROME2");
			list.put(value);
		}
		if (colour) {
			putNumber(list, new UnsignedShortAttribute(new AttributeTag(0x0028, 0x0006)), 0);
		} else {
			list.remove(new AttributeTag(0x0028, 0x0006));
		}
	}

	private static void putNumber(AttributeList list, Attribute attribute, int value)
			throws com.pixelmed.dicom.DicomException {
		attribute.addValue(value);
		list.put(attribute);
	}

	/**
	 * A C-STORE of the data set. A peer that does not listen surfaces as the JDK's connect
	 * exception; a failure status answered by the peer as the exception of Util.genericStatus.
	 */
	private void store(PeerAE peer, AttributeList list) throws IOException {
		final List<String> failed = new ArrayList<String>();
		MultipleInstanceTransferStatusHandler handler = new MultipleInstanceTransferStatusHandler() {
			@Override
			public void updateStatus(int remaining, int completed, int failures, int warnings, String sopInstanceUID) {
				if (failures > failed.size()) {
					failed.add(sopInstanceUID);
				}
			}
		};
		String sopClass = Attribute.getSingleStringValueOrEmptyString(list, new AttributeTag(0x0008, 0x0016));
		StorageSOPClassSCU scu;
		try {
			scu = new StorageSOPClassSCU(peer.mAddress.getHostAddress(), peer.mPort, peer.mCalledTitle,
					peer.mCallingTitle, Collections.singleton(sopClass), new AttributeList[] { list }, 0, handler, null, 0, 0);
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		if (scu.encounteredTrappedExceptions() && failed.isEmpty()) {
			// pixelmed keeps what went wrong to itself: connecting again lets a peer that does not
			// listen surface as the JDK's own connect exception.
			new Socket(peer.mAddress, peer.mPort).close();
			throw new IOException("The store to " + peer.mCalledTitle + " failed");
		}
		if (!failed.isEmpty()) {
			Util.genericStatus(failed.get(0));
		}
	}

	@Override
	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	@Override
	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}

	@Override
	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return inData instanceof DicomMetadata ? inData : null;
	}

	@Override
	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}
}
