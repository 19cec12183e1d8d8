package solrenia.gui.list;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import solrenia.gui.provider.PresentationTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * Popup list of all presentations, public and company-internal, for the presentation tabs of a
 * lecturer or seminar type. It hands the chosen presentations back to the tab and closes. There is
 * no main window; the public and company-internal lists serve that.
 */
public class PresentationListWindow extends ListWindow {

	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (AssociationTabControl)
	 */
	public PresentationListWindow(AssociationTabControl caller) {
		// The shell is the caller's; update loads the rows before open shows the popup.
		super(caller.getShell(), Presentation.getColumns(), caller);
		mainTableViewer.setLabelProvider(new PresentationTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpPresentationListWindowTitleText"));
		update();
		shell.open();
	}

	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
		//In der Tabelle werden Veränderungen der Presentation-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_PRESENTATION);
		// Double-click picks just the clicked row, hands it to the caller and closes, like the
		// choose button with one row.
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Presentation selectedItem = (Presentation) selection.getFirstElement();
				caller.addSelectedIds(new SimpleIDKey[] { selectedItem }, true);
				shell.close();
			}
		});
	}

	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection) mainTableViewer.getSelection();
				// With an empty selection the popup stays open.
				if (!selection.isEmpty()) {
					Object[] selectedItems = selection.toArray();
					// Every row is a Presentation, which is a SimpleIDKey, so the whole selection
					// goes to the caller in one call.
					SimpleIDKey[] selectedElements = (SimpleIDKey[]) UtilitySQL.castArray(selectedItems, SimpleIDKey.class);
					caller.addSelectedIds(selectedElements, true);
					shell.close();
				}
			}
		});
	}

	// Only the association tab popup exists, so the hooks of the other modes do nothing.
	@Override
	protected void createSpecializedMainTableListener() {
	}

	@Override
	protected void createSpecializedToolBarListeners() {
	}

	@Override
	protected void createSpecializedMainTableListener(ForeignKeyConstraintSelector caller) {
	}

	@Override
	protected void createChooseButtonListener(ForeignKeyConstraintSelector caller) {
	}

	@Override
	protected Object getTableInputFromDB() {
		// A null value means an unfiltered query.
		Vector<DBConstraint> constraints=null;
		// Constraints are read only while the filter item is checked; if building them throws, the
		// filter is switched off and all rows load.
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { filterItem.setSelection(false); }
		}
		
		try {
			return Presentation.getPresentationVectorFromDB(constraints, sortString);
		} catch(SQLException e) {
			// The stack trace goes to standard error and a dialog tells the user the load failed.
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// On a database error the table shows no rows instead of failing.
			return new DistinctVector<Presentation>();
		}
	}
}
