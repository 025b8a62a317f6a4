package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a header value such as {@code text/html; charset="utf-8", b} into its elements: ',' separates
 * elements, ';' their parameters, '=' a name from its value; a value may be quoted, with '\' escapes.
 */
public class ParameterParser {

    public static final ParameterParser DEFAULT = new ParameterParser();

    /**
     * @param parser the parser to use, or null for {@link #DEFAULT}
     */
    public static HeaderElement[] parseParameters(final String value, final ParameterParser parser) {
        return (parser != null ? parser : DEFAULT).parseElements(value);
    }

    public HeaderElement[] parseElements(final String value) {
        final List<HeaderElement> elements = new ArrayList<HeaderElement>();
        // pos is a one-element array so parsePair can move the shared read position forward.
        final int[] pos = {0};
        while (pos[0] < value.length()) {
            final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            char delimiter;
            // Pairs are read until a ',' or the end of the input closes the element.
            do {
                delimiter = parsePair(value, pos, pairs);
            } while (delimiter == ';');
            // An element with no pairs, such as the gap in ", ,", is skipped.
            if (!pairs.isEmpty()) {
                final NameValuePair first = pairs.get(0);
                // The first pair gives the element's name and value, and the rest become its
                // parameters. For example, "text/html; charset=\"utf-8\"" gives name text/html, a
                // null value and one parameter charset=utf-8.
                elements.add(new HeaderElement(first.getName(), first.getValue(),
                        pairs.subList(1, pairs.size()).toArray(new NameValuePair[0])));
            }
        }
        return elements.toArray(new HeaderElement[0]);
    }

    /**
     * Reads one name[=value] from pos up to ';', ',' or the end; returns the delimiter met (0 at the end).
     */
    public char parsePair(final String s, final int[] pos, final List<NameValuePair> pairs) {
        final StringBuilder name = new StringBuilder();
        StringBuilder value = null;
        boolean quoted = false, wasQuoted = false, escaped = false;
        char delimiter = 0;
        int i = pos[0];
        for (; i < s.length(); i++) {
            final char c = s.charAt(i);
            // Characters go to the name until the first '=' and then to the value.
            final StringBuilder current = value == null ? name : value;
            if (quoted) {
                // Inside quotes, ';', ',' and '=' are literal, and '\' keeps the next character.
                // An unclosed quote runs to the end of the input.
                if (escaped) {
                    current.append(c);
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    current.append(c);
                }
            } else if (c == ';' || c == ',') {
                delimiter = c;
                // pos moves past the delimiter, so the next call starts after it.
                i++;
                break;
            } else if (c == '=' && value == null) {
                value = new StringBuilder();
            } else if (c == '"' && value != null) {
                quoted = wasQuoted = true;
            } else if (!Character.isWhitespace(c) || current.length() > 0) {
                current.append(c);
            }
        }
        pos[0] = i;
        final String n = name.toString().trim();
        if (n.length() > 0 || value != null) {
            // "a" gives a null value, and "a=" gives an empty value. A quoted value keeps its
            // spaces, while an unquoted value is trimmed.
            pairs.add(new SimpleNameValuePair(n, value == null ? null : wasQuoted ? value.toString() : value.toString().trim()));
        }
        return delimiter;
    }
}
