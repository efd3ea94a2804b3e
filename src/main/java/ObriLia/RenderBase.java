package ObriLia;

/**
 * Base element with an optional parent.
 */
public class RenderBase
    extends BaseElement
{
    public RenderBase()
    {
        this(null);
    }
    
    public RenderBase(ParentNode a_parent)
    {
        super(a_parent);
    }
}
