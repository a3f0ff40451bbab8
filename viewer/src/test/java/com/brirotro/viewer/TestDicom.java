/*
 * Writes small DICOM files for the viewer tests through pixelmed's AttributeList. Public fields
 * hold the patient, study, series and image attributes with defaults, so a test changes only what
 * it needs before calling write. Unless pdf is set, write computes every pixel from value(), which
 * shifts a diagonal gradient per frame and per sample so that frames can be told apart after a
 * round trip. patient() builds a second patient whose UIDs are all derived from one number.
 */
package com.brirotro.viewer;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.TagFromName;

import java.io.File;

/**
 * Builds DICOM test files with pixelmed: a gradient image whose frames differ, or an
 * encapsulated PDF.
 */
public class TestDicom {
	public String patientName = "John Doe";
	public String patientId = "P1";
	public String studyUid = "1.2.3.1";
	public String studyDate = "20200101";
	public String studyTime = "101010";
	public String seriesUid = "1.2.3.1.1";
	public String seriesNumber = "1";
	public String sopUid = "1.2.3.1.1.1";
	public String sopClass = "1.2.840.10008.5.1.4.1.1.7";
	public int instance = 1;
	public int rows = 64;
	public int columns = 64;
	public int bits = 8;
	/** Bits Stored, when fewer than bits. */
	public int stored;
	public int samples = 1;
	public int frames = 1;
	/**
	 * Backslash-separated values, such as "0.5\0.5", are split by put into one value each.
	 */
	public String spacing;
	/** Pixel values written, when fewer than the frames hold. */
	public int pixelCount;

	/**
	 * When set, write produces an encapsulated document with DOC modality and no pixel attributes
	 * at all.
	 */
	public byte[] pdf;

	/** An image of another patient, in a study and series of its own numbered n. */
	public static TestDicom patient(String name, String id, int n) {
		TestDicom image = new TestDicom();
		image.patientName = name;
		image.patientId = id;
		image.studyUid = n + ".1";
		image.seriesUid = n + ".1.1";
		image.sopUid = n + ".1.1.1";
		return image;
	}

	public File write(File file) throws Exception {
		AttributeList list = new AttributeList();
		put(list, TagFromName.SOPClassUID, pdf != null ? "1.2.840.10008.5.1.4.1.1.104.1" : sopClass);
		put(list, TagFromName.SOPInstanceUID, sopUid);
		put(list, TagFromName.StudyInstanceUID, studyUid);
		put(list, TagFromName.SeriesInstanceUID, seriesUid);
		// A null name leaves PatientName out of the file, which the viewer shows as "Anonymous-0".
		if (patientName != null) {
			put(list, TagFromName.PatientName, patientName);
		}
		put(list, TagFromName.PatientID, patientId);
		put(list, TagFromName.StudyDate, studyDate);
		put(list, TagFromName.StudyTime, studyTime);
		// The description repeats the study UID, so the tree text shows which study sorted where.
		put(list, TagFromName.StudyDescription, "Study " + studyUid);
		put(list, TagFromName.Modality, pdf != null ? "DOC" : "OT");
		put(list, TagFromName.SeriesNumber, seriesNumber);
		put(list, TagFromName.InstanceNumber, String.valueOf(instance));
		if (pdf != null) {
			put(list, TagFromName.MIMETypeOfEncapsulatedDocument, "application/pdf");
			OtherByteAttribute document = new OtherByteAttribute(TagFromName.EncapsulatedDocument);
			document.setValues(pdf);
			list.put(document);
		} else {
			put(list, TagFromName.Rows, String.valueOf(rows));
			put(list, TagFromName.Columns, String.valueOf(columns));
			put(list, TagFromName.SamplesPerPixel, String.valueOf(samples));
			put(list, TagFromName.PhotometricInterpretation, samples == 3 ? "RGB" : "MONOCHROME2");
			put(list, TagFromName.BitsAllocated, String.valueOf(bits));
			// The local stored shadows the field and always holds the effective value, e.g. 12
			// when stored is 12 and bits 16.
			int stored = this.stored > 0 ? this.stored : bits;
			put(list, TagFromName.BitsStored, String.valueOf(stored));
			// HighBit is one below Bits Stored: 11 for 12 bits, 7 for 8.
			put(list, TagFromName.HighBit, String.valueOf(stored - 1));
			put(list, TagFromName.PixelRepresentation, "0");
			if (samples == 3) {
				put(list, TagFromName.PlanarConfiguration, "0");
			}
			// NumberOfFrames is written only for more than one frame.
			if (frames > 1) {
				put(list, TagFromName.NumberOfFrames, String.valueOf(frames));
			}
			if (spacing != null) {
				put(list, TagFromName.PixelSpacing, spacing);
			}
			// Three 64 by 64 single-sample frames give 12288 values.
			int count = pixelCount > 0 ? pixelCount : rows * columns * samples * frames;
			// The largest stored value: 255 for 8 bits, 4095 for 12.
			int max = (1 << stored) - 1;
			// Only 16 gives 16-bit words; any other bits value is written as bytes.
			if (bits == 16) {
				short[] values = new short[count];
				for (int i = 0; i < count; i++) {
					values[i] = (short) value(i, max);
				}
				OtherWordAttribute pixels = new OtherWordAttribute(TagFromName.PixelData);
				pixels.setValues(values);
				list.put(pixels);
			} else {
				byte[] values = new byte[count];
				for (int i = 0; i < count; i++) {
					// Values up to 255 cast to byte keep their low 8 bits, so 255 is stored as
					// 0xFF.
					values[i] = (byte) value(i, max);
				}
				OtherByteAttribute pixels = new OtherByteAttribute(TagFromName.PixelData);
				pixels.setValues(values);
				list.put(pixels);
			}
		}
		// The file meta information and the dataset written next use the same transfer syntax UID.
		FileMetaInformation.addFileMetaInformation(list, "1.2.840.10008.1.2.1", "TEST");
		list.write(file.getAbsolutePath(), "1.2.840.10008.1.2.1", true, true);
		return file;
	}

	/** A diagonal gradient, shifted per frame and per sample. */
	private int value(int i, int max) {
		// plane is the number of values in one frame; i splits into frame, pixel and sample from
		// it.
		int plane = rows * columns * samples;
		int frame = i / plane;
		int pixel = (i % plane) / samples;
		int x = pixel % columns;
		int y = pixel / columns;
		// With 64 × 64 × 1 and max 255, i = 4161 is frame 1 at x 1, y 1: (1 + 1 + 8) % 128 = 10,
		// and 255 × 10 / 128 = 19; the product is computed as long before dividing.
		return (int) ((long) max * ((x + y + frame * 8 + (i % samples) * 16) % (rows + columns)) / (rows + columns));
	}

	private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
		// AttributeFactory picks the attribute's value representation from the tag.
		Attribute a = AttributeFactory.newAttribute(tag);
		// The regex matches one literal backslash, the DICOM value separator, so a value without
		// one adds a single value.
		for (String v : value.split("\\\\")) {
			a.addValue(v);
		}
		list.put(a);
	}
}
