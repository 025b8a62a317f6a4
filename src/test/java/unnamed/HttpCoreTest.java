/*
 * Checks small HTTP helpers: splitting a header value into elements with parameters, formatting a
 * header line, building a host's URI text and comparing hosts case-insensitively, writing protocol
 * settings through a map-backed Params, and attribute lookup that falls back to a parent store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpCoreTest {

    @Test
    public void headerParsesElementsWithParametersAndFormatsItsLine() {
        // The value splits at commas into three elements, and the empty one between ",," is
        // dropped. They are text/html with parameter charset (its quotes removed), b=2 with a bare
        // parameter q that has a null value, and c.
        NameValuePair2 header = new NameValuePair2("Content-Type", "text/html; charset=\"utf-8\", b=2;q ,, c");
        HeaderElement[] elements = header.getParameters();
        assertEquals(3, elements.length);
        assertEquals("text/html", elements[0].getName());
        assertNull(elements[0].getValue());
        assertEquals(new SimpleNameValuePair("charset", "utf-8"), elements[0].parameters[0]);
        assertEquals("b", elements[1].getName());
        assertEquals("2", elements[1].getValue());
        assertEquals(new SimpleNameValuePair("q", null), elements[1].parameters[0]);
        assertEquals("c", elements[2].getName());
        // A null header value gives an empty element array, not null.
        assertEquals(0, new NameValuePair2("X", null).getParameters().length);
        // CR and LF in the value each turn into a space, which is why "a\r\nb" prints as "a" and
        // "b" with two spaces between them.
        assertEquals("X-A: a  b", new NameValuePair2("X-A", "a\r\nb").toString());
    }

    @Test
    public void hostGivesUriFormAndComparesCaseInsensitively() {
        HttpHost host = new HttpHost("Example.ORG", 8080);
        // With no scheme given, the URI uses http. A port of -1 is left out, and the scheme
        // "HTTPS" is printed in lower case.
        assertEquals("http://Example.ORG:8080", host.toUriString());
        assertEquals("https://h", new HttpHost("h", -1, "HTTPS").toUriString());
        // Host names compare without regard to case, and equal hosts must give equal hash codes.
        // Port and scheme still count in equality, as the two assertNotEquals show.
        assertEquals(new HttpHost("example.org", 8080, "http"), host);
        assertEquals(new HttpHost("example.org", 8080, "http").hashCode(), host.hashCode());
        assertNotEquals(new HttpHost("example.org", 80), host);
        assertNotEquals(new HttpHost("example.org", 8080, "https"), host);
    }

    @Test
    public void protocolParamsWriteTheirKeys() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // Backing Params with a plain HashMap lets the test read the exact keys that the
        // HttpProtocolParams setters write.
        Params params = new AbstractHttpParams() {
            public Object getParameter(String name) {
                return map.get(name);
            }

            public Params setParameter(String name, Object value) {
                map.put(name, value);
                return this;
            }
        };
        HttpProtocolParams.setProtocolVersion(params, HttpProtocolVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params, "agent");
        assertSame(HttpProtocolVersion.HTTP_1_1, map.get("http.protocol.version"));
        assertEquals("UTF-8", map.get("http.protocol.content-charset"));
        assertEquals("agent", map.get("http.useragent"));
        // "off" is never set, yet isParameterFalse gives true for it, so a missing key counts as
        // false.
        params.setBooleanParameter("on", true);
        assertTrue(params.isParameterTrue("on") && params.isParameterFalse("off"));
    }

    @Test
    public void attributesShadowTheParentAndNullRemoves() {
        AttributeMap parent = new AttributeMap();
        parent.setAttribute("a", "parent");
        // The child store starts empty and reads through to the parent for any key it lacks.
        AttributeStore child = new SynchronizedStorage(parent);
        assertEquals("parent", child.getAttribute("a"));
        child.setAttribute("a", "child");
        assertEquals("child", child.getAttribute("a"));
        // Setting null removes the child's own entry instead of storing null, so the parent's
        // value shows again.
        child.setAttribute("a", null);
        assertEquals("parent", child.getAttribute("a"));
        // Equality takes the value into account, and a null value is not equal to "1".
        assertFalse(new SimpleNameValuePair("a", "1").equals(new SimpleNameValuePair("a", null)));
        assertEquals("a=1", new SimpleNameValuePair("a", "1").toString());
    }
}
