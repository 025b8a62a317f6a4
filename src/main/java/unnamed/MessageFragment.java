/*
 * Shows one clickable row for each server message, built from a JSON array that MessageHandler
 * delivers; tapping a row opens that message's policy in WatchInfoFragment. The query starts when
 * the view is created. The handler holds the fragment weakly and drops replies once the fragment
 * has no activity or view. openPolicy registers both the new fragment and this one in
 * AppState.fragments before adding the new one.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.message.MessageCustomCtrl;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** "message" tab: the server's messages (PolicyQueryService.queryMessages), one MessageCustomCtrl row each. */
public class MessageFragment extends Fragment {
    public LinearLayout listLayout;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listLayout = (LinearLayout) view.findViewById(R.id.ll_message_list);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_data);
        // A new query runs each time the view is created, and its reply arrives in MessageHandler.
        new PolicyQueryService(getActivity(), new MessageHandler(this)).queryMessages("1", "");
        return view;
    }

    public final void showMessages(JSONArray messages) throws JSONException {
        // Cleared first, so a repeated reply replaces the rows instead of adding to them.
        listLayout.removeAllViews();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            MessageCustomCtrl row = new MessageCustomCtrl(getActivity());
            row.setTitle(m.optString("title"));
            row.setTime(m.optString("time"));
            row.setContent(m.optString("content"));
            // A type of "S" or "R" picks one of the two icon names; any other type gets an empty
            // name.
            row.setIcon("S".equals(m.optString("type")) ? "ExamineTrue" : "R".equals(m.optString("type")) ? "ExamineFalse" : "");
            row.setContID(m.optString("contNo"));
            row.setOnClickListener(v -> openPolicy(row.contID));
            listLayout.addView(row);
        }
        // An empty array shows the empty text; otherwise that text is hidden.
        emptyView.setVisibility(messages.length() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Opens the message's policy in WatchInfoFragment over this list, kept as "watch_info_back", as the watch list's row tap does. */
    public final void openPolicy(String contId) {
        // Only one policy view opens at a time: while "watch_info" is registered, taps do nothing.
        if (AppState.fragments.containsKey("watch_info")) return;
        AppState.contId = contId;
        Bundle bundle = new Bundle();
        bundle.putString("DAI_OR_YI", "Y");
        WatchInfoFragment info = new WatchInfoFragment();
        info.setArguments(bundle);
        AppState.fragments.put("watch_info", info);
        AppState.fragments.put("watch_info_back", this);
        // This list is hidden rather than removed, so its rows stay in place under the added
        // fragment.
        getFragmentManager().beginTransaction().hide(this).add(R.id.ll_fragment_content, info, "watch_info").commit();
    }

    public static class MessageHandler extends Handler {
        public final WeakReference<MessageFragment> fragmentRef;

        public MessageHandler(MessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment fragment = fragmentRef.get();
            // Skips the reply when the fragment has been collected or its activity or view is
            // gone, because rows and toasts need both.
            if (fragment == null || fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            switch (msg.what) {
                // For what 1000, obj carries the message array.
                case 1000:
                    try {
                        fragment.showMessages((JSONArray) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // what 2301 only shows the empty text.
                case 2301:
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Any other code shows the text of obj as a long toast.
                    Toast.makeText(fragment.getActivity(), String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
