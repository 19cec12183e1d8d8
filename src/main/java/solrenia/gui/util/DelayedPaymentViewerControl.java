package solrenia.gui.util;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import solrenia.gui.provider.DelayedPaymentItemTableProvider;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

/**
 * This composite acts as a wrapper around a TableViewer. It contains a TableViewer initialized with the needed properties to display elements of type solrenia.gui.util.DelayedPaymentItem.
 * Note the params setting of setInput()!
 *
 */
public class DelayedPaymentViewerControl extends Composite {
  private TableViewer mainTableViewer;
  /**
   * The id of the client binded by the current input.
   */
  private int referencedFK;
  /**
   * The columns to be displayed.
   */
  private Vector<DBColumn> columns;
  private DistinctVector<DBTableChangedListener> updateListeners;
  
  /**
   * Creates a new viewer to display DelayedPaymentItems.
   */
  public DelayedPaymentViewerControl (Composite parent,  Shell parentShell) {
    super(parent, SWT.NONE);
    FormLayout mainLayout = new FormLayout();
    setLayout(mainLayout);
    mainTableViewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
    mainTableViewer.getTable().setLayoutData(UtilityGUI.getFormData(parent, 2, 100, 0, 0, 0, 100, 0));
    mainTableViewer.setContentProvider(new ArrayContentProvider());
    mainTableViewer.setLabelProvider(new DelayedPaymentItemTableProvider());
    
    // Picks columns by position, so this depends on the order ClientBooking.getColumns() returns.
    Vector<DBColumn> clientBookingColumns = ClientBooking.getColumns();
    columns = new Vector<DBColumn>();
    columns.add(clientBookingColumns.get(6));
    columns.add(clientBookingColumns.get(3));
    // this is not part of a DB table ;-)
    columns.add(new DBColumn("charge", Messages.getString("GUIText.DelayedPaymentViewerControlChargeColumnText"), Float.class));
    
    Table mainTable = mainTableViewer.getTable();
    // One table column per entry in columns, in the same order.
    TableColumn[] tc = new TableColumn[columns.size()];
    mainTable.setHeaderVisible(true);
    for (int i = 0; i < tc.length; i++) {
      tc[i] = new TableColumn(mainTable, SWT.LEFT);
      tc[i].setWidth(110);
      tc[i].setText(columns.get(i).getPublicColumnName());
    }
    
    // Every registered listener is kept here so the close handler can deregister exactly these.
    updateListeners = new DistinctVector<DBTableChangedListener>();
    // update when the tables of these types change
    addUpdateListener(DBTableChangedListener.TYPE_CLIENTBOOKING);
    addUpdateListener(DBTableChangedListener.TYPE_SEMINARTYPE);

    // The listeners are registered through static AbstractTable methods, so without this they
    // would outlive the window and keep reloading this control.
    parentShell.addListener(SWT.Close, new Listener() {
      public void handleEvent (Event event) {
        for (int i = 0; i < updateListeners.size(); i++) {
          AbstractTable.removeDBTableChangedListener(updateListeners.elementAt(i));
        }
      }
    });
  }
  
  /**
   * Sets the delayed payment items of the delayed payment table of the client with the given id.
   * @param referencedFK The client id.
   * @throws SQLException If there is an error executing the SQL query.
   */
  public void setInput (int referencedFK) throws SQLException {
    // Stored before querying so update() reuses the id even after a failed query.
    this.referencedFK = referencedFK;
    
    DistinctVector<DelayedPaymentItem> input = new DistinctVector<DelayedPaymentItem>();
    
    ClientBooking tmpClientBooking = null;
    // Id 0 means no client: an empty list is shown and no query runs.
    if (this.referencedFK != AbstractTable.NULL_ID) {
      try {
        DistinctVector<ClientBooking> bookings = ClientBooking.getBookingsOfClient(this.referencedFK);
        for (int i = 0; i < bookings.size(); i++) {
          tmpClientBooking = bookings.elementAt(i);
          // Only bookings where this client is the debitor count; other bookings returned for the
          // client are skipped.
          if (tmpClientBooking.getDebitorId() == this.referencedFK) {
              input.add(new DelayedPaymentItem(tmpClientBooking.getPresentationId(), tmpClientBooking.getBilled())); 
          }
        }
        mainTableViewer.setInput(input);
      }
      catch (SQLException e) {
        // Clears the table before rethrowing, so stale rows of a previous client are not left
        // visible.
        mainTableViewer.setInput(null);
        throw e;
      }
    }
    else {
      mainTableViewer.setInput(new DistinctVector<DelayedPaymentItem>());
    }
  }
  
  private void addUpdateListener (int type) {
    updateListeners.add(new DBTableChangedListener (type) {
      @Override
      public void dBTableChanged() {
        DelayedPaymentViewerControl.this.update();
      }
    });
    // lastElement is the listener added on the line above.
    AbstractTable.addDBTableChangedListener(updateListeners.lastElement());
  }
  
  /**
   * Updates the content of this control with the same settings as before.
   */
  public void update() {
    // This overrides Control.update(), so calling update() reloads data instead of only
    // repainting. SQL errors are printed and swallowed here.
    try {
      setInput(referencedFK);
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
