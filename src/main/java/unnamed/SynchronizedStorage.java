/*
 * Wraps an AttributeStore through AttributeMap and synchronizes attribute reads and writes on this
 * object, so only one thread at a time gets or sets an attribute.
 */
package unnamed;

@Deprecated
public class SynchronizedStorage extends AttributeMap
{
    public SynchronizedStorage(final AttributeStore storage)
    {
        super(storage);
    }
    
    @Override
    public synchronized Object getAttribute(final String key)
    {
        return super.getAttribute(key);
    }
    
    @Override
    public synchronized void setAttribute(final String key, final Object value)
    {
        super.setAttribute(key, value);
    }
}
