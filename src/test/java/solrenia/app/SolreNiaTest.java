/*
 * Checks the program start against a live database server. The first test drops the husemorg
 * database and expects DBAccess.init to rebuild it with sixteen tables. It then drives the main
 * window's list menu one entry at a time, and each selection has to raise one more visible shell.
 * The second test switches on the language menu through the program's shared configuration. A
 * German choice must reach a freshly loaded configuration while the running one keeps English.
 */
package solrenia.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.MainWindow;
import solrenia.gui.util.Configuration;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.UtilitySQL;

/**
 * The start: the schema created on an empty server, then the main window and its entries. The main
 * shells stay undisposed, since the list windows they own keep their table listeners.
 */
public class SolreNiaTest {

	@BeforeAll
	public static void connect() throws Exception {
		// DBAccess.init opens the access that both tests read through DBAccess.dbAccess;
		// initUtilitySQL follows it once for the whole class.
		DBAccess.init();
		UtilitySQL.initUtilitySQL();
	}

	@Test
	public void startCreatesSchemaAndMainWindowOpensEveryList() throws Exception {
		Statement stmt = DBAccess.dbAccess.getStatement();
		// Dropping the database leaves the server without the schema, so the next init call has to
		// create it again; the statement is closed before init runs.
		stmt.execute("DROP DATABASE husemorg");
		stmt.close();
		DBAccess.init();

		List<String> tables = new ArrayList<String>();
		ResultSet rs = DBAccess.dbAccess.getStatement().executeQuery("SHOW TABLES");
		while (rs.next())
			tables.add(rs.getString(1));
		// Sixteen is the whole table count, and the table list is the failure text, so a mismatch
		// shows which tables exist.
		assertEquals(16, tables.size(), tables.toString());
		assertTrue(tables.contains("booking") && tables.contains("associate"), tables.toString());

		Display display = Display.getDefault();
		Shell mainShell = new MainWindow(display).getShell();
		// Item 0 of the menu bar is the list menu; each of its nine entries is expected to open a
		// list window.
		Menu listMenu = mainShell.getMenuBar().getItem(0).getMenu();
		assertEquals(9, listMenu.getItemCount());
		// with selectLanguage=disabled (the default) there is no language menu
		assertEquals(1, mainShell.getMenuBar().getItemCount());
		for (MenuItem entry : listMenu.getItems()) {
			// Visible shells are counted before and after each selection, so every entry must open
			// exactly one new window, whatever earlier entries left open.
			int visibleBefore = visibleShells(display);
			entry.notifyListeners(org.eclipse.swt.SWT.Selection, null);
			assertEquals(visibleBefore + 1, visibleShells(display), entry.getText());
		}
	}

	@Test
	public void languageChoiceIsStoredForTheNextStartWhenOffered() {
		// This is the configuration the whole program shares, so the finally block puts language
		// and selectLanguage back for the tests that follow.
		Configuration configuration = SolreNia.getConfiguration();
		configuration.setProperty("selectLanguage", "enabled");
		try {
			Shell mainShell = new MainWindow(Display.getDefault()).getShell();
			// Bar item 1 is the language menu, which exists only because selectLanguage was just
			// enabled; its item 1 is taken as German.
			MenuItem german = mainShell.getMenuBar().getItem(1).getMenu().getItem(1);
			german.setSelection(true);
			german.notifyListeners(org.eclipse.swt.SWT.Selection, null);
			// A new Configuration(false) reads what was stored and must say de, while the running
			// configuration still answers en.
			assertEquals("de", new Configuration(false).getProperty("language"));
			assertEquals("en", configuration.getProperty("language"));
		} finally {
			configuration.setProperty("language", "en");
			configuration.setProperty("selectLanguage", "disabled");
		}
	}

	/**
	 * Hidden shells on the display are not counted, so only windows actually shown change the
	 * tally.
	 */
	private static int visibleShells(Display display) {
		int count = 0;
		for (Shell shell : display.getShells())
			if (shell.isVisible())
				count++;
		return count;
	}
}
