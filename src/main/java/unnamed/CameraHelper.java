package unnamed;

/**
 * The recording screen's camera helper. RecordVideoLogic opens and frees its camera itself and only
 * asks this helper to release on stop; the helper holds nothing of its own, so there is nothing to free.
 */
public class CameraHelper {
    public void release() {
    }
}
