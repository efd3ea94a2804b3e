/*
 * Node that accepts a visitor for any result type and can return a copy of itself.
 */
package ObriLia;

/// <exclude/>
public interface Visitable<P> {
    public abstract <R> void accept(Visitor<R, P> visitor) throws Exception;
    
    public abstract Visitable<P> copy();
}
