package solrenia.gui.util;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides what's generally the same feature for every SimpleComposite, namely to know which elements are being edited in this moment.
 *
 */
public class EditorManager {
  /**
   * The set of ids that are being edited.
   */
  private Set<Integer> ids;
  
  /**
   * Creats an instance of the EditorManager.
   */
  public EditorManager () {
    // A plain set with no counter: adding an id twice and removing it once leaves it not editing.
    ids = new HashSet<Integer>();
  }
  
  /**
   * Adds the given id to the set of editing ids.
   * The list of ids being currently edited are provided to prevent to open a composite for editing several times!
   * @param id The id to be added to the set of editing ids.
   */
  public void addEditingId (int id) {
    ids.add(new Integer(id));
  }
  
  /**
   * Removes the given id from the set of editing ids.
   * @param id The id to be removed from this set.
   */
  public void removeEditingId (int id) {
    ids.remove(new Integer(id));
  }
  
  /**
   * Determines wether the id is being edited in this moment.
   * @param id The id to be tested wether it is being edited or not.
   * @return True if the id is being edited. False otherwise.
   */
  public boolean isEditing (int id) {
    // The boxed values compare by value, so a fresh Integer finds the stored one.
    return ids.contains(new Integer(id));
  }
}
