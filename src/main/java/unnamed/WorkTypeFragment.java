/*
 * Lets the user pick a work type with two buttons, then swaps in HostFragment with that type and
 * the current mode flags as its arguments.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;

/** 业务类型选择（角色 M）：线下 "Y" 或个人 "I"，然后以该类型打开投保录入页 */
public class WorkTypeFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_type, container, false);
        view.findViewById(R.id.btn_work_type_y).setOnClickListener(this);
        view.findViewById(R.id.btn_work_type_i).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the Y button gives "I"; the choice is kept in a static field as
        // well as in the arguments, so it outlives this fragment.
        RecogniseRecordeActivity.workType = v.getId() == R.id.btn_work_type_y ? "Y" : "I";
        Bundle bundle = new Bundle();
        // The flags are read from statics at click time, so their current values travel with
        // HostFragment.
        bundle.putBoolean("isPractice", RecogniseRecordeActivity.isPractice);
        bundle.putBoolean("isEHome", RecogniseRecordeActivity.isEHome);
        bundle.putBoolean("isZXing", RecogniseRecordeActivity.isZXing);
        bundle.putString("work_type", RecogniseRecordeActivity.workType);
        Fragment hostFragment = new HostFragment();
        hostFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content_q, hostFragment);
        // The replace is not added to the back stack, so Back does not return to this choice.
        transaction.commit();
    }
}
