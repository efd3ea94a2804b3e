/*
 * Result set that reads rows batch by batch from a RowCursor into the RowSource it wraps, and
 * fetches the next batch when the source runs out. bufferStart holds the absolute number of the
 * source's first row: getPosition adds it, while relative and absolute subtract it. An optional
 * RowBuffer, created by setBufferSize, keeps the batches seen so far, so advance can replay them
 * and rewindFromBuffer can return to the first one. Listeners are notified before each fetch;
 * close clears this state and closes the cursor.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

/// <exclude/>
class QueryResultSet extends ResultSetBase {
    private RowCursor cursor;
    private List<Listener> listeners;
    /**
     * Index in rowBuffer of the batch currently in the source; 0 is the first batch.
     */
    private int rowIndex;
    /**
     * e.g. after two batches of 10 rows, bufferStart is 20 and the source's row 0 is absolute row
     * 20.
     */
    private int bufferStart;
    private RowBuffer rowBuffer;

    public QueryResultSet(DriverConnection logger, RowCursor connection, RowSource source) {
        super(logger, source);
        this.cursor = connection;
        rowIndex = 0;
        bufferStart = 0;
        listeners = new ArrayList<>();
    }

    /**
     * Entry 0 is the source's current batch, which rewindFromBuffer restores later; a size of 0 or
     * less leaves buffering off.
     */
    public void setBufferSize(int size) throws Exception {
        if (size > 0) {
            rowBuffer = new RowBuffer(size);
            rowBuffer.add(((RowSource) source).getCurrentRow());
        }
    }

    @Override
    public boolean next() throws Exception {
        // Moves within the current batch first; a new batch is fetched only once the current one
        // is used up.
        if (source.next()) {
            return true;
        }

        return advance();
    }

    @Override
    public boolean relative(int offset) throws Exception {
        // An offset of -1 rewinds: through the buffer when it holds batches, otherwise only while
        // the source still holds the first batch.
        if (offset == -1) {
            if (rowBuffer != null && rowBuffer.size() > 0) {
                return rewindFromBuffer();
            }

            if (this.rowIndex > 0) {
                return false;
            }

            bufferStart = 0;
            return source.relative(-1);
        } else if (offset < bufferStart) {
            // Offsets below bufferStart belong to earlier batches that the source no longer holds.
            throw new ScriptException("QueryResultSet", ErrorFactory.formatMessage("Index out of range: The index must be between {0} and {1}.", bufferStart, (bufferStart + ((ResultSetBase) source).getRowCount()) - 1));
        }

        // e.g. bufferStart 20 and offset 25 move the source to its row 5.
        int bufferIndex = offset - this.bufferStart;
        return source.relative(bufferIndex);
    }

    @Override
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void close() throws Exception {
        if (!closed) {
            if (rowBuffer != null) {
                rowBuffer.clear();
            }

            listeners.clear();
            rowIndex = 0;
            bufferStart = 0;

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // Closing errors are logged rather than thrown, so super.close still runs.
                    logger.log(1, "Warning", PlatformUtils.stackTraceOf(e));
                }
            }

            super.close();
        }
    }

    @Override
    public int getColumnCount() {
        return source.getColumnCount();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return source.getColumns();
    }

    @Override
    public int getPosition() throws Exception {
        return bufferStart + ((RowSource) source).getPosition();
    }

    @Override
    public boolean absolute(int row) throws Exception {
        int bufferIndex = row - bufferStart;
        // Valid targets run from one row before the current batch to its last row; e.g.
        // bufferStart 20 with 10 rows accepts rows 19 to 29.
        if (bufferIndex >= -1 && bufferIndex < getRowCount()) {
            source.relative(bufferIndex);
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount() throws Exception {
        return ((RowSource) source).getRowCount();
    }

    @Override
    public void setBufferCapacity(int capacity) throws Exception {
        if (rowBuffer != null) {
            rowBuffer.setCapacity(capacity);
        }
    }

    @Override
    public int getBufferCapacity() throws Exception {
        if (rowBuffer != null) {
            return rowBuffer.getCapacity();
        }

        return 0;
    }

    @Override
    public boolean rewindFromBuffer() throws Exception {
        // Works only while entry 0 hasn't been passed by trim (consumed is 0); the counters are
        // reset to match the first batch.
        if (rowBuffer != null && rowBuffer.getConsumed() == 0) {
            Object row = rowBuffer.get(0);
            ((RowSource) source).setCurrent(row);
            rowIndex = 0;
            bufferStart = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean nextRow() throws Exception {
        return advance();
    }

    @Override
    public boolean isBuffered() {
        return true;
    }

    public RowCursor getSource() {
        return cursor;
    }

    private boolean advance() throws Exception {
        rowIndex++;
        RowSource rs = (RowSource) source;

        // After a rewind, batches already in the buffer are replayed before anything new is
        // fetched.
        if (rowBuffer != null && rowIndex < rowBuffer.size()) {
            // bufferStart grows by the size of the batch being left, which is read before
            // setCurrent replaces it.
            bufferStart += rs.getRowCount();
            rs.setCurrent(rowBuffer.get(rowIndex));
            return source.next();
        }

        Object current = fetchNext();

        if (current == null) {
            return false;
        }

        bufferStart += rs.getRowCount();
        rs.addRow(current);

        // An empty batch is skipped by fetching again through recursion.
        if (!rs.next()) {
            return advance();
        }

        if (rowBuffer != null) {
            rowBuffer.add(((RowSource) source).getCurrentRow());
        }

        return true;
    }
    
    /**
     * Returns null when there is no cursor or it has no more rows; fetch errors are logged and
     * rethrown as ScriptException.
     */
    private Object fetchNext() throws Exception {
        if (cursor == null) {
            return null;
        }

        try {
            if (!cursor.hasMore()) {
                return null;
            }

            for (int i = 0; i < listeners.size(); i++) {
                Listener l = listeners.get(i);
                l.onFetch(this);
            }

            if (cursor instanceof RowCursor) {
                return ((RowCursor) cursor).fetchRows();
            } else {
                return cursor.fetchRows();
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(0, "", e);
            }

            throw new ScriptException("", PlatformUtils.getMessage(e), e);
        }
    }

    /**
     * Keeps fetched batches in order; trim never removes entries, it only raises consumed to the
     * number of leading entries beyond capacity.
     */
    class RowBuffer {
        private List<Object> rows;
        private int capacity;
        private int consumed;

        public RowBuffer(int capacity) {
            this.capacity = capacity;
            this.rows = new ArrayList<>();
            this.consumed = 0;
        }

        public int getConsumed() {
            return consumed;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
            trim();
        }

        public int getCapacity() {
            return capacity;
        }

        public void add(Object row) {
            rows.add(row);
            trim();
        }

        public Object get(int index) {
            return rows.get(index);
        }

        public int size() {
            return rows.size();
        }

        private void trim() {
            // A capacity of 0 or less means no limit, so consumed stays where it is.
            if (this.capacity <= 0) {
                return;
            }

            // Leaves consumed at the larger of its old value and size - capacity; e.g. capacity 2
            // with 5 entries gives 3.
            for (int index = this.consumed; index < (size() - this.capacity); index++) {
                this.consumed = index + 1;
            }
        }

        public void clear() {
            rows = new ArrayList<>();
            consumed = 0;
        }
    }
}
