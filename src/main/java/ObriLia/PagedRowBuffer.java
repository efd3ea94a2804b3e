/*
 * Holds pages of rows in a fixed ring of slots so a producer calling putPage can hand pages to a
 * consumer calling fetchPage. Page number n goes to slot n % ringSize in round n / ringSize. A
 * writer blocks until that slot is empty and in the right round, while a reader never blocks and
 * gets null until the next page in order is stored. Each slot is its own lock, and reading a slot
 * moves it to the next round, which lets the writer of the page ringSize positions later go ahead.
 */
package ObriLia;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PagedRowBuffer implements PageSink, ResourceOwner {

    /**
     * In fixed mode the caller's page numbers decide the slot; in append mode pages are numbered
     * in the order putPage is called.
     */
    public static final int MODE_FIXED  = 1;
    public static final int MODE_APPEND = 2;

    private static final int STATE_EMPTY = 0;
    private static final int STATE_FULL = 1;

    private PageSlot[] slots;

    private int mode;
    private int ringSize;
    private AtomicInteger readCounter;
    private AtomicInteger writeCounter;
    private DriverConnection logger;

    /**
     * ringSize must be positive, because every page number is divided by it to find its slot and
     * round.
     */
    public PagedRowBuffer(int ringSize, int readMode, DriverConnection logger) {
        this.mode = readMode;
        this.ringSize = ringSize;
        this.logger = logger;

        readCounter = new AtomicInteger(0);
        writeCounter = new AtomicInteger(0);

        slots = new PageSlot[this.ringSize];
        for(int i = 0; i < ringSize; i ++) {
            slots[i] = new PageSlot(0);
        }
    }

    /**
     * Writes a page of row data into buffer
     *
     * @param pageno
     * @param rows
     */
    @Override
    public void putPage(int pageno, List<Item> rows) {

        // Only append mode advances writeCounter, so getWriteCount stays 0 in fixed mode.
        if(mode == MODE_APPEND) {
            pageno = writeCounter.getAndIncrement();
        }

        writePage(pageno, rows);
    }

    /**
     * Fetches rows from buffer
     * @return
     * @throws ScriptException
     */
    public List<Item> fetchPage(long time) throws ScriptException {

        // Returns null rather than waiting when the next page is not there yet, so callers must
        // poll; time is a start time in milliseconds used only for the log line.
        return readPage(time);
    }

    /**
     * close resources.
     *
     * @throws Exception
     */
    @Override
    public void close() throws Exception {

        slots = null;
    }

    public int getReadCount() {
        return readCounter.get();
    }

    public int getWriteCount() {
        return writeCounter.get();
    }

    /////////////
    /// Private
    /////////////

    //
    // Attempt to retrieve a page from the buffer.
    //
    private List<Item> readPage(long timestamp) throws ScriptException {

        List<Item> rrows = null;

        // Example: with ringSize 4 and a read count of 9, the next page is in slot 1, round 2; if
        // that slot is empty or still holds data of another round, null is returned.
        int readcnt = this.readCounter.get();
        int slot = readcnt % ringSize;
        int round = readcnt / ringSize;

        PageSlot ent = this.slots[slot];

        synchronized (ent) {
            if(ent.state.get() != STATE_FULL || ent.round != round) {
                return null;
            }

            // read page.
            rrows = ent.rows;

            // Advancing the round, the read counter and the state together under the slot lock
            // readies the slot for page readcnt + ringSize and wakes any writer waiting on it.
            ent.round = round + 1;
            this.readCounter.getAndIncrement();
            ent.state.set(STATE_EMPTY);
            notifyWaiters(ent);
        }

        if(rrows != null) {
            long time = System.currentTimeMillis();

            StringBuilder buf = new StringBuilder();
            buf.append("[Read] ")
                    .append("page [").append(readcnt).append(" ")
                    .append(slot).append("/").append(round)
                    .append("], rows[").append(ent.rows.size())
                    .append("], time [").append(time - timestamp).append("].");

            if(logger != null) {
                logger.log(buf.toString(), 2, "EXEC", "Page  ");
            }
        }

        return rrows;
    }

    /**
     * Waits until the slot for the page is free, then stores the rows in it.
     *
     * @param pageCnt
     * @param rows
     */
    private void writePage(int pageCnt, List<Item> rows) {

        int slot = pageCnt % ringSize;
        int round = pageCnt / ringSize;

        StringBuilder buf = new StringBuilder();
        buf.append("[Download ] prepare push page [")
                .append(pageCnt)
                .append(", ")
                .append(slot).append("/").append(round)
                .append("], rows [").append(rows.size())
                .append("].");
        if(logger != null) {
            logger.log(buf.toString(), 2, "EXEC", "Page  ");
        }


        PageSlot ent = this.slots[slot];

        long time1 = System.currentTimeMillis();

        // The loop rechecks every 20 ms; if the thread is interrupted the page is dropped and the
        // method returns without filling the slot.
        synchronized (ent) {

            // wait write ready.
            while(round != ent.round || ent.state.get() != STATE_EMPTY) {
                waitFor(ent, 20);
                if(Thread.currentThread().isInterrupted()) {
                    return;
                }
            }

            // write pages.
            ent.rows = rows;
            // Setting the state last, inside the lock, means a reader sees the rows only once they
            // are stored.
            ent.state.set(STATE_FULL);
        }

        long time2 = System.currentTimeMillis();

        buf = new StringBuilder();
        buf.append("[Download ] push page [")
                .append(pageCnt)
                .append(", ")
                .append(slot).append("/").append(round)
                .append("] rows [").append(rows.size())
                .append("] time [").append(time2 - time1)
                .append("].");

        if(logger != null) {
            logger.log(buf.toString(), 2, "EXEC", "Page  ");
        }
    }

    private void waitFor(Object obj, int time) {
        try {
            // Must be called while holding obj's monitor, as both callers do inside synchronized
            // blocks.
            obj.wait(time);
        } catch(InterruptedException ex) {
            // keep the interrupt status for the caller
            Thread.currentThread().interrupt();
        }
    }

    private void notifyWaiters(Object obj) {
        obj.notifyAll();
    }
}
