/*
 * Exports the image in the application's active image panel, either as PNG, JPEG, BMP or TIFF
 * files at a chosen size, or as a DICOM copy of the file the image came from. startImageConvertion
 * must run first: it creates mDicImage, loads the saved output directory and has createPanel build
 * the window and prefill the size fields. actionPerformed routes every control, and Convert, by
 * click or Enter, goes through doImageconversion to readFile, which hands each frame to saveImage.
 * The format flags, mOutputPath and the static width and height are the state these methods share.
 */
package com.brirotro.viewer.thumbnail;

import com.brirotro.viewer.DICOMApplication;

import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.DicomWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import treePanel.DicomReaderUtil;

/**
 * The frame is its own listener for every button, checkbox and radio button, and actionPerformed
 * tells the sources apart by identity, so any new control that should react needs its own branch
 * there.
 */
public class ImageConverter extends JFrame implements ActionListener{

	/**
	 * Created in startImageConvertion; it supplies the image type and every frame that saveImage
	 * writes, so no conversion can run before that call.
	 */
	private DicomImage                      mDicImage;
	/**
	 * Output directory, loaded from the settings file or derived from the home directory, replaced
	 * by Browse, and reread from the text field at each conversion.
	 */
	private String                          mOutputPath;
	private JButton                         mOutputButton;
	private JButton                         mConvertButton;
	private JRadioButton                    imgPngButton;
	private JRadioButton                    imgJpgButton;
	private JRadioButton                    imgBmpButton;
	private JRadioButton                    imgTifButton;
	private JRadioButton                    imgDcmButton;
	private JTextField                      mOutputText,mWidthText,mHeightText,mDirText;
	private JFileChooser                    mFileChooser;
	private JCheckBox                       check ; 
	/**
	 * Static, so the last width and height are shared by every instance of this frame;
	 * doImageconversion sets them for raster formats, and readFile sets them from the original
	 * image for DCM.
	 */
	private static int                      mWidth,mHeight;
	/**
	 * Static flag behind the default-directory checkbox, 1 after it is ticked and 0 after it is
	 * cleared, so a frame opened later in the same run starts with the box ticked.
	 */
	private static int                      sDefault = 0;
	private  final int                      BUTTONS_HEIGHT = 20;
	private JPanel                          mPanel;
	private                 JLabel                          mImageLabel;

	/**
	 * actionPerformed clears these flags and sets one per radio choice; saveImage writes one file
	 * for each flag that is true.
	 */
	private boolean Jpeg=false, Png=false, Bmp=false, Dcm=false,Tif =false;

	public static final String              FORMAT_NAME_DCM     = ".dcm";
	
	public void startImageConvertion(){
		
		mDicImage	=	new DicomImage();
		setTitle("Image Converter");
		
		
		
		// Settings are read from a.properties in the home directory, the same file name setPath
		// writes.
		String 		strFile = System.getProperty("user.home")+"//a.properties";
		/** Settings file in user home **/
		File temp1 = new File(strFile);
		if(temp1.exists()){
			try{
				Properties 		prop = new Properties();

				// Read as UTF-8, as setPath writes it, so a path with non-ASCII letters comes back.
				InputStreamReader in = new InputStreamReader(new FileInputStream(temp1), "UTF-8");
				// Properties.load treats a backslash as an escape, which is why setPath doubles
				// every backslash it stores.
				prop.load(in);
				in.close();
				mOutputPath  = prop.getProperty("Path");
			}catch(Exception ex){
				Logger.getLogger(ImageConverter.class.getName()).log(Level.SEVERE, null, ex);
			}
		}else{
			// With no settings file, the path is cut to the text up to and including the first
			// backslash, so "C:\Users\a" gives "C:\"; with no backslash, indexOf returns -1, the
			// end index is 0 and the path is empty, which doImageconversion later rejects.
			mOutputPath  = System.getProperty("user.home");
			mOutputPath = mOutputPath.substring(0,mOutputPath.indexOf("\\")+1);
		}
		// createPanel reads mOutputPath, so it has to be set before this call.
		createPanel();
	}
	
	/**
	 * Saves the text field's path as the only Path entry, replacing any earlier settings file.
	 */
	private void setPath(){
		try{

			String pathToOtoput = System.getProperty("user.home")+"/a.properties";
			File   file = new File(pathToOtoput);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();

			FileOutputStream  			stream = new FileOutputStream(file);
			String replaceSlash = mOutputText.getText();
			// The doubling undoes the escaping done by Properties.load: the field text C:\out is
			// stored as Path=C:\\out and read back as C:\out.
			replaceSlash = replaceSlash.replace("\\", "\\\\");
			stream.write(("Path="+replaceSlash).getBytes("UTF-8"));
			stream.flush();
			stream.close();

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void createPanel(){
		try{
			mPanel	=	new JPanel();
			// With a null layout, each component is placed by the absolute setBounds values below;
			// the frame is fixed at 500 by 400 and is not resizable, which keeps them all in view.
			mPanel.setLayout(null);
			mPanel.setSize(500,400);
			EtchedBorder edge	=	new EtchedBorder(EtchedBorder.RAISED);

			/**Module for Output path**/
			mOutputButton	      =	new JButton("Browse");
			mOutputButton.addActionListener(this);               //Listener added
			mOutputButton.setBounds(390,25,80,BUTTONS_HEIGHT);   //Rectangle--x,y, width , height

			mOutputText		=	new JTextField();
			mOutputText.setBorder(edge);
			mOutputText.setEditable(false);
			mOutputText.setBounds(135,25,230,20);
			mOutputText.setAutoscrolls(false);
			mOutputText.setBackground(Color.WHITE);

			JLabel opLabel	    =	new JLabel("Output Directory");
			opLabel.setBounds(25,25,150,20);

			JLabel dirType = new JLabel("Set Directory as Default ");
			dirType.setBounds(25,65,150,20);

			check = new JCheckBox();
			check.setBounds(165,65,150,20);
			check.addActionListener(this);

			String OutPath  =   System.getProperty("user.home");
			OutPath = mOutputPath.substring(0,mOutputPath.indexOf("\\")+1);
			// sDefault is static, so the box shows a choice made in an earlier frame of this run.
			if(sDefault!=0){
				check.setSelected(true);
			}
			mOutputText.setText(mOutputPath);

			JLabel  fileType     = new JLabel("Enter File Name :");
			fileType.setBounds(25,105,200,20);
			mDirText	    =	new JTextField();
			mDirText.setBorder(edge);
			mDirText.setEditable(true);
			mDirText.setBounds(135,105,230,20);
			mDirText.setBackground(Color.WHITE);
			mDirText.setText("");
			
			mWidthText	=	new JTextField();
			mWidthText.setAutoscrolls(false);
			mWidthText.setBounds(135,140,50,20);
			mWidthText.setBackground(Color.WHITE);
			JLabel 			width = new JLabel("Width");
			width.setBounds(25,140,150,20);

			mHeightText	=	new JTextField();
			mHeightText.setAutoscrolls(false);
			mHeightText.setBounds(135,180,50,20);
			mHeightText.setBackground(Color.WHITE);
			JLabel 			 height = new JLabel("Height");
			height.setBounds(25,180,150,20);

			JLabel imgType = new JLabel("Select Output Image Type :");
			imgType.setBounds(25,220,200,20);

			mPanel.add(dirType);
			mPanel.add(fileType);
			mPanel.add(mDirText);
			mPanel.add(check);

			imgPngButton	=	new JRadioButton("PNG");
			imgPngButton.setMnemonic(KeyEvent.VK_P);
			imgPngButton.setActionCommand("PNG");
			imgPngButton.setSelected(true);
			imgPngButton.setBounds(22,250,125,20);

			imgJpgButton	=	new JRadioButton("JPEG");
			imgJpgButton.setMnemonic(KeyEvent.VK_J);
			imgJpgButton.setActionCommand("JPEG");
			imgJpgButton.setBounds(185,250,125,20);

			imgBmpButton	=	new JRadioButton("BMP");
			imgBmpButton.setMnemonic(KeyEvent.VK_B);
			imgBmpButton.setActionCommand("BMP");
			imgBmpButton.setBounds(350,250,100,20);

			imgTifButton	=	new JRadioButton("TIFF");
			imgTifButton.setMnemonic(KeyEvent.VK_T); 
			imgTifButton.setActionCommand("TIFF");
			imgTifButton.setBounds(22,285,100,20);

			imgDcmButton	=	new JRadioButton("DCM");
			imgDcmButton.setMnemonic(KeyEvent.VK_D);
			imgDcmButton.setActionCommand("DCM");
			imgDcmButton.setBounds(185,285,100,20);

			// A single group keeps the five format buttons mutually exclusive.
			ButtonGroup	group1	=	new ButtonGroup();

			group1.add(imgPngButton);
			group1.add(imgJpgButton);
			group1.add(imgBmpButton);
			group1.add(imgDcmButton);
			group1.add(imgTifButton);

			imgPngButton.addActionListener(this);
			imgJpgButton.addActionListener(this);
			imgBmpButton.addActionListener(this);
			imgTifButton.addActionListener(this);
			imgDcmButton.addActionListener(this);

			mPanel.add(imgType);
			mPanel.add(imgPngButton);
			mPanel.add(imgJpgButton);
			mPanel.add(imgBmpButton);
			mPanel.add(imgTifButton);
			mPanel.add(imgDcmButton);

			mConvertButton	    =	new JButton("Convert");
			mConvertButton.setMnemonic(KeyEvent.VK_E);
			mConvertButton.addActionListener(this);
			mConvertButton.setBounds(205,325,80,20);
			// The key adapter lets Enter on the focused Convert button start a conversion, besides
			// the click and the mnemonic.
			ConvertKeyAdapter keyAdapter	=	new ConvertKeyAdapter();
			mConvertButton.addKeyListener(keyAdapter);

			ImageIcon 	image = null;
			try {
					image=new ImageIcon(ImageConverter.class.getResource("/resources/newResources/processing.gif"));
			} catch (Exception e){}
			// If the icon resource is missing, image stays null and the label has no icon; the
			// label is added to the frame rather than to mPanel, and starts hidden.
			mImageLabel  = new JLabel(image);
			mImageLabel.setBounds(390,90,90,90);
			mImageLabel.setBackground(Color.LIGHT_GRAY);
			add(mImageLabel);
			mImageLabel.setVisible(false);

			mPanel.add(width);
			mPanel.add(height);
			mPanel.add(mConvertButton);
			mPanel.add(opLabel);
			mPanel.add(mOutputButton);
			mPanel.add(mOutputText);
			mPanel.add(mHeightText);
			mPanel.add(mWidthText);

			/** adding panel to frame **/
			add(mPanel,BorderLayout.CENTER);
			/*****************************************/

			/** Getting Image type of active Image**/
			DicomMetadata		metaData = DICOMApplication.getInstance().getActiveImagePanel().getMDicomTableMetaData();
			int 				imageType = mDicImage.getDicomImageType(metaData); 
			BufferedImage 		bi_stored=DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject().getOriginalImage();

			// Prefills the width and height fields with the original image size.
			setDimension();
			if(imageType ==0){   //means other image is there
				imageType = bi_stored.getType();
			}
			/***************************************/
			/** setting size **/
			setSize(500,400);
			Dimension   dim = Toolkit.getDefaultToolkit().getScreenSize();
			int xCordinate = dim.width;
			int yCordinate = dim.height;
			// Centres the 500 by 400 frame: on a 1920 by 1080 screen it lands at 960-250=710 and
			// 540-200=340.
			setLocation(xCordinate/2-250,yCordinate/2-200);
			setResizable(false);
			setVisible(true);

		}
		catch (Exception ex){
			// Any failure while building, such as a missing active image panel, skips setVisible,
			// so the frame never appears and only this dialog does.
			JOptionPane.showMessageDialog(null,"The Image Converter cannot be opened: "+ex,"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
   
	/**
	 * Fills and enables the size fields with the original pixel size; every raster format choice
	 * calls it again to undo the clearing done for DCM, and a failure is only printed.
	 */
	private void setDimension(){
		try{
			BufferedImage                   bi_stored=DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject().getOriginalImage();
			int wid = bi_stored.getWidth();
			int hight = bi_stored.getHeight();
			mWidthText.setEnabled(true);
			mHeightText.setEnabled(true);
			mWidthText.setText(String.valueOf(wid));
			mHeightText.setText(String.valueOf(hight));
		}catch(Exception ex){
			System.out.println("Exception ImageConverter 408="+ex.toString());
		}
	}
  /**
   * Converts each frame of the active image and saves it.
   */
  private void readFile(){
    try{
	BufferedImage		im	    =	null;
	/**Code to get the total images count in case of series of images**/
	int 				totalImageNum =  DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject().getTotalImageCount();
	String 				name =mDirText.getText();
	String 				sname  = name;
	// For several frames each raster file gets the frame index: the name "scan" with 3 frames
	// gives scan_0, scan_1 and scan_2.
	for(int j=0;j<totalImageNum;j++){
		if(totalImageNum>1 && !Dcm)
			sname = name+"_"+j;
		// For DCM the entered size is ignored and the loop stops after its first save, because
		// setImagesToDicomWriter copies every frame into one file.
		if(Dcm){
			BufferedImage		bi_stored=DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject().getOriginalImage();
			mWidth = bi_stored.getWidth();
			mHeight = bi_stored.getHeight();
		}
	// A null frame stops the run with a message, and files already written for earlier frames stay
	// on disk.
	im  =  mDicImage.getImage(mWidth,mHeight,j);   
	if(im==null){
		JOptionPane.showMessageDialog(ImageConverter.this,"Image is not Convertable ","Failed",JOptionPane.INFORMATION_MESSAGE );                       
		return;
	}
	// saveImage rethrows its failures, so the catch below ends the loop and the success dialog is
	// skipped.
	saveImage(im,sname);
	if(Dcm)
		break;
	}
	JOptionPane.showMessageDialog(ImageConverter.this,"Conversion Successful ","Success",JOptionPane.INFORMATION_MESSAGE );   
    }catch(Exception ex)
    {
	System.out.println("In Exception ImageConverter.java 459="+ex.toString());
    }
  }
  
  private void saveImage(BufferedImage im,String imName){
	try{
  	String 		f="";
  	// Output paths are joined with the separator unless the path already ends in one.
  	if(mOutputPath.charAt(mOutputPath.length()-1)==File.separatorChar)   //Check whether output path has the separator at end or not
     		f = mOutputPath+imName;
  	else
     		f = mOutputPath+File.separator+imName;

	// Redraws the frame into an 8-bit BGR image without alpha, at the same size, so every writer
	// below gets the same pixel layout.
	BufferedImage 		bi_out = new BufferedImage(im.getWidth(), im.getHeight(),  BufferedImage.TYPE_3BYTE_BGR );

	Graphics2D 		dc = bi_out.createGraphics();
	dc.drawImage(im, 0, 0, null);
	dc.dispose();
	dc	=	null;
	im	=	bi_out;  

	File 		f_out	=	null ; 

	// The PNG button is selected at start without firing an action event, so this check sets the
	// flag that the radio action would otherwise have set.
	if (imgPngButton.isSelected()){
		Png =true;
	}
	// Each chosen format first deletes any existing file with the same name and extension.
	if(Png){
		f_out	=   new File(f+".png");
		f_out.delete();
		ImageIO.write(im, "png", f_out);
	}
	if (Jpeg){
		f_out	=   new File(f+".jpg");
		f_out.delete();
		ImageIO.write(im, "jpeg", f_out);
	}
	if (Bmp){
		f_out	=   new File(f+".bmp");
		f_out.delete();
		ImageIO.write(im, "bmp", f_out);
	}
	if (Tif){
		f_out   =   new File(f+".tif");
		f_out.delete();
		ImageIO.write(im, "tif",f_out);
	}
	// The DCM branch leaves the converted image unused and copies the source file instead.
	if (Dcm){
		f_out   =   new File(f+".dcm");
		f_out.delete();
		setImagesToDicomWriter(f_out);
	}
	}catch(Exception ex){
		mConvertButton.setEnabled(true);
		mImageLabel.setVisible(false);
		JOptionPane.showMessageDialog(null,"Please inpit the valid Image name and path !","Error",JOptionPane.ERROR_MESSAGE);
		// Ends readFile too, so no later frame and no success message follow the error.
		throw new RuntimeException(ex);
	}
 }
  
  /**
   * Copies all frames of the active DICOM file into a new DICOM file.
   * @param f_out output file
   */
  private void setImagesToDicomWriter(File f_out){
	Iterator 			writers = null;
	DicomReader  		mDicomReader = null;
	DicomWriter  		writer	=	null;
	FileImageInputStream ipStream	=   null;
	writers	=	ImageIO.getImageWritersByFormatName("dicom");
	Object 				o	=   null;
	FileImageOutputStream fios = null ;
	// The first failure, reported once the streams are closed.
	Exception failure = null;
	try{
		// Takes the first writer registered for "dicom" that is a DicomWriter; if there is none,
		// writer stays null and the first call on it fails into failure.
		while(writers.hasNext()){
			try{
				o=	writers.next();
				if(!(o instanceof DicomWriter))
					continue;
				writer=	(DicomWriter)o;
				break;
			}catch(Exception ex){
				ex.printStackTrace();
				writer	=	null;
			}
		}
		fios = new FileImageOutputStream(f_out);
		writer.setOutput(fios);
		writer.setTransferSyntax("1.2.840.10008.1.2.1");
		DicomReaderUtil 	tempDicomUtil = DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject();
		// The source is the active image's file on disk, so the copy holds its stored frames, not
		// a resized image.
		File 			mDiskFile = tempDicomUtil.getDiskPath();
		ipStream = new FileImageInputStream(mDiskFile);

		DicomReader 	mReader = null;
		try {
			// Takes the first DicomReader among the readers registered for "dicom".
			Iterator  mReaders = ImageIO.getImageReadersByFormatName("dicom");
			while(mReaders.hasNext()){
				Object 	ob	=	mReaders.next();
				try {
					if (ob instanceof DicomReader) {
						mReader = (DicomReader)ob;
						break;
					}
				}
				catch(Exception ex){}                                               
			}
		}
		catch(Exception ex){}
		mReader.setInput(ipStream);

		mDicomReader	=	mReader;
		/**
		 *The reading and writing part is carried
		 *out from here.....
		 */
		DicomMetadata dmd  =  mReader.getDicomMetadata();
		// Starting the sequence with the source metadata keeps the source's DICOM attributes in
		// the copy; each frame is then appended without metadata of its own.
		writer.prepareWriteSequence(dmd);
		// getNumImages(true) lets the reader search the whole input for the frame count.
		for (int j = 0; j < mDicomReader.getNumImages(true); j++) {
			BufferedImage 			bi = mDicomReader.read(j);
			writer.writeToSequence(new IIOImage(bi, null, null), null);
		}
	}catch(Exception ex){
		ex.printStackTrace();
		failure = ex;
	}finally{
		// endWriteSequence runs even after a failure, and the inner finally closes the output
		// stream even when ending the sequence throws; a close error is kept only if nothing
		// failed earlier.
		try{
			try{
				writer.endWriteSequence();
			}finally{
				fios.close();
			}
		}catch(Exception io){
			if(failure == null)
				failure = io;
		}
	}
	// The input stream is closed only after the output is finished, and errors here are ignored.
	if(ipStream != null){
		try{
			// Detaches the reader, if one was found, before closing the stream it was reading.
			if(mDicomReader != null)
				mDicomReader.setInput(null);
			ipStream.close();
			mDicomReader	=	null;
			ipStream		=	null;
		}catch(Exception x){
		}
	}
	// saveImage reports it, so a missing or partial copy is not called successful.
	if(failure != null)
		throw new RuntimeException(failure);
  }
  
  /**
   * Each event has a single source, so at most one of the branches below runs per event.
   */
  public void actionPerformed(ActionEvent e){
	if(e.getSource().equals(mOutputButton)){
		int selection = selectFile(JFileChooser.DIRECTORIES_ONLY );
		// Any result other than cancel and approve keeps the previous path and still saves it.
		if(selection==JFileChooser.CANCEL_OPTION){
			 return ;
		}else if(selection==JFileChooser.APPROVE_OPTION){
		  String path	=   mFileChooser.getSelectedFile().getAbsolutePath();
		  mOutputPath = path;
		  mOutputText.setText(path);
		}
		// The chosen directory is written to the settings file every time, whether or not the
		// default checkbox is ticked.
		setPath();
	}
	// Ticking the box saves the current path; clearing it only resets sDefault and leaves the
	// settings file as it is.
	if(e.getSource().equals(check)){                    //if checkbox is toggled
		if(check.isSelected()){
		  setPath();
		  check.setSelected(true);
		  sDefault=1;
		}else
		sDefault = 0;
	 }
	if(e.getSource().equals(mConvertButton))
		doImageconversion();

	// Each raster choice clears every flag, restores the size fields that the DCM choice emptied,
	// and sets its own flag.
	if(e.getSource().equals(imgPngButton)){
		doAllTypeFalse();
		setDimension();
		Png=true;
	}
	if(e.getSource().equals(imgJpgButton)){
		doAllTypeFalse();
		setDimension();
		Jpeg=true;
	}
	if(e.getSource().equals(imgBmpButton)){
		doAllTypeFalse();
		setDimension();
		Bmp=true;
	}
	if(e.getSource().equals(imgTifButton)){
		doAllTypeFalse();
		setDimension();
		Tif=true;
	}        
	// DCM needs no size, so the fields are emptied and disabled, and doImageconversion skips their
	// checks.
	if(e.getSource().equals(imgDcmButton)){
		doAllTypeFalse();
		mWidthText.setText("");
		mHeightText.setText("");
		mWidthText.setEnabled(false);
		mHeightText.setEnabled(false);
		Dcm=true;
	}
  }

  /**
   * Checks run in a fixed order and stop at the first problem: the empty width and height (raster
   * formats only), then the output path, then the file name, then the number parsing, where "12a"
   * fails; readFile runs only after all of them pass.
   */
  private void doImageconversion(){
	// The text field is not editable, so this path comes from the settings file, the default from
	// the home directory, or Browse.
	mOutputPath   =   mOutputText.getText();
	if(!Dcm&&mWidthText.getText().equals("")){
		JOptionPane.showMessageDialog(null,"Please input the valid Width of Output Image !","Error",JOptionPane.ERROR_MESSAGE);
		return;
	}
	if(!Dcm&&mHeightText.getText().equals("")){
		JOptionPane.showMessageDialog(null,"Please input the valid Height of Output Image !","Error",JOptionPane.ERROR_MESSAGE);
		return;
	}
	if(mOutputPath.equals("")){
		JOptionPane.showMessageDialog(null,"Please input an output location","Error",JOptionPane.ERROR_MESSAGE);
		return;
	}
	if(mDirText.getText().equals("")){
		JOptionPane.showMessageDialog(null,"Please input a file name","Error",JOptionPane.ERROR_MESSAGE);
		return;
	}
	try{
		if(!Dcm){
			mWidth		=	Integer.parseInt(mWidthText.getText());
			mHeight	=   	Integer.parseInt(mHeightText.getText());
		}
	}catch(Exception ae){
		JOptionPane.showMessageDialog(ImageConverter.this,"Please Supply the valid numerical inputs ","Error",JOptionPane.ERROR_MESSAGE );   
		return ;
	 }
	readFile();
  }

  /**
   * Clearing all five flags before the caller sets one keeps at most one format flag true.
   */
  private void doAllTypeFalse(){
	Png=false;Dcm=false;Jpeg=false;Tif=false;Bmp=false;
   }
   /**
    * Opens a file chooser dialog with the given selection mode.
    */
  private int selectFile(int mode){
	// One chooser is created on first use and then reused, so it opens again in the directory it
	// last showed.
	if(mFileChooser ==  null){
        	mFileChooser = new JFileChooser();
      	}
	mFileChooser.setFileSelectionMode ( mode );
	return mFileChooser.showOpenDialog(ImageConverter.this);     
  }

  /**
   * Handles Enter only when the Convert button is the source, and runs the same path as a click.
   */
  class ConvertKeyAdapter extends KeyAdapter{
	public void keyPressed(KeyEvent ke){
		if (ke.getKeyCode()==KeyEvent.VK_ENTER){
			if(ke.getSource()==mConvertButton)
			doImageconversion();
		}
	}
   }
}
