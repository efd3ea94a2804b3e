/*
 * Runs ops through OperationIterator, which hands the records an op pushes to a reader, and
 * through OperationInvoker.call. PushOp is the op under test. callContext gets a live invoker by
 * running a throwaway op through ExecutionContext.call and capturing the request it is given. The
 * tests cover record order, a bounded queue with the wait policy, an op failure reaching the
 * reader, abort, and where a nested call's output goes.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class OperationIteratorTest {
  /** Pushes "count" records with n = 0, 1, …, then fails with the message in "fail" if set. */
  static class PushOp implements ItemKey {
    /**
     * Set when pushRecord throws, so a test can see which exception ended the loop; volatile so a
     * thread other than the op's sees the write.
     */
    volatile ScriptException stoppedBy;
    volatile AbortFlag token;

    public String getLabel() {
      return "pushn";
    }

    public void execute(ScriptCaller request) {
      // The token is kept so the abort test can check afterwards that it was tripped.
      token = (AbortFlag) request.getObject("cancellation");
      int count = request.getIntValue("count");
      try {
        for (int i = 0; i < count; i++) {
          request.setOutput("n", String.valueOf(i));
          request.pushRecord();
        }
      } catch (ScriptException e) {
        // The exception is recorded and then rethrown, so the iterator still sees the failure.
        stoppedBy = e;
        throw e;
      }
      // "fail" is checked only after every record has been pushed, so the reader gets all the
      // records before the error.
      if (request.getInput("fail") != null) {
        throw new ScriptException("test", request.getInput("fail"));
      }
    }
  }

  /** The invoker ExecutionContext.call gives an op: the context the iterator is created in. */
  private static OperationInvoker callContext() {
    // A one-element array lets the anonymous op hand the request out of execute, because captured
    // locals must be effectively final.
    final OperationInvoker[] invoker = new OperationInvoker[1];
    ExecutionContext engine = new ExecutionContext(new HashMap<String, Class>(), new ItemWrapper(new ResultItemData()));
    engine.call(new ItemKey() {
      public String getLabel() {
        return "outer";
      }

      public void execute(ScriptCaller request) {
        // The cast relies on ExecutionContext.call passing an OperationInvoker as the
        // ScriptCaller.
        invoker[0] = (OperationInvoker) request;
      }
    }, null, null, null, null);
    return invoker[0];
  }

  private static Item params(String... pairs) {
    ItemWrapper item = new ItemWrapper(new ResultItemData());
    // The arguments must come as name, value pairs, because each step reads pairs[i + 1].
    for (int i = 0; i < pairs.length; i += 2) {
      item.setValue(pairs[i], pairs[i + 1]);
    }
    return item;
  }

  private static List<String> numbers(int count) {
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < count; i++) {
      list.add(String.valueOf(i));
    }
    return list;
  }

  @Test
  void recordsArriveInOrder() {
    OperationIterator it = OperationIterator.create(callContext(), new PushOp(), params("count", "100"), null, null, true);
    List<String> got = new ArrayList<String>();
    // Reading until hasItemAvailable reports false must return all 100 records in the order they
    // were pushed.
    while (it.hasItemAvailable(OperationIterator.NO_WAIT)) {
      got.add(it.readRecord().getValue("n"));
    }
    assertEquals(numbers(100), got);
    assertTrue(it.isFinished());
  }

  @Test
  void smallQueueWithWaitPolicyDeliversAll() {
    OperationIterator it = OperationIterator.create(callContext(), new PushOp(), params("count", "50"), null, null, false);
    // With room for 3 and the wait policy, the op has to wait for space, so none of the 50 records
    // is lost and the queue count never goes above 3.
    it.setQueueSize(3);
    it.setOverflowPolicy(OperationIterator.POLICY_WAIT);
    List<String> got = new ArrayList<String>();
    while (it.hasItemAvailable(OperationIterator.NO_WAIT)) {
      assertTrue(Integer.parseInt(it.getStatus().getValue("countofqueue")) <= 3);
      got.add(it.readRecord().getValue("n"));
    }
    assertEquals(numbers(50), got);
  }

  @Test
  void failureOfTheOpReachesTheReader() {
    OperationIterator it = OperationIterator.create(callContext(), new PushOp(), params("count", "2", "fail", "boom"), null, null, true);
    assertEquals("0", it.readRecord().getValue("n"));
    assertEquals("1", it.readRecord().getValue("n"));
    // The third read comes after both records and throws the op's own exception, with its code and
    // message unchanged.
    ScriptException e = assertThrows(ScriptException.class, it::readRecord);
    assertEquals("test", e.getCode());
    assertEquals("boom", e.getMessage());
  }

  @Test
  void abortStopsARunningOp() {
    PushOp op = new PushOp();
    // Integer.MAX_VALUE records keeps the op running until it is aborted, and the queue of 2 holds
    // it back soon after the first read.
    OperationIterator it = OperationIterator.create(callContext(), op, params("count", String.valueOf(Integer.MAX_VALUE)), null, null, false);
    it.setQueueSize(2);
    assertEquals("0", it.readRecord().getValue("n"));
    ScriptException stop = new ScriptException("test", "stop");
    long start = System.currentTimeMillis();
    it.abort(stop);
    // Stopped by the error thrown back into the op, not by the forced interrupt after 2 s.
    assertTrue(System.currentTimeMillis() - start < 1500);
    // The exact exception passed to abort is the one pushRecord threw inside the op.
    assertSame(stop, op.stoppedBy);
    assertThrows(AbortException.class, op.token::checkAborted);
    assertEquals("3", it.getStatus().getValue("state"));
  }

  @Test
  void aCallFillsANewOrTheCallersOutputButNotItsInput() {
    OperationInvoker invoker = callContext();
    List<String> got = new ArrayList<String>();
    invoker.call(new PushOp(), params("count", "2"), item -> got.add(item.getValue("n")), null);
    // The second call targets the caller's own output item and still reaches the callback, giving
    // 0, 1, 0 in all; targeting the caller's input item throws.
    invoker.call(new PushOp(), params("count", "1"), item -> got.add(item.getValue("n")), invoker.getOutputItem());
    assertEquals(List.of("0", "1", "0"), got);
    assertThrows(ScriptException.class, () -> invoker.call(new PushOp(), params("count", "1"), item -> { }, invoker.getInputItem()));
  }
}
