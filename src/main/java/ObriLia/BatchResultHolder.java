/*
 * Holds a batch's result list, a thread-safe countdown of pending operations, and a plain count.
 */
package ObriLia;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class BatchResultHolder {
	/**
	 * The countdown starts at the number of operations in the batch, and count starts at zero;
	 * results stays null until something assigns it.
	 */
	public BatchResultHolder(int operationCount) {
		remaining = new AtomicInteger(operationCount);
		count = 0;
	}
	
	public List<ConnectionSettings> results;
	public AtomicInteger remaining;
	public int count;

}
