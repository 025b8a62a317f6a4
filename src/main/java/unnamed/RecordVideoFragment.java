// placeholder until: Policy entry and recording
package unnamed;

import android.support.v4.app.Fragment;

public class RecordVideoFragment extends Fragment {
}
