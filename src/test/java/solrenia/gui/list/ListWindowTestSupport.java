package solrenia.gui.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import solrenia.sql.tables.SimpleIDKey;

/** What the list window tests share: finding rows and the filter text. */
class ListWindowTestSupport {

	/** The row that shows the record, or an AssertionError when it isn't listed. */
	static int row(ListWindow list, SimpleIDKey record) {
		TableItem[] items = list.mainTable.getItems();
		// Rows are matched by id, so any object the list loaded for the record counts.
		for (int i = 0; i < items.length; i++)
			if (((SimpleIDKey) items[i].getData()).getId() == record.getId())
				return i;
		throw new AssertionError("record " + record.getId() + " not listed");
	}

	/** The text field of the filter's first line. */
	static Text firstText(Widget w) {
		// Searches depth-first and returns the first Text in child order. Returns null when the
		// tree holds none.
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
