package solrenia.gui.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import solrenia.gui.MainWindow;
import solrenia.sql.access.DBAccess;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/** What the list window tests share: the program's start and finding rows and the filter text. */
class ListWindowTestSupport {

	static void startProgram() throws Exception {
		DBAccess.init();
		UtilitySQL.initUtilitySQL();
		new MainWindow(Display.getDefault());
	}

	/** The row that shows the record, or an AssertionError when it isn't listed. */
	static int row(ListWindow list, SimpleIDKey record) {
		TableItem[] items = list.mainTable.getItems();
		for (int i = 0; i < items.length; i++)
			if (((SimpleIDKey) items[i].getData()).getId() == record.getId())
				return i;
		throw new AssertionError("record " + record.getId() + " not listed");
	}

	/** The text field of the filter's first line. */
	static Text firstText(Widget w) {
		if (w instanceof Text)
			return (Text) w;
		if (w instanceof Composite)
			for (Control c : ((Composite) w).getChildren()) {
				Text t = firstText(c);
				if (t != null)
					return t;
			}
		return null;
	}
}
