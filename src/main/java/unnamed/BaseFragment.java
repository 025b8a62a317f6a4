package unnamed;

import android.support.v4.app.Fragment;

/**
 * 应用内页面 Fragment 的基类。
 */
public class BaseFragment extends Fragment {
}
