// Stand-in for the outside DICOM library's status handling (see README): a failure status
// answered by a peer is thrown from genericStatus.
package fr.apteryx.imageio.dicom;

import java.io.IOException;

import javax.imageio.IIOException;

class Util {

	static void genericStatus(String sopInstanceUID) throws IOException {
		throw new IIOException("The peer answered the store of " + sopInstanceUID + " with a failure status");
	}
}
