/*
 * Loads named resources through URLs: a subclass maps a name to a URL in getUrl, open wraps it in
 * a UrlResource, and openReader, length and release cast the handle back to read, size and close
 * it. Callers must therefore pass only non-null objects returned by open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public abstract class UrlTemplateLoader implements StreamSource {
    /**
     * 将给定的基本路径转换为规范路径样式（'/'为
     * 目录分隔符），并确保它以目录分隔符结尾。
     *
     * @param basePath 原始基本路径
     *
     * @return 规范化的基本路径
     */
    public static String normalizeBasePath(String basePath) {
        // Example: "templates\mail" becomes "templates/mail/", while "a/b/" comes back unchanged;
        // a null basePath throws NullPointerException here.
        basePath = basePath.replace('\\', '/');
        if (basePath.length() > 0 && !basePath.endsWith("/")) {
            return new StringBuffer().append(basePath).append('/').toString();
        }
        return basePath;
    }

    @Override
    public Object open(String name) throws IOException {
        URL url = getUrl(name);
        // A null URL from getUrl is passed on as null, meaning no resource has that name.
        return url == null ? null : new UrlResource(url, getUrlConnectionUsesCaches());
    }

    @Override
    public Reader openReader(Object resource, String encoding) throws IOException {
        // encoding is a charset name; an unsupported one makes InputStreamReader throw
        // UnsupportedEncodingException.
        return new InputStreamReader(((UrlResource) resource).getInputStream(), encoding);
    }

    @Override
    public long length(Object resource) {
        return ((UrlResource) resource).getContentLength();
    }

    @Override
    public void release(Object resource) throws IOException {
        ((UrlResource) resource).close();
    }

    public abstract URL getUrl(String name);

    /**
     * 返回打开资源时传给UrlResource的值。
     */
    public Boolean getUrlConnectionUsesCaches() {
        return urlConnectionUsesCaches;
    }

    /**
     * A boxed Boolean that stays null until assigned, and that null is what UrlResource then
     * receives.
     */
    public Boolean urlConnectionUsesCaches;
}
