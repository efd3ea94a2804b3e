package ObriLia;

/**
 * The context a visitor walks a statement in: the scope its names resolve in.
 */
public class Context {
  private Scope scope;

  public Context(Scope scope) {
    this.scope = scope;
  }

  public Scope getScope() {
    return scope;
  }

  public void setScope(Scope scope) {
    // The scope is changed in place, so every holder of this context sees the new one.
    this.scope = scope;
  }
}
