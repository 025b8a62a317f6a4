package com.sylarix.cs.ui.recording;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's MediaRecorder in tests. Robolectric's keeps the settings and states only; on stop this
 * one also leaves at the output path what a device's encoder would: an MP4 of the recorded length
 * (the 2-second camera sample clip over and over), which the host's media layer then reads.
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {
    /**
     * Uptime in ms at start(). stop() measures the recorded length from it.
     */
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Counts whole 2-second clips, at least one. For example, 5.3 s of recording gives 2 clips
        // and a 4000 ms duration, and 1.2 s gives 1.
        long clips = Math.max(1, (SystemClock.uptimeMillis() - started) / 2000);
        try (InputStream in = getClass().getResourceAsStream("/camera/sample.h264");
             FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // The raw H.264 clip is repeated back to back, then muxed into a single MP4 track.
            byte[] clip = in.readAllBytes();
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            for (int i = 0; i < clips; i++) {
                video.write(clip);
            }
            Movie movie = new Movie();
            movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(video.toByteArray())));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            // Any failure to write the file fails the test at stop().
            throw new IllegalStateException(e);
        }
        // Robolectric's retriever does not parse the file. These entries are what it reports for
        // this path, and the duration matches the clips written.
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(clips * 2000));
    }
}
