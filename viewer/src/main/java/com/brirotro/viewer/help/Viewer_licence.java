/*
 * Shows a fixed block of agreement text in its own non-resizable window. A caller creates the
 * frame and calls buildPanel. That method sizes the window first, then passes the stored text to
 * setTextInDetailPanel. The helper puts the text in a read-only, word-wrapping text area inside a
 * bordered scroll pane and adds it to the content pane. The frame is made visible only after that.
 * The two component fields are set by the helper, so they stay null until buildPanel has run.
 */
package com.brirotro.viewer.help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A JFrame subclass with no explicit constructor, so it starts as an empty, untitled frame until
 * buildPanel fills and shows it.
 */
public class Viewer_licence extends JFrame
{

    /**
     * The scroll pane that holds the text area; it is created and added to the frame in
     * setTextInDetailPanel.
     */
    private JScrollPane areaScrollPane;

    /**
     * The read-only area showing licenceDetail; it is replaced by a new instance each time
     * setTextInDetailPanel runs.
     */
    private JTextArea textArea;


    /**
     * All the literals are joined into one compile-time constant. It starts with a newline and
     * indents each line by six spaces, and explicit "\n\n" pairs leave a blank line between
     * paragraphs, which the text area keeps even while wrapping.
     */
    private static final String licenceDetail = 
	"\n" +
	"      MediMatrixr FAMILY OF PRODUCTS - PRODUCT LICENSE INFORMATION for\n"+
	"      DICOM Image Viewer. Please read the entire agreement\n"+
	"      before using the product.       \n\n"+
	"      NOTICE TO USERS: CAREFULLY READ THE FOLLOWING LEGAL\n" +
	"      AGREEMENT. USE OF THE SOFTWARE PROVIDED WITH THIS\n" +
	"      AGREEMENT (THE \"SOFTWARE\") CONSTITUTES YOUR\n" +
	"      ACCEPTANCE OF THESE TERMS. IF YOU DO NOT AGREE TO THE\n" +
	"      TERMS OF THIS AGREEMENT, DO NOT INSTALL AND/OR USE THIS\n" +
	"      SOFTWARE. USER'S USE OF THIS SOFTWARE IS CONDITIONED\n" +
	"      UPON COMPLIANCE BY USER WITH THE TERMS OF THIS\n" +
	"      AGREEMENT.\n\n" +
	"      IMPORTANT: The DICOM Image Viewer has NOT been approved as\n"+
	"      a medical device. Many factors go into the quality of an image other\n"+
	"      than the viewer including, but not limited to, computer graphics card, computer monitor,\n" +
	"      computer memory, computer processor as well as the quality of the original. \n\n" +
	"      INSURANCE: The User/Licensee represents that it has taken out the relevant insurance\n"+
	"      policies in respect of its activity and the use of the Software.\n\n"+
	"      LICENSE GRANT. Brightfield Systems Inc. grants you a license to use \n" +
	"      a version of this SOFTWARE free of charge on any hardware product that\n" +
	"      supports it use. \"You\" means the company, entity or individual\n" +
	"      whose using the DICOM Viewer. \"Use\" means storing,\n" +
	"      loading, installing, executing or displaying the SOFTWARE. You may not\n" +
	"      modify the SOFTWARE or disable any licensing or control features of the\n" +
	"      SOFTWARE except as an intended part of the SOFTWARE's\n" +
	"      programming features. This license is not\n" +
	"      transferable to any other hardware product or other company, entity, or\n" +
	"      individual.\n\n" +
	"      OWNERSHIP. The SOFTWARE is owned and copyrighted by Brightfield Systems Inc.\n" +
	"      Your license confers no title or ownership in the SOFTWARE\n" +
	"      and should not be construed as a sale of any right in the SOFTWARE.\n\n" +
	"      COPYRIGHT. The SOFTWARE is protected by United States copyright\n" +
	"      law and international treaty provisions. You acknowledge that no title to\n" +
	"      the intellectual property in the SOFTWARE is transferred to you. You\n" +
	"      further acknowledge that title and full ownership rights to the SOFTWARE\n" +
	"      will remain the exclusive property of Brightfield Systems Inc. and you will not acquire\n" +
	"      any rights to the SOFTWARE except as expressly set forth in this license.\n" +
	"      You agree that any copies of the SOFTWARE will contain the same\n" +
	"      proprietary notices which appear on and in the SOFTWARE.\n\n" +
	"      REVERSE ENGINEERING. You agree that you will not attempt to reverse\n" +
	"      compile, modify, translate, or disassemble the SOFTWARE in whole or in\n" +
	"      part.\n\n" +
	"      UNAUTHORIZED USE. You may not use, copy, rent, lease, sell, modify,\n" +
	"      decompile, disassemble, otherwise reverse engineer, or transfer the\n" +
	"      SOFTWARE except as provided in this agreement. Any such\n" +
	"      unauthorized use shall result in immediate and automatic termination of\n" +
	"      this license.\n\n" +
	"      BUNDLING. In no case may this product be bundled with hardware or\n" +
	"      other non-shareware software without written permission from Brightfield Systems Inc.\n\n" +
	"      All distribution of SOFTWARE is further restricted with regard to sources\n" +
	"      which also distribute virus source code and related virus\n" +
	"      construction/creation materials. The SOFTWARE may not be made\n" +
	"      available on any site, CD-ROM, or with any package which makes\n" +
	"      available or contains viruses, virus source code, virus construction\n" +
	"      programs, or virus creation material.\n\n" +
	"      Permission to distribute the SOFTWARE is not transferable, assignable,\n" +
	"      saleable, or franchisable. Each entity wishing to distribute the package\n" +
	"      must independently satisfy the terms of the distribution license.\n\n" +
	"      U.S. GOVERNMENT INFORMATION. Use, duplication, or disclosure by\n" +
	"      the U.S. Government of the computer software and documentation in this\n" +
	"      package shall be subject to restrictions as set forth in subparagraph\n" +
	"      (c)(1)(ii) of the Rights in Technical Data and Computer Software clause at\n" +
	"      DFARS 252.277-7013 (Oct 1988) and FAR 52.227-19 (Jun 1987).\n\n" +
	"      NO OTHER WARRANTIES. BRIGHTFIELD SYSTEMS INC. DOES NOT WARRANT THAT\n" +
	"      THE SOFTWARE IS ERROR FREE. BRIGHTFIELD SYSTEMS  DISCLAIMS ALL\n" +
	"      OTHER WARRANTIES WITH RESPECT TO THE SOFTWARE, EITHER\n" +
	"      EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO IMPLIED\n" +
	"      WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR\n" +
	"      PURPOSE AND NONINFRINGEMENT OF THIRD PARTY RIGHTS.\n" +
	"      SOME JURISDICTIONS DO NOT ALLOW THE EXCLUSION OF\n" +
	"      IMPLIED WARRANTIES OR LIMITATIONS ON HOW LONG AN IMPLIED\n" +
	"      WARRANTY MAY LAST, OR THE EXCLUSION OR LIMITATION OF\n" +
	"      INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THE ABOVE\n" +
	"      LIMITATIONS OR EXCLUSIONS MAY NOT APPLY TO YOU. THIS\n" +
	"      WARRANTY GIVES YOU SPECIFIC LEGAL RIGHTS AND YOU MAY\n" +
	"      ALSO HAVE OTHER RIGHTS WHICH VARY FROM JURISDICTION TO\n" +
	"      JURISDICTION.\n\n" +
	"      LIMITED WARRANTY. THIS SOFTWARE IS PROVIDED ON AN \"AS IS\"\n" +
	"      BASIS. BRIGHTFIELD SYSTEMS INC. DISCLAIMS ALL WARRANTIES RELATING TO\n" +
	"      THIS SOFTWARE, WHETHER EXPRESSED OR IMPLIED, INCLUDING\n" +
	"      BUT NOT LIMITED TO ANY IMPLIED WARRANTIES OF\n" +
	"      MERCHANTABILITY OR FITNESS FOR A PARTICULAR PURPOSE.\n" +
	"      NEITHER BRIGHTFIELD SYSTEMS INC. NOR ANYONE ELSE WHO HAS BEEN\n" +
	"      INVOLVED IN THE CREATION, PRODUCTION, OR DELIVERY OF THIS\n" +
	"      SOFTWARE SHALL BE LIABLE FOR ANY INDIRECT,\n" +
	"      CONSEQUENTIAL, OR INCIDENTAL DAMAGES ARISING OUT OF\n" +
	"      THE USE OR INABILITY TO USE SUCH SOFTWARE, EVEN IF\n" +
	"      BRIGHTFIELD SYSTEMS INC. HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH\n" +
	"      DAMAGES OR CLAIMS. THE PERSON USING THE SOFTWARE\n" +
	"      BEARS ALL RISK AS TO THE QUALITY AND PERFORMANCE OF\n" +
	"      THE SOFTWARE.\n\n" +
	"      SOME JURISDICTIONS DO NOT ALLOW LIMITATION OR EXCLUSION\n" +
	"      OF INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THE ABOVE\n" +
	"      LIMITATIONS OR EXCLUSION MAY NOT APPLY TO YOU TO THE\n" +
	"      EXTENT THAT LIABILITY IS BY LAW INCAPABLE OF EXCLUSION OR\n" +
	"      RESTRICTION.\n\n" +
	"      IN NO EVENT SHALL ANY THEORY OF LIABILITY EXCEED THE\n" +
	"      LICENSE FEE PAID TO BRIGHTFIELD SYSTEMS INC.\n\n"+
	"      SEVERABILITY. In the event of invalidity of any provision of this license,\n" +
	"      the parties agree that such invalidity shall not affect the validity of the\n" +
	"      remaining portions of this license.\n\n" +
	"      NO LIABILITY FOR CONSEQUENTIAL DAMAGES. IN NO EVENT\n" +
	"      SHALL BRIGHTFIELD SYSTEMS INC. OR ITS SUPPLIERS BE LIABLE TO YOU FOR\n" +
	"      ANY CONSEQUENTIAL, SPECIAL, INCIDENTAL OR INDIRECT\n" +
	"      DAMAGES OF ANY KIND ARISING OUT OF THE DELIVERY,\n" +
	"      PERFORMANCE OR USE OF THE SOFTWARE, EVEN IF BRIGHTFIELD SYSTEMS INC.\n" +
	"      HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. IN\n" +
	"      NO EVENT WILL BRIGHTFIELD SYSTEMS'S LIABILITY FOR ANY CLAIM,\n" +
	"      WHETHER IN CONTRACT, TORT OR ANY OTHER THEORY OF\n" +
	"      LIABILITY, EXCEED THE LICENSE FEE PAID BY YOU, IF ANY.\n\n" +
	"      GOVERNING LAW. This agreement shall be governed by the laws of US \n"+
	"      excluding the application of its conflicts of law rules and shall inure\n" +
	"      to the benefit of Brightfield Systems Inc. and any successors, administrators, heirs and\n"+
	"      assigns. The parties hereby consent to in personam jurisdiction of said\n" +
	"      courts. The United Nations Convention on Contracts for the International\n" +
	"      Sale of Goods is specifically disclaimed.\n\n" +
	"      INSPECTION AND TESTING. You agree and acknowledge that you will\n" +
	"      thoroughly inspect and test the SOFTWARE for all of your purposes upon\n" +
	"      commencement of your use. Any suit or other legal action, claim or any\n" +
	"      arbitration relating in any way to this agreement or software covered by it\n" +
	"      must be officially filed or officially commenced no later than 30 days\n" +
	"      after your first use of the software.\n\n"+
	"      THIS AGREEMENT AND ANY DISPUTE arising hereunder shall be construed in \n" +
	"\n"+
	"      accordance with the laws of the State of Minnesota without regard to principles \n" +
	"      of conflict of laws. For the purpose of this Agreement the parties consent to the\n" +
	"      personal jurisdiction of the state and federal courts located in Minnesota. \n" +
	"      If any provision of this Agreement is prohibited by law or held to be unenforceable, \n" +
	"      the remaining provisions hereof shall not be affected, and this Agreement \n" +
	"      shall continue in full force and effect as if such unenforceable provision \n" +
	"      had never constituted a part hereof, and the unenforceable provision shall \n" +
	"      be automatically amended so as to best accomplish the objectives of such \n"+
	"      unenforceable provision within the limits of applicable law. \n" +
	"      Any waiver of a provision of this Agreement must be in writing and \n" +
	"      signed by the party to be charged. This Agreement, together with any Work Order \n" +
	"      referencing this Agreement, constitutes the entire agreement between the parties \n" +
	"      related to the subject matter thereof and supersedes any prior or \n" +
	"      contemporaneous agreement, including the Business Associate Agreement\n" +
	"      mandated by the federal government\n\n" +
	"      RESERVED RIGHTS. All rights not expressly granted here are reserved\n" +
	"      to BRIGHTFIELD SYSTEMS INC.";



    
/**
 * Builds and shows the window in a fixed order. The size must be set before the content is built,
 * because the helper reads the frame's width and height to size the scroll pane.
 */
public void buildPanel()
	{




	    // A BorderLayout is needed because the helper adds its scroll pane with the
	    // BorderLayout.EAST constraint.
	    getContentPane().setLayout(new BorderLayout());	    
 			// This has to come before setTextInDetailPanel. At 900 by 700 the scroll pane's
 			// preferred size becomes 895 by 690; if the size were set afterwards, getWidth and
 			// getHeight would still be 0 and the preferred size would be negative (-5 by -10).
 			setSize(900, 700);
 			setTitle("MediMatrix Eye_Viewer_Licence");

	    // Passes an empty title for the titled border, with the stored agreement text as the body.
	    setTextInDetailPanel("",licenceDetail);

	    // Fixing the size keeps the window at the dimensions the scroll pane's preferred size was
	    // computed from.
	    setResizable(false);
	    // Places the window's top-left corner at 300, 90 in screen coordinates.
	    setLocation(300, 90);
	    // Called last so the window appears with its content already added and laid out.
	    setVisible(true); 
	
	}
    
   /**
    * Creates a new text area and scroll pane for the given title and text, and stores them in the
    * two fields. The scroll pane's preferred size comes from the frame's current size, so the
    * caller must size the frame before calling this.
    */
   private void setTextInDetailPanel(String title, String text)
	    {

		// Create an area for presenting the details in text format
		textArea = new JTextArea(text);
		
		// "Serif" is a Java logical font name that each platform maps to one of its installed
		// fonts; 18-point plain keeps the long text readable.
		textArea.setFont(new Font("Serif", Font.PLAIN, 18));
	
		
		// Users can still select and copy the text but cannot change it.
		textArea.setEditable(false);
		// Wrapping keeps long lines inside the visible width, so only vertical scrolling is
		// needed.
		textArea.setLineWrap(true);
		// Wraps at word boundaries rather than at any character, so words are not split across
		// lines.
		textArea.setWrapStyleWord(true);
		// Parses the six hex digits in base 16 to get an int for the Color constructor.
		int intValue = Integer.parseInt("efffef",16);
		// Color(int) reads the low 24 bits as red, green and blue and makes the colour fully
		// opaque.
		Color aColor = new Color(intValue);
		textArea.setBackground(aColor);
		// The text area becomes the scroll pane's view, so a text longer than the window can be
		// scrolled instead of being cut off.
		areaScrollPane = new JScrollPane(textArea);
		
		// A vertical bar appears only when the wrapped text is taller than the viewport.
		areaScrollPane.setVerticalScrollBarPolicy(
		    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	
		// Leaves 5 pixels of width and 10 of height spare within the frame; with the 900 by 700
		// size from buildPanel this gives 895 by 690.
		areaScrollPane.setPreferredSize(new Dimension(getWidth() - 5, getHeight() - 10));
	
		// Nests three borders. The titled border is outermost, then padding of 2 pixels on the
		// top, left and bottom but none on the right, and the scroll pane's own border is
		// innermost. getBorder is evaluated as an argument before setBorder runs, so the original
		// border is kept inside.
		areaScrollPane.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(title),				
					BorderFactory.createEmptyBorder(2,2,2,0)),
					areaScrollPane.getBorder()));
	
		// The EAST region gives the component its preferred width and stretches it to the content
		// pane's height, so the width computed above decides how wide the text appears.
		add(areaScrollPane, BorderLayout.EAST);


	    }
  
 }
