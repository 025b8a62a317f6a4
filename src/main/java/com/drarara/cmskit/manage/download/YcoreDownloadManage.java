/*
 * Starts object downloads and maps the network library's download events onto an
 * OnObjectDownLoadListener. download() fills a DownloadBean with the object's URL, target folder
 * and file name, formatted meta headers and the current token. It then hands the bean to HttpTool
 * with two listeners: a DownloadResponseListener for request-level replies and an anonymous
 * DownloadListener for start, progress, finish and cancel. The anonymous listener keeps
 * per-download state in one-element arrays shared between its callbacks, and the object itself is
 * the cancel sign for cancelDownload().
 */
package com.drarara.cmskit.manage.download;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.drarara.cmskit.bean.DownloadBean;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.type.HttpCodeType;
import com.drarara.cmskit.util.FormatHeaderUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class YcoreDownloadManage
{
    /**
     * This is public so DownloadResponseListener can pass it to ResponseChecker.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;

    public YcoreDownloadManage(OnTokenInvalidListener onTokenInvalidListener)
    {
        this.mOnTokenInvalidListener = onTokenInvalidListener;
    }

    public void  cancelDownload(YcoreFileDownload download){
        // Cancels by the object instance that download() set as the cancel sign, so callers must
        // pass that same instance.
        HttpTool.cancelDownloadBySign(download);
    }

    public void download(YcoreFileDownload download,OnObjectDownLoadListener listener){

        DownloadBean downloadBean = new DownloadBean();

        downloadBean.setUrl(CmsApi.getInstance().downloadUrl(download.getBucket(), download.getObjectId()));
        // These settings ask for an existing file to be deleted and for no range resume.
        downloadBean.setDeleteOld(true);
        downloadBean.setRange(false);
        downloadBean.setCancelSign(download);
        downloadBean.setFileFolder(download.getFileFolderPath());
        downloadBean.setFilename(download.getFileName());
        downloadBean.setMeta(FormatHeaderUtil.formatHeader(download.getMeta()));
        downloadBean.setRequestMethod(RequestMethod.GET);
        downloadBean.setWhat(CmsType.DOWNLOAD.getWhat());
        // The token is read at call time, so a replay after a token refresh picks up the new
        // token.
        downloadBean.setToken(YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());

        DownloadResponseListener downloadResponseListener = new DownloadResponseListener(this,download,listener);

        downloadBean.setHttpListener(downloadResponseListener);

        // One-element arrays let the anonymous listener's callbacks share and update these values;
        // contentLength stays 0 until the meta header supplies it.
        final long[]  contentLength = new long[1];

        // The start time is taken when the request is built, so calcSpeed measures elapsed time
        // from here rather than from onStart.
        final long[]  startTime = new long[]{System.currentTimeMillis()};

        final String[] contentType = new String[1];

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                listener.onError(download, new YcoreError(HttpCodeType.UNKNOWN_ERROR.getCode(), HttpCodeType.UNKNOWN_ERROR.getValue(),exception));
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                contentType[0] = headers.getContentType();
                try {
                    // The server's size header takes priority when present. A value that is not a
                    // number reports an error, but onStart still runs afterwards with the length
                    // reset to 0.
                    if (headers.getValues("X-Cms-Object-Meta-Cmscontentlength") != null)
                    {
                        contentLength[0] = Long.parseLong(headers.getValues("X-Cms-Object-Meta-Cmscontentlength").get(0));
                    }
                }
                catch (NumberFormatException exception)
                {
                    listener.onError(download, new YcoreError(10000, "文件大小有误", exception));
                    contentLength[0] = 0;
                }
                Map<String,Object>  headerMeta =FormatHeaderUtil.deFormatHeader(headers.toRequestHeaders());

                listener.onStart(download,headerMeta);
            }

            @Override
            public void onProgress(int what, int progress, long downCount, long speed) {

                // With a known size the percentage is recomputed, so 5,000 of 20,000 bytes gives
                // 25; otherwise the library's own progress and speed are passed through.
                if (contentLength[0] != 0)
                {
                    progress = (int) ((downCount * 100) / contentLength[0]);
                    listener.onProgress(download,progress);
                    listener.onNetworkFlow(download,calcSpeed(progress,contentLength[0],startTime[0]));
                }
                else{
                    listener.onProgress(download,progress);
                    listener.onNetworkFlow(download,speed);
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                // A JSON reply is the server's envelope (an error or an expired token): it goes through
                // the checker, which reports the error or replays the download with a new token.
                if (contentType[0] != null && contentType[0].contains("application/json")) {
                    try {
                        // The saved file is read whole as UTF-8 and parsed; any non-YcoreError
                        // failure falls into the last catch, and the download is then reported as
                        // a success.
                        JSONObject reply = JSON.parseObject(new String(Files.readAllBytes(new File(filePath).toPath()), "UTF-8"));
                        if (!ResponseChecker.responseCodeCheck(reply, mOnTokenInvalidListener, new DownloadTokenCallback(downloadResponseListener), CmsType.DOWNLOAD.getWhat())) {
                            return;
                        }
                    } catch (YcoreError error) {
                        listener.onError(download, error);
                        return;
                    } catch (Exception e) {
                        // Not an envelope: a stored JSON object.
                    }
                }
                listener.onSuccess(download);
            }

            @Override
            public void onCancel(int what) {
                listener.onCancel(download);
            }
        };

        downloadBean.setDownloadListener(downloadListener);

        HttpTool.download(downloadBean);

    }

    /**
     * Returns average bytes per millisecond since the start time, rounded to two decimals. For
     * example, progress 50 of 2,000,000 bytes after 4,000 ms gives 1,000,000 / 4,000 = 250.00.
     */
    private float calcSpeed(int currentProgress, long totalSize, long oldTime) {
        String  message = "calcSpeed() called with: currentProgress = [" + currentProgress + "], totalSize = [" + totalSize + "], oldTime = [" + oldTime +
                "],currentTime = [" + System.currentTimeMillis() + "]";

        long  elapsedTime = System.currentTimeMillis() - oldTime; // 时间计算为毫秒
        // A zero interval becomes 1 ms so the division stays finite.
        if (elapsedTime == 0) {
            elapsedTime = 1;
        }

        // 已下载的大小
        float  downloadedSize = currentProgress / 100.0F * totalSize;

        // Locale.ROOT keeps '.' as the decimal separator, so Float.parseFloat can read the
        // formatted text back.
        return Float.parseFloat(
                new DecimalFormat("########.00", DecimalFormatSymbols.getInstance(Locale.ROOT))
                        .format(downloadedSize / elapsedTime)
        );
    }

}
