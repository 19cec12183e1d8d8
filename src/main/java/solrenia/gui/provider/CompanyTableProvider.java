/*
 * Lists thirty company values in column order: the company's own fields at 0 to 14, the eleven Cp
 * fields at 15 to 25, then short info, notices, turnover and customer-since at 26 to 29.
 * getColumnText rebuilds this list for every cell and picks one entry by index.
 */
package solrenia.gui.provider;

import java.util.List;

import solrenia.sql.tables.Company;

/**
 * Label provider for tables built from Company.getColumns().
 */
public class CompanyTableProvider extends AbstractTableProvider {

	@Override
	protected void addValues(Object element, List<Object> values) {
		// Any element that is not a Company throws a ClassCastException here.
		Company company = (Company) element;
		values.add(company.getId());
		values.add(company.getShortName());
		values.add(company.getSalutation());
		values.add(company.getTitle());
		values.add(company.getFirstname());
		values.add(company.getName());
		values.add(company.getStreet());
		values.add(company.getZipCode());
		values.add(company.getCity());
		values.add(company.getCountry());
		values.add(company.getAnnex());
		values.add(company.getPhone());
		values.add(company.getMobile());
		values.add(company.getFax());
		values.add(company.getEmail());
		// First Cp value, column 15.
		values.add(company.getCpSalutation());
		values.add(company.getCpTitle());
		values.add(company.getCpFirstname());
		values.add(company.getCpName());
		values.add(company.getCpPhone());
		values.add(company.getCpMobile());
		values.add(company.getCpFax());
		values.add(company.getCpEmail());
		values.add(company.getCpDepartment());
		values.add(company.getCpBirthDay());
		values.add(company.getCpTask());
		values.add(company.getShortInfo());
		values.add(company.getNotices());
		values.add(company.getTurnover());
		values.add(company.getCustomerSince());
	}
}
