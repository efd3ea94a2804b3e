/*
 * Holds one schema's metadata: a catalog name, a mode, a qualified name, and name-keyed tables of
 * tables, procedures, views, functions and sequences filled through MapUtils, plus a list of extra
 * columns. setMode must come before setQualifiedName, because the qualified name is built from the
 * mode in effect.
 */
package ObriLia;

import java.util.Hashtable;
import java.util.Vector;

class DatabaseSchema extends BaseStatement {
	private String catalogName = "";
	// 0 for "X", 1 for "UN"
	private int mode;
	private String qualifiedName;
	private Hashtable tables = new Hashtable();
	private Hashtable procedures = new Hashtable();
	private Hashtable views = new Hashtable();
	private Hashtable functions = new Hashtable();
	private Hashtable sequences = new Hashtable();
	private Vector extras = new Vector();

	public DatabaseSchema() {
		this.mode = 0;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * The match ignores case; any value other than X or UN leaves the mode as it was.
	 */
	public void setMode(String mode) {
		String temp = mode.toUpperCase();

		if (temp.equals("X")) {
			this.mode = 0;
		} else if (temp.equals("UN")) {
			this.mode = 1;
		}
	}

	public String getQualifiedName() {
		return this.qualifiedName;
	}

	/**
	 * Expects at least two space-separated parts. In mode 0, "ab cdef" gives "abcd", keeping the
	 * first two characters of the second part; in mode 1 it gives "abcdef".
	 */
	public void setQualifiedName(String s) {
		String[] parts = PlatformUtils.split(s, " ");
		this.qualifiedName = parts[0] + (this.mode == 0 ? parts[1].substring(0, 2) : parts[1]);
	}

	/**
	 * Returns the field itself, so changes made by callers affect this schema.
	 */
	public Hashtable getTables() {
		return this.tables;
	}

    public void addTable(TableInfo ti) {
        MapUtils.put(this.tables, ti.getName(), ti);
    }

    public void addProcedure(ProcedureInfo pi) {
        MapUtils.put(this.procedures, pi.getName(), pi);
    }

    public ProcedureInfo getProcedure(String name) {
		return (ProcedureInfo) MapUtils.get(this.procedures, name);
	}

    public void addView(ViewInfo pi) {
        MapUtils.put(this.views, pi.getName(), pi);
    }

    public ViewInfo getView(String name) {
		return (ViewInfo) MapUtils.get(this.views, name);
	}

    public void addFunction(FunctionInfo begin) {
        MapUtils.put(this.functions, begin.getName(), begin);
    }

    public FunctionInfo getFunction(String name) {
		return (FunctionInfo) MapUtils.get(this.functions, name);
	}

    public void addSequence(SequenceInfo info) {
        MapUtils.put(this.sequences, info.getName(), info);
    }

    public SequenceInfo getSequence(String name) {
		return (SequenceInfo) MapUtils.get(this.sequences, name);
	}

    public void addExtra(ColumnMetadata column) {
        this.extras.add(column);
    }
}
