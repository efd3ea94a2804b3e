/*
 * Holds parallel arrays of token codes and names plus a name-to-index map, storing the given
 * references as they are.
 */
package ObriLia;

import java.util.Hashtable;

public class TokenTable {
    public final int[] codes;
    public final String[] names;
    public final Hashtable<String,Integer> indexByName;

    public TokenTable(int[] tokens, String[] tkNames, Hashtable<String,Integer> tkIndexes) {
        this.codes = tokens;
        this.names = tkNames;
        this.indexByName = tkIndexes;
    }
}
