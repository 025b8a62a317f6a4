// placeholder until: Main screen tabs: main, watch, messages, guide, me
package unnamed;

import android.support.v4.app.Fragment;

public class GuideFragment extends Fragment {
}
