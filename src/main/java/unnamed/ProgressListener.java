/*
 * Callback interface that is given an integer progress value.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(int progress);
}
