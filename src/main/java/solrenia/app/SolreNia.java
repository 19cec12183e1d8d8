package solrenia.app;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import solrenia.gui.MainWindow;
import solrenia.gui.util.Configuration;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.UtilitySQL;

/**
 * The program's start: reads or creates the configuration, connects to the database (creating the
 * schema on first start), opens the main window and runs the event loop until it is closed.
 */
public class SolreNia {

	/** The configuration read from conf/husemorg.properties. */
	private static Configuration configuration;

	/**
	 * Reads or creates the configuration first, before the database is set up. The returned object
	 * is not needed here.
	 */
	public static void main(String[] args) throws Exception {
		getConfiguration();
		DBAccess.init();
		UtilitySQL.initUtilitySQL();

		Display display = Display.getDefault();
		Shell shell = new MainWindow(display).getShell();
		shell.open();
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when no event is waiting, and sleep then blocks until
			// the next one, so the loop does not spin.
			if (!display.readAndDispatch())
				display.sleep();
		}
		UtilityGUI.disposeImages();
		display.dispose();
	}

	/**
	 * Returns the configuration, reading or creating it on first use.
	 */
	public static Configuration getConfiguration() {
		if (configuration == null) {
			// The configuration file is written below conf/ of the working directory.
			new File("conf").mkdirs();
			configuration = new Configuration(true);
		}
		return configuration;
	}
}
