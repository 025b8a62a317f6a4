/*
 * Plays local recordings in a VideoView placed in the FrameLayout inherited as view, with a
 * TextView of script titles stacked above it. ensureViews builds both views lazily; play and
 * showScripts call it, while resume, suspend and halt use videoView directly and so need one of
 * those calls first. release clears the layout, so the next call rebuilds the views.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/** The local recordings: a VideoView in the detail's FrameLayout, with the script over it. */
public class AudioController extends MediaController {
    public VideoView videoView;
    public TextView scriptView;

    public void ensureViews() {
        if (videoView == null) {
            FrameLayout layout = (FrameLayout) view;
            // The layout is cleared first; the script view is added last so it draws over the
            // video.
            layout.removeAllViews();
            videoView = new VideoView(context);
            // When playback finishes, the inherited onCompletion is called.
            videoView.setOnCompletionListener(mp -> onCompletion());
            layout.addView(videoView);
            scriptView = new TextView(context);
            layout.addView(scriptView);
        }
    }

    @Override
    protected void showScripts() {
        ensureViews();
        StringBuilder text = new StringBuilder();
        for (MessageItem item : scripts) {
            text.append(item.getTitle()).append('\n');
        }
        // trim drops the newline after the last title.
        scriptView.setText(text.toString().trim());
    }

    @Override
    protected void play(String path) {
        ensureViews();
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void resume() {
        videoView.start();
    }

    @Override
    protected void suspend() {
        videoView.pause();
    }

    @Override
    protected void halt() {
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        super.release();
        // Nulling videoView makes ensureViews build fresh views next time.
        if (videoView != null) {
            ((FrameLayout) view).removeAllViews();
            videoView = null;
        }
    }
}
