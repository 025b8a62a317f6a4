/*
 * Turns a function call into a name lookup: resolve takes the name from the arguments with
 * FunctionHelper.nameOf and passes it, with the same arguments, to the subclass's resolveByName.
 */
package unnamed;

/**
 * 从参数中取得名称，再按名称解析结果。
 */
public abstract class NamedLookupBase extends AbstractFunction
{
    @Override
    public TemplateModel resolve(OutputVisitor arguments) throws TemplateModelException {
        return resolveByName(FunctionHelper.nameOf(arguments), arguments);
    }

    /**
     * 按名称解析结果。
     * @param name 查找名称
     * @param visitor 包含有关调用参数的其他信息
     */
    public abstract TemplateModel resolveByName(String name, OutputVisitor visitor)
            throws TemplateModelException;
}
