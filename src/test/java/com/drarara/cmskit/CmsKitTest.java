/*
 * Robolectric tests that run the CMS client against a StorageServer started on loopback for each
 * test. They upload generated files in blocks or whole, download them back and compare bytes and
 * metadata, query the index, update metadata, and replay calls after an expired token, a dropped
 * link or a server that lost its state. setUp starts a fresh store, fetches a token from it and
 * initialises the client singleton with one CMSConfig, which tests later change in place. Each
 * client call reports through a listener whose fields await polls while running the main looper;
 * upload and download wrap this pattern and assert there was no error.
 */
package com.drarara.cmskit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.drarara.cmskit.manage.CMSConfig;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.download.OnObjectDownLoadListener;
import com.drarara.cmskit.manage.download.YcoreFileDownload;
import com.drarara.cmskit.manage.metainfo.OnMetaInfoListener;
import com.drarara.cmskit.manage.query.OnFileInfoListener;
import com.drarara.cmskit.manage.query.YcoreFileInfo;
import com.drarara.cmskit.manage.query.YcoreFileInfoPageResult;
import com.drarara.cmskit.manage.upload.OnObjectUploadListener;
import com.drarara.cmskit.manage.upload.YcoreFileUpload;
import com.drarara.cmskit.util.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import storageserver.StorageServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmsKitTest {
    /**
     * Every upload, download and query uses this bucket; the index query can expect a total of 1
     * because each test gets a store of its own.
     */
    private static final String BUCKET = "b-isbs-original";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StorageServer server;
    /**
     * Kept so a test can point config back at the live server after using a dead port, and so
     * newToken asks the current server.
     */
    private String endPoint;
    /**
     * The same object is handed to the client at init; tests change its end point and token
     * afterwards and expect the client to use the new values.
     */
    private CMSConfig config;
    /**
     * Counts calls of the token callback given at init; the expired-token test expects one renewal
     * per replayed call.
     */
    private int tokenAsks;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer(tmp.newFolder("store"));
        // start(0) lets the server pick a free port and returns it; endPoint must be set before
        // newToken runs, because newToken reads it.
        endPoint = "http://127.0.0.1:" + server.start(0);
        config = new CMSConfig();
        config.setEndPoint(endPoint);
        config.setCMSToken(newToken());
        // Init runs on the singleton every test so it takes the new config; the callback fetches a
        // fresh token and hands it back through onTokenGeted.
        YcoreCMSClient.getInstance().init(RuntimeEnvironment.getApplication(), config, callBack -> {
            tokenAsks++;
            callBack.onTokenGeted(newToken());
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chunkedUploadOfThreeBlocksDownloadsTheSameBytes() throws Exception {
        // 2 * 512 * 1024 + 1000 = 1049576 bytes; for this size the test expects three onStart
        // calls.
        File file = newFile("video.mp4", 2 * 512 * 1024 + 1000);
        YcoreFileUpload upload = newUpload(file);
        Map<String, Object> meta = new HashMap<>();
        meta.put("sys_source", "ISBS");
        upload.setMeta(meta);
        Uploads events = upload(upload);
        assertEquals(3, events.starts);
        assertEquals(100, events.progress);
        // File.list returns null for a missing folder, so the block folder must exist and also be
        // empty after success.
        assertEquals(0, new File(file.getParentFile(), ".block").list().length);

        Downloads got = download(upload.getObjectId());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.file.toPath()));
        assertEquals("ISBS", got.meta.get("sys_source"));
    }

    @Test
    public void commonUploadGetsIdAndMd5AndIsIndexed() throws Exception {
        File file = newFile("photo.jpg", 3000);
        YcoreFileUpload upload = newUpload(file);
        Uploads events = new Uploads();
        YcoreCMSClient.getInstance().initCommonUploadManage().uploadObject(upload, events);
        await(() -> events.done);
        assertNull(events.error);
        assertNotNull(upload.getObjectId());
        // The md5 recorded on the upload must equal EncryptUtils' digest of the local file.
        assertEquals(EncryptUtils.getFileMd5(file), upload.getMd5());

        YcoreFileInfo query = new YcoreFileInfo();
        query.setBucket(BUCKET);
        // A one-element array gives the anonymous listener a writable slot, since captured locals
        // must be effectively final.
        YcoreFileInfoPageResult[] page = new YcoreFileInfoPageResult[1];
        YcoreCMSClient.getInstance().initFileInfoManage().getFileInfo(query, new OnFileInfoListener() {
            @Override
            public void onSuccess(YcoreFileInfo info, YcoreFileInfoPageResult result) {
                page[0] = result;
            }

            @Override
            public void onError(YcoreFileInfo info, YcoreError e) {
                throw new AssertionError(e.getMessage());
            }
        });
        await(() -> page[0] != null);
        // One object is expected because the store is new for this test.
        assertEquals(1, page[0].total);
        assertEquals(upload.getObjectId(), page[0].list.get(0).get("objectId"));
    }

    @Test
    public void metaUpdateReachesTheStoredObject() throws Exception {
        YcoreFileUpload upload = newUpload(newFile("photo.jpg", 3000));
        Uploads events = new Uploads();
        YcoreCMSClient.getInstance().initCommonUploadManage().uploadObject(upload, events);
        await(() -> events.done);

        Map<String, Object> meta = new HashMap<>();
        meta.put("e_appl_no", "保单 01");
        upload.setMeta(meta);
        boolean[] updated = new boolean[1];
        YcoreCMSClient.getInstance().initMetaInfoManage().updateMetaInfoManage(upload, new OnMetaInfoListener() {
            @Override
            public void onSuccess(YcoreCMSObject object) {
                updated[0] = true;
            }

            @Override
            public void onError(YcoreCMSObject object, YcoreError e) {
                throw new AssertionError(e.getMessage());
            }
        });
        await(() -> updated[0]);
        // Reading meta back through a fresh download shows the update reached the server, not only
        // the local object.
        assertEquals("保单 01", download(upload.getObjectId()).meta.get("e_appl_no"));
    }

    @Test
    public void downloadOnADeviceWithACommaDecimalSeparator() throws Exception {
        File file = newFile("photo.jpg", 3000);
        YcoreFileUpload upload = newUpload(file);
        upload(upload);
        Locale before = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma; the default is JVM-wide, so finally
        // restores it for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(download(upload.getObjectId()).file.toPath()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void expiredTokenIsRenewedAndTheUploadOrDownloadReplayed() throws Exception {
        // An invalid token set before the upload; the test expects exactly one call of the token
        // callback and a finished upload.
        config.setCMSToken("expired");
        File file = newFile("photo.jpg", 3000);
        YcoreFileUpload upload = newUpload(file);
        upload(upload);
        assertEquals(1, tokenAsks);

        // Set again because the renewal replaced the token; the download must cause a second
        // renewal, making tokenAsks 2.
        config.setCMSToken("expired");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(download(upload.getObjectId()).file.toPath()));
        assertEquals(2, tokenAsks);
    }

    @Test
    public void interruptedUploadResumesAtTheMissingBlocks() throws Exception {
        File file = newFile("video.mp4", 2 * 512 * 1024 + 1000);
        YcoreFileUpload upload = interruptedAfterFirstBlock(file);
        Uploads second = upload(upload);
        // Two onStart calls instead of the three of a full upload, since the first attempt already
        // stored part of the file.
        assertEquals(2, second.starts);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(download(upload.getObjectId()).file.toPath()));
    }

    @Test
    public void sessionTheServerLostIsDroppedAndTheUploadStartsAnew() throws Exception {
        File file = newFile("video.mp4", 2 * 512 * 1024 + 1000);
        YcoreFileUpload upload = interruptedAfterFirstBlock(file);
        server.stop();
        server = new StorageServer(tmp.newFolder("empty"));
        // endPoint must change before newToken on the next lines, because newToken asks the server
        // at endPoint.
        endPoint = "http://127.0.0.1:" + server.start(0);
        config.setEndPoint(endPoint);
        config.setCMSToken(newToken());
        // Three onStart calls, as in a full upload: the stale state is dropped and every block is
        // sent again.
        assertEquals(3, upload(upload).starts);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(download(upload.getObjectId()).file.toPath()));
    }

    private YcoreFileUpload interruptedAfterFirstBlock(File file) throws Exception {
        YcoreFileUpload upload = newUpload(file);
        // Only onProgress is replaced, so starts and errors are still recorded but progress is
        // not.
        Uploads first = new Uploads() {
            @Override
            public void onProgress(YcoreCMSObject uploadObject, int progress) {
                // the link drops once the first block is stored
                config.setEndPoint("http://127.0.0.1:" + deadPort());
            }
        };
        YcoreCMSClient.getInstance().initBreakpointUploadManage().uploadObject(upload, first);
        await(() -> first.done);
        assertNotNull(first.error);
        // Points the shared config back at the live server so the next attempt can reach it.
        config.setEndPoint(endPoint);
        return upload;
    }

    private YcoreFileUpload newUpload(File file) {
        YcoreFileUpload upload = new YcoreFileUpload();
        upload.setBucket(BUCKET);
        upload.setFilePath(file.getPath());
        return upload;
    }

    private Uploads upload(YcoreFileUpload upload) throws Exception {
        Uploads events = new Uploads();
        YcoreCMSClient.getInstance().initBreakpointUploadManage().uploadObject(upload, events);
        await(() -> events.done);
        // The message is the error's own text, so a failure shows why the upload failed.
        assertNull(events.error == null ? null : events.error.getMessage(), events.error);
        return events;
    }

    private Downloads download(String objectId) throws Exception {
        YcoreFileDownload download = new YcoreFileDownload();
        download.setBucket(BUCKET);
        download.setObjectId(objectId);
        download.setFileFolderPath(tmp.newFolder().getPath());
        download.setFileName("got");
        Downloads events = new Downloads();
        events.file = new File(download.getFileFolderPath(), "got");
        YcoreCMSClient.getInstance().initDownloadManage().download(download, events);
        await(() -> events.done);
        assertNull(events.error);
        return events;
    }

    private File newFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content depend only on the size, so equal sizes
        // always give equal bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(tmp.newFolder(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String newToken() {
        try (InputStream in = new URL(endPoint + "/cms/token").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("content");
        } catch (Exception e) {
            // Unchecked so the token callback lambda, which cannot throw checked exceptions, can
            // call newToken.
            throw new IllegalStateException(e);
        }
    }

    private static int deadPort() {
        // Port 0 gets a free port from the OS; the try closes the socket before returning, so
        // nothing here listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-looper work due within 10 ms of Robolectric time, then a short real sleep
            // lets worker threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * done is set by both success and error, so waiting on done works whichever callback comes.
     */
    private static class Uploads implements OnObjectUploadListener {
        int starts;
        int progress;
        boolean done;
        YcoreError error;

        @Override
        public void onStart(YcoreCMSObject uploadObject) {
            starts++;
        }

        @Override
        public void onSuccess(YcoreCMSObject uploadObject) {
            done = true;
        }

        @Override
        public void onProgress(YcoreCMSObject uploadObject, int progress) {
            this.progress = progress;
        }

        @Override
        public void onError(YcoreCMSObject uploadObject, YcoreError error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onNetworkFlow(YcoreCMSObject uploadObject, float flow) {
        }

        @Override
        public void onCancel(YcoreCMSObject uploadObject) {
        }
    }

    private static class Downloads implements OnObjectDownLoadListener {
        /**
         * Set by download() to the path the file is written to, not by a callback.
         */
        File file;
        Map<String, Object> meta;
        boolean done;
        YcoreError error;

        @Override
        public void onStart(YcoreCMSObject object, Map<String, Object> meta) {
            this.meta = meta;
        }

        @Override
        public void onProgress(YcoreCMSObject object, int progress) {
        }

        @Override
        public void onError(YcoreCMSObject object, YcoreError e) {
            error = e;
            done = true;
        }

        @Override
        public void onCancel(YcoreCMSObject object) {
        }

        @Override
        public void onSuccess(YcoreCMSObject object) {
            done = true;
        }

        @Override
        public void onNetworkFlow(YcoreCMSObject object, float kb) {
        }
    }
}
