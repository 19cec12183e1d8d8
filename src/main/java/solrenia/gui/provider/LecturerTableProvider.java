/*
 * Adds bio, daily fee and hourly fee after the eighteen person values, as columns 18, 19 and 20.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Lecturer;

/**
 * Label provider for tables built from Lecturer.getColumns().
 */
public class LecturerTableProvider extends PersonTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		Lecturer lecturer = (Lecturer) element;
		values.add(lecturer.getBio());
		values.add(lecturer.getDailyFee());
		values.add(lecturer.getHourlyFee());
	}
}
