/*
 * Holds a record's final id and name, plus a mutable owner, column and constraint arrays that
 * start empty, and values.
 */
package ObriLia;

final class Record {
	public final long id;
	public final String name;
	public RecordOwner owner;
	public ColumnDef[] columns=new ColumnDef[0];
	public ColumnDef[] constraints=new ColumnDef[0];
	public Object[] values;
	
	public Record(long id, String name) {
		this.id=id;
		this.name=name;
	}
}
