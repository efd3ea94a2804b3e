/*
 * Holds one pending session call, chosen by a defer method, and performs it in run while holding
 * the session's lock. Each defer method sets the opcode and only the fields that call uses, so a
 * later defer before run replaces the pending operation.
 */
package ObriLia;

class DeferredOperation {

	private Session session;

	private Object lock ;

	// operations
	private int opCode;

	private Cursor target;

	private String targetName;

	private Object firstArg;

	private Object secondArg;

	private byte data[];

	private String catalog;

	private String schema;

	private String table;

	private boolean flags[];

	DeferredOperation(Session session) {
		this.session = session;
		// Sharing the session's lock serializes run with any other code synchronized on that
		// object.
		this.lock = session.lock;
	}

	void deferClose(Cursor target) {
		opCode = 4;
		this.target = target;
	}

	void deferNamedOp(String name, Cursor target) {
		opCode = 7;
		this.targetName = name;
		this.target = target;
	}

	void deferCommit(Cursor target) {
		opCode = 5;
		this.target = target;
	}

	void deferColumns(byte[] data, String catalog, String schema, String table,
			boolean[] flags) {
		opCode = 3;
		this.data = data;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.flags = flags;
	}

	void deferCursor(String table) {
		opCode = 2;
		this.table = table;
	}

	void deferUpdate(Cursor target, Object updateSender, Object data) {
		opCode = 6;
		this.target = target;
		this.firstArg = updateSender;
		this.secondArg = data;
	}

	void deferCancel(Cursor target) {
		opCode = 8;
		this.target = target;
		this.firstArg = null;
		this.secondArg = null;
	}

	void run() {
		synchronized(lock) {
			int op = this.opCode;
			// Cleared before dispatch, so a call that throws does not stay pending, and isEmpty is
			// true while the call runs.
			this.opCode = 0;
			switch(op) {
			case 0:
				break;
			case 8:
				session.cancel(target);
				break;
			case 3:
				session.columns(data, catalog, schema, table, flags);
				break;
			case 4:
				session.close(target);
				break;
			case 5:
				session.commit(target);
				break;
			case 2:
				session.openCursor(table);
				break;
			case 6:
				session.update(target, firstArg, secondArg);
				break;
			case 7:
				session.runNamed(targetName, target);
				break;
			}
			// Reached after any case, including 0, once the session call returns.
			MapUtils.notifyWaiters(lock);

		}
	}

	boolean isEmpty() {
		return opCode == 0;
	}

}
