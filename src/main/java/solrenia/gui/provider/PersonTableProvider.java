/*
 * Adds eighteen values at columns 0 to 17, so a subclass that calls super first starts its own
 * columns at 18. The base calls addValues anew for every cell, so each cell read builds the whole
 * list.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Person;

/**
 * Provides the columns of Person.getColumns(); subclasses add the columns their table inserts
 * after these.
 */
public abstract class PersonTableProvider extends AbstractTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		// The element must be a Person, or the cast throws.
		Person person = (Person) element;
		values.add(person.getId());
		values.add(person.getSalutation());
		values.add(person.getTitle());
		values.add(person.getFirstname());
		values.add(person.getName());
		values.add(person.getStreet());
		values.add(person.getZipCode());
		values.add(person.getCity());
		values.add(person.getCountry());
		values.add(person.getAnnex());
		values.add(person.getPhone());
		values.add(person.getMobile());
		values.add(person.getFax());
		values.add(person.getEmail());
		values.add(person.getBirthday());
		values.add(person.getFirstContact());
		values.add(person.getShortinfo());
		values.add(person.getNotices());
	}
}
