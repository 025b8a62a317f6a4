/*
 * Wraps one TextToSpeech engine that is switched to Chinese once initialisation succeeds. play
 * queues segments behind what is already queued, while speak replaces anything queued.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import java.util.List;
import java.util.Locale;

/** 用系统 TextToSpeech 朗读话术；play 的每段以 Pair.second 作为朗读标识 */
public class SpeechPlayer {
    public TextToSpeech tts;

    public SpeechPlayer(Context context) {
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.CHINESE);
            }
        });
    }

    public void play(List<Pair<String, String>> list) {
        for (Pair<String, String> p : list) {
            // QUEUE_ADD appends, so segments play in list order, each reporting its own utterance
            // id to the progress listener.
            tts.speak(p.first, TextToSpeech.QUEUE_ADD, null, p.second);
        }
    }

    public void speak(String text) {
        // QUEUE_FLUSH drops queued segments; its fixed id "0" still reaches the same progress
        // listener.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "0");
    }
}
