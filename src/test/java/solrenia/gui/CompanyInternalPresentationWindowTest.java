package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DistinctVector;

class CompanyInternalPresentationWindowTest {

	@Test
	void savesNewPresentation() throws Exception {
		WindowTestSupport.startProgram();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int semTypeId = new SeminarType(0, "CIPW", "CIPW test", "", "", "", "", null, "", "", "",
				null, null, null, now, now).insertIntoDB();
		String location = "CIPW test " + System.nanoTime();

		CompanyInternalPresentationWindow window = new CompanyInternalPresentationWindow(
				MainWindow.getInstance().getShell(), null, (AssociationTabControl) null);
		window.semTypeSelector.setSelectedId(semTypeId);
		window.locationText.setText(location);
		window.maxEntrantsText.setText("12");
		window.packagePriceText.setText("150");
		assertTrue(window.onSave());

		Vector<DBConstraint> constraints = new Vector<DBConstraint>();
		constraints.add(new DBConstraint("pr.location", 0, location, 0));
		DistinctVector<CompanyInternalPresentation> rows =
				CompanyInternalPresentation.getVectorFromDB(constraints, null);
		assertEquals(1, rows.size());
		CompanyInternalPresentation row = rows.iterator().next();
		assertEquals(semTypeId, row.getSeminarTypeId());
		assertEquals(Integer.valueOf(12), row.getMaxEntrants());
		assertEquals(Float.valueOf(150f), row.getPackagePrice());
	}
}
