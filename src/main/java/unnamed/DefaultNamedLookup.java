/*
 * Resolves any name to a new NamedTemplateModel holding this lookup and the name; the visitor is
 * not used.
 */
package unnamed;

public class DefaultNamedLookup extends NamedLookupBase
{
    @Override
    public TemplateModel resolveByName(String name, OutputVisitor visitor) throws TemplateModelException
    {
        return new NamedTemplateModel(this, name);
    }
}
