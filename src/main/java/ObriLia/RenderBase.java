/*
 * A TemplateElement subclass whose no-argument constructor passes a null parent.
 */
package ObriLia;

public class RenderBase
    extends TemplateElement
{
    public RenderBase()
    {
        this(null);
    }
    
    public RenderBase(TemplateElement a_parent)
    {
        super(a_parent);
    }
}
