/*
 * Builds the application's top-level shell and records it in a static field, so other windows can
 * reach it through getInstance. The constructor then sizes the shell to the configured background
 * image and creates every list window before it builds the menu bar. The list menu's entries call
 * each list class's static openList. The language menu appears unless the configuration turns it
 * off, and its radio items only write the chosen code through a fresh Configuration.
 */
package solrenia.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import solrenia.app.SolreNia;
import solrenia.gui.list.AssociateListWindow;
import solrenia.gui.list.ClientBookingListWindow;
import solrenia.gui.list.ClientListWindow;
import solrenia.gui.list.CompanyBookingListWindow;
import solrenia.gui.list.CompanyInternalPresentationListWindow;
import solrenia.gui.list.CompanyListWindow;
import solrenia.gui.list.LecturerListWindow;
import solrenia.gui.list.PublicPresentationListWindow;
import solrenia.gui.list.SeminarTypeListWindow;
import solrenia.gui.util.Configuration;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;

/**
 * The main window: it shows the background picture, opens the main list windows from its menu and
 * offers the language choice. All list windows are created here, because the edit windows update
 * them after saving.
 */
public class MainWindow {

	private static MainWindow instance;

	private Shell shell;

	public MainWindow(Display display) {
		instance = this;
		shell = new Shell(display);
		shell.setText(Messages.getString("GUIText.MainWindowTitleText"));
		Configuration configuration = SolreNia.getConfiguration();
		Image background = UtilityGUI.getImage(configuration.getProperty("background"));
		shell.setBackgroundImage(background);
		// The shell takes the image's exact pixel size; an 800 by 600 picture gives an 800 by 600
		// shell.
		shell.setSize(background.getBounds().width, background.getBounds().height);

		// Each createWindow stores its window in that class's static instance. openList
		// dereferences that field, so these calls must finish before any menu entry can be
		// selected.
		LecturerListWindow.createWindow(shell);
		SeminarTypeListWindow.createWindow(shell);
		PublicPresentationListWindow.createWindow(shell);
		CompanyInternalPresentationListWindow.createWindow(shell);
		ClientListWindow.createWindow(shell);
		CompanyListWindow.createWindow(shell);
		ClientBookingListWindow.createWindow(shell);
		CompanyBookingListWindow.createWindow(shell);
		AssociateListWindow.createWindow(shell);

		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		Menu listMenu = addMenu(menuBar, "GUIText.MainWindowListMenuText");
		addListEntry(listMenu, "GUIText.LecturerListWindowTitleText", LecturerListWindow::openList);
		addListEntry(listMenu, "GUIText.SeminarTypeListWindowTitleText", SeminarTypeListWindow::openList);
		addListEntry(listMenu, "GUIText.PublicPresentationListWindowTitleText", PublicPresentationListWindow::openList);
		addListEntry(listMenu, "GUIText.CompanyInternalPresentationListWindowTitleText",
				CompanyInternalPresentationListWindow::openList);
		addListEntry(listMenu, "GUIText.ClientListWindowTitleText", ClientListWindow::openList);
		addListEntry(listMenu, "GUIText.CompanyListWindowTitleText", CompanyListWindow::openList);
		addListEntry(listMenu, "GUIText.ClientBookingListWindowTitleText", ClientBookingListWindow::openList);
		addListEntry(listMenu, "GUIText.CompanyBookingListWindowTitleText", CompanyBookingListWindow::openList);
		addListEntry(listMenu, "GUIText.AssociateListWindowTitleText", AssociateListWindow::openList);

		// Any value other than the exact string disabled, including a missing property (null),
		// shows the language menu.
		if (!"disabled".equals(configuration.getProperty("selectLanguage"))) {
			Menu languageMenu = addMenu(menuBar, "GUIText.MainWindowLanguageMenuText");
			addLanguageEntry(languageMenu, "GUIText.MainWindowLanguageEnglishText", "en");
			addLanguageEntry(languageMenu, "GUIText.MainWindowLanguageGermanText", "de");
		}
	}

	/**
	 * Adds a cascade header to the bar and hangs a drop-down menu, owned by the shell, under it.
	 * The drop-down is returned so entries can be added to it.
	 */
	private Menu addMenu(Menu menuBar, String key) {
		MenuItem header = new MenuItem(menuBar, SWT.CASCADE);
		header.setText(Messages.getString(key));
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	/**
	 * The Runnable is run on every selection of the item, so choosing an entry twice calls
	 * openList twice.
	 */
	private void addListEntry(Menu listMenu, String key, final Runnable openList) {
		MenuItem item = new MenuItem(listMenu, SWT.PUSH);
		item.setText(Messages.getString(key));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openList.run();
			}
		});
	}

	private void addLanguageEntry(Menu languageMenu, String key, final String language) {
		MenuItem item = new MenuItem(languageMenu, SWT.RADIO);
		item.setText(Messages.getString(key));
		// Only the item whose code equals the configured language starts checked; if the property
		// is absent or holds another code, neither item is checked.
		item.setSelection(language.equals(SolreNia.getConfiguration().getProperty("language")));
		// SWT sends a selection event both to the radio item losing its check and to the one
		// gaining it; the getSelection test inside keeps only the newly checked language.
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The choice is stored in the file for the next start; the running program keeps its language.
				if (((MenuItem) e.widget).getSelection())
					new Configuration(false).setProperty("language", language);
			}
		});
	}

	/**
	 * Returns the most recently constructed MainWindow, or null before any has been built.
	 */
	public static MainWindow getInstance() {
		return instance;
	}

	public Shell getShell() {
		return shell;
	}
}
