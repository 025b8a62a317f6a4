// placeholder until: Watching policies and uploading them
package unnamed;

public class AudioController extends MediaController {
}
