package ObriLia;

/**
 * Runs jobs; a request submitted to it gives the runner its jobs run with.
 */
public interface JobScheduler {
  void submit(ParallelPageReader.JobRequest request);
}
