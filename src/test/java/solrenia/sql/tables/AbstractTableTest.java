/*
 * Runs Lecturer queries against a live database and checks three things: how a list of
 * DBConstraint filters is combined, that next and previous lookups wrap at both ends of the key
 * range, and that a saved title reaches the title enumeration only once. Each test creates its
 * rows with insertLecturer and deletes them through Person.removeFromDB as its last step, so a
 * failed assertion leaves those rows in the database.
 */
package solrenia.sql.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DistinctVector;

/** The rules the lists and edit windows rest on: filter lines, wrapping steps, enumerations. */
public class AbstractTableTest {

	@BeforeAll
	public static void start() throws Exception {
		// Every test here reads and writes real rows, so the connection is set up once before any
		// table class is used.
		DBAccess.init();
	}

	@Test
	public void filterLinesJoinWithAndOrAndLikeMatchesInside() throws Exception {
		// The clock-based tag, at most six digits after the modulo, keeps this run's names apart
		// from rows left by earlier runs, so the filters match only the lecturers made here.
		String tag = "T" + System.nanoTime() % 1000000;
		Lecturer a = insertLecturer("Alpha" + tag, "Dr" + tag);
		Lecturer b = insertLecturer("Beta" + tag, "");
		Lecturer c = insertLecturer("Gamma" + tag, "");

		// name LIKE "pha<tag>" OR name = "Beta<tag>"
		Vector<DBConstraint> or = new Vector<DBConstraint>();
		or.add(new DBConstraint("p.name", 4, "pha" + tag, 2));
		or.add(new DBConstraint("p.name", 0, "Beta" + tag, 0));
		DistinctVector<Lecturer> found = Lecturer.getVectorFromDB(or, "ORDER BY p.name DESC");
		// Descending order by name puts Beta before Alpha, and Gamma matches neither constraint;
		// the lists are compared element by element with Lecturer's equals.
		assertEquals(Arrays.asList(b, a), found);

		// name LIKE <tag> AND title != ""
		Vector<DBConstraint> and = new Vector<DBConstraint>();
		and.add(new DBConstraint("p.name", 4, tag, 1));
		and.add(new DBConstraint("p.title", 1, "", 0));
		// The order clause may be null, and of the three tagged lecturers only Alpha was given a
		// title.
		assertEquals(Arrays.asList(a), Lecturer.getVectorFromDB(and, null));

		// the title was added to the title list once, though two lecturers were saved with it
		Lecturer d = insertLecturer("Delta" + tag, "Dr" + tag);
		int count = 0;
		for (Enumeration e : Enumeration.getVectorFromDB(Enumeration.TYPE_TITLE))
			if (e.getValue().equals("Dr" + tag))
				count++;
		// d is saved with the same title as a, so a count of one shows the value was not added to
		// the enumeration a second time.
		assertEquals(1, count);
		Person.removeFromDB(Arrays.asList(a, b, c, d));
	}

	@Test
	public void nextAndPreviousWrapAround() throws Exception {
		Lecturer first = insertLecturer("Wrap", "");
		Lecturer last = insertLecturer("Wrap", "");
		// The first element of each list sorted by key gives the highest and the lowest lecturer
		// ids in the whole table, not only those inserted here.
		int max = Lecturer.getVectorFromDB(null, "ORDER BY p.number_pk DESC").iterator().next().getId();
		int min = Lecturer.getVectorFromDB(null, "ORDER BY p.number_pk ASC").iterator().next().getId();
		assertEquals(last.getId(), max);
		// Asking for the next id after the highest must wrap to the lowest, and asking for the
		// previous id before the lowest must wrap to the highest.
		assertEquals(min, Lecturer.getNext(max).getId());
		assertEquals(max, Lecturer.getPrevious(min).getId());
		Person.removeFromDB(Arrays.asList(first, last));
	}

	private static Lecturer insertLecturer(String name, String title) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The id is 0 before insertion; the tests later read getId from this same object, so they
		// expect insertIntoDB to set the new key on it.
		Lecturer l = new Lecturer(0, "Herr", title, "", name, "", "", "", "", "", "", "", "", "", null, null,
				"", null, null, "", "", now, now);
		l.insertIntoDB();
		return l;
	}
}
