/*
 * Fourteen values at columns 0 to 13, from id and short title through charge, maximum and minimum
 * entrants at 11, 12 and 13. It extends the base directly, so no person or presentation values
 * come first.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.SeminarType;

/**
 * Label provider for tables built from SeminarType.getColumns().
 */
public class SeminarTypeTableProvider extends AbstractTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		SeminarType seminarType = (SeminarType) element;
		values.add(seminarType.getId());
		values.add(seminarType.getShortTitle());
		values.add(seminarType.getTitle());
		values.add(seminarType.getObjective());
		values.add(seminarType.getMethodology());
		values.add(seminarType.getTopic());
		values.add(seminarType.getRoutine());
		// Duration is column 7.
		values.add(seminarType.getDuration());
		values.add(seminarType.getDocuments());
		values.add(seminarType.getAudience());
		values.add(seminarType.getRequirements());
		values.add(seminarType.getCharge());
		values.add(seminarType.getMaxEntrants());
		values.add(seminarType.getMinEntrants());
	}
}
