package solrenia.gui.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.UtilitySQL;

/**
 * The extendible search control combines a Label displaying "Search" and a TextWidget for a search term including the columns to search in via several comboboxes, with up and down buttons for increasing and decreasing
 * the number of visible filter lines.<br>
 * All filter lines are created right from the start. The program then works by incrementing or decrementing a counter variable to determine how much of the given search controls
 * must be on the screen. The method setData() is overloaded to set the automatic gui test hooks.
 *
 */
public class ExtensibleSearchControl extends Composite {
  /**
   * getConjunction compares against the DBConstraint message keys, so these texts must be
   * identical to those or every selection maps to 0.
   */
  private static final String[] conjunctions = {Messages.getString("GUIText.ExtensibleSearchControlAndText"), Messages.getString("GUIText.ExtensibleSearchControlOrText")};
  /**
   * "~" is offered only for strings; getRelation maps it to 4.
   */
  private static final String[] stringComparators = {"=", "<", ">", "!=", "~"};
  private static final String[] intComparators = {"=", "<", ">", "!="};
  private static final String[] floatComparators = {"=", "<", ">", "!="};
  private static final String[] dateComparators = {"=", "<", ">", "!="};
  /**
   * These share one array with dateComparators, so changing any of them changes all three.
   */
  private static final String[] timestampComparators = dateComparators;
  private static final String[] timeComparators = dateComparators;
  private static final String[] booleanComparators = {"="};
  /**
   * The columns to be shown.
   */
  private Vector <DBColumn> columns = null;
  /**
   * This variable saves the count of visible extension lines.
   */
  private int filterExtensionCounter;
  /**
   * Stores elements to extend the displaying filter lines.
   */
  private final Composite[] filterExtensions;
  /**
   * Stores the arrows of the extendor buttons.
   */
  private final ToolItem[] extenders;
  /**
   * Stores comboboxes for the 'and'/'or' relation between extension constraints.
   */
  private final Combo[] conjunctionCombos;
  /**
   * Stores comboboxes to connect the attributes with the constraints.
   */
  private final Combo[] columnCombos;
  /**
   * Stores comboboxes for operators like "less than", "equals" or "contains".
   */
  private final Combo[] comparatorCombos;
  /**
   * Stores the textfields for the values of the constraints.
   */
  private final Text[] filterTexts;
  /**
   * The composite holding all filter lines.
   */
  private Composite filterLinesComposite = new Composite(this, SWT.NONE);
  
  /**
   * Creates a viewer composite for searching terms in the data of the settable columns.
   * @param parent The parent composite.
   * @param numberExtensions The number of additional filter lines.
   */
  public ExtensibleSearchControl (final Composite parent, int numberExtensions) {
    super(parent, SWT.NONE);
    // starting row
    filterLinesComposite.setLayout(new FormLayout());
    // filterExtensionCounter is still 0 here, so the height is 38 * 1 - 1 = 37, showing only the
    // base line. Each line is 38 pixels; with 2 extension lines visible the bottom is 113.
    filterLinesComposite.setLayoutData(UtilityGUI.getFormData(0, 0, 0, 38 * (filterExtensionCounter + 1) - 1, 0, 1, 100, -1));
    filterExtensionCounter = 0;
    // Extension arrays have one slot per extra line. Line arrays have one more slot because index
    // 0 is the base line.
    filterExtensions = new Composite[numberExtensions];
    extenders = new ToolItem[numberExtensions];
    conjunctionCombos = new Combo[numberExtensions];
    columnCombos = new Combo[numberExtensions + 1];
    comparatorCombos = new Combo[numberExtensions + 1];
    filterTexts = new Text[numberExtensions + 1];
    
    setLayout(new FormLayout());
    Label searchLabel = new Label(filterLinesComposite, 8);
    searchLabel.setLayoutData(UtilityGUI.getFormData(0,6, null,0, 0,2, null,0));
    searchLabel.setText(Messages.getString("GUIText.ExtensibleSearchControlText"));
    
    columnCombos[0] = new Combo(filterLinesComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    columnCombos[0].setLayoutData(UtilityGUI.getFormData(0,3, null,0, searchLabel,20, searchLabel,179));
    
    comparatorCombos[0] = new Combo(filterLinesComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    comparatorCombos[0].setLayoutData(UtilityGUI.getFormData(0,3, null,0, columnCombos[0],3, columnCombos[0],182));
    
    // to be extended
    filterTexts[0] = new Text(filterLinesComposite, SWT.BORDER | SWT.SINGLE);
    filterTexts[0].setLayoutData(UtilityGUI.getFormData(0,3, 0,24, comparatorCombos[0],3, comparatorCombos[0],167));
    
    // creating the toolbar
    ToolBar toolBar = new ToolBar(filterLinesComposite, SWT.FLAT);
    toolBar.setLayoutData(UtilityGUI.getFormData(0,3, null,0, filterTexts[0],1, null,0));
    // extenders[0] sits on the base line; extenders[i + 1] sits on extension line i.
    extenders[0] = new ToolItem(toolBar, SWT.PUSH);
    extenders[0].setImage(UtilityGUI.getImage("down.png"));
    // shows the first extension line or hides all extension lines
    extenders[0].addSelectionListener(new SelectionListener() {
    
      public void widgetSelected(SelectionEvent e) {
        // Opening resets extenders[1], which exists only with two or more extension lines. Closing
        // from here hides all extension lines, however many are open.
        if (filterExtensionCounter == 0) {
          extenders[0].setImage(UtilityGUI.getImage("up.png"));
          if (extenders.length > 1) {
            extenders[1].setImage(UtilityGUI.getImage("down.png"));
          }
          filterExtensionCounter++;
        }
        else {
          extenders[0].setImage(UtilityGUI.getImage("down.png"));
          filterExtensionCounter = 0;
        }
        // set the number of lines to be displayed
        filterLinesComposite.setLayoutData(UtilityGUI.getFormData(0, 0, 0, 38 * (filterExtensionCounter + 1) - 1, 0, 1, 100, -1));
        pack();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
    
    // creating the local widget with owning toolbutton
    for (int i = 0; i < numberExtensions; i++) {
      filterExtensions[i] = createFilterExtension(i);
    }
    
    pack();
  }
  
  /**
   * Creates the controls for the given constraint extension.
   * @param number The extension to be created.
   */
  private Composite createFilterExtension (final int number) {
    Composite filterExtension = new Composite(filterLinesComposite, SWT.NONE);
    filterExtension.setLayout(new FormLayout());
    
    conjunctionCombos[number] = new Combo(filterExtension, SWT.DROP_DOWN | SWT.READ_ONLY);
    // Each line sits 38 pixels below the previous one: extension 0 at top 41, extension 1 at 79.
    conjunctionCombos[number].setLayoutData(UtilityGUI.getFormData(0,38*(number+1)+3, null,0, 0,2, 0,77));
    
    columnCombos[number + 1] = new Combo(filterExtension, SWT.DROP_DOWN | SWT.READ_ONLY);
    columnCombos[number + 1].setLayoutData(UtilityGUI.getFormData(0,38*(number+1)+3, null,0, conjunctionCombos[number],7, conjunctionCombos[number],210));
    
    comparatorCombos[number + 1] = new Combo(filterExtension, SWT.DROP_DOWN | SWT.READ_ONLY);
    comparatorCombos[number + 1].setLayoutData(UtilityGUI.getFormData(0,38*(number+1)+3, null,0, columnCombos[number + 1],3, columnCombos[number + 1],195));
    
    filterTexts[number + 1] = new Text(filterExtension, SWT.BORDER | SWT.SINGLE);
    filterTexts[number + 1].setLayoutData(UtilityGUI.getFormData(0,38*(number+1)+3, 0,38*(number+1)+24, comparatorCombos[number + 1],3, comparatorCombos[number + 1],167));
    
    // the next extension
    ToolBar viewToolBar = new ToolBar(filterExtension, SWT.FLAT);
    viewToolBar.setLayoutData(UtilityGUI.getFormData(0,38*(number+1)+3, null,0, filterTexts[number + 1],1, null,0));
    
    // The last extension line gets no arrow because there is nothing further to open. This still
    // fills every slot of extenders.
    if (number < filterExtensions.length - 1) {
      extenders[number + 1] = new ToolItem(viewToolBar, SWT.PUSH);
      extenders[number + 1].setImage(UtilityGUI.getImage("down.png"));
      extenders[number + 1].addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
          // extend the outer composite
          if (filterExtensionCounter <= number + 1) {
            extenders[number + 1].setImage(UtilityGUI.getImage("up.png"));
            // The arrow on the second-to-last extension line has no successor arrow to reset.
            if (number != extenders.length - 2) {
              extenders[number + 2].setImage(UtilityGUI.getImage("down.png"));
            }
            filterExtensionCounter++;
          }
          else {
            extenders[number + 1].setImage(UtilityGUI.getImage("down.png"));
            filterExtensionCounter = number + 1;
          }
          filterLinesComposite.setLayoutData(UtilityGUI.getFormData(0, 0, 0, 38 * (filterExtensionCounter + 1) - 1, 0, 1, 100, -1));
          pack();
        }
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });
    }
    return filterExtension;
  }
  
  /**
   * Adds the given selection listener to all extender buttons of the serarch control.
   * @param listener The listener to be notified.
   */
  public void addExtensionListener (SelectionListener listener) {
    for (int i = 0; i < filterExtensions.length; i++) {
      extenders[ i ].addSelectionListener(listener);
    }
  }
  
  /**
   * Adds the given listener to all TextWidgets extending the filter constraints.
   * @param listener The listener to notify.
   */
  public void addModifyListener (ModifyListener listener) {
    for (int i = 0; i < filterTexts.length; i++) {
      filterTexts[i].addModifyListener(listener);
    }
  }
  
  /**
   * Creates the constraints of all visible filter lines.
   * @return The vector containing the constraints.
   * @exception Exception If a filter text can't be parsed into the type of its column.
   */
  public Vector <DBConstraint> getConstraints () throws Exception {
    Vector<DBConstraint> constraints = new Vector<DBConstraint>();
    // Only visible lines become constraints; text in hidden lines is ignored. Each line's
    // conjunction links it to the next line.
    for (int i = 0; i < filterExtensionCounter + 1; i++) {
      String colName;
      int rel;
      int conj;
      Class<?> valClass;
      Object value;
      // Requires setColumns to have been called, and the combo text must match a column name.
      DBColumn belongingColumn = getDBColumn(columnCombos[i].getText());
      colName = belongingColumn.getInternalColumnName();
      rel = getRelation(comparatorCombos[i].getText());
      // if the last filter line is reached no following conjunction is set
      if (i == filterExtensionCounter) {
        conj = 0;
      }
      else {
        conj = getConjunction(conjunctionCombos[i].getText());
      }
      valClass = belongingColumn.getColumnType();
      String valueString = filterTexts[i].getText();
      
      // set the fitting value and parse the primitive datatypes
      if (valClass == Integer.class) {
        // A parse failure, including empty text in a non-string column, propagates to the caller.
        value = new Integer(Integer.parseInt(valueString));
      }
      else if (valClass == Timestamp.class) {
        // Timestamp columns use the same formatter as Date columns.
        value = new Timestamp(UtilitySQL.dateOnlyFormatter.parse(valueString).getTime());
      }
      else if (valClass == Time.class) {
        value = new Time(UtilitySQL.timeOnlyFormatter.parse(valueString).getTime());
      }
      else if (valClass == Date.class) {
        value = UtilitySQL.dateOnlyFormatter.parse(valueString);
      }
      else if (valClass == Float.class) {
        value = UtilitySQL.parseFloat(valueString);
      }
      else if (valClass == Boolean.class) {
        // The localized cancelled label counts as true. Otherwise Boolean(String) is true only for
        // "true", ignoring case, and anything else is false.
        if (valueString.equalsIgnoreCase(Messages.getString("ProviderText.PresentationTableProviderIsCanceledText"))) {
          value = new Boolean(true);
        }
        else {
          value = new Boolean(valueString);
        }
      }
      else {
        // Strings and any other column type are passed as the raw text.
        value = valueString;
      }
      constraints.add(new DBConstraint(colName, rel, value, conj));
    }
    return constraints;
  }
  
  /**
   * Sets all colums to make them accessible to be worked with, in case of this object via the ColumnWidgets.
   * @param columns The columns to be made accessible.
   */
  public void setColumns (Vector<DBColumn> columns) {
    // columns must be non-empty, since getItem(0) below throws on an empty combo.
    this.columns = columns;
    String []columnStrings = new String[ columns.size() ];
    for (int i = 0; i < columnStrings.length; i++) {
      columnStrings[ i ] = columns.get(i).getPublicColumnName();
    }
    for (int i = 0; i < columnCombos.length; i++) {
      // Final copy so the listener keeps its own line index.
      final int currentIndex = i;
      // There is one conjunction combo fewer than line combos; the last line has none.
      if (i < conjunctionCombos.length) {
        conjunctionCombos[i].setItems(conjunctions);
        conjunctionCombos[i].setText(conjunctions[0]);
      }
      columnCombos[i].setItems(columnStrings);
      // Set before the listener is added, so this does not trigger it; the comparators are filled
      // explicitly below. Each call to setColumns adds another listener.
      columnCombos[i].setText(columnCombos[i].getItem(0));
      columnCombos[i].addModifyListener(new ModifyListener () {
        public void modifyText(ModifyEvent e) {
          comparatorCombos[currentIndex].setItems(getComparatorString(columnCombos[currentIndex].getText()));
          // setItems throws if the column type is not one of the types handled in
          // getComparatorString, because that returns null.
          comparatorCombos[currentIndex].setText(comparatorCombos[currentIndex].getItem(0));
        }
      });
      comparatorCombos[i].setItems(getComparatorString(columnCombos[i].getText()));
      comparatorCombos[i].setText(comparatorCombos[i].getItem(0));
    }
  }
  
  /**
   * Returns the comparison operators depending on ype of the given column.
   * @param publicColumnName The public column name to be found from the columns and used to determine the type.
   * @return The operators compatible with the type of the column, or null for an unknown type.
   */
  private String[] getComparatorString (String publicColumnName) {
    // An unknown name makes getDBColumn run off the end of the iterator and throw
    // NoSuchElementException.
    DBColumn selectedColumn = getDBColumn(publicColumnName);
    if (selectedColumn.getColumnType() == Integer.class) {
      return intComparators;
    }
    else if (selectedColumn.getColumnType() == String.class) {
      return stringComparators;
    }
    else if (selectedColumn.getColumnType() == Time.class) {
      return timeComparators;
    }
    else if (selectedColumn.getColumnType() == Timestamp.class) {
      return timestampComparators;
    }
    else if (selectedColumn.getColumnType() == Date.class) {
      return dateComparators;
    }
    else if (selectedColumn.getColumnType() == Float.class) {
      return floatComparators;
    }
    else if (selectedColumn.getColumnType() == Boolean.class) {
      return booleanComparators;
    }
    return null;
  }
  
  /**
   * Returns the column with the given public column name. Expects every public column name to be unique.
   * @param publicColumnName The public column name of the column to be found.
   * @return The column specified by the given parameter and owned by this object.
   */
  private DBColumn getDBColumn (String publicColumnName) {
    Iterator<DBColumn> it = columns.iterator();
    DBColumn selectedColumn;
    do {
      selectedColumn = it.next();
    } while (!selectedColumn.getPublicColumnName().equals(publicColumnName));
    return selectedColumn;
  }
  
  /**
   * For the gui tests we need hooks. The given value is used as a prefix for the hooks of the child controls. key must
   * be "ATOSJ_COMPONENT_NAME_KEY" to set the hooks of the child controls!<ul>
<li>&lt;element id&gt;_ColumnCombo for the first column control</li>
<li>&lt;element id&gt;_ComparatorCombo for the first comparator control</li>
<li>&lt;element id&gt;_FilterText for the first filter text</li>
<li>&lt;element id&gt;_ColumnCombo&lt;1 up to n&gt; for every additional filter line</li>
<li>&lt;element id&gt;_ComparatorCombo&lt;1 up to n&gt; for every additional comparator</li>
<li>&lt;element id&gt;_FilterText&lt;1 up to n&gt; for every additional text</li>
<li>&lt;element id&gt;_ConjunctionCombo&lt;1 up to n&gt; for every additional conjunction</li>
<li>&lt;element id&gt;_Extender&lt;1 up to n&gt; for every arrow</li>
</ul>
   */
  public void setData (String key, String value) {
    super.setData(key, value);
    // Only this key is passed on to child controls; other keys stay on this composite.
    if (key.equals("ATOSJ_COMPONENT_NAME_KEY")) {
      columnCombos[0].setData(key, value + "_ColumnCombo");
      comparatorCombos[0].setData(key, value + "_ComparatorCombo");
      filterTexts[0].setData(key, value + "_FilterText");

      // extenders.length equals the number of extension lines, so index i + 1 stays within the
      // line arrays.
      for (int i = 0; i < extenders.length; i++) {
        conjunctionCombos[i].setData(key, value + "_ConjunctionCombo" + (i + 1));
        columnCombos[i+1].setData(key, value + "_ColumnCombo" + (i + 1));
        comparatorCombos[i+1].setData(key, value + "_ComparatorCombo" + (i + 1));
        filterTexts[i+1].setData(key, value + "_FilterText" + (i + 1));
        extenders[i].setData(key, value + "_Extender" + (i + 1));
      }
    }
  }
  
  /**
   * Maps the displayed conjunction of constraints to its integer constant.
   * @param conjunctionString The concatenation of constraints to be mapped.
   * @return 1 for 'and', 2 for 'or', default 0.
   */
  public static int getConjunction (String conjunctionString) {
    if ( conjunctionString.equals(Messages.getString("DBConstraint.AndConjunction")) )
      return 1;
    else if (conjunctionString.equals(Messages.getString("DBConstraint.OrConjunction")))
      return 2;
    else
      return 0;
  }
  
  /**
   * Transforms human readable operators as strings into their integer constants. 
   * @param relationString The operator as a humanly readable string.
   * @return 2 for "<", 3 for ">", 4 for "~", 1 for "!=", default 0 (equals).
   */
  public static int getRelation (String relationString) {
    // Any unrecognized string, including "=", falls through to 0.
    if (relationString.equals("<"))
      return 2;
    else if (relationString.equals(">"))
      return 3;
    else if (relationString.equals("~"))
      return 4;
    else if (relationString.equals("!=")) {
      return 1;
    }
    // equals
    else {
      return 0;
    }
  }
}
