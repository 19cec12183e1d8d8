package solrenia.gui.provider;

import java.util.List;

import solrenia.gui.util.DelayedPaymentItem;

/**
 * Label provider for the three columns DelayedPaymentViewerControl builds: presentation id,
 * billed date and charge.
 */
public class DelayedPaymentItemTableProvider extends AbstractTableProvider {

	/**
	 * The list position is the column index, so these three values must keep the order the viewer
	 * creates its columns in.
	 */
	@Override
	protected void addValues(Object element, List<Object> values) {
		DelayedPaymentItem item = (DelayedPaymentItem) element;
		values.add(item.getPresentationId());
		values.add(item.getBilled());
		values.add(item.getCharge());
	}
}
