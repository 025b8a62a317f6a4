// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: what every request carries (URL, method,
// headers, params, file parts, JSON body, cancel sign) and the HTTP exchange itself through okhttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public abstract class BasicRequest {
    private final String url;
    private final RequestMethod method;
    private final Headers headers = new Headers();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, BasicBinary> binaries = new LinkedHashMap<>();
    private String jsonBody;
    private Object cancelSign;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private volatile boolean canceled;
    private volatile Call call;
    private Response response;
    private Headers responseHeaders = new Headers();

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String key, String value) {
        headers.add(key, value);
    }

    public void setAccept(String accept) {
        headers.set("Accept", accept);
    }

    public void add(Map<String, Object> params) {
        this.params.putAll(params);
    }

    public void add(String key, BasicBinary binary) {
        binaries.put(key, binary);
    }

    public void setDefineRequestBodyForJson(String json) {
        jsonBody = json;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public Headers responseHeaders() {
        return responseHeaders;
    }

    /**
     * Sends the request and reads the status line and headers; returns the status code. The body is then read
     * from {@link #responseBody()}. Failures come as the library's error kinds.
     */
    public int execute() throws Exception {
        if (!NoHttp.isNetworkAvailable()) {
            throw new NetworkError("The network is not available.");
        }
        String u = url;
        if (method == RequestMethod.GET && !params.isEmpty()) {
            u += (u.contains("?") ? "&" : "?") + formBody();
        }
        HttpUrl httpUrl = HttpUrl.parse(u);
        if (httpUrl == null) {
            throw new URLError("The url is wrong: " + u);
        }
        okhttp3.Headers.Builder h = new okhttp3.Headers.Builder();
        for (Map.Entry<String, List<String>> e : headers.toMultimap().entrySet()) {
            for (String v : e.getValue()) {
                h.addUnsafeNonAscii(e.getKey(), v);
            }
        }
        OkHttpClient.Builder client = NoHttp.client.newBuilder();
        if (httpUrl.isHttps() && sslSocketFactory != null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            client.sslSocketFactory(sslSocketFactory, (X509TrustManager) tmf.getTrustManagers()[0]);
        }
        if (hostnameVerifier != null) {
            client.hostnameVerifier(hostnameVerifier);
        }
        Call c = client.build().newCall(new okhttp3.Request.Builder().url(httpUrl).headers(h.build())
                .method(method.name(), method == RequestMethod.GET ? null : requestBody()).build());
        call = c;
        if (canceled) {
            c.cancel();
        }
        try {
            response = c.execute();
        } catch (UnknownHostException e) {
            throw new UnKnownHostError(e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.getMessage());
        } catch (IOException e) {
            // a body that broke off (a file that can't be read) leaves its connection half-written: it takes no next request
            NoHttp.client.connectionPool().evictAll();
            throw e;
        }
        Headers rh = new Headers();
        for (int i = 0; i < response.headers().size(); i++) {
            rh.add(response.headers().name(i), response.headers().value(i));
        }
        responseHeaders = rh;
        return response.code();
    }

    public InputStream responseBody() {
        return response.body().byteStream();
    }

    private String formBody() throws IOException {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (b.length() > 0) {
                b.append('&');
            }
            b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return b.toString();
    }

    // A Content-Type the caller set is kept; a multipart body always names its boundary.
    private RequestBody requestBody() throws IOException {
        String type = headers.getContentType();
        if (jsonBody != null) {
            return RequestBody.create(MediaType.parse(type != null ? type : "application/json; charset=utf-8"), jsonBody.getBytes(StandardCharsets.UTF_8));
        }
        if (binaries.isEmpty()) {
            return RequestBody.create(MediaType.parse(type != null ? type : "application/x-www-form-urlencoded; charset=utf-8"), formBody().getBytes(StandardCharsets.UTF_8));
        }
        return multipart();
    }

    // --b\r\n part headers \r\n\r\n value \r\n ... --b--
    private RequestBody multipart() throws IOException {
        String boundary = "----NoHttpFormBoundary" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<>();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            text.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        long length = text.size();
        parts.add(text.toByteArray());
        for (Map.Entry<String, BasicBinary> e : binaries.entrySet()) {
            BasicBinary binary = e.getValue();
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + binary.getFileName() + "\"\r\nContent-Type: " + binary.getMimeType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            parts.add(head);
            parts.add(binary);
            parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
            length += head.length + binary.getLength() + 2;
        }
        byte[] tail = ("--" + boundary + "--").getBytes(StandardCharsets.UTF_8);
        parts.add(tail);
        final long contentLength = length + tail.length;
        final MediaType type = MediaType.parse("multipart/form-data; boundary=" + boundary);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                OutputStream out = sink.outputStream();
                for (Object part : parts) {
                    if (part instanceof BasicBinary) {
                        ((BasicBinary) part).writeTo(out, BasicRequest.this);
                    } else {
                        out.write((byte[]) part);
                    }
                }
                out.flush();
            }
        };
    }
}
