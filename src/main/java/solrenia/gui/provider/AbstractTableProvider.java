package solrenia.gui.provider;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import solrenia.sql.tables.AbstractTable;
import solrenia.sql.util.UtilitySQL;

/**
 * Base of the table label providers. Column i shows the i-th value that addValues collects, so
 * the values must follow the order of the columns the table viewer was built from.
 */
public abstract class AbstractTableProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Adds the values of the row's columns in the order of its getColumns(), without the two
	 * timestamp columns of an AbstractTable, which getColumnText appends.
	 */
	protected abstract void addValues(Object element, List<Object> values);

	/**
	 * No column shows an image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The whole row is rebuilt for every cell, so each call costs one addValues run.
	 */
	public String getColumnText(Object element, int columnIndex) {
		List<Object> values = new ArrayList<Object>();
		addValues(element, values);
		// Every table's getColumns() ends with the creation and modification date.
		if (element instanceof AbstractTable) {
			values.add(((AbstractTable) element).getCreationDate());
			values.add(((AbstractTable) element).getModificationDate());
		}
		// Example: an AbstractTable row with 4 values from addValues has 6 columns; index 4 is the
		// creation date and 5 the modification date. An index past the end throws
		// IndexOutOfBoundsException.
		return format(values.get(columnIndex));
	}

	/**
	 * Formats a value by its type; null gives an empty string.
	 */
	protected static String format(Object value) {
		if (value == null) {
			return "";
		}
		// Timestamp and Time are tested before Date because both extend java.util.Date.
		if (value instanceof Timestamp) {
			return UtilitySQL.dateAndTimeFormatter.format((Date) value);
		}
		if (value instanceof Time) {
			return UtilitySQL.timeOnlyFormatter.format((Date) value);
		}
		if (value instanceof Date) {
			return UtilitySQL.dateOnlyFormatter.format((Date) value);
		}
		// Floats go through createFloatText; any other type uses toString.
		if (value instanceof Float) {
			return UtilitySQL.createFloatText((Float) value);
		}
		return value.toString();
	}
}
