package ObriLia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on a fixed number of threads, telling its listener of each; close stops the jobs that
 * have not run and interrupts those that run.
 */
public class JobPool implements JobScheduler {
  private final JobListener listener;
  private final ExecutorService threads;
  private volatile ScriptCaller runner;

  public JobPool(JobListener listener, int parallel) {
    this.listener = listener;
    this.threads = Executors.newFixedThreadPool(Math.max(1, parallel), r -> {
      Thread t = new Thread(r, "page-reader");
      t.setDaemon(true);
      return t;
    });
    listener.prepare(this);
    listener.onStart(this);
  }

  @Override
  public void submit(ParallelPageReader.JobRequest request) {
    runner = request.runner;
  }

  public void add(Job job) {
    threads.execute(() -> {
      listener.onJobStart(this, job);
      try {
        job.run(runner);
        listener.onJobComplete(this, job);
      } catch (Exception e) {
        listener.onJobFailed(this, job, e);
      }
    });
  }

  public void close() {
    if (!threads.isShutdown()) {
      threads.shutdownNow();
      listener.onEnd(this);
    }
  }
}
