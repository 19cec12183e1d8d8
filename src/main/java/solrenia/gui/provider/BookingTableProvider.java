package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Booking;

/**
 * Provides the columns of Booking.getColumns(); subclasses add the columns their table inserts
 * after these.
 */
public abstract class BookingTableProvider extends AbstractTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		Booking booking = (Booking) element;
		// This order must match Booking.getColumns(); subclasses append their values after
		// getMessaged.
		values.add(booking.getId());
		values.add(booking.getEnrolled());
		values.add(booking.getConfirmed());
		values.add(booking.getBilled());
		values.add(booking.getSignedOff());
		values.add(booking.getMessaged());
	}
}
