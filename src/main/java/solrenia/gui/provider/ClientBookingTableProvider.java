/*
 * Appends the presentation, client, debitor and substitute ids after the six booking values, so
 * the presentation id is column 6 and the substitute id column 9.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.ClientBooking;

/**
 * Label provider for tables built from ClientBooking.getColumns().
 */
public class ClientBookingTableProvider extends BookingTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		ClientBooking booking = (ClientBooking) element;
		values.add(booking.getPresentationId());
		values.add(booking.getClientId());
		values.add(booking.getDebitorId());
		values.add(booking.getSubstituteId());
	}
}
