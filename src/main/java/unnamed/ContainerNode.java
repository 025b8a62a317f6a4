/*
 * Tree node that groups child terms under one numeric kind and an optional scope. Children are
 * added with addChild, walked in order by accept and described by render, and the node exposes two
 * properties: the kind and the scope. setParent records the scope and pushes it to the children
 * present at that moment.
 */
package unnamed;

import java.io.IOException;

/**
 * Node holding child terms of one kind, optionally bound to a scope.
 */

public final class ContainerNode extends AbstractNode {

    public Scope parent;
    public int kind;

    public ContainerNode(int kind) {
        this.kind = kind;
        // Asks the base node to reserve room for one child.
        ensureCapacity(1);
    }

    @Override
    public void accept(OutputVisitor visitor) throws EvaluationException, IOException {
        // Visits children in insertion order; each child is cast to Term, so a non-Term child
        // fails with ClassCastException.
        for(int i = 0, c = getChildCount(); i < c; i++) {
            visitor.visit((Term) getChild(i));
        }
    }

    /**
     * Terse form is "<label a, b in scope>", the other form "label-container in scope"; the " in
     * ..." part appears only when a scope is set.
     */
    @Override
    public String render(boolean terse) {
        StringBuffer sb = new StringBuffer();

        if (terse) {
            sb.append('<');
        }
        sb.append(Term.labelFor(kind));
        if (terse) {
            sb.append(' ');
            for(int i = 0, c = getChildCount(); i < c; i++) {
                if (i != 0) {
                    sb.append(", ");
                }

                sb.append(((Term) getChild(i)).getDescription());
            }
        } else {
            sb.append("-container");
        }
        if (parent != null) {
            sb.append(" in ");
            sb.append(parent.getName());
        }
        if (terse) {
            sb.append(">");
        }

        return sb.toString();
    }

    /**
     * Calls super and returns this node.
     */
    @Override
    public AbstractNode normalize(boolean replace) throws ParseException {
        super.normalize(replace);
        return this;
    }

    public void addChild(Term node) {
        appendChild(node);
    }

    /**
     * Children appended after this call do not receive the scope, so add children before setting
     * it.
     */
    public void setParent(Scope parentPlace) {
        this.parent = parentPlace;
        for(int i = 0, len = getChildCount(); i < len; i++) {
            ((Term) getChild(i)).setParent(parentPlace);
        }
    }

    @Override
    public String getName() {
        return Term.labelFor(kind);
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public PropertyType getPropertyType(int propertyIndex) {
        // Index 0 is the kind and 1 the scope; any other index gives null, matching the count of
        // 2.
        switch(propertyIndex) {
        case 0:
            return PropertyType.INTEGER;

        case 1:
            return PropertyType.SCOPE;

        default:
            return null;
        }
    }

    @Override
    public Object getPropertyValue(int propertyIndex) {
        switch(propertyIndex) {
        case 0:
            return new Integer(kind);

        case 1:
            return parent;

        default:
            return null;
        }
    }
}
