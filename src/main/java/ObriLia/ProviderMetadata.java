package ObriLia;

/**
 * What a plan knows of the source it runs on: the source's evaluator.
 */
public class ProviderMetadata {
  /**
   * Set when the metadata is made and never replaced.
   */
  private final HarperDbSourceEvaluator provider;

  public ProviderMetadata(HarperDbSourceEvaluator provider) {
    this.provider = provider;
  }

  public HarperDbSourceEvaluator getProvider() {
    return provider;
  }
}
