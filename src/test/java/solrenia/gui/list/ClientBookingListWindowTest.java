package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.list.ListWindowTestSupport.row;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.MainWindow;
import solrenia.gui.WindowTestSupport;
import solrenia.gui.util.AssociationTabControl;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.ClientBooking;

public class ClientBookingListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	@Test
	public void mainListShowsBookingsAndPopupHandsTheChosenOneToTheClientTab() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int presentation = WindowTestSupport.presentation().getId();
		Client booker = WindowTestSupport.client("ClientBookingListTest");
		Client other = WindowTestSupport.client("ClientBookingListTest");
		ClientBooking booking = new ClientBooking(0, null, null, null, null, null, presentation, booker.getId(), 0, 0, now, now);
		booking.insertIntoDB();

		ClientBookingListWindow.openList();
		ListWindow list = ClientBookingListWindow.instance;
		assertTrue(list.shell.isVisible());
		row(list, booking);

		// the popup of the other client's booking tab moves the chosen booking to that client
		Shell editShell = new Shell(MainWindow.getInstance().getShell());
		AssociationTabControl tab = new AssociationTabControl(editShell, AssociationTabControl.TYPE_CLIENTBOOKING_CLIENT, editShell);
		tab.setInput(other.getId());
		ClientBookingListWindow popup = new ClientBookingListWindow(tab);
		popup.mainTableViewer.setSelection(new StructuredSelection(popup.mainTable.getItem(row(popup, booking)).getData()));
		popup.chooseButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(popup.shell.isDisposed());
		assertEquals(other.getId(), ClientBooking.getClientBooking(booking.getId()).getClientId());

		Client.removeFromDB(Arrays.asList(booker, other));
	}

}
