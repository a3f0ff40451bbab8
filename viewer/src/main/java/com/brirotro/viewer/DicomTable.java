/*
 * Shows a fixed set of DICOM attributes of the active image as a read-only Swing table with three
 * columns: tag label, attribute name and value. DicomTabledata reads each attribute into a value
 * field and builds a matching label field by passing the tag's group and element numbers through
 * changeGEV. It then copies the 66 values into mMetaDataName, turning null or empty ones into
 * blanks, and lays them out as rows in one fixed order. Group 0002 attributes come from the data
 * set of the reader behind the active image panel, and all others come from the DicomMetadata
 * argument. All values live in instance fields, so any field a call does not reassign keeps what
 * an earlier call on the same frame left there.
 */
package com.brirotro.viewer;

import fr.apteryx.imageio.dicom.DataSet;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.Tag;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import treePanel.DicomReaderUtil;

/**
 * A frame that has no content until DicomTabledata fills and shows it. The many String fields
 * carry values and labels from the reading part of that method to the part that builds the rows.
 */
public class DicomTable extends JFrame {

	/**
	 * Value fields, one per displayed attribute. Each is assigned from a tag read in
	 * DicomTabledata and then copied, in the order of mDataName, into one table row. A null or
	 * empty value is shown as a blank cell.
	 */
	private String FileMetaInformationVersion;
	private String MediaStorageSOPClassUID;
	private String MediaStorageSOPInstanceUID;
	private String SpecificCharecterSet;

	private String InstanceCreationDate;
	private String InstanceCreationTime;
	private String AccessionNumber;

	private String AcquisitionDate;
	private String AcquisitionTime;

	private String Modality;
	private String Manufacturer;
	private String InstitutionName;
	private String StudyDescription;
	private String ReferringPhysiciansName;
	private String PerformingPhysiciansName;

	private String PatientID;
	private String PatientsBirthDate;
	private String PatientsSex;

	private String KVP;
	private String Exposure;

	private String PatientName;

	private String SeriesDescription;

	private String StudyID;
	private String SeriesNumber;
	private String InstanceNumber;

	private String SamplesPerPixel;
	private String PhotometricInterpretation;
	private String NumberOfFrames;
	private String Rows;
	private String Columns;
	private String BitsAllocated;
	private String BitsStored;
	private String HighBit;
	private String PixelRepresentation;

	private String PixelData;

	private String TransferSyntaxUID;
	private String ManufacturerModelNumber;
	private String ImageType;
	private String SOPClassUID;
	private String SOPInstanceUID;
	private String StudyDate;
	private String StudyTime;

	private String BoadyPartExamined;
	private String DeviceSerialNumber;
	private String PlateID;
	private String SoftwareVersion;
	private String ImagerPixelSpacing;
	private String PlateType;
	private String AcquisitionDeviceProcessingCode;
	private String ReferencedSOPClassUID;
	private String CassseteOrientation;
	private String CassateSize;
	private String Sensitivity;
	private String ViewPosition;
	private String ExposureOnPlate;

	private String StudyInstanceUID;
	private String SeriesInstanceUID;
	private String PatientOrientation;
	private String ImagesInAcquisition;

	private String PlanarConfiguration;
	private String PixelSpacing;
	private String RescaleIntercept;
	private String RescaleSlope;
	private String RescaleType;
	private String LUTDescriptor;
	private String LUTExplanation;

	// Group - Element
	private String TransferSyntaxUIDGE;
	/**
	 * Label fields, one per value field, each holding text of the form XXXX - YYYY with four
	 * upper-case hex digits on each side, built with changeGEV. A label and its value share the
	 * name stem and end up in the same table row.
	 */
	private String ImageTypeGE;
	private String SOPClassUIDGE;
	private String SOPInstanceUIDGE;
	private String StudyDateGE;
	private String StudyTimeGE;
	private String AccessionNumberGE;
	private String ModalityGE;
	private String ManufacturerGE;
	private String InstitutionNameGE;
	private String StudyDescriptionGE;
	private String PerformingPhysiciansNameGE;

	private String ReferencedSOPClassUIDGE;

	private String PatientsNameGE;
	private String PatientIDGE;
	private String PatientsSexGE;
	private String PatientsBirthDateGE;

	private String KVPGE;
	private String ExposureGE;

	private String StudyInstanceUIDGE;
	private String SeriesInstanceUIDGE;
	private String StudyIDGE;
	private String SeriesNumberGE;

	private String SamplesPerPixelGE;
	private String PhotometricInterpretationGE;
	private String RowsGE;
	private String ColumnsGE;
	private String PixelSpacingGE;
	private String BitsAllocatedGE;
	private String BitsStoredGE;
	private String HighBitGE;
	private String PixelRepresentationGE;
	private String RescaleInterceptGE;
	private String RescaleSlopeGE;
	private String PixelDataGE;

	private String ReferringPhysiciansNameGE;
	private String InstanceNumberGE;
	private String NumberOfFramesGE;
	private String LUTExplanationGE;

	private String FileMetaElementsGroupLengthGE;
	private String MediaStorageSOPClassUIDGE;
	private String MediaStorageSOPInstanceUIDGE;
	private String SpecificCharecterSetGE;
	private String InstanceCreationDateGE;
	private String InstanceCreationTimeGE;

	private String AcquisitionDateGE;
	private String AcquisitionTimeGE;

	private String SeriesDescriptionGE;

	private String ManufacturerModelNumberGE;
	private String BoadyPartExaminedGE;
	private String DeviceSerialNumberGE;
	private String PlateIDGE;
	private String SoftwareVersionGE;
	private String ImagerPixelSpacingGE;
	private String PlateTypeGE;
	private String LUTDescriptorGE;
	private String RescaleTypeGE;
	private String PlanarConfigurationGE;
	private String SensitivityGE;
	private String AcquisitionDeviceProcessingCodeGE;
	private String CassseteOrientationGE;
	private String CassateSizeGE;
	private String ViewPositionGE;
	private String ExposureOnPlateGE;
	private String PatientOrientationGE;

	private String ImagesInAcquisitionGE;

	/**
	 * Set at the start of every DicomTabledata call and used for every attribute read outside
	 * group 0002.
	 */
	private DicomMetadata mDicomMetaData;
	/**
	 * Holds the 66 display values, with four spare slots. It must be at least as long as
	 * mDataName, otherwise the copy loop throws, and the outer catch shows an error instead.
	 */
	private String[] mMetaDataName = new String[70];
	/**
	 * Headers for the three cells each row carries: the padded tag label, the literal attribute
	 * name and the value.
	 */
	private String[] columnNames = { "GROUP-ELEMENT", "META DATA NAME",
			"META DATA VALUE" };

	/**
	 * Left-pads a hex string with zeros to four characters and upper-cases it, giving one
	 * fixed-width half of a label. For example "10" becomes "0010", "d" becomes "000D", and "7fe0"
	 * is already four long, so it only becomes "7FE0". A null argument throws at num.length().
	 */
	public String changeGEV(String num) {

		int lenOfNum = num.length();
		// One of the four branches always assigns str, so the toUpperCase call below never runs on
		// null.
		String str = null;

		if (lenOfNum == 1) {

			str = "000" + num;

		} else if (lenOfNum == 2) {

			str = "00" + num;

		} else if (lenOfNum == 3) {

			str = "0" + num;

		} else {

			// Strings of four or more characters land here unchanged, and so does an empty string,
			// which falls through every length test and comes back empty.
			str = "" + num;

		}
		// Integer.toHexString yields lower-case letters, so upper-casing here gives labels such as
		// 7FE0 rather than 7fe0, whatever branch ran.
		return str.toUpperCase();
	}

	/**
	 * Reads each attribute, builds one row per attribute and shows the frame. Group 0002 values
	 * (transfer syntax and file meta elements) come from the active reader's data set ds, and all
	 * other values come from dicMetaData, so one table can mix both sources. Any exception thrown
	 * anywhere below reaches the outer catch, which shows it in place of the frame.
	 */
	public void DicomTabledata(DicomMetadata dicMetaData) {
		// Every step down to setVisible sits in this try. A failure in any lookup, read or cast
		// therefore ends in the error dialog at the bottom instead of reaching the caller.
		try {

			// The title and layout are applied before the reader check, so a call that returns
			// early still leaves them set on the hidden frame.
			this.setTitle("MediMatrix Eye DICOM META DATA INFORMATION");

			// This layout goes on the frame's current content pane. setContentPane further down
			// replaces that pane with the scroll pane, so the layout does not govern the final
			// view.
			this.getContentPane().setLayout(new BorderLayout());

			mDicomMetaData = dicMetaData;

			// The group 0002 source comes from the application singleton rather than from
			// dicMetaData. The file meta rows therefore reflect whichever image panel is active
			// when this runs. A null active panel throws here, and the outer catch reports it.
			DicomReaderUtil reader = DICOMApplication.getInstance()
					.getActiveImagePanel().getCurrentDicomReaderUtil();
			// With no reader the method returns quietly: no table is built, no dialog appears, and
			// the frame stays hidden.
			if (reader == null)
				return;
			DataSet ds = reader.getDataSet();

			// 전송 구문 UID
			TransferSyntaxUID = ds.getString(0x00020010);
			// Every label follows this pattern: group and element numbers from Tag, each turned
			// into hex, padded by changeGEV and joined by " - ". If Tag gives group 0x2 and
			// element 0x10, the hex strings "2" and "10" become "0002 - 0010".
			TransferSyntaxUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00020010))) + " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00020010)));

			// 환자 이름
			PatientName = mDicomMetaData.getDataSet().getString(Tag.PatientName);
			PatientsNameGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.PatientName)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.PatientName)));

			// 이미지 타입
			Object ob = null;
			// ImageType can hold several values. The object form is tried first so that its parts
			// can be joined. If getObject fails or the result is not a String[], the cast throws
			// and the catch falls back to a plain string read.
			try {

				ob = mDicomMetaData.getDataSet().getObject(0x00080008);

				String[] strImType = (String[]) ob;

				// Only arrays with two or more parts are joined, so {"ORIGINAL", "PRIMARY"} gives
				// ORIGINAL \ PRIMARY. A null array or a one-element array leaves ImageType
				// unassigned, so it keeps the value from an earlier call or stays null and shows
				// as blank.
				if (strImType != null && strImType.length >= 2) {
					// The field is reset before appending. Otherwise += would start from an
					// earlier call's text, or from the word null when the field is still null.
					ImageType = "";
					for (int i = 0; i < strImType.length; i++) {

						ImageType += strImType[i];

						// The separator goes only between parts, never after the last one.
						if (i != strImType.length - 1) {
							ImageType += " \\ ";
						}
					}
				}
			} catch (Exception e) {
				// The fallback reads the same tag as one string and does no splitting or joining.
				// If this read also throws, the outer catch takes over.
				ImageType = mDicomMetaData.getDataSet().getString(0x00080008);
			}
			ImageTypeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080008)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080008)));

			// SOP Class UID - DICOM Format Identifier
			SOPClassUID = mDicomMetaData.getDataSet().getString(0x00080016);
			SOPClassUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080016)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080016)));

			// SOP Instance UID
			SOPInstanceUID = mDicomMetaData.getDataSet().getString(0x00080018);
			SOPInstanceUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080018)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080018)));

			// 스터디 일자
			StudyDate = mDicomMetaData.getDataSet().getString(Tag.StudyDate);
			StudyDateGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.StudyDate)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.StudyDate)));

			// 스터디 시각
			StudyTime = mDicomMetaData.getDataSet().getString(0x00080030);
			StudyTimeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080030)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080030)));

			// 검사번호
			AccessionNumber = mDicomMetaData.getDataSet().getString(0x00080050);
			AccessionNumberGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080050)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080050)));

			// 방법(진단 타입)
			Modality = mDicomMetaData.getDataSet().getString(0x00080060);
			ModalityGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080060)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080060)));

			// 제작사(회사 장비)
			Manufacturer = mDicomMetaData.getDataSet().getString(0x00080070);
			ManufacturerGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080070)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080070)));

			// 병원 이름
			InstitutionName = mDicomMetaData.getDataSet().getString(0x00080080);
			InstitutionNameGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080080)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080080)));

			// 의뢰의 이름
			ReferringPhysiciansName = mDicomMetaData.getDataSet().getString(
					0x00080090);
			ReferringPhysiciansNameGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080090)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080090)));

			// 검사에 대한 설명
			StudyDescription = mDicomMetaData.getDataSet().getString(Tag.StudyDescription);
			StudyDescriptionGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.StudyDescription)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.StudyDescription)));

			// 참조된 SOP 클래스 UID
			ReferencedSOPClassUID = mDicomMetaData.getDataSet().getString(
					0x00081150);
			// When getString returns null for 0008,1150, the row repeats the SOP Class UID read
			// just above instead of showing a blank. The label still names 0008,1150.
			if (ReferencedSOPClassUID == null)
				ReferencedSOPClassUID = SOPClassUID;
			ReferencedSOPClassUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00081150)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00081150)));

			// 수행 의뢰 자의 이름
			PerformingPhysiciansName = mDicomMetaData.getDataSet().getString(
					0x00081050);
			PerformingPhysiciansNameGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00081050)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00081050)));

			// 환자 ID
			PatientID = mDicomMetaData.getDataSet().getString(Tag.PatientID);
			PatientIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.PatientID)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.PatientID)));

			// 환자 생년월일
			PatientsBirthDate = mDicomMetaData.getDataSet()
					.getString(Tag.PatientBirthDate);
			PatientsBirthDateGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.PatientBirthDate)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.PatientBirthDate)));

			// 환자 성별
			PatientsSex = mDicomMetaData.getDataSet().getString(0x00100040);
			PatientsSexGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00100040)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00100040)));

			// KVP
			KVP = mDicomMetaData.getDataSet().getString(0x00180060);
			// KVP, Exposure, NumberOfFrames and PatientOrientation get fixed texts when they are
			// null. Those texts are non-empty, so these rows never take the blank fill in the copy
			// loop.
			if (KVP == null)
				KVP = "0.0";

			KVPGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(0x00180060)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00180060)));

			// Exposure(밀리 암페어 초, mAs)
			Exposure = mDicomMetaData.getDataSet().getString(0x00181152);
			// The " 000" default keeps its leading space through the copy loop, because the loop
			// only replaces null or empty values.
			if (Exposure == null)
				Exposure = " 000";

			ExposureGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(0x00181152)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181152)));

			// 스터디 인스턴스 UID
			StudyInstanceUID = mDicomMetaData.getDataSet().getString(0x0020000D);
			StudyInstanceUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x0020000D)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x0020000D)));

			// 시리즈 인스턴스 UID
			SeriesInstanceUID = mDicomMetaData.getDataSet().getString(0x0020000E);
			SeriesInstanceUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x0020000E)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x0020000E)));

			// 스터디 ID
			StudyID = mDicomMetaData.getDataSet().getString(Tag.StudyID);
			StudyIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.StudyID)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.StudyID)));

			// 시리즈 넘버
			SeriesNumber = mDicomMetaData.getDataSet().getString(Tag.SeriesNumber);
			SeriesNumberGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.SeriesNumber)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.SeriesNumber)));

			// 이미지 넘버
			InstanceNumber = mDicomMetaData.getDataSet().getString(Tag.InstanceNumber);
			InstanceNumberGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.InstanceNumber)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.InstanceNumber)));

			// 픽셀값 당 샘플(흑백=1)
			SamplesPerPixel = mDicomMetaData.getDataSet().getString(0x00280002);
			// From here through the pixel tags, each value and its label come from the same int,
			// so each of these labels names the tag that was read.
			SamplesPerPixelGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280002)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280002)));

			// 포토메트릭 해석
			PhotometricInterpretation = mDicomMetaData.getDataSet().getString(
					0x00280004);
			PhotometricInterpretationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280004)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280004)));

			// 이미지 당 프레임
			NumberOfFrames = mDicomMetaData.getDataSet().getString(0x00280008);
			// A missing frame count is shown as 0 rather than as a blank cell.
			if (NumberOfFrames == null)
				NumberOfFrames = "0";
			NumberOfFramesGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280008)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280008)));

			// 픽셀 행 수
			Rows = mDicomMetaData.getDataSet().getString(Tag.Rows);
			// Rows and Columns use the Tag constants both for the read and for the label, so both
			// follow the constant together.
			RowsGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(Tag.Rows)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.Rows)));

			// 픽셀 열 수
			Columns = mDicomMetaData.getDataSet().getString(Tag.Columns);
			ColumnsGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(Tag.Columns)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.Columns)));

			// 픽셀값당 할당 된 비트수
			BitsAllocated = mDicomMetaData.getDataSet().getString(0x00280100);
			BitsAllocatedGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280100)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280100)));

			// 픽셀값당 저장된 비트수
			BitsStored = mDicomMetaData.getDataSet().getString(0x00280101);
			BitsStoredGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280101)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280101)));

			// 정보를 포함하는 최상위 비트
			HighBit = mDicomMetaData.getDataSet().getString(0x00280102);
			HighBitGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280102)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280102)));

			// 픽셀에 대한 데이터 표현
			PixelRepresentation = mDicomMetaData.getDataSet().getString(
					0x00280103);
			PixelRepresentationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280103)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280103)));

			// 픽셀 데이터
			PixelData = mDicomMetaData.getDataSet().getString(0x7FE00010);
			// Group 0x7FE0 already has four hex digits, so changeGEV only upper-cases it and the
			// label reads 7FE0 followed by the padded element. The value is whatever string form
			// getString gives for this tag.
			PixelDataGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x7FE00010)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x7FE00010)));

			// 파일 메타 정보 버전 (0002,0001)
			ob = ds.getObject(0x00020001);
			// File Meta Information Version is read as a byte[] and shown as its first two bytes
			// in signed decimal, so {0, 1} becomes "0 , 1". Any other object type makes the cast
			// throw with no local catch, which the outer catch reports in place of the window. An array
			// shorter than two leaves the field unassigned.
			byte[] bt = (byte[]) ob;

			if (bt != null && bt.length >= 2) {
				FileMetaInformationVersion = bt[0] + " , " + bt[1];
			}
			// The label is built from 0002,0001, the same tag whose bytes were formatted above, so
			// this row reads 0002 - 0001.
			FileMetaElementsGroupLengthGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00020001)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00020001)));

			// 미디어 저장 SOP 클래스 UID (0002,0002)
			MediaStorageSOPClassUID = ds.getString(0x00020002);
			// Both media storage UIDs are read from ds, the active reader's data set, as the
			// transfer syntax is, and not from dicMetaData.
			MediaStorageSOPClassUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00020002)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00020002)));

			// 미디어 저장 SOP 인스턴스 UID (0002,0003)
			MediaStorageSOPInstanceUID = ds.getString(0x00020003);
			MediaStorageSOPInstanceUIDGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00020003)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00020003)));

			// 캐릭터 셋 종류 (0008,0005)
			SpecificCharecterSet = mDicomMetaData.getDataSet().getString(
					0x00080005);
			// The specific character set sits in group 0008, so it is read from dicMetaData even
			// though it is listed among the group 0002 reads.
			SpecificCharecterSetGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080005)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080005)));

			// 인스턴스 생성 일자 (0008,0012)
			InstanceCreationDate = mDicomMetaData.getDataSet().getString(
					0x00080012);
			InstanceCreationDateGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080012)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080012)));

			// 인스턴스 생성 시간 (0008,0013)
			InstanceCreationTime = mDicomMetaData.getDataSet().getString(
					0x00080013);
			InstanceCreationTimeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080013)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080013)));

			// 검사 수집 일자 (0008,0022)
			AcquisitionDate = mDicomMetaData.getDataSet().getString(0x00080022);
			AcquisitionDateGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080022)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080022)));

			// 검사 수집 시간 (0008,0032)
			AcquisitionTime = mDicomMetaData.getDataSet().getString(0x00080032);
			AcquisitionTimeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080032)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080032)));

			// 참조된 의뢰 내과 의사 (0008,0090)
			ReferringPhysiciansName = mDicomMetaData.getDataSet().getString(
					0x00080090);
			ReferringPhysiciansNameGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00080090)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00080090)));

			// 시리즈 설명 (0008,103E)
			SeriesDescription = mDicomMetaData.getDataSet().getString(Tag.SeriesDescription);
			SeriesDescriptionGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.SeriesDescription)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.SeriesDescription)));

			// 제조사 모델번호 (0008,1090)
			ManufacturerModelNumber = mDicomMetaData.getDataSet().getString(
					0x00081090);
			ManufacturerModelNumberGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00081090)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00081090)));

			// 부분 신체부위 (0018,0015)
			BoadyPartExamined = mDicomMetaData.getDataSet().getString(0x00180015);
			BoadyPartExaminedGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00180015)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00180015)));

			// 디바이스 시리얼번호 (0018,1000)
			DeviceSerialNumber = mDicomMetaData.getDataSet()
					.getString(0x00181000);
			DeviceSerialNumberGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00181000)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181000)));

			// 판 아이디 (0018,1004)
			PlateID = mDicomMetaData.getDataSet().getString(0x00181004);
			PlateIDGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(0x00181004)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181004)));

			// 소프트웨어 버젼 (0018,1020)
			SoftwareVersion = mDicomMetaData.getDataSet().getString(0x00181020);
			SoftwareVersionGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00181020)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181020)));

			// 이미저 픽셀 간격 (0018,1164)
			ob = mDicomMetaData.getDataSet().getObject(Tag.ImagerPixelSpacing);
			// Imager pixel spacing is cast to Double[], and no local catch surrounds the cast. A
			// value of any other type throws and ends the method in the error dialog. With two or
			// more entries, such as {0.1, 0.1}, the first two give 0.1 \ 0.1. A null array or one
			// with fewer entries leaves the field unassigned.
			Double[] pixelsize = (Double[]) ob;

			if (pixelsize != null && pixelsize.length >= 2) {
				ImagerPixelSpacing = pixelsize[0] + " \\ " + pixelsize[1];
			}
			ImagerPixelSpacingGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.ImagerPixelSpacing)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.ImagerPixelSpacing)));

			// 판형식 (0018,1260)
			PlateType = mDicomMetaData.getDataSet().getString(0x00181260);
			PlateTypeGE = changeGEV(Integer.toHexString(Tag.getGroupNumber(0x00181260)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181260)));

			// 검사수집장치 코드 (0018,1401)
			AcquisitionDeviceProcessingCode = mDicomMetaData.getDataSet()
					.getString(0x00181401);
			AcquisitionDeviceProcessingCodeGE = changeGEV(Integer
					.toHexString(Tag.getGroupNumber(0x00181401)))
					+ " - "
					+ changeGEV(Integer
							.toHexString(Tag.getElementNumber(0x00181401)));

			// CassetteOrientation (0018,1402)
			CassseteOrientation = mDicomMetaData.getDataSet()
					.getString(0x00181402);
			CassseteOrientationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00181402)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181402)));

			// Cassette Size (0018,1403)
			CassateSize = mDicomMetaData.getDataSet().getString(0x00181403);
			CassateSizeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00181403)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181403)));

			// 센서티비티 (0018,6000)
			Sensitivity = mDicomMetaData.getDataSet().getString(0x00186000);
			SensitivityGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00186000)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00186000)));

			// View Position (0018,5101)
			ViewPosition = mDicomMetaData.getDataSet().getString(0x00185101);
			ViewPositionGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00185101)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00185101)));

			// Exposure on Plate (0018,1404)
			ExposureOnPlate = mDicomMetaData.getDataSet().getString(0x00181404);
			ExposureOnPlateGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00181404)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00181404)));

			// 환자 방향 (0020,0020)
			PatientOrientation = mDicomMetaData.getDataSet().getString(0x00200020);
			if (PatientOrientation == null)
				PatientOrientation = "0";
			PatientOrientationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00200020)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00200020)));

			// 수집이미지 (0020,1002)
			ImagesInAcquisition = mDicomMetaData.getDataSet().getString(0x00201002);
			ImagesInAcquisitionGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00201002)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00201002)));

			// 평면 구성 (0028,0006)
			PlanarConfiguration = mDicomMetaData.getDataSet().getString(0x00280006);
			PlanarConfigurationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00280006)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00280006)));

			// 픽셀간격 (0028,0030)
			ob = mDicomMetaData.getDataSet().getObject(Tag.PixelSpacing);
			// Same cast and two-entry rule as for imager pixel spacing, reusing the ob and
			// pixelsize locals. An earlier call's PixelSpacing survives when this array is null or
			// short.
			pixelsize = (Double[]) ob;

			if (pixelsize != null && pixelsize.length >= 2) {
				PixelSpacing = pixelsize[0] + " \\ " + pixelsize[1];
			}

			PixelSpacingGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(Tag.PixelSpacing)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(Tag.PixelSpacing)));

			// PixelRescaleIntercept (0028,1052)
			RescaleIntercept = mDicomMetaData.getDataSet().getString(0x00281052);
			RescaleInterceptGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00281052)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00281052)));

			// Rescale Slope (0028,1053)
			RescaleSlope = mDicomMetaData.getDataSet().getString(0x00281053);
			RescaleSlopeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00281053)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00281053)));

			// Rescale Type (0028,1054)
			RescaleType = mDicomMetaData.getDataSet().getString(0x00281054);
			RescaleTypeGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00281054)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00281054)));

			// LUT Descriptor (VOI LUT 시퀀스 문자열에서 추출)
			String strIm = mDicomMetaData.getDataSet().getString(0x00283010);

			// The LUT text is parsed out of the string form of 0028,3010. The descriptor is the
			// text between "r = " and "LUT Explanat", and the explanation is the text between "ion
			// = " and "LUT Da". If a marker is missing or an end marker comes before its start
			// marker, that row stays empty.
			if (strIm != null && strIm.indexOf("r = ") >= 0
					&& strIm.indexOf("LUT Explanat") >= strIm.indexOf("r = ") + 4)

				LUTDescriptor = strIm.substring(
						(strIm.indexOf("r = ")) + 4,
						strIm.indexOf("LUT Explanat"));

			// The label is built from 0028,3002, while the descriptor text was parsed from
			// 0028,3010. The row therefore shows a different tag from the one the value came from.
			LUTDescriptorGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00283002)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00283002)));

			// LUT Explanation
			if (strIm != null && strIm.indexOf("ion = ") >= 0
					&& strIm.indexOf("LUT Da") >= strIm.indexOf("ion = ") + 6)
				LUTExplanation = strIm.substring(
						(strIm.indexOf("ion = ")) + 6,
						strIm.indexOf("LUT Da"));

			// Likewise, this label comes from 0028,3003, while the explanation text was parsed
			// from 0028,3010.
			LUTExplanationGE = changeGEV(Integer.toHexString(Tag
					.getGroupNumber(0x00283003)))
					+ " - "
					+ changeGEV(Integer.toHexString(Tag.getElementNumber(0x00283003)));

			// The order of values here is the row order of data: index i feeds row i, from
			// TransferSyntaxUID at 0 to LUTExplanation at 65. Inserting, removing or reordering an
			// entry must be mirrored in data, and the length must stay within mMetaDataName. The
			// defaults and fallbacks above have already been applied when the fields are read
			// here.
			String[] mDataName = { TransferSyntaxUID, PatientName, PatientID,
					PatientsBirthDate, PatientsSex, StudyInstanceUID, StudyID,
					StudyDate, StudyTime, StudyDescription, SeriesInstanceUID,
					SeriesDescription, SeriesNumber, InstanceNumber, Modality,
					SOPClassUID, SOPInstanceUID, ReferencedSOPClassUID,
					AccessionNumber, InstitutionName, ReferringPhysiciansName,
					PerformingPhysiciansName, Exposure, ImageType,
					Manufacturer, PhotometricInterpretation, NumberOfFrames,
					KVP, Rows, Columns, BitsAllocated, BitsStored, HighBit,
					SamplesPerPixel, PixelRepresentation, PixelData,
					PixelSpacing, ImagerPixelSpacing, BoadyPartExamined,
					FileMetaInformationVersion, MediaStorageSOPClassUID,
					MediaStorageSOPInstanceUID, SpecificCharecterSet,
					InstanceCreationDate, InstanceCreationTime, AcquisitionDate,
					AcquisitionTime, AcquisitionDeviceProcessingCode,
					ManufacturerModelNumber, DeviceSerialNumber,
					SoftwareVersion, PlateID, PlateType, CassseteOrientation,
					CassateSize, Sensitivity, ViewPosition, ExposureOnPlate,
					PatientOrientation, ImagesInAcquisition, PlanarConfiguration,
					RescaleIntercept, RescaleSlope, RescaleType, LUTDescriptor,
					LUTExplanation };

			// Meta Data 없을 시 공백 처리
			for (int i = 0; i < mDataName.length; i++) {
				// Null and empty values both become a single space, so a missing tag shows as
				// blank rather than as the text null. After the two-space prefix added in data,
				// such a cell holds three spaces.
				if (mDataName[i] != null && !mDataName[i].isEmpty())
					mMetaDataName[i] = mDataName[i];
				else
					mMetaDataName[i] = " ";
			}

			// Each row is a label, a name and a value, and every cell is prefixed by two spaces.
			// The name cells are literals, separate from the field names, so renaming a field
			// changes nothing on screen. Rows after index 65 of mMetaDataName are never used.
			Object[][] data = {
					{ "  " + TransferSyntaxUIDGE, "  TransferSyntaxUID",
							"  " + mMetaDataName[0] },
					{ "  " + PatientsNameGE, "  PatientName",
							"  " + mMetaDataName[1] },
					{ "  " + PatientIDGE, "  PatientID",
							"  " + mMetaDataName[2] },
					{ "  " + PatientsBirthDateGE, "  PatientsBirthDate",
							"  " + mMetaDataName[3] },
					{ "  " + PatientsSexGE, "  PatientsSex",
							"  " + mMetaDataName[4] },
					{ "  " + StudyInstanceUIDGE, "  StudyInstanceUID",
							"  " + mMetaDataName[5] },
					{ "  " + StudyIDGE, "  StudyID", "  " + mMetaDataName[6] },
					{ "  " + StudyDateGE, "  StudyDate",
							"  " + mMetaDataName[7] },
					{ "  " + StudyTimeGE, "  StudyTime",
							"  " + mMetaDataName[8] },
					{ "  " + StudyDescriptionGE, "  StudyDescription",
							"  " + mMetaDataName[9] },
					{ "  " + SeriesInstanceUIDGE, "  SeriesInstanceUID",
							"  " + mMetaDataName[10] },
					{ "  " + SeriesDescriptionGE, "  SeriesDescription",
							"  " + mMetaDataName[11] },
					{ "  " + SeriesNumberGE, "  SeriesNumber",
							"  " + mMetaDataName[12] },
					{ "  " + InstanceNumberGE, "  InstanceNumber",
							"  " + mMetaDataName[13] },
					{ "  " + ModalityGE, "  Modality",
							"  " + mMetaDataName[14] },
					{ "  " + SOPClassUIDGE, "  SOPClassUID",
							"  " + mMetaDataName[15] },
					{ "  " + SOPInstanceUIDGE, "  SOPInstanceUID",
							"  " + mMetaDataName[16] },
					{ "  " + ReferencedSOPClassUIDGE,
							"  ReferencedSOPClassUID",
							"  " + mMetaDataName[17] },
					{ "  " + AccessionNumberGE, "  AccessionNumber",
							"  " + mMetaDataName[18] },
					{ "  " + InstitutionNameGE, "  InstitutionName",
							"  " + mMetaDataName[19] },
					{ "  " + ReferringPhysiciansNameGE,
							"  ReferringPhysiciansName",
							"  " + mMetaDataName[20] },
					{ "  " + PerformingPhysiciansNameGE,
							"  PerformingPhysiciansName",
							"  " + mMetaDataName[21] },
					{ "  " + ExposureGE, "  Exposure",
							"  " + mMetaDataName[22] },
					{ "  " + ImageTypeGE, "  ImageType",
							"  " + mMetaDataName[23] },
					{ "  " + ManufacturerGE, "  Manufacturer",
							"  " + mMetaDataName[24] },
					{ "  " + PhotometricInterpretationGE,
							"  PhotometricInterpretation",
							"  " + mMetaDataName[25] },
					{ "  " + NumberOfFramesGE, "  NumberOfFrames",
							"  " + mMetaDataName[26] },
					{ "  " + KVPGE, "  KVP",
							"  " + mMetaDataName[27] },
					{ "  " + RowsGE, "  Rows",
							"  " + mMetaDataName[28] },
					{ "  " + ColumnsGE, "  Columns",
							"  " + mMetaDataName[29] },
					{ "  " + BitsAllocatedGE, "  BitsAllocated",
							"  " + mMetaDataName[30] },
					{ "  " + BitsStoredGE, "  BitsStored",
							"  " + mMetaDataName[31] },
					{ "  " + HighBitGE, "  HighBit",
							"  " + mMetaDataName[32] },
					{ "  " + SamplesPerPixelGE, "  SamplesPerPixel",
							"  " + mMetaDataName[33] },
					{ "  " + PixelRepresentationGE,
							"  PixelRepresentation", "  " + mMetaDataName[34] },
					{ "  " + PixelDataGE, "  PixelData",
							"  " + mMetaDataName[35] },
					{ "  " + PixelSpacingGE, "  PixelSpacing",
							"  " + mMetaDataName[36] },
					{ "  " + ImagerPixelSpacingGE, "  ImagerPixelSpacing",
							"  " + mMetaDataName[37] },
					{ "  " + BoadyPartExaminedGE, "  BoadyPartExamined",
							"  " + mMetaDataName[38] },
					{ "  " + FileMetaElementsGroupLengthGE,
							"  FileMetaElementsGroupLength",
							"  " + mMetaDataName[39] },
					{ "  " + MediaStorageSOPClassUIDGE,
							"  MediaStorageSOPClassUID",
							"  " + mMetaDataName[40] },
					{ "  " + MediaStorageSOPInstanceUIDGE,
							"  MediaStorageSOPInstanceUID",
							"  " + mMetaDataName[41] },
					{ "  " + SpecificCharecterSetGE,
							"  SpecificCharecterSet",
							"  " + mMetaDataName[42] },
					{ "  " + InstanceCreationDateGE,
							"  InstanceCreationDate",
							"  " + mMetaDataName[43] },
					{ "  " + InstanceCreationTimeGE,
							"  InstanceCreationTime",
							"  " + mMetaDataName[44] },
					{ "  " + AcquisitionDateGE, "  AcquisitionDate",
							"  " + mMetaDataName[45] },
					{ "  " + AcquisitionTimeGE, "  AcquisitionTime",
							"  " + mMetaDataName[46] },
					{ "  " + AcquisitionDeviceProcessingCodeGE,
							"  AcquisitionDeviceProcessingCode ",
							"  " + mMetaDataName[47] },
					{ "  " + ManufacturerModelNumberGE,
							"  MaufacturerModelNumber",
							"  " + mMetaDataName[48] },
					{ "  " + DeviceSerialNumberGE, "  DeviceSerialNumber",
							"  " + mMetaDataName[49] },
					{ "  " + SoftwareVersionGE, "  SoftwareVersion",
							"  " + mMetaDataName[50] },
					{ "  " + PlateIDGE,
							"  PlateID",
							"  " + mMetaDataName[51] },
					{ "  " + PlateTypeGE,
							"  PlateType",
							"  " + mMetaDataName[52] },
					{ "  " + CassseteOrientationGE, "  CassseteOrientation",
							"  " + mMetaDataName[53] },
					{ "  " + CassateSizeGE, "  CassateSize",
							"  " + mMetaDataName[54] },
					{ "  " + SensitivityGE,
							"  Sensitivity",
							"  " + mMetaDataName[55] },
					{ "  " + ViewPositionGE, "  ViewPosition",
							"  " + mMetaDataName[56] },
					{ "  " + ExposureOnPlateGE, "  ExposureOnPlate",
							"  " + mMetaDataName[57] },
					{ "  " + PatientOrientationGE,
							"  PatientOrientation",
							"  " + mMetaDataName[58] },
					{ "  " + ImagesInAcquisitionGE,
							"  ImagesInAcquisition",
							"  " + mMetaDataName[59] },
					{ "  " + PlanarConfigurationGE,
							"  PlanarConfiguration",
							"  " + mMetaDataName[60] },
					{ "  " + RescaleInterceptGE, "  RescaleIntercept",
							"  " + mMetaDataName[61] },
					{ "  " + RescaleSlopeGE, "  RescaleSlope",
							"  " + mMetaDataName[62] },
					{ "  " + RescaleTypeGE, "  RescaleType",
							"  " + mMetaDataName[63] },
					{ "  " + LUTDescriptorGE, "  LUTDescriptor",
							"  " + mMetaDataName[64] },
					{ "  " + LUTExplanationGE, "  LUTExplanation",
							"  " + mMetaDataName[65] } };

			// JTable(Object[][], Object[]) builds a default model over these arrays. Because
			// setEnabled(false) follows, cells cannot be selected or edited, which keeps the table
			// display-only.
			JTable table = new JTable(data, columnNames);
			// The preferred viewport size of 800 by 620 pixels drives the frame size that pack
			// computes below.
			table.setPreferredScrollableViewportSize(new Dimension(800, 620));
			// Stretches the table to the full viewport height, so a table shorter than the view
			// still fills the visible area.
			table.setFillsViewportHeight(true);
			table.setEnabled(false);

			JScrollPane scrollPane = new JScrollPane(table);

			// The horizontal bar is always drawn. JTable's default auto-resize still fits the
			// columns to the viewport width.
			scrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			// Replaces the content pane set up earlier, so the scroll pane fills the whole frame.
			this.setContentPane(scrollPane);

			// The frame is sized and placed before setVisible, so it first appears at its packed
			// size, with its top-left corner at 165, 35 on screen.
			this.pack();
			this.setLocation(165, 35);
			this.setVisible(true);

		} catch (Exception e) {
			// Any exception from the try, including failed casts and null lookups, is reported in
			// a modal error dialog with no parent window, with the exception text appended. This
			// call then does not show the table frame.
			JOptionPane.showMessageDialog(null, "The meta data of this image cannot be read: " + e, "IMAGE WARNING ", JOptionPane.ERROR_MESSAGE);
		}
	}
}
