/*
 * Appends entitlement, password and occupation after the eighteen person values, so they fill
 * columns 18, 19 and 20.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Associate;

/**
 * Label provider for tables built from Associate.getColumns().
 */
public class AssociateTableProvider extends PersonTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		// Person values come first, keeping columns 0 to 17.
		super.addValues(element, values);
		Associate associate = (Associate) element;
		values.add(associate.getEntitlement());
		values.add(associate.getPassword());
		values.add(associate.getOccupation());
	}
}
