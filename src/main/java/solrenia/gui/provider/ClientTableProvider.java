/*
 * Adds task, turnover and employer id after the eighteen person values, at columns 18, 19 and 20.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Client;

/**
 * Label provider for tables built from Client.getColumns().
 */
public class ClientTableProvider extends PersonTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		super.addValues(element, values);
		Client client = (Client) element;
		values.add(client.getTask());
		values.add(client.getTurnover());
		values.add(client.getEmployerId());
	}
}
