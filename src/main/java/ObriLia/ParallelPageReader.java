/*
 * Reader that returns a first page from the engine and then pages produced by parallel row jobs.
 * Jobs queued through addJobFor or addJob before the first fetchRows are handed to a JobPool,
 * which fills a shared PagedRowBuffer. hasMore polls that buffer until a page arrives or every job
 * has reported completion through onJobComplete. Errors from job setup, prepare or failed jobs are
 * held in one field and rethrown by hasMore.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelPageReader extends BaseReader implements JobListener
{
	/**
	 * Plain holder that prepare fills and hands to the scheduler.
	 */
	class JobRequest
	{
		Object key;
		int offset;
		int limit;
		StatementRequest options;
		CallType callType;
		ScriptCaller runner;
		JobFactory factory;
		ExecutionContext context;
	}

	/**
	 * Store key for the page buffer; runners built in prepare get the same state store.
	 */
	public static String chunkBufferKey = "chunkbuffer";

	/**
	 * Running total of rows from pages found by hasMore, reported by getStatus.
	 */
	private int rowCount;
	private int pageLimit;
	/**
	 * PageBufferSize setting, default 50; set only when jobs exist.
	 */
	private int pageRows;
	private ArrayList<Job> jobs;
	private PagedRowBuffer pageProvider;
	/**
	 * Latest error from addJobFor, prepare or a failed job; a later error replaces an earlier one.
	 */
	private Exception failure;
	private JobPool pool;
	private ExecutionContext queryContext;
	private Object lock = new Object();
	/**
	 * Atomic because onJobComplete may run on pool threads while hasMore reads it.
	 */
	private AtomicInteger completedJobs = new AtomicInteger(0);

	public ParallelPageReader(Environment engine, QueryTree data,
		ScriptCaller executor, Hashtable queryMetadata, ParameterList newValues,
		StatementRequest options, ExecutionContext context, Object parent,
		int offset, int limit) throws ScriptException
	{
		super(engine, data, executor, queryMetadata, newValues, options, parent, offset);

		rowCount = 0;
		pageLimit = limit;
		queryContext = context;
	}

	@Override
	public boolean hasMore() throws Exception
	{
		// No pool means no jobs were set up or the reader was closed.
		if (pool == null)
			return false;

		if (failure != null)
		{
			throw failure;
		}

		boolean listCompleted = false;
		if (logger != null)
		{
			int readPage = pageProvider.getReadCount();
			StringBuilder msg = new StringBuilder();

			// Example: 120 pages read with pageRows 50 gives 20/2.
			int rowNum = readPage % pageRows;
			int pageNum = (readPage / pageRows);

			msg.append("[Read] prepare read page [").append(readPage);
			msg.append(", ").append(rowNum).append("/").append(pageNum).append("].");
			logger.log(msg.toString(), 2, "EXEC", "Page  ");
		}

		// Taken once and passed to every fetchPage call in the loop below.
		long writeCn = System.currentTimeMillis();

		while (true)
		{
			// Read before the fetch so a job finishing just after an empty fetch cannot end the
			// loop while its last page is still unread.
			int completedBeforeFetch = completedJobs.get();
			currentPage = pageProvider.fetchPage(writeCn);
			if (currentPage == null)
			{
				// Stops only when no page is ready and every job had reported completion before the fetch;
				// otherwise it waits up to 20 ms on the lock and retries.
				if (completedBeforeFetch == jobs.size())
				{
					logger.log("All the query job completed. Jobs count [" +
						jobs.size() + "]", 2, "SQL ", "Transc");
					listCompleted = true;
					break;
				}

				synchronized (lock)
				{
					PlatformUtils.waitOn(lock, 20);
				}
			}

			if (currentPage != null)
			{
				rowCount += currentPage.size();
				break;
			}
		}

		if (currentPage == null)
		{
			if (listCompleted)
			{
				// The pool is closed only once all jobs have completed.
				pool.close();
			}

			return false;
		}

		return true;
	}

	@Override
	public String getStatus() throws Exception
	{
		return PlatformUtils.formatInt(rowCount);
	}

	@Override
	protected List<Item> fetchRows() throws Exception
	{
		// The first call builds the pool and returns the engine's rows; later calls return the
		// page that hasMore fetched.
		if (pool == null)
		{
			initializeReaders();
		}

		return currentPage;
	}

	@Override
	public void addJobFor(String text)
	{
		try
		{
			Item input = this.scriptCaller.newEmptyItem();
			// Each job starts from a copy of the caller's input settings plus its own rows@next
			// text.
			PlatformUtils.copySettings(this.scriptCaller.getInputItem(), input, false);

			input.setValue("rows@next", text);

			RowsJob job = new RowsJob(text, input);
			addJob(job);
		}
		catch (Exception err)
		{
			// addJobFor cannot throw, so the error waits here for hasMore.
			failure = err;
		}
	}

	public void addJob(RowsJob job) throws ScriptException
	{
		if (this.jobs == null)
		{
			jobs = new ArrayList<>();
		}

		// Only jobs present when initializeReaders runs reach the pool.
		jobs.add(job);
	}

	@Override
	public void close() throws Exception
	{
		// Both fields are nulled, so a second close does nothing and hasMore then returns false.
		if (pool != null)
		{
			pool.close();
			pool = null;
		}

		if (pageProvider != null)
		{
			pageProvider.close();
			pageProvider = null;
			logger.log("Parallel page provider closed.", 2, "SQL ", "Messag");
		}
	}

	private void initializeReaders() throws Exception
	{
		// Kept from the first call only.
		if (startTime == 0) startTime = System.currentTimeMillis();

		ResultPage rowSet = engine.createRows(scriptCaller, queryName, flags);
		applyRowSet(logger, rowSet);
		// apply rows
		currentPage = rowSet.getRows();

		if (jobs != null)
		{
			// create jobs and thread pools as necessary
			pageRows = PlatformUtils.toInt(logger.getProperty("PageBufferSize"), 50);
			// A ParallelLevel property overrides the setting, which itself defaults to 2.
			int parallelSetting = PlatformUtils.toInt(
				logger.getProperty("ParallelLevel"), logger.getSetting(SettingKey.ParallelLevel, 2));
			int minBufferSize = 2;

			StateStore store = (StateStore) this.scriptCaller.getObject("statestore");

			QueryNode root = this.session.getQuery().getSelect();
			// With child query nodes the floor drops to 1; otherwise it is 2, so the default
			// buffer holds max(50, 2) = 50 rows.
			if (root != null && root.children().size() > 0)
			{
				minBufferSize = 1;
			}

			pool = new JobPool(this, parallelSetting);
			pageProvider = new PagedRowBuffer(Math.max(pageRows, minBufferSize), PagedRowBuffer.MODE_FIXED, logger);
			// Stored before any job is added to the pool, so the buffer is in the store by the
			// time a job is queued.
			store.put(chunkBufferKey, pageProvider);

			for (int idx = 0; idx < jobs.size(); idx++)
			{
				pool.add(jobs.get(idx));
			}
		}
	}

	@Override
	public void prepare(JobScheduler scheduler)
	{
		JobRequest request = new JobRequest();
		request.key = queryName;
		request.options = session;
		request.context = queryContext;
		request.offset = this.offset;
		request.limit = pageLimit;
		request.callType = CallType.CALL_TABLE_DATA;
		request.factory = engine.getFactory();

		try
		{
			JobPlan plan = new JobPlan(requestSource, request.options, request.context,
				request.offset, request.key, request.limit, request.callType, null);
			request.runner = request.factory.create(plan, null);
			// Each runner shares this reader's state store and reaches this reader as its page
			// provider.
			request.runner.putProperty("statestore", this.scriptCaller.getObject("statestore"));
			request.runner.putProperty("pageprovider", this);
		}
		catch (ScriptException err)
		{
			// The request is still submitted; the stored error surfaces from hasMore.
			failure = err;
		}

		scheduler.submit(request);
	}


	@Override
	public void onStart(JobScheduler sender)
	{

	}

	@Override
	public void onEnd(JobScheduler sender)
	{

	}

	@Override
	public void onJobStart(JobScheduler sender, Job job)
	{
		// Row jobs log through this reader's logger.
		if (job instanceof RowsJob)
		{
			((RowsJob) job).setLogger(this.logger);
		}
	}

	@Override
	public void onJobComplete(JobScheduler sender, Job job)
	{
		this.logger.log("Job [" + job.getId() + "] completed.", 2, "SQL ", "Messag");
		// hasMore compares this count with the size of the job list.
		this.completedJobs.incrementAndGet();
	}

	@Override
	public void onJobFailed(JobScheduler sender, Job job, Exception ex)
	{
		failure = ex;
	}
}
