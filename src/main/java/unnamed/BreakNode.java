/*
 * A node named "#break" that has no properties: every property lookup is rejected and visiting it
 * is unsupported. Rendering gives the bare name, or a self-closing tag when pretty is true.
 */
package unnamed;

public final class BreakNode extends AbstractNode
{
    @Override
    public String getName()
    {
        return "#break";
    }
    
    @Override
    public int getPropertyCount()
    {
        return 0;
    }
    
    @Override
    public Object getPropertyValue(final int index)
    {
        // Every index is out of range, because getPropertyCount returns 0.
        throw new IndexOutOfBoundsException();
    }
    
    @Override
    public PropertyType getPropertyType(final int index)
    {
        throw new IndexOutOfBoundsException();
    }
    
    @Override
    public void accept(final OutputVisitor mapping)
    {
        // Throws the one shared instance, so its stack trace is the one captured when the class
        // was first initialised.
        throw UnsupportedException.INSTANCE;
    }
    
    @Override
    public String render(final boolean pretty)
    {
        // For example, pretty rendering gives "<#break/>" and plain rendering gives "#break".
        return pretty ? new StringBuffer().append("<").append(this.getName()).append("/>").toString() : this.getName();
    }
    
    public static class UnsupportedException extends RuntimeException
    {
        public static final UnsupportedException INSTANCE;
        
        static
        {
            INSTANCE = new UnsupportedException();
        }
    }
}
