package ObriLia;

/**
 * A source made of two joined tables.
 */
public interface JoinSource {
  QueryMetadata getLeft();

  QueryMetadata getRight();
}
