/*
 * Provides a fixed-size Swing window that edits the remote DICOM peer settings (called and calling
 * AE titles, host, port) and keeps them in Export.properties in the user's home directory. It also
 * checks that peer with a verification request and sends the DICOM file of the selected tree node
 * to it. The constructor loads saved values into the fields, and createPanel copies them, or
 * built-in defaults, into the text areas. Button clicks go through actionPerformed to pingSCP or
 * saveSettings, while storeImage copies the text areas into the fields, then sends either
 * encapsulated-PDF stream metadata through DICOMPDFImageWriter or image metadata through the
 * writer field. The four peer fields are shared state, read by the getters and the send paths and
 * overwritten by each ping, save or store.
 */
package com.brirotro.viewer.thumbnail;

import com.brirotro.dicom.DicomHelper;

import fr.apteryx.imageio.dicom.DicomException;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.DicomWriter;
import fr.apteryx.imageio.dicom.PeerAE;
import fr.apteryx.imageio.dicom.VerificationSCU;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import treePanel.TreeControlPanel;
import treePanel.TreeManager;
import treePanel.TreeNodeInfo;

public class PacsDialog extends JFrame implements ActionListener
{

		private JButton mSavePInfo;
		private JButton mConnection;
		private JPanel mPanel; 
		private JTextArea mPortAddressText;
		private JTextArea mAECalledText;
		private JTextArea mAECallingText;
		private JTextArea mIPAddressText;

		
		/**
		 * These four defaults equal the ones createPanel shows when no settings file exists, and
		 * they stay in effect when the file is absent or unreadable.
		 */
		private String calledTitle = "LOCALSERVER";  
		private String callingTitle = ""; 
		private String ipAddr = "127.0.0.1" ;
		private int port = 104;
		/**
		 * Shared height of every label and text area, so each row lines up on the same 50-pixel
		 * step used in createPanel.
		 */
		private final int BUTTONS_HEIGHT = 20;
		/**
		 * Holds the metadata of the last non-PDF file read by storeImage.
		 */
		private DicomMetadata mDicomMetaData;

		/**
		 * Kept between storeImage calls and replaced by the first DicomWriter found on each call.
		 */
		private DicomWriter writer;
		

		/**
		 * visible only decides whether the window appears at once; the text areas exist either
		 * way, so storeImage and the getters work on a hidden instance too.
		 */
		public PacsDialog(boolean visible) 
		{ 
			
			setTitle("DICOM Export Setup");

			// java.io.File collapses the doubled separator, so this is the same file that
			// saveSettings writes with a single slash.
			File file1 = new File(System.getProperty("user.home")+"//Export.properties"); 
			if ( file1.exists()) 
			{ 
				try 
				{
					Properties prop = new Properties();
					// Keys must match those saveSettings writes. A missing portNo makes parseInt throw,
					// so port keeps 104, while the fields assigned before the failure keep what
					// was read.
					FileInputStream in = new FileInputStream( file1);
					prop.load(in); 
					in.close();
					// getProperty yields null for a missing key, and setText(null) later just
					// leaves that text area empty.
					calledTitle = prop.getProperty("calledTtle"); 
					callingTitle = prop.getProperty("callingTtle");
					ipAddr = prop.getProperty("ipAddress");
					port = Integer.parseInt(prop.getProperty("portNo"));
					
				} 
				catch (Exception e) 
				{
					
				}
			} 
			// Must run after loading, because createPanel copies the loaded fields into the text
			// areas.
			createPanel(); 

			setVisible(visible); 
		}
		
		/**
		 * Rewrites the whole file: the window and PDF geometry keys already in it are read back
		 * and carried over, and the four peer values are taken straight from the text areas, so
		 * unsaved field values play no part.
		 */
		private void saveSettings() {
			try {
				File file = new File(System.getProperty("user.home")+"/Export.properties");  
				 int nWindowX = 0;
				 int nWindowY=0;
				 int nWindowWidth = 0;
				 int nWindowHeight =0;
				 int PDFX = 100;
				 int PDFY = 200;
				 int PDFHEIGHT=250;
				 int PDFWIDTH=360;
				// A new file gets window values 0 and PDF values 100, 200, 360 and 250; if a key
				// is missing while reading, the values parsed before it are kept and the rest stay
				// at these defaults.
				if (!file.exists())
				{
					file.createNewFile();   			
				}		
				else
				{ 		
					 try
					 {
						 Properties prop = new Properties();
						 FileInputStream in = new FileInputStream( file);
						 prop.load(in); 
						 in.close();
						 nWindowX = Integer.parseInt(prop.getProperty("WindowX")); 
						 nWindowY = Integer.parseInt(prop.getProperty("WindowY")); 
						 nWindowWidth = Integer.parseInt(prop.getProperty("WindowWidth")); 
						 nWindowHeight = Integer.parseInt(prop.getProperty("WindowHeight")); 
						 PDFX = Integer.parseInt(prop.getProperty("PDFWindowX")); 
						 PDFY = Integer.parseInt(prop.getProperty("PDFWindowY")); 
						 PDFWIDTH = Integer.parseInt(prop.getProperty("PDFWindowWidth")); 
						 PDFHEIGHT = Integer.parseInt(prop.getProperty("PDFWindowHeight")); 	
					 }
					 catch(Exception e)
					 {
		 
					 }
				}	
				// Opening truncates the file, which is why the geometry had to be read first; only
				// the keys written below survive.
				FileOutputStream stream=new FileOutputStream(file);
					
				String calledTtle=mAECalledText.getText();
				String callingTtle=mAECallingText.getText();
				String ipAddress=mIPAddressText.getText();
				String portNo=mPortAddressText.getText();

				// Text is written as typed with the platform default charset, and Properties.load
				// applies its escape rules when the file is read back.
				stream.write(("\ncalledTtle="+calledTtle).getBytes()); 
				stream.write(("\ncallingTtle="+callingTtle).getBytes());	
				stream.write(("\nipAddress="+ipAddress).getBytes());
				stream.write(("\nportNo="+portNo).getBytes());
				stream.write(("\nWindowX="+nWindowX).getBytes());
				stream.write(("\nWindowY="+nWindowY).getBytes());
				stream.write(("\nWindowWidth="+nWindowWidth).getBytes());
				stream.write(("\nWindowHeight="+nWindowHeight).getBytes());
				
				stream.write(("\nWindowX="+nWindowX).getBytes());
				stream.write(("\nWindowY="+nWindowY).getBytes());
				stream.write(("\nWindowWidth="+nWindowWidth).getBytes());
				stream.write(("\nWindowHeight="+nWindowHeight).getBytes());
				stream.write(("\nPDFWindowX="+PDFX).getBytes());
				stream.write(("\nPDFWindowY="+PDFY).getBytes());
				stream.write(("\nPDFWindowHeight="+PDFHEIGHT).getBytes());
				stream.write(("\nPDFWindowWidth="+PDFWIDTH).getBytes());
				stream.flush();
				stream.close();	
				}		
				catch (Exception e) 
				{
					// Any failure, including one while creating or opening the file, ends in this
					// dialog; nothing is retried.
					JOptionPane.showMessageDialog(null, "The settings could not be saved : " + e, "Error", JOptionPane.ERROR_MESSAGE);
				} 
			}
		   
		private void createPanel()
		{
			mPanel = new JPanel();
			// With no layout manager every component sits at its setBounds pixels, which holds
			// only because the window stays 500x400 and non-resizable.
			mPanel.setLayout( null );
			mPanel.setSize( 500,400);
		
			
			// One border instance is shared by all four text areas.
			EtchedBorder edge = new EtchedBorder( EtchedBorder.RAISED );
		
			
			JLabel AECalled = new JLabel("Remote AETitle:");
			AECalled.setBounds( 25,30, 150 , BUTTONS_HEIGHT );
			
			mAECalledText = new JTextArea( );
			mAECalledText.setBorder( edge );
			mAECalledText.setEditable( true );
			mAECalledText.setBounds( 195,30, 230 , BUTTONS_HEIGHT );
			mAECalledText.setBackground( Color.WHITE );
			
			JLabel AECalling = new JLabel("Local AETitle:");
			AECalling.setBounds( 25,80, 150 , BUTTONS_HEIGHT );
			
			mAECallingText = new JTextArea( );
			mAECallingText.setBorder( edge );
			mAECallingText.setEditable( true );
			mAECallingText.setBounds( 195,80, 230 , BUTTONS_HEIGHT );
			mAECallingText.setBackground( Color.WHITE );
			
			JLabel IPAddress = new JLabel("Remote TCP/IP Address:");
			IPAddress.setBounds( 25,130, 150 , BUTTONS_HEIGHT );
		
			mIPAddressText = new JTextArea( );
			mIPAddressText.setBorder( edge );
			mIPAddressText.setEditable( true );
			mIPAddressText.setBounds( 195,130, 230 , BUTTONS_HEIGHT );
			mIPAddressText.setBackground( Color.WHITE );
		
		
			JLabel PortAddress = new JLabel("Remote Port Address:");
			PortAddress.setBounds( 25,180, 150 , BUTTONS_HEIGHT );
			
		
			mPortAddressText = new JTextArea( );
			mPortAddressText.setBorder( edge );
			mPortAddressText.setEditable( true );
			mPortAddressText.setBounds( 195,180, 230 , BUTTONS_HEIGHT );
			mPortAddressText.setBackground( Color.WHITE );
			
			
			mSavePInfo = new JButton("Save Changes");
			mSavePInfo.addActionListener( this );
			mSavePInfo.setBounds( 195,245, 120, 20);
						
			 mConnection = new JButton("Verify DICOM Connection");
			 mConnection.addActionListener( this );
			 mConnection.setBounds(165,299, 180, 20);
			  
	
			// Finalize the panel objects
			mPanel.add(mConnection); 
			mPanel.add( mSavePInfo ); 
			mPanel.add( AECalled );
			mPanel.add( mAECalledText );
			mPanel.add( AECalling );
			mPanel.add( mAECallingText );
			mPanel.add( IPAddress );
			mPanel.add( mIPAddressText );
			mPanel.add( PortAddress ); 
			mPanel.add( mPortAddressText );
		
			this.add(mPanel,BorderLayout.CENTER);

			// Set the size and location of this dialog window 
			setSize(500,400);
			
			// Same existence test as the constructor: with no file the defaults are shown,
			// otherwise the values loaded there.
			File file = new File(System.getProperty("user.home")+"//Export.properties"); 
			if (!file.exists())
			{
				mAECalledText.setText("LOCALSERVER");
				mAECallingText.setText("");
				mIPAddressText.setText("127.0.0.1");
				mPortAddressText.setText("104");
				
			}		
			else
			{			
				mAECalledText.setText(calledTitle);
				mAECallingText.setText(callingTitle);
				mIPAddressText.setText(ipAddr);
				mPortAddressText.setText(String.valueOf(port));
			}	
			
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			
			int xCordinate = dim.width;
			int yCordinate = dim.height;
			
			// Subtracts half the window size to centre it; on a 1920x1080 screen this gives
			// 960-250 = 710 and 540-200 = 340.
			setLocation( (xCordinate/2) - 250,  (yCordinate/2) - 200 );
			this.setResizable(false);		

		}
		
		// get the pacs info from the dialog
		// info = "pacs.calledtitle", "pacs.callingtitle", "pacs.ipaddress", "pacs.port"
		public String getProperty(String info) 
		{
		
			// An unrecognised key returns this empty string, so the method never returns null; the
			// keys are distinct, so at most one branch matches.
			String ret = "";
			
			// get calledtitle from pacs dialog
			if (info.equals("pacs.calledtitle") )
			{
				ret = mAECalledText.getText();
			}
			
			// get callingtitle from pacs dialog
			if (info.equals("pacs.callingtitle") )
			{
				ret = mAECallingText.getText();
			}
						
			// get ip address from pacs dialog
			if ( info.equals("pacs.ipaddress") )
			{
				ret = mIPAddressText.getText();
			}
			
			// get port from pacs dialog
			if( info.equals("pacs.port") )
			{
				ret = mPortAddressText.getText();
			}
			
			return ret;
			
		}
		
		/*
		 * Sends a verification request to the configured remote server and reports the result
		 */
		public void pingSCP() throws DicomException, IOException {
	        // Reads the live text areas, not the saved file, so unsaved edits are what gets
	        // tested, and it overwrites the calledTitle, ipAddr and port fields as a side effect.
	        calledTitle = getProperty("pacs.calledtitle");
	        if (calledTitle == null) {
	        	calledTitle = "DICOMBURNER";
	        }
	    
	        
	        ipAddr = getProperty("pacs.ipaddress");
	        String p = getProperty("pacs.port");
	        if (p != null) {
	            // A non-numeric or empty port throws NumberFormatException out of this method,
	            // which actionPerformed reports as a refused connection.
	            port = Integer.parseInt(p);
	        }

	        // Outside the try, so an unknown host propagates as an IOException to the caller; an
	        // empty host resolves to the loopback address.
	        InetAddress addr = InetAddress.getByName(ipAddr);
	        // Any failure while connecting or verifying is reported here as a refusal rather than
	        // propagated.
	        try {
	            VerificationSCU vSCU = new VerificationSCU(
	                    new PeerAE(addr, port, calledTitle));

	            vSCU.verify();
	            JOptionPane.showMessageDialog(null, "      Connection succeed  :   connected", "Success", JOptionPane.PLAIN_MESSAGE);

	        } catch (Exception ex) {
	        	 JOptionPane.showMessageDialog(null,"Connection refused : Please connect"+" to a dicom server","Error",JOptionPane.ERROR_MESSAGE);
	        	
	        }
		}
		
		
		
		/**
		 * Both tests run for every event, but a source can equal only one of the two buttons.
		 */
		public void actionPerformed(ActionEvent e) {
	
			
			// try to initialize an association with a remote dicom server
			//	to check the connection to the pacs server
			if (e.getSource().equals( mConnection) )
			{
				
				try {
					pingSCP();
				} catch (DicomException ex) {
					
					 JOptionPane.showMessageDialog(null, "Association Rejection : Please input the valid AECalled Title", "Error", JOptionPane.ERROR_MESSAGE);
					return;
					
				} catch (IOException | NumberFormatException ex) {
					 JOptionPane.showMessageDialog(null, "Connection refused : Please connect to a dicom server", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				
			}
			
		
			// Save the changes to the pacs window
			if (e.getSource().equals( mSavePInfo) )
			{		
				// Updates all four shared fields from the text areas, then persists them.
				try {
				
					// Get all pacs info from panel and set this as the current pacs setup
					calledTitle = getProperty("pacs.calledtitle");
					if (calledTitle == null) {
			        	calledTitle = "DICOMBURNER";
					}
					ipAddr = getProperty("pacs.ipaddress");
			        String p = getProperty("pacs.port");
		           
			        callingTitle = getProperty("pacs.callingtitle");
			        // parseInt runs before saveSettings, so a bad port skips writing the file. The
			        // title and host fields have already been updated by then.
			        if (p != null) {
			            port = Integer.parseInt(p);
			        } 
			        saveSettings();		        							
				} catch (Exception ex) {
					// Failures here are only printed; no dialog is shown.
					ex.printStackTrace();
				} 
				
			}
			
		}
	
		/**
		 * setValues runs first, so the send uses the text areas even when unsaved; a non-numeric
		 * port throws NumberFormatException, unchecked, out of this method before anything is
		 * read.
		 */
		public void storeImage() throws IOException{

			setValues();
			
			
			// The selected path is mapped to its node through TreeManager; with nothing selected
			// or no mapping the method returns without any message.
			TreePath tPath = TreeControlPanel.getsTreeObject().getSelectionPath();
			
			//Return a nodemap entry.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)TreeManager.getInstance().getTreePathOfNodeMap().get(tPath);
			
			if(node == null)
				return;
					
			TreeNodeInfo nodeInfo = (TreeNodeInfo)node.getUserObject();
			File diskPath = nodeInfo.getDiskPath();
			
			DicomReader mReader = null;
			FileImageInputStream ipStream = null;
			try {
				
				Iterator mReaders = null;
				// Takes the first registered reader for the "dicom" format that is a DicomReader.
				mReaders = ImageIO.getImageReadersByFormatName("dicom");
				 while (mReaders.hasNext()) {
					Object ob = mReaders.next();
						try{
										
							if (ob instanceof DicomReader) {
								mReader =  (DicomReader) ob;
								break;
							}
						}		
						catch(Exception e){
							//do nothing
						}	
				}
		
				 if (mReader != null) {

						ipStream = new FileImageInputStream( diskPath );
						mReader.setInput( ipStream);
				 }	
		
			}
			catch (Exception e) {
			    	// The caller reports it, instead of a reader without input failing below.
			    	throw new IOException(e);
			 }

			// Reads the file's metadata once to decide which of the two send paths applies.
			DicomMetadata PDFDicomMetaData = mReader.getDicomMetadata();

			// encapsulated PDF documents are sent through the stream metadata
			if (PDFDicomMetaData != null && "1.2.840.10008.5.1.4.1.1.104.1".equals(PDFDicomMetaData.getSOPClass())) {
				// A failed send is reported, not announced as transferred.
				if (DICOMPDFImageWriter(diskPath))
					JOptionPane.showMessageDialog(null, "          IMAGE TRANSFERED ", "DONE", JOptionPane.PLAIN_MESSAGE);
				else
					JOptionPane.showMessageDialog(null, "          Connection Error ", "Error", JOptionPane.ERROR_MESSAGE);
				// Only this method's stream is closed here; DICOMPDFImageWriter opened and closed
				// its own stream on the same file.
				ipStream.close();
				return;
			}
				    	
		    	 // Same call as above on the same reader, so the same file data set feeds the
		    	 // image send.
		    	 mDicomMetaData = mReader.getDicomMetadata();

		    	 DicomMetadata dmd = mDicomMetaData;
		    	 
		    	/*
		    	 * NOTE: removeUnwritableElements2 uses the data set!!!
		    	 */

				DicomHelper.removeUnwritableElements2(dmd.getDataSet());
		    	
			    Iterator writers = ImageIO.getImageWritersByFormatName("dicom");
			    Object object = null;
			    while( writers.hasNext() )
			    {
					try
					{
						
					    object = writers.next();
					    if ( object instanceof DicomWriter )
					    {
							writer = (DicomWriter)object;
							break;
					    }
		
					}
					catch(Exception e)
					{
							writer= null;
					}
			    }
							    
			    
			    
			    // ipAddr, port and both titles come from setValues at the start of this call.
			    InetAddress addr = InetAddress.getByName(ipAddr);
				
			    writer.setOutput(new PeerAE(addr, port,callingTitle, calledTitle));
			    // Not inside the try below, so a failure while preparing propagates as an
			    // IOException instead of a dialog.
			    writer.prepareWriteSequence(dmd);				
			    boolean error=false;
			    try{	    	
			      	// Completing the sequence performs the transfer to the peer; success is shown
			      	// only if it returns normally.
			      	writer.endWriteSequence();
			    }
			    
			    catch ( Exception ex )
			    {
			    	 ex.printStackTrace();
			         // The failure is classified by the text of its top stack frame: a status
			         // error raised inside the library, a refused socket connect, or any other
			         // error.
			         StackTraceElement[] stk = ex.getStackTrace();		   
			 
			         if (stk.length > 0)
			         {
			            String errorMsg = stk[0].toString();	    
					            if (errorMsg.contains ("fr.apteryx.imageio.dicom.Util.genericStatus(Util.java:")
					            	|| errorMsg.contains ("fr.apteryx.imageio.dicom.StorageSCU.processRsp(StorageSCU.java:"))
					                
					            {
					                	error=true;
					    	 			JOptionPane.showMessageDialog(null, 
					    	 			"The application can't complete the operation due to "
					      	 			+ "a DICOM processing error", "Processing Image Error", JOptionPane.ERROR_MESSAGE);  
					    	 			// Every branch closes the input stream and returns, so the
					    	 			// code after this block runs only for an exception with an
					    	 			// empty stack trace.
					    	 			ipStream.close();
					    	 			return;
					            }
					            
					            else if (errorMsg.contains ("java.net.PlainSocketImpl.socketConnect"))
					            {
					            		error=true;		   		
					            		JOptionPane.showMessageDialog(null, "Please Check if SCP is not running or Provide correct values to the DICOMExport Setup", "SCP Error", JOptionPane.ERROR_MESSAGE);     
					            		ipStream.close();
					            		return;
					            		
					            }
					    	         
					            else
					            {
					                	error=true; 
					                	JOptionPane.showMessageDialog(null, 
									    "          Connection Error ", "Error", 
									    JOptionPane.ERROR_MESSAGE);  
					                	ipStream.close();
					                	return;
				 
					            } 
			         }
			         // Reached only when the stack trace is empty, which suppresses the success
			         // dialog without any error message.
			         error=true;
			
			    }
			    if(error==false)
			    	JOptionPane.showMessageDialog(null, "          IMAGE TRANSFERED ", "DONE", JOptionPane.PLAIN_MESSAGE);

		    ipStream.close();
			
			}
		
		
		 /**
		  * Sends the stream metadata of an already opened reader to the configured peer. Every
		  * exception is printed and stops here; the result tells whether the send succeeded.
		  */
		 private boolean sendImagesToDicomWriter(DicomReader dicreader) {
		        try {
		        	 Iterator writers = null;
		             DicomWriter dWriter = null;
		             writers = ImageIO.getImageWritersByFormatName("dicom");
		       
		             Object object = null;
		             while (writers.hasNext()) {
		                 try {
		                     object = writers.next();
		                     if (object instanceof DicomWriter) {
		                         
		                         dWriter = (DicomWriter) object;

		                         break;
		                     }
		                    
		                 } catch (Exception e) {
		                	 e.printStackTrace();
		                     dWriter = null;
		                 }
		             }

		            
		            // Uses the shared peer fields, so the PDF path sends to the same peer as
		            // storeImage.
		            InetAddress addr = InetAddress.getByName(ipAddr);             
		            dWriter.setOutput(new PeerAE(addr, port, callingTitle, calledTitle));
		            // Unlike storeImage, this path takes the stream metadata of the reader, not
		            // getDicomMetadata.
		            DicomMetadata dmd = (DicomMetadata) dicreader.getStreamMetadata();

		            /*
		             * Here the DICOM stuff is in the stream metadata
		             * That's where we should take out the DICOM elements :-)
		             */

		            DicomHelper.removeUnwritableElements2(dmd.getDataSet());	             
		            dWriter.prepareWriteSequence(dmd);
		            dWriter.endWriteSequence(); 	         
		            // Returning true means only that prepare and end of the write sequence both
		            // finished without throwing.
		            return true;
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        	return false;
		        }
		    }

		 /**
		  * Opens its own stream on the file and returns whether the send succeeded; if opening
		  * fails, the reader stays null and sendImagesToDicomWriter catches the resulting failure
		  * and returns false.
		  */
		 private boolean DICOMPDFImageWriter (File diskPath) {
			 				 
				FileImageInputStream f_in = null;
				DicomReader reader = null;
		    	try {
		    		f_in = new FileImageInputStream( diskPath );		    		
		    		reader = getDiskReader( f_in );		    		    		 
		    	}
		    	catch (Exception e)
		    	{
		    		
		    	}		    	
				boolean sent = sendImagesToDicomWriter(reader);				
			
				try {
					f_in.close();
				} catch (IOException ex) {
					// A failed close is printed but does not change the result of the send.
					System.out.println("In exception Pacs Diagloge="+ex.toString());
				}	
				return sent;
		 }
		 
		 /**
		  * Binds the first DicomReader provider to the given stream; if none exists, the setInput
		  * call throws inside the try and null is returned.
		  */
		 private DicomReader getDiskReader( FileImageInputStream fcis )
		    {
		        DicomReader               reader    = null;        
		        Iterator                  readers   = ImageIO.getImageReadersByFormatName( "dicom" );
		        
		        try 
	    		{
	    			while ( readers.hasNext() )
	    			{
	    				Object ob = readers.next();
	    				
		    			try{
		    								
		    				if ( ob instanceof DicomReader ) 
		    				{
		    					reader = ( DicomReader ) ob;
		    					break;
		    				}
		    			}				
		    			catch( Exception ae ) 
		    			{
		    				ae.printStackTrace();			
		    				reader = null;
		    			}
	    			}

		        	
	    			reader.setInput( fcis );
	    			return reader;
	    		
	    		}
		        
		        catch (Exception e)
		    	{
		    	}	
		        return reader;	 		
		        
		        
		    }

	    /** To get the CalledTitle from PacsDialog window **/
	    public String getCalledTitle(){
	    	// Returns the value last stored by the constructor, a ping, a save or storeImage, not
	    	// the live text of the window.
	    	return this.calledTitle;
	    }

	    /** To get the CallingTitle from PacsDialog window **/
	    public String getCallingTitle(){
	    	return this.callingTitle;
	    }

	    /** To get the IPAddress from PacsDialog window **/
	    public String getIPAddr(){
	    	return this.ipAddr;
	    }

	    /** To get the portNumber from PacsDialog window **/
	    public int getPort(){
	    	return this.port;
	    }
	  
	    /**
	     * Setting the values of portno, calledtitle, callingTitle , ipAddr 
	     * from the PacsDialog window.
	     */
	    private void setValues (){
	    	// The three text fields are assigned before the port is parsed, so a bad port throws
	    	// with the titles and host already updated.
	    	this.calledTitle 			= 	mAECalledText.getText();
	    	this.callingTitle 			= 	mAECallingText.getText();
	    	this.ipAddr 				= 	mIPAddressText.getText();
	    	this.port 					= Integer.parseInt(mPortAddressText.getText());
	    }
}
