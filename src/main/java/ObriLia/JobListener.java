package ObriLia;

/**
 * Told of a job pool's work: prepare lets it submit the request its jobs run with, then it is told
 * of the start and end and of each job.
 */
public interface JobListener {
  void prepare(JobScheduler scheduler);

  void onStart(JobScheduler sender);

  void onEnd(JobScheduler sender);

  void onJobStart(JobScheduler sender, Job job);

  void onJobComplete(JobScheduler sender, Job job);

  void onJobFailed(JobScheduler sender, Job job, Exception ex);
}
