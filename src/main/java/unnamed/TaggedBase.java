/*
 * Abstract BaseElement annotated with Tags, using tags = 0.
 */
package unnamed;

@Tags(tags = 0)
public abstract class TaggedBase extends BaseElement
{
}
