// Stand-in for the outside DICOM library's tag constants (see README): the tags the viewer names,
// packed as group << 16 | element.
package fr.apteryx.imageio.dicom;

public class Tag {

	public static final int ImagerPixelSpacing = 0x00181164;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int PatientBirthDate = 0x00100030;
	public static final int StudyDate = 0x00080020;
	public static final int StudyDescription = 0x00081030;
	public static final int SeriesDescription = 0x0008103E;
	public static final int StudyID = 0x00200010;
	public static final int SeriesNumber = 0x00200011;
	public static final int InstanceNumber = 0x00200013;
	public static final int Rows = 0x00280010;
	public static final int Columns = 0x00280011;
	public static final int PixelSpacing = 0x00280030;
	public static final int EncapsulatedDocument = 0x00420011;

	public static int getGroupNumber(int tag) {
		return tag >>> 16;
	}

	public static int getElementNumber(int tag) {
		return tag & 0xFFFF;
	}
}
