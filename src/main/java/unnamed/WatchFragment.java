/*
 * Hosts three UploadListFragment pages on tabs and reacts to UploadEvent posts from the event bus.
 * The bus registration lasts from onCreate to onDestroy, longer than the view, so the handler
 * checks for a view before touching the pager. An event's type doubles as the page index: type 1
 * hands the item to the uploading list, and any other type reloads the waiting list.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylarix.chinalife.intelligent.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.ThreadMode;

/** "watch" tab: the waiting, uploading and finished lists (UploadListFragment listType 0/1/2) on tabs. */
public class WatchFragment extends Fragment {
    public ViewPager viewPager;
    public ArrayList<Fragment> lists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch, container, false);
        // onCreateView can run again for the same fragment, so the old pages are dropped before
        // three new ones are built.
        lists.clear();
        for (int i = 0; i < 3; i++) {
            Bundle args = new Bundle();
            args.putInt("listType", i);
            UploadListFragment list = new UploadListFragment();
            list.setArguments(args);
            lists.add(list);
        }
        viewPager = (ViewPager) view.findViewById(R.id.vp_watch);
        // A limit of 2 with three pages keeps every page alive, whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), lists,
                new ArrayList<>(Arrays.asList("待上传", "上传中", "已上传"))));
        ((TabLayout) view.findViewById(R.id.tl_watch)).setupWithViewPager(viewPager);
        return view;
    }

    /** Type 1 moves the item to the uploading list, type 0 back to the waiting list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadEvent event) {
        if (getView() == null) {
            return;
        }
        // The casts below rely on lists holding an UploadListFragment at positions 0 and 1, in the
        // order built above.
        viewPager.setCurrentItem(event.getType());
        if (event.getType() == 1) {
            ((UploadListFragment) lists.get(1)).insertUploading(event.getItem());
        } else {
            ((UploadListFragment) lists.get(0)).reloadContracts();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
