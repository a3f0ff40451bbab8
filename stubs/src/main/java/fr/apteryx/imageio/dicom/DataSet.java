// Stand-in for the outside DICOM library's data set (see README), over a pixelmed AttributeList.
package fr.apteryx.imageio.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.SequenceAttribute;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSet {

	private static final List<String> DECIMAL_VRS = Arrays.asList("DS", "FD", "FL");
	private static final List<String> BINARY_VRS = Arrays.asList("OB", "OW", "OF", "OD", "OL", "UN");

	private final AttributeList mList;

	DataSet(AttributeList list) {
		mList = list;
	}

	AttributeList getAttributeList() {
		return mList;
	}

	private Attribute get(int tag) {
		return mList.get(new AttributeTag(Tag.getGroupNumber(tag), Tag.getElementNumber(tag)));
	}

	/** The value as text, several values joined by '\'; null when absent or a sequence. */
	public String getString(int tag) {
		Attribute a = get(tag);
		if (a == null || a instanceof SequenceAttribute) {
			return null;
		}
		return a.getDelimitedStringValuesOrNull();
	}

	/** The first value as a number; 0 when absent or not a number. */
	public int getInt(int tag) {
		Attribute a = get(tag);
		return a == null ? 0 : a.getSingleIntegerValueOrDefault(0);
	}

	/**
	 * Double[] for decimal values, byte[] for binary ones, String[] for several string values and
	 * String for one; null when absent.
	 */
	public Object getObject(int tag) {
		Attribute a = get(tag);
		if (a == null) {
			return null;
		}
		try {
			String vr = a.getVRAsString();
			if (DECIMAL_VRS.contains(vr)) {
				double[] values = a.getDoubleValues();
				Double[] boxed = new Double[values.length];
				for (int i = 0; i < values.length; i++) {
					boxed[i] = values[i];
				}
				return boxed;
			}
			if (BINARY_VRS.contains(vr)) {
				return a.getByteValues();
			}
			String[] values = a.getStringValues();
			if (values == null || values.length == 0) {
				return null;
			}
			return values.length == 1 ? values[0] : values;
		} catch (DicomException e) {
			return null;
		}
	}

	/** A copy, so the caller may remove elements while it walks it. */
	public Collection<DataElement> getDataElements() {
		List<DataElement> elements = new ArrayList<DataElement>();
		for (Attribute a : mList.values()) {
			elements.add(new DataElement(a));
		}
		return elements;
	}

	public void remove(int tag) {
		mList.remove(new AttributeTag(Tag.getGroupNumber(tag), Tag.getElementNumber(tag)));
	}

	/** Writes the bytes of the element's value. */
	public void copyStream(int tag, OutputStream out) throws IOException {
		Attribute a = get(tag);
		if (a == null) {
			throw new IOException("No element " + Integer.toHexString(tag) + " in the data set");
		}
		try {
			out.write(a.getByteValues());
		} catch (DicomException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
