// placeholder until: Watching policies and uploading them
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

public class MediaController {
    public Context context;
    public View view;
    public List items;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setData(List<MessageItem> items, boolean isLoop) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void reset() {
    }

    public void release() {
    }
}
