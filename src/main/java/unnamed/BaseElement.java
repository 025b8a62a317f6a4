package unnamed;

/**
 * Base of the MP4 descriptor elements.
 */
public abstract class BaseElement {
}
