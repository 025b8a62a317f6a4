package unnamed;

public class DefaultNamedLookup extends NamedLookupBase
{
    @Override
    public ResultModel resolveByName(String name, Arguments visitor) throws ExceptionEx
    {
        // A new model is made on every call, holding this lookup and the name.
        return new NamedTemplateModel(this, name);
    }
}
