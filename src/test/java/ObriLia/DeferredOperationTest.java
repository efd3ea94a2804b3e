/*
 * Checks DeferredOperation with a proxy Session that logs each call by method name and arguments.
 * A deferred named op runs on the first run, a second run adds nothing, and a deferred columns
 * call runs on the next run. run also wakes a thread waiting on Session.lock, and afterwards the
 * log holds exactly the two calls and the operation is empty.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** DeferredOperation: one pending session operation, run once under the session lock, waking its waiters. */
class DeferredOperationTest {
  @Test
  void runsThePendingOperationOnceThenWakesTheWaiters() throws Exception {
    List<String> calls = new ArrayList<String>();
    // The handler adds the call to the log and returns null for every method.
    Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] {Session.class},
        (proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args)) ? null : null);
    DeferredOperation operation = new DeferredOperation(session);
    assertTrue(operation.isEmpty());
    operation.deferNamedOp("refresh", null);
    assertFalse(operation.isEmpty());
    Thread waiter = new Thread(() -> {
      synchronized (Session.lock) {
        try {
          Session.lock.wait(5000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    });
    // The waiter starts while this thread holds the lock, and the loop runs until it is parked in
    // wait. Session.lock.wait(10) releases the lock so the waiter can enter, and the notify from
    // run cannot come before the waiter waits.
    synchronized (Session.lock) {
      waiter.start();
      while (waiter.getState() != Thread.State.WAITING && waiter.getState() != Thread.State.TIMED_WAITING) {
        Session.lock.wait(10);
      }
    }
    long start = System.currentTimeMillis();
    operation.run();
    waiter.join();
    // The waiter's own timeout is 5000 ms, so finishing within 4000 shows that run woke it.
    assertTrue(System.currentTimeMillis() - start < 4000);
    // Nothing is pending now, so this run adds no call.
    operation.run();
    operation.deferColumns(new byte[] {1}, "c", "s", "t", new boolean[] {true});
    operation.run();
    assertEquals(List.of("runNamed[refresh, null]", "columns[[1], c, s, t, [true]]"), calls);
    assertTrue(operation.isEmpty());
  }
}
