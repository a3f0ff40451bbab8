/*
 * Background thread that walks a tree panel's tree and sends each leaf's DICOM file to a remote
 * DICOM peer. Before each file, connection settings are reloaded from Export.properties in the
 * user's home directory. A DicomReader is then opened on the file, and a DicomWriter addressed to
 * a PeerAE writes the file's metadata. Failures go to setExceptionMessages, which shows a dialog
 * per distinct top stack frame and sets the isError, isIgnore and isDuplicate flags. Those flags
 * decide whether the walk stops early and whether the completion message appears.
 */
package com.brirotro.viewer.thumbnail;

import com.brirotro.dicom.DicomHelper;

import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.DicomWriter;
import fr.apteryx.imageio.dicom.PeerAE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import treePanel.TreeControlPanel;
import treePanel.TreeNodeInfo;

public class ExportAllImageThread extends Thread {

	private TreeControlPanel dicomTreePanel;
	/**
	 * Set by any reported error and again after the completion dialog; while true, that dialog is
	 * not shown.
	 */
	private boolean isError;
	/**
	 * True after the user picks Cancel; a repeat of an already seen error then shows no dialog.
	 */
	private boolean isIgnore;
	/**
	 * Set only by Cancel on a DICOM processing error; together with isIgnore it ends the walk.
	 */
	private boolean isDuplicate;
	/**
	 * Defaults stay in force while Export.properties is missing or unreadable; setValues
	 * overwrites them before every file.
	 */
	private String calledTitle = "LOCALSERVER";
	private String callingTitle = "";
	private String ipAddr="127.0.0.1";
	/**
	 * Concatenation of every top stack frame reported so far; duplicates are found by substring
	 * search in it.
	 */
	private String exceptions="";
	private int port=104;
	public ExportAllImageThread(TreeControlPanel dcmTreePanel){
		
		dicomTreePanel = dcmTreePanel;
	}
	
	public void run(){
		try {
			DefaultMutableTreeNode treeNode = dicomTreePanel.getRootNode();
			getAllTreeNodeElements(treeNode);
		}catch(Exception e){
			// Prompts like any other error, so an export that stopped is not silent.
			setExceptionMessages(e.getStackTrace());
		}
	}
	
	/**
	 * Sends the leaf children of each node, going on to the next node in preorder. Every node is
	 * reached, in a loop so a large tree does not deepen the stack. The completion dialog follows
	 * the walk; it sets isError so it is shown once. Any recorded error also suppresses the dialog.
	 */
	private void getAllTreeNodeElements(DefaultMutableTreeNode newNode){
	
		while(newNode != null){
			// The next preorder node is taken before the children are processed, so the walk order
			// does not depend on the sends.
			DefaultMutableTreeNode nextNode = newNode.getNextNode();
			Enumeration enumChild	= newNode.children();
		
			while(enumChild.hasMoreElements()){
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChild.nextElement();
				// Only leaf children are sent here; inner children are reached later as newNode,
				// so each leaf is sent once through its parent and a root that is itself a leaf is
				// never sent.
				if(child.isLeaf()){	
					TreeNodeInfo nodeinfo 	= (TreeNodeInfo)child.getUserObject();
					File diskPath = nodeinfo.getDiskPath();
					storeNodeImageToPACSServer(diskPath);
				}
			
				// Returning here also skips the completion dialog; isDuplicate is cleared first.
				if(isDuplicate && isIgnore){
					isDuplicate=false;
					return;
				}
			}
		
			newNode = nextNode;
		}
		if(!isError){
			JOptionPane.showMessageDialog(null, "   ALL IMAGES ARE TRANSFERED ", "DONE", JOptionPane.PLAIN_MESSAGE);
			isError=true;
		}
	}
	/**
	 * Reloading settings per file means edits to the properties file take effect from the next
	 * file on.
	 */
	public void storeNodeImageToPACSServer(File diskPath) {
       setValues();
       sendImagesToDicomWriter(diskPath);
    }
   
   private void  setValues(){
	   File file = new File(System.getProperty("user.home")+"//Export.properties");
	   try {
		   Properties prop = new Properties();
		   FileInputStream in = new FileInputStream(file);
		   prop.load(in);
		   in.close();
		   // A missing key assigns null; a missing or non-numeric portNo throws after the titles
		   // and address are already replaced, so port keeps its earlier value.
		   calledTitle = prop.getProperty("calledTtle");
		   callingTitle = prop.getProperty("callingTtle");
		   ipAddr=prop.getProperty("ipAddress");
		   port=Integer.parseInt(prop.getProperty("portNo"));
	   }catch(Exception e){
		   
	   }
   }
   
 
      /**
       * Used for encapsulated PDF files: opens a second stream on the same file and sends through
       * the reader overload, closing this stream afterwards.
       */
      private void DICOMPDFImageWriter(File diskPath) {
          FileImageInputStream f_in = null;
          DicomReader reader = null;
          try {
              f_in = new FileImageInputStream(diskPath);
              reader = getDiskReader(f_in);
          } catch (Exception e) {
          
          }
          sendImagesToDicomWriter(reader);
          try {
              f_in.close();
          } catch (IOException ex) {
              System.out.println("In exception Pacs Diagloge=" + ex.toString());
          }
      }
      
      /**
       * Returns the first registered reader that is a DicomReader, attached to fcis, or null if
       * none is found.
       */
      private DicomReader getDiskReader(FileImageInputStream fcis){
    	  DicomReader reader = null ;
    			  Iterator readers = ImageIO.getImageReadersByFormatName("dicom");
    		        try {
    		            while (readers.hasNext()) {
    		                Object ob = readers.next();
    		                try {
    		                    if (ob instanceof DicomReader) {
    		                        reader = (DicomReader) ob;
    		                        break;
    		                    }
    		                } catch (Exception ae) {
    		                	ae.printStackTrace();
    		                    reader = null;
    		                }
    		            }
    		            reader.setInput(fcis);
    		        } catch (Exception e) {
    		        }
    		        return reader;
      }
      
    /**
     * Sends only through prepareWriteSequence and endWriteSequence, passing the file's metadata
     * after DicomHelper.removeUnwritableElements2 has processed its data set.
     */
    private void sendImagesToDicomWriter(DicomReader dicreader) {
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

              // getByName accepts a host name or a literal IP address from the properties file.
              InetAddress addr = InetAddress.getByName(ipAddr);
              dWriter.setOutput(new PeerAE(addr, port, callingTitle, calledTitle));
              DicomMetadata dmd = dicreader.getDicomMetadata();
              DicomHelper.removeUnwritableElements2(dmd.getDataSet());
              dWriter.prepareWriteSequence(dmd);
              dWriter.endWriteSequence();
              return;
          } catch (Exception ex) {
              ex.printStackTrace();
              // Failures of this send reach the user through the same dialog logic as other
              // errors.
              setExceptionMessages(ex.getStackTrace());
          }
      }
   
   /**
    * Exceptions from the send, and a file that cannot be read, report their top stack frame to
    * setExceptionMessages. The stream is closed in the finally blocks.
    */
   private void sendImagesToDicomWriter(File diskPath) {
       DicomReader mReader=null;
       FileImageInputStream ipStream=null;
       try {
               Iterator mReaders = ImageIO.getImageReadersByFormatName("dicom");
               while (mReaders.hasNext()) {
                   Object ob = mReaders.next();
                   try {
                       if (ob instanceof DicomReader) {
                           mReader = (DicomReader) ob;
                           break;
                       }
                   } catch (Exception ae) {
                   }
               }
               // The first DicomReader found is attached to a stream on the file; its SOP class
               // then decides between the PDF path and the direct send.
               if (mReader != null) {
                   ipStream = new FileImageInputStream(diskPath);
                   mReader.setInput(ipStream);
               }
			  // Encapsulated PDF storage SOP class
			  if ("1.2.840.10008.5.1.4.1.1.104.1".equals(mReader.getDicomMetadata().getSOPClass())) {
               // The first stream is still open here; the outer finally closes it.
               DICOMPDFImageWriter(diskPath);
			  } else {
               try {
                   Iterator writers = null;
                   DicomWriter writer = null;
                   writers = ImageIO.getImageWritersByFormatName("dicom");
                   Object object = null;
                   while (writers.hasNext()) {
                       try {
                           object = writers.next();
                           if (object instanceof DicomWriter) {
                               writer = (DicomWriter) object;
                               break;
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           writer = null;
                       }
                   }
                   // Same send as the reader overload, but inline, so the inner finally can detach
                   // this reader.
                   InetAddress addr = InetAddress.getByName(ipAddr);
                   writer.setOutput(new PeerAE(addr, port, callingTitle, calledTitle));
                   DicomMetadata dmd = mReader.getDicomMetadata();  
                   DicomHelper.removeUnwritableElements2(dmd.getDataSet());
                   writer.prepareWriteSequence(dmd);
                   writer.endWriteSequence();
               } catch (Exception ex) {
                   ex.printStackTrace();
                   StackTraceElement[] stk = ex.getStackTrace();
                   setExceptionMessages(stk);
               } finally{
            	    
               // The inner finally detaches the reader and nulls ipStream, so the outer finally
               // does not close the stream a second time.
               if(ipStream!=null){
				  try {
					  mReader.setInput(null);
					  ipStream.close();
					  mReader=null;
					  ipStream=null;
		    	} catch (Exception ex) {
		    		System.out.println("tree ManagerControlPanel ipStream Exception22="+ex.toString());
		    	}
			}
               }
			  }
		}catch (IOException e){
			// Only IOExceptions are caught here; other exceptions propagate to run, which reports
			// them the same way.
			setExceptionMessages(e.getStackTrace());
	}finally{
		// The PDF branch, and a file that failed to read, leave the stream open until here.
		if(ipStream!=null){
			try {
				ipStream.close();
			} catch (IOException ex) {
			}
		}
	}
       
   }
   /**
    * Ignores null or empty traces without setting isError; otherwise the first frame's text is the
    * error's identity.
    */
   private void setExceptionMessages(StackTraceElement[] stkTrace){
	   if(stkTrace!=null && stkTrace.length>0){
	   String errorMsg = stkTrace[0].toString();
	   int result=0;
	   // isError is set before the ignore check, so even a silenced repeat suppresses the
	   // completion dialog.
	   isError =true;
	   // A new frame is recorded and clears isIgnore, so an earlier Cancel only silences repeats
	   // of errors already seen.
	   if(!exceptions.contains(errorMsg)){
		   exceptions= exceptions+errorMsg;
		   isIgnore=false;
	   }else if(isIgnore){
		   return;
	   }
	   
		// The dialog is chosen by substring of the top frame: the apteryx status helper, a socket
		// connect failure, or anything else.
		if(errorMsg.contains("fr.apteryx.imageio.dicom.Util.genericStatus(Util.java:")){
		 result = JOptionPane.showOptionDialog(null, "The application can't complete the operation due to a DICOM processing error", "Processing Image Error", JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null,null,null);
		// Cancel silences repeats and also sets isDuplicate, which stops the tree walk; closing
		// the dialog counts like OK.
		if(result==JOptionPane.CANCEL_OPTION){
			isIgnore=true;
			isDuplicate=true;
		}else{ 
			isIgnore=false;
		}
		}
		else if(errorMsg.contains("java.net.PlainSocketImpl.socketConnect")){
			result = JOptionPane.showOptionDialog(null, "Please Check if SCP is not running or Provide correct values to the DICOMExport Setup", "SCP Error", JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null,null,null);
			// Cancel here only silences repeats; the walk carries on to the remaining files.
			if(result==JOptionPane.CANCEL_OPTION){isIgnore=true;}
			else{ isIgnore=false;}
		}else{
			result = JOptionPane.showOptionDialog(null, "          Connection Error ", "Error", JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null,null,null);
			if(result==JOptionPane.CANCEL_OPTION){isIgnore=true;}
			else{ isIgnore=false;}
		}
	   }
   }
}
