/*
 * Builds the guide tab from three tappable rows and starts the matching activity for each tap,
 * using the hosting activity as the Intent context.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.guide.DownUrlActivity;
import com.sylarix.cs.ui.guide.FAQActivity;
import com.sylarix.cs.ui.guide.GuideActivity;

/** "guide" tab: opens the operation guide, the download addresses and the FAQ. */
public class GuideFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        // One listener, this fragment, serves all three rows; onClick tells them apart by view id.
        view.findViewById(R.id.ll_guide_operation).setOnClickListener(this);
        view.findViewById(R.id.ll_guide_download).setOnClickListener(this);
        view.findViewById(R.id.ll_guide_faq).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and starts nothing.
        switch (v.getId()) {
            case R.id.ll_guide_operation:
                startActivity(new Intent(getActivity(), GuideActivity.class));
                break;
            case R.id.ll_guide_download:
                startActivity(new Intent(getActivity(), DownUrlActivity.class));
                break;
            case R.id.ll_guide_faq:
                startActivity(new Intent(getActivity(), FAQActivity.class));
                break;
        }
    }
}
