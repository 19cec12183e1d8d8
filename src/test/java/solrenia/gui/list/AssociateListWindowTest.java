package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.list.ListWindowTestSupport.row;
import static solrenia.gui.list.ListWindowTestSupport.firstText;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.WindowTestSupport;
import solrenia.sql.tables.Associate;

public class AssociateListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		WindowTestSupport.startProgram();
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


}
