// Stand-in for the outside DICOM library's remote application entity (see README): where a
// DicomWriter stores and a VerificationSCU echoes.
package fr.apteryx.imageio.dicom;

import java.net.InetAddress;

public class PeerAE {

	/** The local title used when none is given. */
	static final String DEFAULT_CALLING_TITLE = "STORESCU";

	final InetAddress mAddress;
	final int mPort;
	final String mCallingTitle;
	final String mCalledTitle;

	public PeerAE(InetAddress address, int port, String callingTitle, String calledTitle) {
		mAddress = address;
		mPort = port;
		mCallingTitle = callingTitle == null ? DEFAULT_CALLING_TITLE : callingTitle;
		mCalledTitle = calledTitle;
	}

	public PeerAE(InetAddress address, int port, String calledTitle) {
		this(address, port, null, calledTitle);
	}
}
