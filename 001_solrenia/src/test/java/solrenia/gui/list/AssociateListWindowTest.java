package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.MainWindow;
import solrenia.sql.access.DBAccess;
import solrenia.sql.tables.Associate;
import solrenia.sql.util.UtilitySQL;

public class AssociateListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		DBAccess.init();
		UtilitySQL.initUtilitySQL();
		new MainWindow(Display.getDefault());
	}

	@Test
	public void mainListShowsAndFiltersAssociates() throws Exception {
		Associate first = insertAssociate();
		Associate second = insertAssociate();
		AssociateListWindow.openList();
		ListWindow list = AssociateListWindow.instance;
		assertTrue(list.shell.isVisible());

		assertTrue(row(list, first) >= 0 && row(list, second) >= 0);

		// filter line: first column (number) "=" the first associate's number
		firstText(list.filter).setText("" + first.getId());
		list.filterItem.setSelection(true);
		list.update();
		assertEquals(1, list.mainTable.getItemCount());
		assertEquals(first.getId(), ((Associate) list.mainTable.getItem(0).getData()).getId());

		Associate.removeFromDB(Arrays.asList(first, second));
	}

	private static Associate insertAssociate() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Associate a = new Associate(0, "", "", "Ann", "ListTest", "", "", "", "", "", "", "", "", "", null, null,
				1, "pw", "", "", "", now, now);
		a.insertIntoDB();
		return a;
	}

	private static int row(ListWindow list, Associate a) {
		TableItem[] items = list.mainTable.getItems();
		for (int i = 0; i < items.length; i++)
			if (((Associate) items[i].getData()).getId() == a.getId())
				return i;
		throw new AssertionError("associate " + a.getId() + " not listed");
	}

	private static Text firstText(Widget w) {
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
