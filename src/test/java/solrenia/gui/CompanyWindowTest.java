package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solrenia.gui.WindowTestSupport.client;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.company;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.stored;

import java.sql.Statement;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.sql.access.DBAccess;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.SimpleIDKey;

class CompanyWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		CompanyWindow window = new CompanyWindow(MainWindow.getInstance().getShell(), null, (ForeignKeyConstraintSelector) null);
		((Text) field(window, "shortNameText")).setText("CWT");
		((Combo) field(window, "salutationCombo")).setText("Mr");
		((Text) field(window, "nameText")).setText("CompanyWindowTest");
		((Combo) field(window, "cpSalutationCombo")).setText("Ms");
		((Text) field(window, "cpNameText")).setText("Contact");
		int id = saveCycle(window, "company", () -> ((Text) field(window, "nameText")).setText("CompanyWindowTest changed"));
		assertEquals("CompanyWindowTest changed", stored("SELECT name FROM company WHERE id_pk=" + id));
		close(window);
	}

	/** Rows whose optional lookup columns hold NULL are updated: a company, and a client linked as employee. */
	@Test
	void rowsWithNullLookupValuesAreUpdated() throws Exception {
		int company = company("CWT null").getId();
		int client = client("CompanyWindowTest employee").getId();
		Statement stmt = DBAccess.dbAccess.getStatement();
		stmt.execute("UPDATE company SET title=NULL, country=NULL, annex=NULL, cptitle=NULL WHERE id_pk=" + company);
		stmt.execute("UPDATE person SET title=NULL, country=NULL, annex=NULL WHERE number_pk=" + client);
		stmt.close();
		Company.getCompany(company).updateDB();

		CompanyWindow window = new CompanyWindow(MainWindow.getInstance().getShell(), Company.getCompany(company),
				(ForeignKeyConstraintSelector) null);
		AssociationTabControl employees = field(window, "employeeControl");
		employees.addSelectedIds(new SimpleIDKey[] { Client.getClient(client) }, false);
		assertEquals("" + company, stored("SELECT employer_fk FROM client WHERE person_fk=" + client));
		close(window);
	}
}
