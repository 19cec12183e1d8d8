/*
 * Passing true makes column 1 show getSeminarTypeDescription() instead of the id. Package price
 * and maximum entrants follow the sixteen presentation values at columns 16 and 17.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.CompanyInternalPresentation;

/**
 * Label provider for tables built from CompanyInternalPresentation.getColumnsWithSemtype().
 */
public class CompanyInternalPresentationTableProvider extends PresentationTableProvider {

	public CompanyInternalPresentationTableProvider() {
		super(true);
	}

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		CompanyInternalPresentation presentation = (CompanyInternalPresentation) element;
		values.add(presentation.getPackagePrice());
		values.add(presentation.getMaxEntrants());
	}
}
