package com.sylarix.cs.ui.recording;

import android.media.MediaRecorder;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's MediaRecorder in tests. Robolectric's keeps the settings and states only; on stop this
 * one also leaves at the output path what a device's encoder would: an MP4 (the camera sample clip).
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try (InputStream in = getClass().getResourceAsStream("/camera/sample.h264");
             FileOutputStream out = new FileOutputStream(getOutputPath())) {
            Movie movie = new Movie();
            movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(in.readAllBytes())));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
