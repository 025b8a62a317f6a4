/*
 * Checks pieces of a template engine: string startsWith and contains methods that return shared
 * boolean values, a URL-based template loader with base-path normalising, a file reader action, a
 * soft cache, and how a break node renders and refuses to run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplatePartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsWithAndContainsGiveBooleans() throws Exception {
        // StartsWithExpr and StringContainsFunction are inner classes, so each needs an instance
        // of its outer class. The constructor's string is the subject, and the call's argument is
        // what it is tested against, so "abc" starts with "ab" but not with "bc".
        TemplateMethod startsWith = new StartsWithFunction().new StartsWithExpr("abc");
        // assertSame requires the shared TRUE and FALSE values themselves, not new equal objects.
        assertSame(BooleanValues.TRUE, startsWith.exec(Arrays.asList(new StringModel("ab"))));
        assertSame(BooleanValues.FALSE, startsWith.exec(Arrays.asList(new StringModel("bc"))));
        TemplateMethod contains = new ContainsFunctionFactory().new StringContainsFunction("abc");
        assertSame(BooleanValues.TRUE, contains.exec(Arrays.asList(new StringModel("bc"))));
        assertSame(BooleanValues.FALSE, contains.exec(Arrays.asList(new StringModel("x"))));
        try {
            // Calling contains with no argument must throw TemplateException.
            contains.exec(Collections.emptyList());
            fail();
        } catch (TemplateException expected) {
        }
    }

    @Test
    public void urlLoaderReadsTheTemplateAndFileActionOpensFiles() throws Exception {
        final File file = tmp.newFile("t.ftl");
        Files.write(file.toPath(), "模板".getBytes(StandardCharsets.UTF_8));
        // getUrl gives null for any name but "t", and open passes that on as null; "t" maps to the
        // temporary file.
        UrlTemplateLoader loader = new UrlTemplateLoader() {
            public URL getUrl(String name) {
                try {
                    return name.equals("t") ? file.toURI().toURL() : null;
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        assertNull(loader.open("none"));
        Object source = loader.open("t");
        // The length counts bytes: each of the two characters takes three bytes in UTF-8, giving
        // 6.
        assertEquals(6, loader.length(source));
        try (Reader reader = loader.openReader(source, "UTF-8")) {
            assertEquals('模', reader.read());
        }
        loader.release(source);
        // Backslashes become slashes and a trailing slash is added, while an empty path stays
        // empty.
        assertEquals("a/b/", UrlTemplateLoader.normalizeBasePath("a\\b"));
        assertEquals("", UrlTemplateLoader.normalizeBasePath(""));
        try (Reader reader = (Reader) new FileReaderAction(null, file, "UTF-8").run()) {
            assertEquals('模', reader.read());
        }
        try {
            // Given a name String instead of a File, this call throws IllegalArgumentException.
            new FileReaderAction(null, "t.ftl", "UTF-8").run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void softCachePutsGetsAndClears() {
        SoftCache cache = new SoftCache();
        assertTrue(cache.isReady());
        cache.put("k", "v");
        assertEquals("v", cache.get("k"));
        cache.clear();
        assertNull(cache.get("k"));
        // Over a supplied HashMap the cache still stores and returns values, but isReady gives
        // false, unlike the cache built with no arguments.
        SoftCache plain = new SoftCache(new HashMap());
        plain.put("k", "v");
        assertEquals("v", plain.get("k"));
        assertFalse(plain.isReady());
    }

    @Test
    public void breakNodeRendersAndRefusesToRun() {
        BreakNode node = new BreakNode();
        // The boolean picks the form: true gives the full tag, false the bare directive name.
        assertEquals("<#break/>", node.render(true));
        assertEquals("#break", node.render(false));
        try {
            // accept refuses to run and throws BreakNode.UnsupportedException, here with a null
            // argument.
            node.accept(null);
            fail();
        } catch (BreakNode.UnsupportedException expected) {
        }
    }
}
