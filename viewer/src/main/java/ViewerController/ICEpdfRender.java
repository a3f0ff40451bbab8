/*
 * Shows a PDF in an ICEpdf viewer frame and keeps the frame's position and size in
 * Export.properties in the user's home folder, a file that also holds connection settings and a
 * main window's bounds. renderPDF builds a new controller and frame on each call, sizes the frame
 * from the stored PDFWindow keys through setPDFFRameLocation, then opens the document and shows
 * the frame. Every move, resize, state change or close of the frame goes through
 * findPDFWindowPosition. That method copies the bounds into the shared fields and has
 * writeFrameLocation rewrite the whole file.
 */
package ViewerController;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

public class ICEpdfRender 
{

	private String mFilePath = null;
	private SwingController mController = null;
	private SwingViewBuilder mFactory = null;
	JPanel mViewerComponentPanel = null;
	JFrame mPDFJFrame = null;
	private static ICEpdfRender sPDFRender;

	/**
	 * Last known PDF frame bounds, loaded from the file when a frame opens and taken from the
	 * frame whenever it moves or resizes.
	 */
	private int mPDFFrameX,mPDFFrameY, mPDFFrameWidth, mPDFFrameHeight;
	
	/**
	 * get instance
	 */
	public static ICEpdfRender getInstance()
	{
		// Created on the first call and reused afterwards, so the bounds fields carry over from
		// one renderPDF call to the next.
		if(sPDFRender==null)
		{
			sPDFRender = new ICEpdfRender();
		}
		return sPDFRender;
	}
	/**
	 * Opens the given PDF in a viewer frame.
	 * @param absoluteFilePath - path to the pdf file.
	 */
	public void renderPDF(String absoluteFilePath)
	{
		mFilePath = absoluteFilePath;
		
		// Each call builds a new controller, viewer panel and frame. Earlier frames are not
		// reused; closeWindow disposes them.
		mController = new SwingController();
		mFactory = new SwingViewBuilder(mController);
		mViewerComponentPanel = mFactory.buildViewerPanel();
		mController.getDocumentViewController().setAnnotationCallback(new MyAnnotationCallback(mController.getDocumentViewController()));
		
		mPDFJFrame = new JFrame("Acme PDF Viewer");
		mPDFJFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				findPDFWindowPosition();
			}
			@Override
			public void windowClosed(WindowEvent e)
			{
				findPDFWindowPosition();
			}
			@Override
			public void windowStateChanged(WindowEvent e)
			{
				findPDFWindowPosition();
			}
		});
		mPDFJFrame.addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) 
			{
				findPDFWindowPosition();
			}
			@Override
			public void componentMoved(ComponentEvent e) {
				findPDFWindowPosition();
			}
		});
		mPDFJFrame.getContentPane().add(mViewerComponentPanel);
		// Size and location are applied before the document opens and the frame is shown.
		setPDFFRameLocation();
		// Now that the GUI is all in place, we can try openning a PDF
		mController.openDocument(mFilePath);
		mPDFJFrame.setVisible(true);

	}
	
	/**
	 * Needs an earlier renderPDF call, because the frame and controller fields stay null until
	 * then. The bounds are saved first, while the frame still reports them; then the frame and
	 * controller are released.
	 */
	public void closeWindow()
	{
		findPDFWindowPosition();
		mPDFJFrame.setVisible(false);
		mPDFJFrame.dispose();
		mController.dispose();
	}
	
	private void setPDFFRameLocation()
	{
		String pathToOtoput = System.getProperty("user.home")+ "/Export.properties";
		File file = new File(pathToOtoput);
		if(file.exists())
		{
			Properties prop;
			try {
				prop = new Properties();
				FileInputStream in = new FileInputStream(file);
				prop.load(in);
				in.close();
				// Keys are parsed in the order X, Y, height, width. A missing or non-integer value
				// makes parseInt throw, the empty catch then skips setSize and setLocation, and
				// any fields parsed before the failing key keep their new values.
				mPDFFrameX = Integer.parseInt(prop
						.getProperty("PDFWindowX"));
				mPDFFrameY = Integer.parseInt(prop
						.getProperty("PDFWindowY"));
				mPDFFrameHeight = Integer.parseInt(prop
						.getProperty("PDFWindowHeight"));
				mPDFFrameWidth = Integer.parseInt(prop
						.getProperty("PDFWindowWidth"));

				// The size counts as unset only when both values are zero, as written before any
				// PDF frame was measured; that case gives 655 wide by 700 high. A single zero is
				// applied as it is.
				if(mPDFFrameHeight == 0 && mPDFFrameWidth == 0)
				{
					mPDFFrameHeight = 700;
					mPDFFrameWidth = 655;
				}
				
				mPDFJFrame.setSize(mPDFFrameWidth, mPDFFrameHeight);
				mPDFJFrame.setLocation(mPDFFrameX, mPDFFrameY);
			} catch (Exception ex) {
			}
		}
		else
		{
			// With no file, the frame opens at 212,100 with a size of 600 by 600.
			mPDFJFrame.setLocation(212, 100);
			mPDFJFrame.setSize(600, 600);
		}
	}
	
	private void findPDFWindowPosition()
	{
		// Without a frame, the fields are written back unchanged.
		if (mPDFJFrame != null) {
			Rectangle rec2 = mPDFJFrame.getBounds();
			mPDFFrameX = (int) rec2.getX();
			mPDFFrameY = (int) rec2.getY();
			mPDFFrameWidth = (int) rec2.getWidth();
			mPDFFrameHeight = (int) rec2.getHeight();
		}
		writeFrameLocation();
	}
	
	private void writeFrameLocation()
	{
		try {
			// Create file
			File file = new File(System.getProperty("user.home")
					+ "/Export.properties");

			// These defaults are written when the file is new or lacks these keys.
			String calledTtle = "LOCALSERVER";
			String callingTtle = "SERVER";
			String ipAddress = "127.0.0.1";
			String portNo = "104";

			int windowX = 0;
			int windowY = 0;
			int windowWidth = 0;
			int windowHeight = 0;

			int PDFX = mPDFFrameX;
			int PDFY = mPDFFrameY;
			int PDFHEIGHT = mPDFFrameHeight;
			int PDFWIDTH = mPDFFrameWidth;

			
			if (!file.exists()) {
				file.createNewFile();
			} else {
				try {
					Properties prop = new Properties();
					FileInputStream in = new FileInputStream(file);
					prop.load(in);
					in.close();

					// A key missing from the file keeps its default above.
					calledTtle = prop.getProperty("calledTtle", calledTtle);
					callingTtle = prop.getProperty("callingTtle", callingTtle);
					ipAddress = prop.getProperty("ipAddress", ipAddress);
					portNo = prop.getProperty("portNo", portNo);
					// WindowX through WindowHeight are parsed in order. If one is missing or not
					// an integer, it and every key after it keep 0, while the four text keys read
					// above are kept.
					windowX = Integer.parseInt(prop.getProperty("WindowX"));
					windowY = Integer.parseInt(prop.getProperty("WindowY"));
					windowWidth = Integer.parseInt(prop
							.getProperty("WindowWidth"));
					windowHeight = Integer.parseInt(prop
							.getProperty("WindowHeight"));
					
				} catch (Exception ex) {
				}
			}
			
			// Opening the stream truncates the file, so any key not written below is lost. Each
			// entry starts with a newline, which Properties.load reads as a blank line.
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(("\ncalledTtle=" + calledTtle).getBytes());
			stream.write(("\ncallingTtle=" + callingTtle).getBytes());
			stream.write(("\nipAddress=" + ipAddress).getBytes());
			stream.write(("\nportNo=" + portNo).getBytes());

			stream.write(("\nWindowX=" + windowX).getBytes());
			stream.write(("\nWindowY=" + windowY).getBytes());
			stream.write(("\nWindowWidth=" + windowWidth).getBytes());
			stream.write(("\nWindowHeight=" + windowHeight).getBytes());

			stream.write(("\nPDFWindowX=" + mPDFFrameX).getBytes());
			stream.write(("\nPDFWindowY=" + mPDFFrameY).getBytes());
			stream.write(("\nPDFWindowHeight=" + mPDFFrameHeight).getBytes());
			stream.write(("\nPDFWindowWidth=" + mPDFFrameWidth).getBytes());
			
			stream.write(("\nPDFWindowX=" + PDFX).getBytes());
			stream.write(("\nPDFWindowY=" + PDFY).getBytes());
			stream.write(("\nPDFWindowHeight=" + PDFHEIGHT).getBytes());
			stream.write(("\nPDFWindowWidth=" + PDFWIDTH).getBytes());
			stream.flush();
			stream.close();  

		} catch (Exception e) {
		}
	}
}
