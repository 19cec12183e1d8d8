/*
 * Checks every table label provider, column by column, against its table's column list. Each row
 * object is built so that its String fields hold the internal name of their own column. Numbers,
 * dates, times and prices get distinct values, and their expected texts come from the same
 * UtilitySQL formatters. check walks the column vector by index and compares the provider's text
 * with the expected map, falling back to the column's own name. The last two columns are always
 * taken as created and modified.
 */
package solrenia.gui.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.Messages;
import solrenia.sql.tables.Associate;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.CompanyBooking;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.Lecturer;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.UtilitySQL;

/**
 * Every String field of a row holds the internal name of its own column, every other field a
 * distinct value, so each column of a provider must show what its table's getColumns() names.
 */
class TableProviderTest {

	/**
	 * Created and modified differ, so a provider that swapped the last two columns would fail.
	 */
	private static final Timestamp CREATED = Timestamp.valueOf("2020-01-02 03:04:05");
	private static final Timestamp MODIFIED = Timestamp.valueOf("2021-06-07 08:09:10");
	/**
	 * Four distinct dates, and four distinct times below, so each date or time column can only
	 * match its own field.
	 */
	private static final Date D1 = java.sql.Date.valueOf("2019-03-04");
	private static final Date D2 = java.sql.Date.valueOf("2018-05-06");
	private static final Date D3 = java.sql.Date.valueOf("2017-07-08");
	private static final Date D4 = java.sql.Date.valueOf("2016-09-10");
	private static final Time T1 = Time.valueOf("08:01:00"), T2 = Time.valueOf("09:02:00");
	private static final Time T3 = Time.valueOf("10:03:00"), T4 = Time.valueOf("11:04:00");

	@Test
	void everyColumnShowsItsField() throws Exception {
		// initUtilitySQL runs before any formatter or createFloatText call that builds an expected
		// text.
		UtilitySQL.initUtilitySQL();
		// The person columns shared by lecturer, client and associate: number 1 and two dates;
		// every other p. column is a String that shows its own name.
		Map<String, String> person = expect("p.number_pk", "1", "p.birthday", date(D1), "p.firstcontact", date(D2));
		check(new LecturerTableProvider(), Lecturer.getColumns(), person, new Lecturer(1, "p.salutation", "p.title",
				"p.firstname", "p.name", "p.street", "p.zipCode", "p.city", "p.country", "p.annex", "p.phone", "p.mobile",
				"p.fax", "p.email", D1, D2, "l.bio", 2.5f, 3.5f, "p.shortinfo", "p.notices", CREATED, MODIFIED),
				"l.dailyfee", money(2.5f), "l.hourlyfee", money(3.5f));
		check(new ClientTableProvider(), Client.getColumns(), person, new Client(1, "p.salutation", "p.title",
				"p.firstname", "p.name", "p.street", "p.zipCode", "p.city", "p.country", "p.annex", "p.phone", "p.mobile",
				"p.fax", "p.email", D1, D2, "c.task", 4.5f, 9, "p.shortinfo", "p.notices", CREATED, MODIFIED),
				"c.turnover", money(4.5f), "c.employer_fk", "9");
		check(new AssociateTableProvider(), Associate.getColumns(), person, new Associate(1, "p.salutation", "p.title",
				"p.firstname", "p.name", "p.street", "p.zipCode", "p.city", "p.country", "p.annex", "p.phone", "p.mobile",
				"p.fax", "p.email", D1, D2, 3, "a.password", "a.occupation", "p.shortinfo", "p.notices", CREATED, MODIFIED),
				"a.entitlement", "3");
		// Company columns carry no table prefix, so shared is empty and all non-String fields are
		// passed as own pairs.
		check(new CompanyTableProvider(), Company.getColumns(), expect(), new Company(2, "shortname", "salutation",
				"title", "firstname", "name", "street", "zipcode", "city", "country", "annex", "phone", "mobile", "fax",
				"email", "cpsalutation", "cptitle", "cpfirstname", "cpname", "cpphone", "cpmobile", "cpfax", "cpemail",
				"cpdepartment", D1, "cptask", "shortinfo", "notices", 5.5f, D2, CREATED, MODIFIED),
				"id_pk", "2", "cpbirthday", date(D1), "turnover", money(5.5f), "customersince", date(D2));
		// Seminar type numbers 11, 12 and 13 are all different, so duration, maxEntrants and
		// minEntrants can't be confused.
		check(new SeminarTypeTableProvider(), SeminarType.getColumns(), expect(), new SeminarType(3, "shorttitle",
				"title", "objective", "methodology", "topic", "routine", 11, "documents", "audience", "requirements",
				6.5f, 12, 13, CREATED, MODIFIED),
				"id_pk", "3", "duration", "11", "charge", money(6.5f), "maxEntrants", "12", "minEntrants", "13");
		// Presentation's constructor is protected; a public presentation stands in for a plain one.
		Map<String, String> presentation = expect("pr.id_pk", "4", "pr.seminartype_fk", "5", "pr.duration", "14",
				"pr.beginningday", date(D1), "pr.endingday", date(D2), "pr.startingtime", time(T1),
				"pr.endingtime", time(T2), "pr.firststartingtime", time(T3), "pr.lastendingtime", time(T4),
				"pr.cancelled", Messages.getString("ProviderText.PresentationTableProviderIsCanceledText"));
		PublicPresentation publicPresentation = new PublicPresentation(4, 5, 14, D1, D2, T1, T2, T3, T4,
				"pr.location", "pr.street", "pr.zipcode", "pr.city", "pr.country", "pr.annex", true, "ppr.cooppartner",
				7.5f, CREATED, MODIFIED);
		// The plain presentation provider is checked with the same row as the public one; the
		// public check only adds the cancel fee.
		check(new PresentationTableProvider(), Presentation.getColumns(), presentation, publicPresentation);
		check(new PublicPresentationTableProvider(), PublicPresentation.getColumnsWithSemtype(), presentation,
				publicPresentation, "ppr.cancelfee", money(7.5f));
		check(new CompanyInternalPresentationTableProvider(), CompanyInternalPresentation.getColumnsWithSemtype(),
				presentation, new CompanyInternalPresentation(4, 5, 14, D1, D2, T1, T2, T3, T4, "pr.location",
						"pr.street", "pr.zipcode", "pr.city", "pr.country", "pr.annex", true, 8.5f, 15, CREATED, MODIFIED),
				"cipr.packageprice", money(8.5f), "cipr.maxentrants", "15");
		// The messaged date is passed as null in both booking rows and is expected to show as an
		// empty string.
		Map<String, String> booking = expect("b.id_pk", "6", "b.enrolled", date(D1), "b.confirmed", date(D2),
				"b.billed", date(D3), "b.signedoff", date(D4), "b.messaged", "");
		check(new ClientBookingTableProvider(), ClientBooking.getColumns(), booking,
				new ClientBooking(6, D1, D2, D3, D4, null, 16, 17, 18, 19, CREATED, MODIFIED),
				"cb.presentationid", "16", "cb.clientid", "17", "cb.debitorid", "18", "cb.substitute_fk", "19");
		check(new CompanyBookingTableProvider(), CompanyBooking.getColumns(), booking,
				new CompanyBooking(6, D1, D2, D3, D4, null, 16, 20, CREATED, MODIFIED),
				"cb.presentationid", "16", "cb.companyid", "20");
	}

	/**
	 * A column not in shared or own shows its own name; the short title of the seminar type is read
	 * from the database and left out.
	 */
	private static void check(ITableLabelProvider provider, Vector<DBColumn> columns, Map<String, String> shared,
			Object row, String... own) {
		// The map is built with own pairs first, then shared pairs, then created and modified; a
		// later put wins over an earlier one with the same key.
		Map<String, String> expected = expect(own);
		expected.putAll(shared);
		// For n columns, index n-1 is modified and n-2 is created; with ten columns that is 9 and
		// 8.
		expected.put(columns.lastElement().getInternalColumnName(), UtilitySQL.dateAndTimeFormatter.format(MODIFIED));
		expected.put(columns.get(columns.size() - 2).getInternalColumnName(),
				UtilitySQL.dateAndTimeFormatter.format(CREATED));
		for (int i = 0; i < columns.size(); i++) {
			String name = columns.get(i).getInternalColumnName();
			if (!name.equals("s.shorttitle")) {
				// getOrDefault gives the column's internal name for String fields, which the row
				// holds word for word; that name is also the failure message.
				assertEquals(expected.getOrDefault(name, name), provider.getColumnText(row, i), name);
			}
		}
	}

	/**
	 * Pairs alternate key and value: expect("a", "1", "b", "2") gives {a=1, b=2}, and an odd count
	 * throws when pairs[i + 1] runs past the end.
	 */
	private static Map<String, String> expect(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static String date(Date date) {
		return UtilitySQL.dateOnlyFormatter.format(date);
	}

	private static String time(Time time) {
		return UtilitySQL.timeOnlyFormatter.format(time);
	}

	/**
	 * Expected price texts use UtilitySQL.createFloatText; money(2.5f), for example, is the
	 * lecturer's daily fee.
	 */
	private static String money(float value) {
		return UtilitySQL.createFloatText(value);
	}
}
