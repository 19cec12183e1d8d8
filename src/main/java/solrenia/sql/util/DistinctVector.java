package solrenia.sql.util;

import java.util.Collection;
import java.util.Vector;

// A Vector that only adds elements which it does not already contain
public class DistinctVector<E> extends Vector<E>
{
    public DistinctVector()
    {
        super();
    }

    public DistinctVector(Collection<? extends E> collection)
    {
        super(collection);
    }    
    
    /**
     * Rejects any element already present by equals, so add returns false for a duplicate; addAll
     * and the collection constructor are not filtered.
     */
    @Override
    public synchronized boolean add(E e)
    {
        boolean elementAdded = false;

        if(!this.contains(e))
        {
            elementAdded = super.add(e);
        }
        
        return elementAdded;
    }
}
