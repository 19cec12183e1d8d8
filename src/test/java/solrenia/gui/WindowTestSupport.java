package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/**
 * What the window tests share: the program's start, a window's own fields and methods, the
 * answers to its message dialogs, stored records to work on and a table that the database refuses.
 */
public class WindowTestSupport {

	public interface Action {
		void run() throws Exception;
	}

	public static final String DATABASE_ERROR = Messages.getString("GUIText.DatabaseErrorDialogTitle");

	public static void startProgram() throws Exception {
		DBAccess.init();
		UtilitySQL.initUtilitySQL();
		new MainWindow(Display.getDefault());
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object window, String name) throws Exception {
		Field f = window.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(window);
	}

	public static Object call(Object window, String name) throws Exception {
		Method m = window.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(window);
	}

	/**
	 * Runs the action and answers every message dialog it opens with the button at index answer,
	 * or with the dialog's close box when answer is -1; returns the titles of the dialogs.
	 */
	public static List<String> answering(final int answer, Action action) throws Exception {
		final Display display = Display.getDefault();
		final List<String> titles = new ArrayList<String>();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.getData() instanceof MessageDialog && s.isVisible()) {
						titles.add(s.getText());
						display.asyncExec(this);
						if (answer < 0)
							s.close();
						else
							try {
								Method pressed = MessageDialog.class.getDeclaredMethod("buttonPressed", int.class);
								pressed.setAccessible(true);
								pressed.invoke(s.getData(), answer);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						return;
					}
			}
		});
		action.run();
		while (display.readAndDispatch())
			;
		return titles;
	}

	/** Saves while the table is hidden: the save is refused with the database error and the window stays dirty. */
	public static void refusedSave(Object window, String table) throws Exception {
		assertEquals(List.of(DATABASE_ERROR), without(table, () -> answering(0, () -> assertEquals(false, call(window, "onSave")))));
		assertEquals(true, field(window, "inputChanged"));
	}

	/**
	 * Goes through the saves of a new, filled window: a refused insert keeps it new, the close box
	 * of the question to save cancels, the insert goes through, and after the change a refused
	 * update keeps it dirty before the update goes through. Returns the stored record's id.
	 */
	public static int saveCycle(Object window, String table, Action change) throws Exception {
		refusedSave(window, table);
		assertNull(field(window, "input"));
		closeBoxCancels(window);
		assertEquals(true, call(window, "onSave"));
		int id = ((SimpleIDKey) field(window, "input")).getId();
		change.run();
		refusedSave(window, table);
		assertEquals(true, call(window, "onSave"));
		return id;
	}

	/** Closing the question to save with its close box cancels, like its cancel button. */
	public static void closeBoxCancels(Object window) throws Exception {
		Shell shell = field(window, "shell");
		answering(-1, shell::close);
		assertFalse(shell.isDisposed());
	}

	/** A stored public presentation of a new seminar type. */
	public static PublicPresentation presentation() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int type = new SeminarType(0, "WTS", "", "", "", "", "", null, "", "", "", null, null, null, now, now).insertIntoDB();
		PublicPresentation p = new PublicPresentation(0, type, null, null, null, null, null, null, null, "", "", "", "",
				"", "", false, "", null, now, now);
		p.insertIntoDB();
		return p;
	}

	/** A stored client without employer. */
	public static Client client(String name) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Client c = new Client(0, "Mr", "", "", name, "", "", "", "", "", "", "", "", "", null, null, "", null, 0, "", "",
				now, now);
		c.insertIntoDB();
		return c;
	}

	/** A stored company. */
	public static Company company(String shortName) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Company c = new Company(0, shortName, "Mr", "", "", shortName, "", "", "", "", "", "", "", "", "", "Ms", "", "",
				"Contact", "", "", "", "", "", null, "", "", "", null, null, now, now);
		c.insertIntoDB();
		return c;
	}

	/** Closes the window, discarding what it holds. */
	public static void close(Object window) throws Exception {
		Shell shell = field(window, "shell");
		answering(1, shell::close);
	}

	/** The first column of the query's first row, or null when it has no row. */
	public static String stored(String query) throws Exception {
		Statement stmt = DBAccess.dbAccess.getStatement();
		ResultSet rs = stmt.executeQuery(query);
		String value = rs.next() ? rs.getString(1) : null;
		stmt.close();
		return value;
	}

	/** Runs the action while the table is renamed, so that every statement on it fails. */
	public static <T> T without(String table, Callable<T> action) throws Exception {
		Statement stmt = DBAccess.dbAccess.getStatement();
		stmt.execute("RENAME TABLE " + table + " TO " + table + "_hidden");
		try {
			return action.call();
		} finally {
			stmt.execute("RENAME TABLE " + table + "_hidden TO " + table);
			stmt.close();
		}
	}
}
