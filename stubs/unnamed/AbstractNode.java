/*
 * Keeps an element's children in a growable array: appendChild starts capacity at one and doubles
 * it when full, and getChild checks the index only against childCount.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the template engine's element (no template engine in this project): its properties, its
 * child terms and its canonical form.
 */
public abstract class AbstractNode {

    public Object[] childBuffer;
    public int childCount;

    public abstract String getName();

    public abstract int getPropertyCount();

    public abstract Object getPropertyValue(int index);

    public abstract PropertyType getPropertyType(int index);

    public abstract void accept(OutputVisitor env) throws IOException, TemplateModelException;

    public abstract String render(boolean canonical);

    public AbstractNode normalize(boolean replace) throws ParseException {
        return this;
    }

    public int getChildCount() {
        return childCount;
    }

    public Object getChild(int index) {
        if (index >= childCount) {
            throw new IndexOutOfBoundsException();
        }
        return childBuffer[index];
    }

    public void ensureCapacity(int capacity) {
        if (childBuffer == null || childBuffer.length < capacity) {
            childBuffer = childBuffer == null ? new Object[capacity] : Arrays.copyOf(childBuffer, capacity);
        }
    }

    public void appendChild(Object child) {
        if (childBuffer == null || childCount == childBuffer.length) {
            ensureCapacity(childCount == 0 ? 1 : childCount * 2);
        }
        childBuffer[childCount++] = child;
    }
}
