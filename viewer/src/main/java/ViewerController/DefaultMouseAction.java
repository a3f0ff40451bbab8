/*
 * Lets the user choose which viewer action (Window Level, Zoom, Pan or Magnify) each mouse button
 * performs, and stores the choice as eight true/false keys in DefaultAction.properties in the
 * user's home folder. The constructor builds one radio group per button and fills both from that
 * file through setDefaultValueFromFile. It then shows the frame and records itself as the shared
 * instance that getDefaultMouseActionInstance hands back. Pressing Save Action runs
 * actionPerformed, which rewrites the file from the current selections and then resets every image
 * panel of the running application.
 */
package ViewerController;

import com.brirotro.viewer.DICOMApplication;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * The frame is its own listener, and the Save Action button is the only component registered with
 * it, so actionPerformed needs no check of the event source.
 */
public class DefaultMouseAction extends JFrame implements ActionListener {
	private JPanel mMainPanel, mLeftPanel, mRightPanel, mSaveButtonPanel;
	private JLabel mLeftLabel, mRightLabel;
	private JRadioButton mLeftWindowLevel, mLeftZoom, mLeftPan, mLeftMagnify,
			mRightWindowLevel, mRightZoom, mRightPan, mRightMagnify;
	private ButtonGroup mLeftGroup, mRightGroup;
	private JButton mSaveDefaultActionButton;

	/**
	 * Assigned at the end of the constructor and never cleared, so after the frame is disposed
	 * later lookups make this same frame visible again rather than building a new one.
	 */
	private static DefaultMouseAction sdefaultMousesetting;

	/**
	 * Private, so frames come only from getDefaultMouseActionInstance or main.
	 */
	private DefaultMouseAction() 
	{
		super("Default Mouse Action Setting");
		setSize(400, 300);
		setLocation(200, 200);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new BorderLayout());

		final Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);

		mMainPanel = new JPanel();
		// Five rows: the heading label plus the four choices for one mouse button.
		mLeftPanel = new JPanel(new GridLayout(5, 1));
		mRightPanel = new JPanel(new GridLayout(5, 1));
		mSaveButtonPanel = new JPanel();

		mLeftPanel.setBorder(raisedetched);
		mRightPanel.setBorder(raisedetched);

		mMainPanel.add(mLeftPanel);
		mMainPanel.add(mRightPanel);

		mLeftLabel = new JLabel("Left Mouse        ", SwingConstants.CENTER);
		mLeftLabel.setFont(new Font("Serif", Font.BOLD, 25));

		mRightLabel = new JLabel("Right Mouse       ", SwingConstants.CENTER);
		mRightLabel.setFont(new Font("Serif", Font.BOLD, 25));

		mLeftWindowLevel = new JRadioButton("Window Level");
		mLeftZoom = new JRadioButton("Zoom");
		mLeftPan = new JRadioButton("Pan");
		mLeftMagnify = new JRadioButton("Magnify");

		mRightWindowLevel = new JRadioButton("Window Level");
		mRightZoom = new JRadioButton("Zoom");
		mRightPan = new JRadioButton("Pan");
		mRightMagnify = new JRadioButton("Magnify");

		// Each group lets at most one action per mouse button be selected at a time.
		mLeftGroup = new ButtonGroup();
		mLeftGroup.add(mLeftWindowLevel);
		mLeftGroup.add(mLeftZoom);
		mLeftGroup.add(mLeftPan);
		mLeftGroup.add(mLeftMagnify);

		mRightGroup = new ButtonGroup();
		mRightGroup.add(mRightWindowLevel);
		mRightGroup.add(mRightZoom);
		mRightGroup.add(mRightPan);
		mRightGroup.add(mRightMagnify);

		mLeftPanel.add(mLeftLabel);
		mRightPanel.add(mRightLabel);

		mLeftPanel.add(mLeftWindowLevel);
		mLeftPanel.add(mLeftZoom);
		mLeftPanel.add(mLeftPan);
		mLeftPanel.add(mLeftMagnify);

		mRightPanel.add(mRightWindowLevel);
		mRightPanel.add(mRightZoom);
		mRightPanel.add(mRightPan);
		mRightPanel.add(mRightMagnify);

		mSaveDefaultActionButton = new JButton("Save Action");
		mSaveDefaultActionButton.addActionListener(this);

		mSaveButtonPanel.add(mSaveDefaultActionButton);

		getContentPane().add(mMainPanel, BorderLayout.NORTH);
		getContentPane().add(mSaveButtonPanel, BorderLayout.SOUTH);

		// Runs only after all eight buttons exist and are grouped, since it selects them, and
		// before the frame is shown, so the frame opens with the stored choices.
		setDefaultValueFromFile();

		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent ev) {
				dispose();
			}
		});

		// Sized to the two button groups, so the fonts in use cannot push one out of view.
		pack();
		setVisible(true);
		// Recorded only once construction has finished, so getDefaultMouseActionInstance sees null
		// until the first frame is fully built.
		sdefaultMousesetting = this;
	}

	/**
	 * get instance
	 */
	public static DefaultMouseAction getDefaultMouseActionInstance() {
		// The first call builds the frame, whose constructor stores it. Later calls only make the
		// stored frame visible again.
		if (sdefaultMousesetting == null) {
			return new DefaultMouseAction();
		}
		sdefaultMousesetting.setVisible(true);
		return sdefaultMousesetting;
	}

	/**
	 * All eight button states are turned into "true" or "false" text, so both groups are saved
	 * together even when only one has changed.
	 */
	public void actionPerformed(ActionEvent e) {
		String LeftWindowLevel = String.valueOf(mLeftWindowLevel
				.isSelected());
		String LeftZoom = String.valueOf(mLeftZoom.isSelected());
		String LeftPan = String.valueOf(mLeftPan.isSelected());
		String LeftMagnify = String.valueOf(mLeftMagnify.isSelected());

		String RightWindowLevel = String.valueOf(mRightWindowLevel
				.isSelected());
		String RightZoom = String.valueOf(mRightZoom.isSelected());
		String RightPan = String.valueOf(mRightPan.isSelected());
		String RightMagnify = String.valueOf(mRightMagnify.isSelected());

		String strDefaultActionFile = System.getProperty("user.home")
				+ "//DefaultAction.properties";

		File file = new File(strDefaultActionFile);
		// A failure here is only printed. The write below still runs and reports its own failure.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Overwrites the whole file. All eight keys are written each time as true or false, one
		// per line. The stream is closed even when a write fails.
		try (FileOutputStream stream = new FileOutputStream(file)) {

			stream.write(("LeftWindowLevel=" + LeftWindowLevel).getBytes());
			stream.write(("\nLeftZoom=" + LeftZoom).getBytes());
			stream.write(("\nLeftPan=" + LeftPan).getBytes());
			stream.write(("\nLeftMagnify=" + LeftMagnify).getBytes());

			stream.write(("\nRightWindowLevel=" + RightWindowLevel)
					.getBytes());
			stream.write(("\nRightZoom=" + RightZoom).getBytes());
			stream.write(("\nRightPan=" + RightPan).getBytes());
			stream.write(("\nRightMagnify=" + RightMagnify).getBytes());

			stream.flush();
			stream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Default mouse settings could not be saved", "Error",
					JOptionPane.ERROR_MESSAGE);
			// Returning here skips the success message and the panel reset, so panels are reset
			// only after a successful save.
			return;
		}

		JOptionPane.showMessageDialog(this,
				"Default mouse settings are changed", "Info",
				JOptionPane.INFORMATION_MESSAGE);

		for (ImagePanel ip : DICOMApplication.getInstance().getImagePanels()) 
		{
			ip.resetImage();
		}

	}

	/**
	 * Opens the settings frame directly without going through getDefaultMouseActionInstance,
	 * though the constructor still records it as the shared instance.
	 */
	public static void main(String arg[]) {
		new DefaultMouseAction();
	}

	/**
	 * Restores the stored choices and is called once from the constructor, while all buttons are
	 * still unselected. A key missing from the file gives null, which Boolean.parseBoolean reads
	 * as false, so that button stays unselected. Any value other than "true" (ignoring case) also
	 * reads as false.
	 */
	private void setDefaultValueFromFile() 
	{
		String strDefaultActionFile = System.getProperty("user.home")
				+ "//DefaultAction.properties";

		File file = new File(strDefaultActionFile);
		if (file.exists()) {
			try {
				Properties prop = new Properties();
				FileInputStream in = new FileInputStream(file);
				prop.load(in);
				in.close();

				mLeftWindowLevel.setSelected(Boolean.parseBoolean(prop
						.getProperty("LeftWindowLevel")));
				mLeftZoom.setSelected(Boolean.parseBoolean(prop
						.getProperty("LeftZoom")));
				mLeftPan.setSelected(Boolean.parseBoolean(prop
						.getProperty("LeftPan")));
				mLeftMagnify.setSelected(Boolean.parseBoolean(prop
						.getProperty("LeftMagnify")));

				mRightWindowLevel.setSelected(Boolean.parseBoolean(prop
						.getProperty("RightWindowLevel")));
				mRightZoom.setSelected(Boolean.parseBoolean(prop
						.getProperty("RightZoom")));
				mRightPan.setSelected(Boolean.parseBoolean(prop
						.getProperty("RightPan")));
				mRightMagnify.setSelected(Boolean.parseBoolean(prop
						.getProperty("RightMagnify")));

			} catch (Exception ex) {
				// A file that cannot be opened or loaded falls back to the same defaults as a
				// missing file: Window Level on both buttons.
				mLeftWindowLevel.setSelected(true);
				mLeftZoom.setSelected(false);
				mLeftPan.setSelected(false);
				mLeftMagnify.setSelected(false);

				mRightWindowLevel.setSelected(true);
				mRightZoom.setSelected(false);
				mRightPan.setSelected(false);
				mRightMagnify.setSelected(false);
			}
		} else {
			mLeftWindowLevel.setSelected(true);
			mLeftZoom.setSelected(false);
			mLeftPan.setSelected(false);
			mLeftMagnify.setSelected(false);

			mRightWindowLevel.setSelected(true);
			mRightZoom.setSelected(false);
			mRightPan.setSelected(false);
			mRightMagnify.setSelected(false);
		}
	}
}
