/*
 * Takes one Associate through the database cycle: insert, read back by a filter on its occupation
 * column, update, filter two rows that share that occupation, step between them and delete them
 * through Person. A job string made from System.nanoTime marks the rows, so the filter finds only
 * the associates created in this run.
 */
package solrenia.sql.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;

public class AssociateTest {

	@BeforeAll
	public static void start() throws Exception {
		DBAccess.init();
	}

	@Test
	public void associateIsInsertedReadUpdatedFilteredStepsAndIsDeleted() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String job = "job" + System.nanoTime();
		Associate first = new Associate(0, "Frau", "", "Ann", "AssociateTest", "", "", "", "", "", "", "", "", "",
				Date.valueOf("1980-01-02"), null, 3, "secret", job, "", "", now, now);
		// The returned key is compared later with getId and passed to getNext and getPrevious.
		int id = first.insertIntoDB();

		// the occupation column sits third from the end, before the two timestamps
		Vector<DBColumn> columns = Associate.getColumns();
		Vector<DBConstraint> byJob = new Vector<DBConstraint>();
		// The column is picked by its position, so adding or reordering columns in
		// Associate.getColumns changes which column this filter uses.
		byJob.add(new DBConstraint(columns.get(columns.size() - 3).getInternalColumnName(), 0, job, 0));
		// If the filter finds no row, iterator().next() throws and the test fails there, not at an
		// assertion.
		Associate read = Associate.getVectorFromDB(byJob, null).iterator().next();
		assertEquals(id, read.getId());
		assertEquals(3, read.getEntitlement());
		assertEquals("secret", read.getPassword());
		assertEquals("1980-01-02", read.getBirthday().toString());

		read.setEntitlement(4);
		read.setPassword("new");
		read.setName("Renamed");
		// Reading the row again after updateDB shows that entitlement, password and the name
		// inherited from Person all reach the database.
		read.updateDB();
		read = Associate.getVectorFromDB(byJob, null).iterator().next();
		assertEquals(4, read.getEntitlement());
		assertEquals("new", read.getPassword());
		assertEquals("Renamed", read.getName());

		Associate second = new Associate(0, "Herr", "", "", "AssociateTest", "", "", "", "", "", "", "", "", "",
				null, null, 1, "", job, "", "", now, now);
		second.insertIntoDB();
		assertEquals(2, Associate.getVectorFromDB(byJob, "ORDER BY p.number_pk").size());
		// second was inserted after first, so stepping from first's key lands on second only if no
		// other associate key lies between the two.
		assertEquals(second.getId(), Associate.getNext(id).getId());
		assertEquals(id, Associate.getPrevious(second.getId()).getId());

		// deleting the person removes the associate row through the cascade
		Person.removeFromDB(Arrays.asList(first, second));
		assertEquals(0, Associate.getVectorFromDB(byJob, null).size());
		Statement stmt = DBAccess.dbAccess.getStatement();
		// Counts raw rows in the associate table by person key, apart from any join that
		// getVectorFromDB may use.
		ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM associate WHERE person_fk=" + id);
		rs.next();
		assertEquals(0, rs.getInt(1));
		stmt.close();
	}
}
