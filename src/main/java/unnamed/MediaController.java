package unnamed;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Plays a policy's video files one after another in a view; pause() toggles play and pause. */
public abstract class MediaController {
    public Context context;
    public View view;
    /**
     * A raw list; String.valueOf of each entry is the path passed to play.
     */
    public List items;
    public List<MessageItem> scripts = new ArrayList<>();
    public int index;
    public boolean playing;
    public boolean loaded;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /** The script read along the video; isLoop starts the playback at once. */
    public void setData(List<MessageItem> items, boolean isLoop) {
        this.scripts = items;
        showScripts();
        if (isLoop) {
            start();
        }
    }

    public void start() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // loaded means the file at index is open, so start resumes it instead of reopening it.
        if (loaded) {
            resume();
        } else {
            play(String.valueOf(items.get(index)));
            loaded = true;
        }
        playing = true;
    }

    public void pause() {
        if (playing) {
            suspend();
            playing = false;
        } else {
            start();
        }
    }

    public void stop() {
        if (loaded) {
            halt();
        }
        // Cleared even when nothing was loaded, so the next start opens the file at index again.
        loaded = false;
        playing = false;
    }

    public void reset() {
        stop();
        index = 0;
    }

    public void release() {
        reset();
    }

    /** One file ended: the next one plays, after the last the list starts over when played again. */
    public void onCompletion() {
        loaded = false;
        playing = false;
        // With 3 files, the end of the third sets index back to 0, and nothing plays until start
        // is called.
        if (++index < items.size()) {
            start();
        } else {
            index = 0;
        }
    }

    protected void showScripts() {
    }

    protected abstract void play(String path);

    protected abstract void resume();

    protected abstract void suspend();

    protected abstract void halt();
}
