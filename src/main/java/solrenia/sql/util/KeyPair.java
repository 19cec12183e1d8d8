/*
 * Immutable pair of int keys that are compared field by field.
 */
package solrenia.sql.util;

public class KeyPair
{
    private int key1;
    private int key2;
    
    public KeyPair(int theKey1, int theKey2)
    {
        this.key1 = theKey1;
        this.key2 = theKey2;
    }
    
    /**
     * Takes a KeyPair rather than Object, so it overloads Object.equals; calls through
     * equals(Object) compare by identity, and a null argument throws NullPointerException.
     */
    public boolean equals(KeyPair toCompare)
    {
        if(toCompare.getKey1() == key1 && toCompare.getKey2() == key2)
            return true;
        else
            return false;
    }
    
    public int getKey1()
    {
        return this.key1;
    }
    
    public int getKey2()
    {
        return this.key2;
    }
}
