package ObriLia;

/**
 * A piece of work a job pool runs on one of its threads, with the runner the pool's scheduler was
 * given.
 */
public interface Job {
  int getId();

  void run(ScriptCaller runner) throws Exception;
}
