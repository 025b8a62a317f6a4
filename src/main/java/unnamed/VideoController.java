// placeholder until: Watching policies and uploading them
package unnamed;

public class VideoController extends MediaController {
}
