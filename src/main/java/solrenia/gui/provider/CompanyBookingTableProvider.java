/*
 * After the six booking values come the presentation id at column 6 and the company id at column
 * 7.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.CompanyBooking;

/**
 * Label provider for tables built from CompanyBooking.getColumns().
 */
public class CompanyBookingTableProvider extends BookingTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		CompanyBooking booking = (CompanyBooking) element;
		values.add(booking.getPresentationId());
		values.add(booking.getCompanyId());
	}
}
