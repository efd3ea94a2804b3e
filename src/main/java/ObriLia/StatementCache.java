/*
 * Keeps statement records under generated numeric ids. createEntry builds a Record from the
 * owner's parameters and columns, stores it and returns it, and getEntry and removeEntry later
 * find it by that id.
 */
package ObriLia;

import java.util.Hashtable;

final class StatementCache
{
    private int counter = 0;
    private Hashtable<Long, Record> entries;
    
    public StatementCache() {
        this.entries = new Hashtable<Long, Record>();
    }
    
    public Record createEntry(final int type, final String id, final RecordOwner errorHandler) throws Exception {
        // The first id issued is 1, because the counter starts at 0 and is incremented before use.
        final Record entry = new Record(this.nextId(), id);
        entry.owner = errorHandler;
        entry.constraints = new ColumnDef[errorHandler.getParameters().length];
        for (int i = 0; i < entry.constraints.length; ++i) {
            // Every parameter gets the same type argument; only its name comes from the owner.
            entry.constraints[i] = new ColumnDef("", "", "", errorHandler.getParameters()[i].getName(), "", type, 0, 253, 128, 0);
        }
        entry.values = new Object[entry.constraints.length];
        entry.columns = new ColumnDef[errorHandler.getColumns().length];
        for (int i = 0; i < entry.columns.length; ++i) {
            entry.columns[i] = new ColumnDef("", errorHandler.getColumns()[i].getTableName(), errorHandler.getColumns()[i].getTableName(), errorHandler.getColumns()[i].getName(), errorHandler.getColumns()[i].getName(), type, 0, 253, 0, 0);
        }
        // Hashtable.put replaces any record still stored under a reused id.
        this.entries.put(entry.id, entry);
        return entry;
    }
    
    public void removeEntry(final long id) {
        // An unknown id is ignored.
        if (this.entries.containsKey(id)) {
            this.entries.remove(id);
        }
    }
    
    public Record getEntry(final long id) {
        return this.entries.get(id);
    }
    
    // Ids wrap around to 0 after 999999.
    private long nextId() {
        if (this.counter >= 999999) {
            this.counter = 0;
        }
        else {
            ++this.counter;
        }
        return this.counter;
    }
}
