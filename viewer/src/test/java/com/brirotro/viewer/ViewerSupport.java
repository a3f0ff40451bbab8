package com.brirotro.viewer;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Drives the viewer as a user would: starts it through main, clicks menu items, tool bar buttons
 * and dialog buttons, and waits for what comes back.
 */
public class ViewerSupport {

	public static File home() {
		File home = new File(System.getProperty("user.home"));
		home.mkdirs();
		return home;
	}

	/** An empty folder under the home folder. */
	public static File folder(String name) {
		File folder = new File(home(), name);
		delete(folder);
		folder.mkdirs();
		return folder;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Starts the viewer as main does and waits until the given number of patients are loaded. */
	public static DICOMApplication start(int patients, String... args) throws Exception {
		DICOMApplication.main(args);
		DICOMApplication app = DICOMApplication.getInstance();
		app.setBounds(0, 0, 1200, 800);
		app.validate();
		waitForPatients(patients);
		return app;
	}

	public static void waitForPatients(final int patients) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Thread loader = ToolBarPanel.getInstance().loaderThread;
				return (loader == null || !loader.isAlive())
						&& DICOMApplication.getTreeControlPanel().getRootNode().getChildCount() == patients;
			}
		});
		// the loader's last updates are queued on the event thread by now
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** A settings file under the home folder, read and closed. */
	public static Properties settings(String name) throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(new File(home(), name))) {
			settings.load(in);
		}
		return settings;
	}

	/** How many of this process's open file handles point at the file. */
	public static int openHandles(File file) throws Exception {
		int count = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
					count++;
				}
			} catch (Exception e) {
				// a handle closed while listing
			}
		}
		return count;
	}

	/** Points the export settings in Export.properties at the peer on this port. */
	public static void exportTo(int port) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("calledTtle", "LOCALSERVER");
		settings.setProperty("callingTtle", "SERVER");
		settings.setProperty("ipAddress", "127.0.0.1");
		settings.setProperty("portNo", String.valueOf(port));
		settings.store(new FileOutputStream(new File(home(), "Export.properties")), null);
	}

	public static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Starts dcmtk's storescp as LOCALSERVER on the port, storing into the folder. */
	public static Process peer(int port, File folder) throws Exception {
		Process peer = new ProcessBuilder("storescp", "-aet", "LOCALSERVER", "-od", folder.getPath(),
				String.valueOf(port)).redirectErrorStream(true).redirectOutput(new File(folder.getParentFile(),
				"storescp.log")).start();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try {
				new Socket("127.0.0.1", port).close();
				return peer;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		fail("storescp did not start");
		return peer;
	}

	/** Closes the viewer without ending the test JVM. */
	public static void close(final DICOMApplication app) throws Exception {
		if (app == null || DICOMApplication.getInstance() != app) {
			return;
		}
		onEdt(new Callable<Object>() {
			public Object call() {
				app.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				app.processWindow();
				return null;
			}
		});
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Clicks File, View or Help > item later on the event thread, since it may open a modal dialog. */
	public static void clickMenu(DICOMApplication app, String menu, String item) throws Exception {
		JMenuBar bar = find(app, JMenuBar.class, null);
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m.getText().equals(menu)) {
				for (int j = 0; j < m.getItemCount(); j++) {
					if (m.getItem(j).getText().equals(item)) {
						click(m.getItem(j));
						return;
					}
				}
			}
		}
		fail("no menu item " + menu + " > " + item);
	}

	/**
	 * Sends a mouse event to c on the event thread and paints c at once, as the screen would
	 * between two events. The button comes from the modifiers; a right press is a popup trigger.
	 */
	public static void mouse(final Component c, final int id, final int x, final int y, final int modifiers,
			final int clicks) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON
						: (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks,
						id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
				if (c instanceof JComponent) {
					((JComponent) c).paintImmediately(0, 0, c.getWidth(), c.getHeight());
				}
				return null;
			}
		});
	}

	/** Presses at (x1, y1), drags in ten steps to (x2, y2) and releases, with the given buttons. */
	public static void drag(Component c, int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers, 1);
		for (int i = 1; i <= 10; i++) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, modifiers, 1);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers, 1);
	}

	/** Moves to (x, y), then presses, releases and clicks there clicks times. */
	public static void clickAt(Component c, int x, int y, int clicks) throws Exception {
		mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0, 0);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, clicks);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, clicks);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y, 0, clicks);
	}

	/** Presses and releases a key on c. */
	public static void key(final Component c, final int code) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
						KeyEvent.CHAR_UNDEFINED));
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code,
						KeyEvent.CHAR_UNDEFINED));
				return null;
			}
		});
	}

	/** Clicks the button later on the event thread. */
	public static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
	}

	/** The tool bar button of the active panel with this tool tip. */
	public static AbstractButton tool(DICOMApplication app, String toolTip) {
		for (Component c : app.getToolBarPanel().getComponents()) {
			if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
				return (AbstractButton) c;
			}
		}
		fail("no tool " + toolTip);
		return null;
	}

	/** Every component of this type under root, in order. */
	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add((T) c);
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	/** The first component of this type (with this text, for buttons and menu items) under root. */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton
					&& text.equals(((AbstractButton) c).getText())))) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing window with this title. */
	public static Window window(String title) throws Exception {
		return window(title, Window.class);
	}

	/** Waits for a showing window of this type with this title. */
	public static Window window(final String title, final Class<? extends Window> type) throws Exception {
		final AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					String t = w instanceof JDialog ? ((JDialog) w).getTitle()
							: w instanceof JFrame ? ((JFrame) w).getTitle() : null;
					if (type.isInstance(w) && w.isShowing() && title.equals(t)) {
						found.set(w);
						return true;
					}
				}
				return false;
			}
		});
		return found.get();
	}

	/** Waits for the message dialog with this title, closes it and returns its message. */
	public static String message(String title) throws Exception {
		final Window w = window(title, JDialog.class);
		return onEdt(new Callable<String>() {
			public String call() {
				JOptionPane pane = find(w, JOptionPane.class, null);
				w.dispose();
				return String.valueOf(pane.getMessage()).trim();
			}
		});
	}

	/** The names of the tree's nodes, depth first, one level deeper per two spaces. */
	public static String tree() throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				StringBuilder out = new StringBuilder();
				append(out, DICOMApplication.getTreeControlPanel().getRootNode(), "");
				return out.toString();
			}
		});
	}

	private static void append(StringBuilder out, DefaultMutableTreeNode node, String indent) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			out.append(indent).append(child).append('\n');
			append(out, child, indent + "  ");
		}
	}
}
