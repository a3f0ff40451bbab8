// Stand-in for the outside DICOM library's verification user (see README): a C-ECHO through
// pixelmed.
package fr.apteryx.imageio.dicom;

import com.pixelmed.network.VerificationSOPClassSCU;

import java.io.IOException;

public class VerificationSCU {

	private final PeerAE mPeer;

	public VerificationSCU(PeerAE peer) {
		mPeer = peer;
	}

	public void verify() throws DicomException, IOException {
		try {
			new VerificationSOPClassSCU(mPeer.mAddress.getHostAddress(), mPeer.mPort, mPeer.mCalledTitle,
					mPeer.mCallingTitle, false, 0);
		} catch (com.pixelmed.dicom.DicomException | com.pixelmed.network.DicomNetworkException e) {
			throw new DicomException(e.getMessage(), e);
		}
	}
}
