// placeholder until: Policy entry and recording
package unnamed;

public class CameraHelper {
    public void release() {
    }
}
