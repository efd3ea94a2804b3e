/*
 * The three private constructors, chosen by create from the call target's type, each build a child
 * execution context whose record callback is onRecord. onRecord copies records into the queue
 * through enqueue. The worker starts lazily in startAndWait on the first read, or at once when
 * create is asked to start. Readers take items through pollRecords and peekRecord under the shared
 * lock, and producer and readers wake each other with notifyAll and 20 ms polling waits. The state
 * moves from new to running and then to finished, possibly through aborted. An idle timeout,
 * measured from the last read, fails readers and producer alike.
 */
package ObriLia;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs an operation, module or script on a daemon worker thread and buffers its records in a
 * bounded queue that the caller drains. The queue holds ResultItemData records and
 * ScriptException items; an error is always queued even when the queue is full.
 */
public class OperationIterator implements ResultCallback
{
	/**
	 * Queue capacity, idle timeout in milliseconds, and how long abort waits for the worker before
	 * interrupting it.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 5000;
	private static final int DEFAULT_TIMEOUT_MILLIS = 120000;
	private static final int INTERRUPT_WAIT_MILLIS = 2000;

	public static final int TYPE_STRING = 0;
	public static final int TYPE_MODULE = 1;
	/**
	 * DISCARD drops a record when the queue is full; WAIT blocks the producer until a reader makes
	 * room or the iterator is aborted.
	 */
	public static final int POLICY_DISCARD = 0;
	public static final int POLICY_WAIT = 1;
	/**
	 * STATE_ERROR shares the value 2 with the private STATE_ABORTED, so an aborted iterator
	 * reports state 2.
	 */
	public static final int STATE_ERROR = 2;
	static public final int STATE_FINISHED = 3;

	private static final int STATE_NEW = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_ABORTED = 2;
	/**
	 * Arguments for startAndWait: NO_WAIT waits with no deadline until an item arrives or the
	 * worker finishes, while ZERO only starts the worker.
	 */
	public static final int NO_WAIT = -1;
	public static final int ZERO = 0;

	/**
	 * Holds ResultItemData records and ScriptException errors in arrival order; adds and removals
	 * happen under lock.
	 */
	private LinkedList queue;
	private Thread worker = null;
	private final Object lock = new Object();
	private int state = 0;
	private ScriptException lastError = null;
	/**
	 * Milliseconds of the last read, or 0 when timeouts are off; checkTimeout measures idle time
	 * from it.
	 */
	private long lastReadTime = 0;
	/**
	 * Shared with the child context under the "cancellation" property and set by abort.
	 */
	private AbortFlag cancelToken;

	private ExecutionContext operationContext = null;
	private String operationName = null;
	private ItemKey module = null;
	private ScriptCommand fileExec = null;
	private Item parameters = null;
	private ResultItemData outputRecord = null;
	private int operationType = 0;

	private int queueSize = DEFAULT_QUEUE_SIZE;
	private int overflowPolicy = POLICY_WAIT;
	private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

	private ResultCallback listener = null;
	private StateListener stateListener = null;

	/**
	 * Each constructor only prepares the child context and the target; nothing runs until
	 * startAndWait.
	 */
	private OperationIterator(OperationInvoker context, String strTarget, Item inParams)
			throws ScriptException {

		this.queue = new LinkedList();
		cancelToken = new AbortFlag();
		operationContext = copyOperation(context.getSession(), this, cancelToken);
		operationType = TYPE_STRING;
		operationName = strTarget;
		parameters = inParams;
	}

	private OperationIterator(OperationInvoker context, ItemKey module, Item inParams)
			throws ScriptException {

		queue = new LinkedList();
		cancelToken = new AbortFlag();
		operationContext = copyOperation(context.getSession(), this, cancelToken);
		operationType = TYPE_MODULE;
		this.module = module;
		this.parameters = inParams;
	}

	private OperationIterator(OperationInvoker context, ScriptCommand fileExec, Item inParams)
			throws ScriptException {

		queue = new LinkedList();
		cancelToken = new AbortFlag();
		operationContext = copyOperation(context.getSession(), this, cancelToken);
		operationType = 2;
		this.fileExec = fileExec;
		parameters = inParams;
	}

	private void applyOptions(Hashtable options) throws ScriptException {
		if (options == null) return;
		OptionApplier.apply(operationContext, options);
	}

	private void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public int getQueueSize() {
		synchronized (lock) {
			return queueSize;
		}
	}

	/**
	 * The size must be positive. Waking waiters lets a producer blocked under POLICY_WAIT recheck
	 * against the new capacity.
	 */
	public void setQueueSize(int size) throws ScriptException {
		if (size <= 0) throw new ScriptException("rsb:iterator", "Invalid queue size.");
		if (queueSize == size) return;
		synchronized (lock) {
			queueSize = size;
			lock.notifyAll();
		}
	}

	public int getOverflowPolicy() {
		synchronized (lock) {
			return overflowPolicy;
		}
	}

	public void setOverflowPolicy(int policy) throws ScriptException {
		if ((policy != POLICY_DISCARD) && (policy != POLICY_WAIT))
			throw new ScriptException("rsb:iterator", "Unknown overflow policy.");
		if (overflowPolicy == policy) return;
		synchronized (lock) {
			overflowPolicy = policy;
			lock.notifyAll();
		}
	}

	public int getTimeoutSeconds() {
		synchronized (lock) {
			return timeoutMillis / 1000;
		}
	}

	/**
	 * Zero or a negative value turns timeouts off, because checkTimeout and updateLastReadTime act
	 * only when timeoutMillis > 0.
	 */
	public void setTimeoutSeconds(int timeoutSeconds) {
		// The value is stored as value*1000, for example 30 -> 30000 ms.
		if (timeoutMillis == timeoutSeconds * 1000) return;
		synchronized (lock) {
			timeoutMillis = timeoutSeconds * 1000;
		}
	}

	public boolean isFinished() {
		// True only after the worker finished (state 3) and every queued item, including a queued
		// error, has been read.
		return (state == 3) && (queue.size() <= 0);
	}

	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	/**
	 * All values are strings, and timeout is reported in milliseconds, unlike getTimeoutSeconds.
	 */
	public Item getStatus() throws ScriptException {
		ResultItemData status = operationContext.createRecord();
		status.setValue("state", "" + state);
		status.setValue("isrunning", state == 1 ? "True" : "False");
		status.setValue("isfinished", isFinished() ? "True" : "False");
		status.setValue("timeout", "" + timeoutMillis);
		status.setValue("overflowpolicy", "" + overflowPolicy);
		status.setValue("sizeofqueue", "" + queueSize);
		status.setValue("lastreadtime", "" + lastReadTime);
		status.setValue("countofqueue", "" + queue.size());
		if (operationType == 0) status.setValue("operation", operationName);
		else if (operationType == 1) status.setValue("operation", module.toString()); 
		else if (operationType == 2) status.setValue("operation", "RSBFileExec"); 
		else status.setValue("operation", "Unknown type: " + operationType);
		return new ItemWrapper(status);
	}

	/**
	 * Starts the worker if needed and waits up to timeoutMillis for an item, where a negative
	 * value waits with no deadline and zero does not wait. A queued error counts as an item, so a
	 * true result can still be followed by a read that throws.
	 */
	public boolean hasItemAvailable(int timeoutMillis) throws ScriptException {
		checkTimeout(false);
		startAndWait(timeoutMillis);
		boolean hasItem = queue.size() > 0;
		return hasItem;
	}

	/**
	 * An empty queue after waiting throws "No available item.", and a queued error is thrown
	 * instead of being returned.
	 */
	public Item readRecord() throws ScriptException {
		ResultItemData[] r = new ResultItemData[1];
		pollRecords(r, 0, 1);
		ItemWrapper result = new ItemWrapper(r[0]);
		result.setReadOnly(true);
		return result;
	}

	/**
	 * The head item is not removed, so the next read returns the same record.
	 */
	public Item peekResult() throws ScriptException {
		ItemWrapper result = new ItemWrapper(peekRecord());
		result.setReadOnly(true);
		return result;
	}

	public void execute(ScriptCaller ecb) throws ScriptException {
		executeBatch(ecb, 1);
	}

	/**
	 * A negative count reads whatever is queued after waiting, at least one slot; for example, -1
	 * with 3 queued records reads and emits 3. Under compat flag 41 each record is copied into one
	 * reused output record before it is emitted.
	 */
	public int executeBatch(ScriptCaller ecb, int numberOfRecords) throws ScriptException {
		if (numberOfRecords == 0) return 0;
		if (ecb == null) {
			throw new ScriptException("rsb:iterator", "The rsbContext must be set.");
		}
		startAndWait(NO_WAIT);
		ExecutionContext context = ((OperationInvoker) ecb).getSession();
		int maxLength = numberOfRecords < 0 ? queue.size() : numberOfRecords;
		ResultItemData[] records = new ResultItemData[(maxLength <= 0) ? 1 : maxLength];
		int len = pollRecords(records, 0, records.length);
		if (Compat.isEnabled(41)) {
			ResultItemData pseudoRecord = context.createOutputRecord();
			// Only the len records read are emitted.
			for (int i = 0; i < len; i++) {
				pseudoRecord.assign(records[i], false);
				context.emit(pseudoRecord);
			}
		} 
		else {
			for (int i = 0; i < len; i++) {
				context.emit(records[i]);
			}
		}
		return len;
	}

	public int readRecords(ResultItemData[] records, int startIndex, int maxCount)
			throws ScriptException {
		return pollRecords(records, startIndex, maxCount);
	}

	/**
	 * Only a running iterator can be aborted. It signals cancellation, keeps the error for
	 * onRecord to rethrow, and, on another thread, waits up to INTERRUPT_WAIT_MILLIS for the
	 * worker before interrupting it.
	 */
	public void abort(ScriptException e) {
		if (state != 1) return;
		cancelToken.abort();
		setError(e);
		setState(STATE_ABORTED);
		// On the worker itself (a producer timeout in enqueue) there is nothing to wait for:
		// onRecord throws the error back into the operation.
		if (Thread.currentThread() == worker) return;
		synchronized (lock) {
			long startingMiliSeconds = System.currentTimeMillis();
			while (state != STATE_FINISHED) {
				PlatformUtils.waitOn(lock, 20);
				if (System.currentTimeMillis() - startingMiliSeconds <= INTERRUPT_WAIT_MILLIS) continue;
				// The worker stays set, so a later read does not start the operation again.
				worker.interrupt();
				setState(STATE_FINISHED);
				break;
			}
		}
	}

	@Override
	public void onRecord(ExecutionContext context, ResultItemData record)
			throws ScriptException {

		// The listener sees each record before it is copied or queued.
		if (listener != null) listener.onRecord(context, record);
		ResultItemData r = null;
		// When the call options ask to reuse records, compat flag 40 detaches the values into a
		// separate record and clears the original; otherwise the same object is queued. Without
		// reuse a copy is queued.
		if ((context.callOptions != null) && (context.callOptions.reuseRecords)) {
			if (Compat.isEnabled(40)) {
				r = ResultItemData.detach(record, false);
				record.clear("*");
			} 
			else {
				r = record;
			}
		} 
		else {
			r = ResultItemData.copy(record, false);
		}

		enqueue(r);

		// After an abort the error is thrown into the running operation so it stops producing; an
		// AbortException is used when no error was given.
		if (state == 2) {
			if (lastError == null) lastError = new AbortException("rsb:iterator", "The iterator was aborted.");
			throw lastError;
		}
	}

	private void updateLastReadTime() {
		synchronized (lock) {
			lastReadTime = timeoutMillis > 0 ? System.currentTimeMillis() : 0;
		}
	}

	/**
	 * Fails when more than timeoutMillis passed since the last read, for example 130000 ms idle
	 * against the default 120000. Readers (ignoreState false) first rethrow the first queued
	 * error, so the operation's own failure is reported instead of a plain timeout.
	 */
	private void checkTimeout(boolean ignoreState) throws ScriptException {
		if ((lastReadTime > 0) && (timeoutMillis > 0)
				&& (System.currentTimeMillis() - lastReadTime > timeoutMillis)) {
			if (!ignoreState) {
				synchronized (lock) {
					Iterator itr = queue.iterator();
					Object item;
					while (itr.hasNext()) {
						item = itr.next();
						if (item instanceof ScriptException) {
							ScriptException e = (ScriptException) item;
							throw e;
						}
					}
				}
			}
			throw new ScriptException("rsb:iterator", "Timeout.");
		}
	}

	/**
	 * maxRecords is clamped to the array end; for example, length 10, start 8 and max 5 gives 2.
	 * An error is removed and thrown only when it is the first item. After records it stays queued
	 * for the next call, so one batch never mixes records and an error.
	 */
	private int pollRecords(ResultItemData[] records, int startIndex, int maxRecords)
			throws ScriptException {

		if ((records == null) || (records.length <= 0) || (maxRecords <= 0)) return 0;
		if (startIndex + maxRecords > records.length) maxRecords = records.length - startIndex;
		if (maxRecords <= 0) return 0;

		int totalRead = 0;
		checkTimeout(false);
		startAndWait(NO_WAIT);
		ScriptException ignoredException = null;

		synchronized (lock) {

			// Reached when the worker finished with nothing queued, since startAndWait waits
			// otherwise.
			if (queue.size() <= 0) throw new ScriptException("rsb:iterator",
						"No available item.");

			Object item = null;
			while ((queue.size() > 0) && (maxRecords > totalRead)
					&& (ignoredException == null)) {
				item = queue.peek();
				if ((item instanceof ResultItemData) || (totalRead == 0)) {
					if (item instanceof ResultItemData) {
						records[(startIndex + totalRead++)] = (ResultItemData) item;
					} 
					else if (item instanceof ScriptException) {
						ignoredException = (ScriptException) item;
					} 
					else {
						ignoredException = new ScriptException("rsb:iterator",
								"Unknown object.  Should not happen. " + item);
					}
					queue.poll();
				} 
				else {
					break;
				}
			}

			// Each read restarts the idle timer and wakes a producer waiting for room.
			updateLastReadTime();
			lock.notifyAll();
		}

		if (ignoredException != null) throw ignoredException;
		return totalRead;
	}

	private ResultItemData peekRecord() throws ScriptException {
		checkTimeout(false);
		startAndWait(NO_WAIT);
		Object item = null;
		synchronized (lock) {

			if (queue.size() <= 0) 
				throw new ScriptException("rsb:iterator","No available item.");
			item = queue.peek();
			updateLastReadTime();
			lock.notifyAll();
		}

		// A queued error is thrown without being removed, so every later peek or read throws it
		// too.
		if (item == null) 
			throw new ScriptException("rsb:iterator","Null item.  Should not happen.");
		if (item instanceof ScriptException) 
			throw ((ScriptException) item);
		else return ((ResultItemData) item);
	}

	private void enqueue(Object item) {

		try {
			checkTimeout(true);

			synchronized (lock) {
				if ((queue.size() < queueSize || item instanceof ScriptException)) {
					queue.add(item);
					lock.notifyAll();
				} 
				else {
					switch (overflowPolicy) {

					// The record is dropped without notice.
					case POLICY_DISCARD:
						break;

					case POLICY_WAIT:
						// Waits in 20 ms steps for room. After an abort the loop ends and the
						// record is still added.
						while ((queue.size() >= queueSize) && (state != STATE_ABORTED)) {
							PlatformUtils.waitOn(lock, 20);
							checkTimeout(true);
						}
						queue.add(item);
						lock.notifyAll();
						break;

					default:
						throw new ScriptException("rsb:iterator","Unknown overflow policy.");
					}
				}
			}
		} 
		catch (ScriptException e) {
			// On a producer timeout, an error item is still queued for the reader. The iterator
			// then aborts with the timeout error so onRecord stops the operation.
			if ((item instanceof ScriptException)) {
				try {
					synchronized (lock) {
						queue.add(item);
						lock.notifyAll();
					}
				} 
				catch (Exception localException1) {
				}
			}
			abort(e);
		}
	}

	/**
	 * The first call copies the parameters, which must be an ItemWrapper, into a fresh record and
	 * starts the worker. The worker field is never reset, so the operation runs at most once.
	 */
	private void startAndWait(int timeoutMillis) throws ScriptException {
		if (queue.size() > 0) return;
		synchronized (lock) {
			if (worker == null) {
				if (parameters != null) {
					ItemWrapper x = (ItemWrapper) parameters;
					outputRecord = x.getData().select("*", true);
				}
				worker = new WorkerThread();
				worker.setDaemon(true);
				setState(STATE_RUNNING);
				// The idle timer starts with the worker, so a caller that never reads makes the
				// producer time out.
				updateLastReadTime();
				worker.start();
			}

			if (timeoutMillis == 0) return;
			// A positive timeout sets a deadline and NO_WAIT sets none; checkTimeout can end the
			// wait with an error.
			long stopTime = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : 0L;
			while ((queue.size() <= 0) && (state != STATE_FINISHED) && 
					((stopTime == 0L) || (stopTime > System.currentTimeMillis()))) {
				checkTimeout(false);
				PlatformUtils.waitOn(lock, 20);
			}
		}
	}

	private void setError(ScriptException error) {
		synchronized (lock) {
			lastError = error;
		}
	}

	private void setState(int value) {
		synchronized (lock) {
			state = value;
			lock.notifyAll();
			// The listener is called while lock is held.
			if (stateListener != null) {
				stateListener.onStateChanged(state);
			}
		}
	}

	/**
	 * Builds the child context that runs the operation, with listener as its record callback. The
	 * caller's input data is passed unless flag 8 is set. Call options are copied and the
	 * principal is shared. Each value named in the call options that is not null is carried over.
	 * A null context gives null.
	 */
	private static ExecutionContext copyOperation(ExecutionContext context, ResultCallback listener,
			AbortFlag cancelToken) throws ScriptException {

		if (context == null) return null;
		ResultItemData opts = null;
		if (!context.hasFlag(8)) opts = context.getInputData();
		ExecutionContext newContext = context.createChild(listener, context.host, context.scope,
				opts);
		newContext.callOptions = new CallOptions(context.callOptions);
		newContext.principal = context.principal;
		String name;
		for (int a = 0; a < newContext.callOptions.names.size(); a++) {
			name = (String) context.callOptions.names.get(a);
			if (context.values.get(name) != null) newContext.values
					.put(name, context.values.get(name));
		}
		newContext.putProperty("cancellation", cancelToken);
		return newContext;
	}

	/**
	 * A String or null target names an operation, an ItemKey is a module, and a ScriptCommand is
	 * run directly. With start true the worker begins at once without waiting for an item.
	 */
	public static OperationIterator create(OperationInvoker context, Object callTarget,
			Item inParams, Hashtable options, ResultCallback listener, 
			boolean start) throws ScriptException {

		if (context == null) 
			throw new ScriptException("rsb:iterator", "The context must be set.  Shouldn't happen!");

		OperationIterator iterator = null;
		if ((callTarget == null) || (callTarget instanceof String))
			iterator = new OperationIterator(context, (String) callTarget, inParams);
		else if (callTarget instanceof ItemKey) {
			iterator = new OperationIterator(context, (ItemKey) callTarget,
					inParams);
		} 
		else if (callTarget instanceof ScriptCommand) {
			iterator = new OperationIterator(context, (ScriptCommand) callTarget,
					inParams);
		} 
		else {
			throw new ScriptException("rsb:iterator","Unknown call type.  Shouldn't happen!");
		}

		if (options != null) iterator.applyOptions(options);
		if (listener != null) iterator.setListener(listener);
		if (start) iterator.startAndWait(ZERO);
		return iterator;
	}

	class WorkerThread extends Thread
	{
		WorkerThread () {
		}

		@Override
		public void run() {
			
			int totalRead = 0;

			try {
				
				Thread.currentThread().setName("Quillon op iterator caller");
				// An iterator aborted before the worker got here runs nothing.
				if (state == 2) return;

				if (operationType == 0) operationContext.call(operationName,
									(ResultItemData) outputRecord, operationContext.getCallback(), null, null);
				else if (operationType == 1) operationContext.call(module, (ResultItemData) outputRecord, operationContext.getCallback(), null, null);
				else if (operationType == 2) {
					// For a script command the parameters are pushed as input around the run and
					// popped even when it fails.
					try {
						if (outputRecord != null)
							operationContext.pushInput(outputRecord);
						fileExec.run(operationContext);
					} 
					finally {
						if (outputRecord != null) {
							operationContext.popInput();
						}
					}
				} 
				else {
					throw new ScriptException("rsb:iterator","Unknown call type: "+ operationType + ".");
				}
			} 
			catch (ScriptException e) {
				// The abort error that onRecord threw back is not queued a second time.
				if (!e.equals(lastError)) {
					enqueue(e);
				}
			} 
			catch (RuntimeException e) {
				// Any other failure of the operation reaches the reader too.
				enqueue(new WrappedException(e));
			} 
			finally {
				// Reaching the finished state ends the waits in startAndWait and abort.
				setState(STATE_FINISHED);
			}
		}
	}
}
