package solrenia.gui.util;

/**
 * Informed by an AssociationTabControl whenever its list of linked records changes.
 */
public interface ItemListener
{
    /**
     * Carries no details; read the changed state from the source control.
     */
    public void itemChanged();
}
