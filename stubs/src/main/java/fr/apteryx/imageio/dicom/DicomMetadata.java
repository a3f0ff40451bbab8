// Stand-in for the outside DICOM library's metadata (see README): a whole data set.
package fr.apteryx.imageio.dicom;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import org.w3c.dom.Node;

public class DicomMetadata extends IIOMetadata {

	private final DataSet mDataSet;

	/**
	 * With no format names set by IIOMetadata's implicit constructor, no tree format is supported.
	 */
	DicomMetadata(DataSet dataSet) {
		mDataSet = dataSet;
	}

	public DataSet getDataSet() {
		return mDataSet;
	}

	/** SOP Class UID (0008,0016). */
	public String getSOPClass() {
		return mDataSet.getString(0x00080016);
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public Node getAsTree(String formatName) {
		throw new IllegalArgumentException("No metadata tree format: " + formatName);
	}

	@Override
	public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
		throw new IllegalStateException("Read-only metadata");
	}

	@Override
	public void reset() {
		throw new IllegalStateException("Read-only metadata");
	}
}
