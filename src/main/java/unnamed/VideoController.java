/*
 * Plays a video address through a MediaPlayer, mapping the base controller's play, resume, suspend
 * and halt onto it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

/** The uploaded video: streamed from its address by a MediaPlayer for the player view. */
public class VideoController extends MediaController {
    public MediaPlayer player;

    @Override
    protected void play(String url) {
        player = new MediaPlayer();
        // Playback begins from the prepared callback, because prepareAsync returns before the
        // stream is ready.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> onCompletion());
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(context, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void resume() {
        player.start();
    }

    @Override
    protected void suspend() {
        player.pause();
    }

    @Override
    protected void halt() {
        // After release the player is dropped, so resume and suspend need a new play first.
        player.release();
        player = null;
    }
}
