/*
 * Tests client and company bookings against the database: each test inserts a presentation and a
 * booker, then inserts, reads, updates, filters and deletes one booking, checking both the table
 * methods and raw row counts. The seminar type created once in start is shared by every
 * presentation and is removed in cleanUp. A listener registered for TYPE_BOOKING counts change
 * events in a static field, which the client test reads before and after its booking steps.
 */
package solrenia.sql.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

public class BookingTest {

	/**
	 * One timestamp supplies every created and changed value in the class.
	 */
	private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());
	private static SeminarType seminarType;
	private static int seminarTypeId;
	/**
	 * Static, because the anonymous listener writes to it across all test instances.
	 */
	private static int bookingEvents;

	@BeforeAll
	public static void start() throws Exception {
		DBAccess.init();
		seminarType = new SeminarType(0, "BT", "", "", "", "", "", null, "", "", "", null, null, null, NOW, NOW);
		seminarTypeId = seminarType.insertIntoDB();
		// The listener is registered once for the whole class.
		AbstractTable.addDBTableChangedListener(new DBTableChangedListener(DBTableChangedListener.TYPE_BOOKING) {
			public void dBTableChanged() {
				bookingEvents++;
			}
		});
	}

	@AfterAll
	public static void cleanUp() throws Exception {
		// takes the presentations with it
		SeminarType.removeFromDB(Arrays.asList(seminarType));
	}

	@Test
	public void clientBookingIsInsertedReadUpdatedFilteredAndDeleted() throws Exception {
		// The booking rows below point to this presentation's returned key.
		int presentationId = new PublicPresentation(0, seminarTypeId, null, null, null, null, null, null, null,
				"", "", "", "", "", "", false, "", null, NOW, NOW).insertIntoDB();
		Client client = new Client(0, "Herr", "", "", "BookingTest", "", "", "", "", "", "", "", "", "", null, null,
				"", null, 0, "", "", NOW, NOW);
		int clientId = client.insertIntoDB();
		// The count is taken after the client insert, so only the booking steps below are
		// measured: insert, update and remove make the three events expected at the end.
		int events = bookingEvents;

		ClientBooking booking = new ClientBooking(0, Date.valueOf("2024-03-05"), null, null, null, null,
				presentationId, clientId, 0, 0, NOW, NOW);
		int id = booking.insertIntoDB();
		assertTrue(id > 0);
		ClientBooking read = ClientBooking.getClientBooking(id);
		assertEquals("2024-03-05", read.getEnrolled().toString());
		assertNull(read.getConfirmed());
		assertEquals(clientId, read.getClientId());

		read.setBilled(Date.valueOf("2024-04-01"));
		// Setting enrolled to null checks that a cleared date is read back as null after the
		// update.
		read.setEnrolled(null);
		read.updateDB();
		read = ClientBooking.getClientBooking(id);
		assertNull(read.getEnrolled());
		assertEquals("2024-04-01", read.getBilled().toString());

		// column 3 is the billed date, which DelayedPaymentViewerControl picks by position
		Vector<DBConstraint> constraints = new Vector<DBConstraint>();
		constraints.add(new DBConstraint(ClientBooking.getColumns().get(3).getInternalColumnName(), 0,
				Date.valueOf("2024-04-01"), 1));
		// The client key narrows the filter, so the expected count of one holds even if other
		// bookings share the billed date.
		constraints.add(new DBConstraint("cb.clientid", 0, clientId, 0));
		assertEquals(1, ClientBooking.getVectorFromDB(constraints, null).size());

		DistinctVector<ClientBooking> toDelete = new DistinctVector<ClientBooking>();
		toDelete.add(read);
		// The remove call takes a DistinctVector of the bookings to delete.
		ClientBooking.removeFromDB(toDelete);
		assertEquals(0, ClientBooking.getBookingsOfClient(clientId).size());
		// Checks the booking's own table by booking_fk, apart from the list that
		// getBookingsOfClient returns.
		assertEquals(0, count("clientbooking", id));
		assertEquals(events + 3, bookingEvents);
		// The client is removed only after its booking is gone.
		Person.removeFromDB(Arrays.asList(client));
	}

	@Test
	public void companyBookingIsInsertedReadUpdatedFilteredAndDeleted() throws Exception {
		int presentationId = new CompanyInternalPresentation(0, seminarTypeId, null, null, null, null, null, null,
				null, "", "", "", "", "", "", false, null, null, NOW, NOW).insertIntoDB();
		Company company = new Company(0, "BT", "", "", "", "BookingTest", "", "", "", "", "", "", "", "", "", "", "",
				"", "Contact", "", "", "", "", "", null, "", "", "", null, null, NOW, NOW);
		int companyId = company.insertIntoDB();

		CompanyBooking booking = new CompanyBooking(0, null, Date.valueOf("2024-05-06"), null, null, null,
				presentationId, companyId, NOW, NOW);
		int id = booking.insertIntoDB();
		CompanyBooking read = CompanyBooking.getCompanyBooking(id);
		// The date passed as the constructor's third argument is read back as the confirmed date.
		assertEquals("2024-05-06", read.getConfirmed().toString());
		assertEquals(companyId, read.getCompanyId());

		read.setMessaged(Date.valueOf("2024-05-07"));
		read.updateDB();
		assertEquals("2024-05-07", CompanyBooking.getCompanyBooking(id).getMessaged().toString());

		Vector<DBConstraint> constraints = new Vector<DBConstraint>();
		// The messaged date is filtered under the alias b and the company under cb, both within
		// one query.
		constraints.add(new DBConstraint("b.messaged", 0, Date.valueOf("2024-05-07"), 1));
		constraints.add(new DBConstraint("cb.companyid", 0, companyId, 0));
		assertEquals(1, CompanyBooking.getVectorFromDB(constraints, null).size());

		// the windows delete through a vector of SimpleIDKey
		DistinctVector<SimpleIDKey> toDelete = new DistinctVector<SimpleIDKey>();
		toDelete.add(read);
		// CompanyBooking values are added to a SimpleIDKey vector, so removeFromDB accepts the key
		// type the windows use.
		CompanyBooking.removeFromDB(toDelete);
		assertEquals(0, CompanyBooking.getBookingsOfCompany(companyId).size());
		assertEquals(0, count("companybooking", id));
		// The company is removed only after its booking is gone.
		Company.removeFromDB(Arrays.asList(company));
	}

	/**
	 * Counts a booking table's rows for one booking key with plain SQL and closes the statement
	 * before returning the count.
	 */
	private static int count(String table, int bookingId) throws Exception {
		Statement stmt = DBAccess.dbAccess.getStatement();
		ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE booking_fk=" + bookingId);
		rs.next();
		int count = rs.getInt(1);
		stmt.close();
		return count;
	}
}
