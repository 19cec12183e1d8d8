/*
 * The true flag routes column 1 to getSeminarTypeDescription(). Coop partner and cancel fee follow
 * the sixteen presentation values at columns 16 and 17.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.PublicPresentation;

/**
 * Label provider for tables built from PublicPresentation.getColumnsWithSemtype().
 */
public class PublicPresentationTableProvider extends PresentationTableProvider {

	public PublicPresentationTableProvider() {
		super(true);
	}

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		PublicPresentation presentation = (PublicPresentation) element;
		values.add(presentation.getCoopPartner());
		values.add(presentation.getCancelFee());
	}
}
