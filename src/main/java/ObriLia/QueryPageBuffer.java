/*
 * Turns a query run into a paged result. The constructor starts a QueryRunner and publishes a
 * BlockingPageBuffer on the request under bufferKey. Each advance call then waits on that buffer
 * for the next page. The first advance always fetches; later ones stop once the runner reports no
 * more pages. Rows are summed page by page for the end-of-query log that close writes.
 */
package ObriLia;

import java.util.Hashtable;
import java.util.List;

class QueryPageBuffer implements PagedResult {
    private QueryRunner query;
    private PageBuffer pageBuffer;
    private boolean firstFetch;
    public final String bufferKey = "QueryPageBuffer";
    private int timeoutMillis;
    private ResultPage currentPage;
    private DriverConnection context;
    private QueryTree sessionInfo;
    private long startTime;
    private long rowsRead;

    public QueryPageBuffer(SwitchListener provider, DriverConnection context, ScriptCaller request, Hashtable properties, StatementRequest options, QueryTree sessionInfo, Object userData, int fetchSize) throws ScriptException {
        this.context = context;
        this.query = new QueryRunner(provider, context, request, properties, options, sessionInfo, userData, fetchSize);
        // The buffer's capacity comes from a connection setting, defaulting to 15 pages.
        this.pageBuffer = new BlockingPageBuffer(context.getSetting(SettingKey.PageBufferMaxPages, 15), context);
        this.firstFetch = true;
        this.query.start();
        this.sessionInfo = sessionInfo;
        this.startTime = System.currentTimeMillis();
        String timeout = context.getProperty("Timeout");
        if (!PlatformUtils.isEmpty(timeout)) {
            // The Timeout property is in seconds, so "30" becomes 30000 ms. A value that is zero,
            // negative or unparseable becomes -1. With no property set, the field stays 0.
            this.timeoutMillis = PlatformUtils.toInt(timeout, -1) * 1000;
            if (this.timeoutMillis <= 0) {
                this.timeoutMillis = -1;
            }
        }

        request.putProperty(this.bufferKey, this.pageBuffer);
    }

    @Override
    public ResultPage getPage() throws ScriptException {
        return this.currentPage;
    }

    @Override
    public void close() throws Exception {
        // Logging happens before the runner and buffer are closed, using the total row count
        // gathered by advance.
        QueryLogger.logQueryEnd(this.context, this.sessionInfo.getSql(), 0, this.rowsRead, this.startTime);
        this.query.close();
        this.pageBuffer.close();
    }

    @Override
    public boolean advance() throws Exception {
        if (!this.firstFetch && !this.query.hasMorePages()) {
            return false;
        } else {
            this.firstFetch = false;
            long pageStart = System.currentTimeMillis();
            this.query.getRows();
            // A null page ends iteration and adds nothing to the row count.
            this.currentPage = this.pageBuffer.nextPage(this.timeoutMillis);
            if (this.currentPage != null) {
                String sql = this.getSql();
                this.rowsRead += (long)this.currentPage.getRowCount();
                this.logPage(sql, this.currentPage.getRowCount(), pageStart);
            }

            return this.currentPage != null;
        }
    }

    @Override
    public String getSql() throws Exception {
        return this.query.getSql();
    }

    @Override
    public List<Item> getRows() throws Exception {
        return this.query.getRows();
    }

    @Override
    public List<Item> getHeaderRows() throws Exception {
        return this.query.getHeaderRows();
    }

    @Override
    public TableSchema getDescriptor() throws Exception {
        return this.query.getDescriptor();
    }

    @Override
    public Exception getError() {
        return this.query.getError();
    }

    private void logPage(String sql, int rowCount, long pageStart) {
        QueryLogger.logPage(this.context, sql, rowCount, pageStart);
    }
}
