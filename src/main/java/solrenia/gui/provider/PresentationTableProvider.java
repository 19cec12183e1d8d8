package solrenia.gui.provider;

import java.util.List;

import solrenia.gui.util.Messages;
import solrenia.sql.tables.Presentation;

/**
 * Label provider for tables built from Presentation.getColumns(); subclasses add the columns their
 * table inserts after these.
 */
public class PresentationTableProvider extends AbstractTableProvider {

	/**
	 * True for tables built from getColumnsWithSemtype(), whose column 1 is the seminar type's short
	 * title instead of its id.
	 */
	private boolean withSemtype;

	/**
	 * This is used for tables from Presentation.getColumns(), where column 1 shows the raw seminar
	 * type id.
	 */
	public PresentationTableProvider() {
		this(false);
	}

	/**
	 * This is protected, so only subclasses can choose the semtype layout.
	 */
	protected PresentationTableProvider(boolean withSemtype) {
		this.withSemtype = withSemtype;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Asked here, not in addValues, because it reads the seminar type from the database.
		if (withSemtype && columnIndex == 1) {
			return ((Presentation) element).getSeminarTypeDescription();
		}
		return super.getColumnText(element, columnIndex);
	}

	@Override
	protected void addValues(Object element, List<Object> values) {
		Presentation presentation = (Presentation) element;
		values.add(presentation.getId());
		// In semtype tables this id still takes index 1, but getColumnText replaces it before it
		// is shown.
		values.add(presentation.getSeminarTypeId());
		values.add(presentation.getDuration());
		values.add(presentation.getBeginningDay());
		values.add(presentation.getEndingDay());
		values.add(presentation.getStartingTime());
		values.add(presentation.getEndingTime());
		values.add(presentation.getFirstStartingTime());
		values.add(presentation.getLastEndingTime());
		values.add(presentation.getLocation());
		values.add(presentation.getStreet());
		values.add(presentation.getZipCode());
		values.add(presentation.getCity());
		values.add(presentation.getCountry());
		values.add(presentation.getAnnex());
		// The search filter reads this text back as true.
		values.add(presentation.isCancelled() ? Messages.getString("ProviderText.PresentationTableProviderIsCanceledText") : "");
	}
}
