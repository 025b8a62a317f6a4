package unnamed;

/**
 * Text helpers for template literals.
 */
public final class Strings {

    /**
     * Resolves backslash escapes: n r t b f, u with four hex digits; any other escaped char stands for itself.
     */
    public static String unescape(String s) {
        int i = s.indexOf('\\');
        if (i == -1) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length()).append(s, 0, i);
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash that ends the string has nothing to escape, so it is kept as is.
            if (c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u':
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                // This skips the digits; the loop's i++ then steps past the last one.
                i += 4;
                break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
