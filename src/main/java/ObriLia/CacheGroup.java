/*
 * Groups four Cache instances that clearAll empties together; clone uses Object.clone, so a clone
 * refers to the same four Cache objects as the original.
 */
package ObriLia;

/// <exclude/>
public class CacheGroup implements Cloneable {
    private Cache cacheOne = new Cache();
    private Cache cacheTwo = new Cache();
    private Cache cacheThree = new Cache();
    private Cache cacheFour = new Cache();

    public void clearAll() {
        cacheOne.clear();
        cacheTwo.clear();
        cacheThree.clear();
        cacheFour.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
