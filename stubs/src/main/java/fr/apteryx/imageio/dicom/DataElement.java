// Stand-in for the outside DICOM library's data element (see README), over a pixelmed attribute.
package fr.apteryx.imageio.dicom;

import com.pixelmed.dicom.Attribute;

import java.util.Arrays;
import java.util.List;

public class DataElement {

	/** Value representations whose value length explicit VR encoding holds in 16 bits. */
	private static final List<String> SHORT_LENGTH_VRS = Arrays.asList("AE", "AS", "AT", "CS", "DA",
			"DS", "DT", "FL", "FD", "IS", "LO", "LT", "PN", "SH", "SL", "SS", "ST", "TM", "UI", "UL", "US");

	public final int tag;
	private final Attribute mAttribute;

	DataElement(Attribute attribute) {
		mAttribute = attribute;
		tag = attribute.getGroup() << 16 | attribute.getElement();
	}

	public int getTag() {
		return tag;
	}

	/**
	 * False when the writer's explicit VR encoding has no room for the value: a value of a
	 * 16-bit length VR that is longer than 65535 bytes.
	 */
	public boolean canBeWritten() {
		return !SHORT_LENGTH_VRS.contains(mAttribute.getVRAsString()) || mAttribute.getPaddedVL() <= 0xFFFF;
	}
}
