/*
 * Shows one of three lists of recorded insurance-policy videos, picked by the "listType" argument:
 * 0 is the pending list loaded from BankListModel, 1 is an upload queue of PolicyTask entries kept
 * in uploadTasks, and 2 is the finished orders fetched from the server page by page. Swipe menus
 * on lists 0 and 1 move items between lists by posting UploadEvent objects on EventBus, or start
 * an upload. An upload is queued in pendingTasks, moved into uploadTasks, network-checked with a
 * ping, signed, and finally run by an UploadWorker that startUploadWithEnv registers in
 * AppState.uploadSessions. Every asynchronous result arrives as a Message on UploadHandler. The
 * handler changes the fragment's shared state (uploadTasks, currentPosition, uploadingFlag,
 * finishedIndexes, lastUpdateTime) on the thread that created it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.cs.ui.personinfo.recogniserecorde.ReBindActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.drarara.cmskit.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频队列<br>
 * 待上传，上传中，上传完成
 *
 */
public class UploadListFragment
        extends BaseFragment
        implements BankListView
{
    /**
     * Log tag used by the LogUtil2 calls in this class and in UploadHandler.
     */
    public static final String TAG = UploadListFragment.class.getSimpleName();
    
    /**
     * Set in onActivityCreated and static, so it holds the context of the most recently created
     * instance. Toasts in checkUploadable, the 3000/4000 handler case and the UploadWorker
     * constructor all use it.
     */
    public static Context appContext;
    
    /**
     * Created in onActivityCreated and passed to every asynchronous helper call, so results come
     * back here as Messages.
     */
    public UploadHandler uploadHandler;
    
    /**
     * Found in onViewCreated. The same view hosts whichever adapter initByListType installs for
     * this fragment's list type.
     */
    public SwipeMenuRecyclerView recyclerView;
    
    /**
     * Shown or hidden by each init method, by refreshEmptyState and by the 1000 handler case,
     * depending on whether the list for the current type has rows.
     */
    public TextView emptyView;
    
    /**
     * Replaced on every click in the pending list; each click commits its own transaction.
     */
    public FragmentTransaction fragmentTransaction;
    
    // 区分Fragment类型
    public int listType = -1;
    
    /**
     * One row per list type; the listeners branch on the menu position within the row. Row 0 is
     * rebind/upload/delete and row 1 is resume/back. Row 2 is empty, so the finished list gets no
     * swipe buttons.
     */
    public String[][] menuTitles = {{"重绑", "上传", "删除"}, {"续传", "回退"}, {}};
    
    /**
     * Indexed by the button position, not the list type: the i-th button of any row gets the i-th
     * color. Each row in menuTitles must therefore have at most three titles.
     */
    public int[] menuColors =
            {R.color.orange,
             com.sylarix.chinalife.intelligent.R.color.main_head_green,
             com.sylarix.chinalife.intelligent.R.color.grey};
    
    /**
     * Disabled in onViewCreated and enabled again only for list types 0 and 2, the two types
     * initRefresh gives a refresh action.
     */
    public SwipeRefreshLayout refreshLayout;
    
    /**
     * Set to true by the finished list's load-more listener before it requests the next page.
     */
    public boolean refreshing;
    
    /**
     * Built with this fragment as its BankListView. getBanks feeds the pending list and
     * getBankItems feeds the first build of the upload queue.
     */
    public BankListModel dataLoader;
    
    /**
     * A non-null value means the finished list has already been built, and initRecordList returns
     * at once.
     */
    public RecordAdapter recordAdapter;
    
    // 用于上传中列表
    public SessionManager uploadingAdapter;
    
    /**
     * Adapter for the pending list. reloadContracts and onActivityResult replace its items, and
     * the menu listener removes rows from it by adapter position.
     */
    public ContNoUploadAdapter contractAdapter;
    
    // 上传任务集合
    public SparseArray<PolicyTask> uploadTasks;
    
    // 上传任务序列
    public int jobCounter = 0;
    
    /**
     * Used to throttle progress redraws in message 1700. Messages 1003 and 1001 push it 100 ms
     * forward, and each 1700 redraw sets it 100 ms past the redraw time.
     */
    public long lastUpdateTime = 0L;
    
    /**
     * Task keys reported as done, by the 1003 and 2700 handler cases and by the "back" menu
     * action. It is always appended inside synchronized(lock).
     */
    public List<Integer> finishedIndexes = new ArrayList<>();
    
    /**
     * While true, the 1700 handler case stores progress text but skips the row redraw.
     */
    public boolean busy = false;
    
    // 是否正在上传
    public boolean uploadingFlag = false;
    
    /**
     * Key into uploadTasks of the task whose network check or sign request is in flight, or -1
     * when there is none. updateUploadProgress and handleNetworkCheckResult do nothing at -1, and
     * cancelUpload needs a real key.
     */
    public int currentPosition = -1;
    
    /**
     * Static and replaced each time a new progress dialog is shown. Handler cases dismiss
     * whichever dialog is stored here at the time.
     */
    public static LoadingDialog loadingDialog;
    
    // 已完成列表集合
    public List<OrderInfo> listItems = new ArrayList<>();
    
    // 待上传列表集合
    public List<BankItem> contracts = new ArrayList<>();
    
    // 上传中列表集合
    public List<BankItem> uploadingContracts = new ArrayList<>();
    
    // 正在上传的任务请求队列
    public SparseArray<PolicyTask> pendingTasks = new SparseArray<>();
    
    // 进行中的上传请求计数
    public static int uploadingCount;
    
    /**
     * Page number sent to getFinishedOrders. It is reset to 0 for the first page and on refresh,
     * and raised by one per load-more. The 100 and 2000 failure cases lower it by one, so after
     * pages 0 and 1 a failed request for page 2 leaves it at 1, and the next load-more asks for
     * page 2 again.
     */
    public int pendingRequests = 0;
    
    /**
     * Service used for upload validation, the finished-order requests, the host ping and the sign
     * request.
     */
    public VideoRecordService uploadHelper = new VideoRecordService();
    
    /**
     * Formats the current time sent with each finished-orders request, for example "2024-01-31
     * 09:05:00" style text in 24-hour form.
     */
    public SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Runs the four delete statements issued when a pending item is deleted from its swipe menu.
     */
    public SqlQueryHelper databaseHelper = new SqlQueryHelper();
    
    /**
     * Keyed by contract id. This class only removes from it, in the practice-policy branch of the
     * pending menu.
     */
    public HashMap<String, PolicyTask> uploadMap = new HashMap<>();

    /**
     * Guards finishedIndexes and pendingTasks; insertUploading fills pendingTasks and
     * moveToUploading drains it inside this lock. uploadTasks itself is not accessed under it.
     */
    public Object lock = new Object();
    
    /**
     * uploadTasks has no initializer and is only assigned in onActivityCreated, so the
     * resetUploadState call here finds it null and does nothing.
     */
    public UploadListFragment()
    {
        ConstructorHook.onConstruct();
        resetUploadState();
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(com.sylarix.chinalife.intelligent.R.layout.fragment_recycler_list,
                                container,
                                false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The layout must provide these three ids. Refresh starts disabled and is turned on later
        // only for list types 0 and 2.
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(com.sylarix.chinalife.intelligent.R.id.smrv_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(com.sylarix.chinalife.intelligent.R.id.refresh_layout);
        emptyView = (TextView) view.findViewById(com.sylarix.chinalife.intelligent.R.id.tv_empty_data);
        refreshLayout.setEnabled(false);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The order matters: the handler and uploadTasks must exist before the first onResume runs
        // initByListType, which can start requests that reply on uploadHandler.
        super.onActivityCreated(savedInstanceState);
        dataLoader = new BankListModel(this);
        uploadTasks = new SparseArray<>();
        uploadHandler = new UploadHandler(this);
        appContext = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                0,
                0,
                DensityUtils.dpToPx(getContext(), 4.0F),
                0,
                true));
        // getArguments() must be non-null. Bundle.getInt returns 0 when the key is missing, so a
        // fragment without "listType" shows the pending list.
        listType = getArguments().getInt("listType");
        
        // Type 1, the upload queue, keeps pull-to-refresh disabled even though initRefresh still
        // installs a listener.
        switch (listType) {
            case 0:
            case 2:
                refreshLayout.setEnabled(true);
                break;
        }
        
        initRefresh();
    }
    
    /**
     * Pages inside a pager receive onResume while off-screen, and onResume returns early for them.
     * Calling onResume here when the page becomes visible is what builds the list the first time
     * it is actually shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
        else if (!isVisibleToUser) {
            onPause();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // A hidden page builds nothing; the setUserVisibleHint override runs this again once the
        // page is shown.
        if (!getUserVisibleHint()) {
            return;
        }
        
        // Each init method returns early once its adapter exists, so later resumes only refresh
        // the empty-view state below.
        initByListType(listType);
        
        switch (listType) {
            case 0:
                // refreshEmptyState receives the list object held before its own reloadContracts
                // call replaces contracts, and judges emptiness by that object.
                refreshEmptyState(contracts);
                break;
            case 1:
                // The upload queue is judged by uploadTasks, not uploadingContracts, because tasks
                // resumed from live sessions never enter that list.
                if (uploadTasks == null || uploadTasks.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case 2:
                refreshEmptyState(listItems);
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 273 is the request code the pending menu's rebind action uses to start ReBindActivity.
        // On RESULT_OK the pending rows are reloaded so the new binding shows.
        if (resultCode == Activity.RESULT_OK && requestCode == 273) {
            List<BankItem> list = dataLoader.getBanks();
            contractAdapter.setItems(list);
            contracts = list;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    public final void initByListType(int type)
    {
        // Values other than 0, 1 and 2 build nothing, which leaves the recycler without an
        // adapter.
        switch (type) {
            case 0:
                initContractList();
                break;
            case 1:
                initUploadingList();
                break;
            case 2:
                initRecordList();
                break;
        }
    }
    
    /**
     * Only type 0 gets a row-click handler. Type 1 gets null from createNoItemClickListener, and
     * any other type falls through with null.
     */
    public final SwipeItemClickListener getItemClickListener(int type)
    {
        SwipeItemClickListener listener = null;
        switch (type) {
            case 0:
                listener = createItemClickListener();
                break;
            case 1:
                listener = createNoItemClickListener();
                break;
        }
        
        return listener;
    }
    
    public final void initContractList()
    {
        // Builds the pending list once. Later data changes go through reloadContracts, which swaps
        // the items of the same adapter.
        if (recyclerView.getAdapter() != null) {
            return;
        }
        contracts = dataLoader.getBanks();
        SwipeItemClickListener itemClickListener = getItemClickListener(listType);
        if (itemClickListener != null) {
            recyclerView.setSwipeItemClickListener(itemClickListener);
        }
        recyclerView.setSwipeMenuCreator(createMenuCreator(listType));
        recyclerView.setSwipeMenuItemClickListener(getMenuClickListener(
                listType));
        contractAdapter = new ContNoUploadAdapter(getContext(), contracts);
        recyclerView.setAdapter(contractAdapter);
        // Emptiness is judged on the list just loaded; getBanks must return a non-null list here.
        if (contracts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the finished list, shows a non-cancelable dialog and asks for page 0. Replies go to
     * uploadHandler, whose 1000 case replaces the rows when arg1 is 0 and appends them otherwise.
     * The 100 and 2000 cases close the dialog and undo the page increment.
     */
    public final void initRecordList() {
        if (recordAdapter != null) {
            return;
        }

        recyclerView.setSwipeItemClickListener(getItemClickListener(listType));
        recyclerView.setSwipeMenuCreator(createMenuCreator(listType));
        recyclerView.setSwipeMenuItemClickListener(getMenuClickListener(listType));
        recordAdapter = new RecordAdapter(getActivity(), this.listItems);
        // Turns on the library's default load-more footer before the adapter is attached, so
        // scrolling to the end calls the listener below.
        recyclerView.useDefaultLoadMore();

        Date date = new Date();
        String now = dateFormat.format(date);

        // Stored in the static field so that UploadHandler and processServerList can dismiss it
        // when the reply arrives.
        LoadingDialog dialog = new LoadingDialog(this.getContext());
        dialog.setMessage("正在同步状态，请稍后。。。");
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;

        // A fresh build always starts from the first page.
        pendingRequests = 0;

        uploadHelper.getFinishedOrders(0,
                                       now,
                                       uploadHandler,
                                       getActivity());

        recyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = true;

                Date date = new Date();
                String now = dateFormat.format(date);
                // Re-shows whichever dialog is stored now, which may be one created later by an
                // upload rather than the one from this method.
                LoadingDialog progressDialog = UploadListFragment.loadingDialog;
                if (progressDialog != null) { progressDialog.show(); }

                // The counter is raised before the call, so after the initial page 0 the first
                // load-more asks for page 1, the next for 2, and so on.
                pendingRequests++;
                uploadHelper.getFinishedOrders(
                        pendingRequests,
                        now,
                        uploadHandler,
                        getContext());
            }
        });

        // Attached after the listeners are set, so the list is live only once load-more is wired.
        recyclerView.setAdapter(recordAdapter);
    }
    
    public final void initUploadingList()
    {
        LogUtil2.debug(TAG, "bindUploading-------");
        // The queue is built once per fragment instance. Later resumes only redo the empty-view
        // check in onResume.
        if (uploadingAdapter != null) {
            return;
        }
        recyclerView.setSwipeMenuCreator(createMenuCreator(listType));
        recyclerView.setSwipeMenuItemClickListener(getMenuClickListener(
                listType));

        // Non-empty sessions mean UploadWorkers from an earlier instance are still registered, so
        // the queue is rebuilt from their tasks instead of from the local model.
        if (AppState.uploadSessions.size() != 0) {
            resumeUploading();
        }
        else {
            uploadingContracts = dataLoader.getBankItems();
            addUploadingItems(uploadingContracts);
        }

        // SessionManager is a singleton. init hands it this fragment's uploadTasks, so it shows
        // exactly the entries this class puts into that array.
        uploadingAdapter = SessionManager.getInstance();
        uploadingAdapter.init(getContext(), uploadTasks);

        recyclerView.setAdapter(uploadingAdapter);
        uploadingAdapter.notifyDataSetChanged();
        // When the queue was rebuilt from sessions, uploadingContracts is not reloaded, so this
        // check uses whatever that list already held.
        if (uploadingContracts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    // 将上传中的bean转成上传队列的结构
    public final void addUploadingItems(List<BankItem> list)
    {
        LogUtil2.debug(TAG,
                       "changeBeanForUploadingList----变成E状态----jobcounter---"
                               + jobCounter);
        // Each item is set to status "E" and wrapped in a PolicyTask whose key, index and position
        // are its list position. jobCounter goes up once per item even when a duplicate is
        // skipped, so three items loaded from a counter of 0 use keys 0 to 2 and leave jobCounter
        // at 3 for later tasks.
        for (int i = 0; i < list.size(); i++) {
            PolicyTask bean = new PolicyTask();
            BankItem item = list.get(i);
            item.setStatus("E");
            bean.setItem(item);
            bean.index = i;
            bean.position = i;
            String contId = item.getContId();
            bean.contId = contId;
            // needRename is true here, so the stored business number and any cloud object ids
            // already recorded for the contract are loaded into the task.
            prepareUploadFiles(bean, contId, true);

            // A contract already present in uploadTasks is skipped with a toast; its key then
            // stays unused.
            if (isNotUploading(contId)) {
                uploadTasks.put(i, bean);
            }
            else {
                Toast.makeText(getContext(), "该任务已存在", Toast.LENGTH_SHORT)
                        .show();
            }
            String message = "changeBeanForUploadingList: ---bean.id---"
                    + bean.index + "--jobcounter----" + jobCounter;
            ++jobCounter;
        }
    }
    
    // 上传前检查
    public final boolean checkUploadable(BankItem item)
    {
        // Checks run in a fixed order and the first failure shows its toast and returns false:
        // upload info present, business number bound, every bound code valid, videos recorded,
        // size and validity checks, duration limits, and the item not already uploading.
        if (item.getUploadInfo() == null) {
            Toast.makeText(appContext,
                           "请重新刷新待上传界面，或者重新打开APP并重试",
                           Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!uploadHelper.hasBusiNum(item)) {
            Toast.makeText(appContext,
                           "请先进行扫码或输入投保单号，再尝试上传。",
                           Toast.LENGTH_LONG).show();
            return false;
        }
        else {
            // Splits the item's code on commas and removes every valid business number. For codes
            // "A,B" where only "A" is valid, "B" is left and named in the toast.
            List<String> invalid = uploadHelper.splitByComma(item.getCode());
            invalid.removeAll(uploadHelper.getValidBusiNums(item));
            String invalidText = uploadHelper.joinWithComma(invalid);
            if (!invalidText.equals("")) {
                Toast.makeText(appContext,
                               invalidText + "不是投保单号，请重新绑定。",
                               Toast.LENGTH_LONG).show();
                return false;
            }
            // Besides the toast, the contract's video directory listing is sent upstream through
            // showFileListError.
            if (!uploadHelper.hasVideoFiles(item)) {
                Toast.makeText(appContext,
                               "存在未完成视频录制，请先录制视频，再尝试上传。",
                               Toast.LENGTH_LONG).show();
                showFileListError("存在未完成视频录制，请先录制视频，再尝试上传。",
                                  item.getContId());
                return false;
            }
            // A false result from isVideoMissing rejects the item, and the report sent upstream
            // says the file is smaller than 10k.
            if (!uploadHelper.isVideoMissing(item)) {
                Toast.makeText(appContext,
                               "您录制的视频存在异常，请重新录制。",
                               Toast.LENGTH_LONG).show();
                showFileListError("文件过小小于10k", item.getContId());
                return false;
            }
            if (!uploadHelper.checkVideoValid(item)) {
                Toast.makeText(appContext,
                               "您录制的视频存在异常，请重新录制。",
                               Toast.LENGTH_LONG).show();
                return false;
            }

            // With no stored count the recording is the first, and its total must be 180 to 3600,
            // which matches the toast's 3 minutes to 1 hour. Later recordings only need 30 to
            // 3600. The bounds are inclusive: 180 passes and 179 fails.
            if (uploadHelper.getStoredCount(item.getContId()) == 0) {
                //第一次录制
                if (uploadHelper.countVideoRecords(item) > 3600
                        || uploadHelper.countVideoRecords(item) < 180) {
                    Toast.makeText(appContext, "存在视频时长不符合要求，首次录制需要在3分钟到1小时之间", Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
            }
            else {
                //不是第一次录制
                if (uploadHelper.countVideoRecords(item) > 3600
                        || uploadHelper.countVideoRecords(item) < 30) {
                    Toast.makeText(appContext,
                                   "视频时长不符合要求，时长需要在30秒到1小时之间",
                                   Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Either uploading flag on the item blocks a second upload of the same contract.
            if (item.isUploading()) {
                Toast.makeText(appContext, "视频正在上传", Toast.LENGTH_LONG).show();
                return false;
            }
            if (item.isVideoUploading()) {
                Toast.makeText(appContext, "视频正在上传", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }
    
    public final SwipeItemClickListener createItemClickListener()
    {
        return new SwipeItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                // Opens the detail fragment for the clicked pending row on top of the "watch"
                // fragment, inside the same content container.
                fragmentTransaction = getActivity().getSupportFragmentManager()
                                                   .beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                SharedPreferences settings = getContext().getSharedPreferences(
                        "config",
                        Context.MODE_PRIVATE);
                // With the "tencent" video setting, a new WatchInfoFragment is registered, and a
                // click does nothing while one is already registered. Otherwise the code needs an
                // existing "watch_info" entry in AppState.fragments.
                String videoModel = settings.getString("video", "");
                if (videoModel.equals("tencent")) {
                    // 判断当前fragment是否已经存在
                    if (AppState.fragments.containsKey("watch_info")) return;
                    AppState.fragments.put("watch_info",
                                           new WatchInfoFragment());
                }

                // The click position indexes contracts directly, so contracts must stay in the
                // same order as the adapter's rows.
                BankItem item = contracts.get(position);
                AppState.contId = item.getContId();

                Bundle bundle = new Bundle();
                bundle.putBoolean("FINISH_OR_NOT", false);
                bundle.putString("PRACTICE_OR_NOT",
                                 item.getPracticeFlag());
                bundle.putString("DAI_OR_YI", "D");
                // The detail fragment receives false for FINISH_OR_NOT, the item's practice flag,
                // and "D" for DAI_OR_YI.
                AppState.fragments.get("watch_info").setArguments(bundle);

                // The "watch" fragment is hidden rather than removed, and a reference to it is
                // stored under "watch_info_back".
                Fragment fragmentWatch = AppState.fragments.get("watch");
                fragmentTransaction.hide(fragmentWatch);
                AppState.fragments.put("watch_info_back", fragmentWatch);

                fragmentTransaction.add(com.sylarix.chinalife.intelligent.R.id.ll_fragment_content,
                                        AppState.fragments.get("watch_info"),
                                        "watch_info");
                fragmentTransaction.commit();
            }
        };
    }
    
    public final SwipeItemClickListener createNoItemClickListener()
    {
        return null;
    }
    
    /**
     * Pending-list menu: position 0 rebinds, 1 uploads, and any other position deletes, following
     * row 0 of menuTitles.
     */
    public final SwipeMenuItemClickListener createContractMenuListener()
    {
        return new SwipeMenuItemClickListener()
        {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge)
            {
                menuBridge.closeMenu();
                // Held as final because the delete dialog callback uses this position after the
                // menu has closed.
                final int adapterPosition = menuBridge.getAdapterPosition();
                int menuPosition = menuBridge.getPosition();
                final BankItem item = contracts.get(adapterPosition);
                if (0 == menuPosition) {
                    // The condition reads as (submit N and status L) or (submit N and status R).
                    // Those items cannot be rebound.
                    if (item.getSubmitStatus().equals("N")
                            && item.getStatus().equals("L")
                            || item.getSubmitStatus().equals("N")
                            && item.getStatus().equals("R")) {
                        Toast.makeText(
                                getContext(),
                                "该保单状态不支持重新绑定投保单号，如需修改请删除后进行重新录制。",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        AppState.contId = item.getContId();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ReBindActivity.class);
                        startActivityForResult(intent, 273);
                    }
                }
                else if (1 == menuPosition) {

                    // Practice policies, flag "P", are never uploaded. The dialog's OK button only
                    // closes it. An unfinished item's contract id is dropped from uploadMap before
                    // returning.
                    if (item.getPracticeFlag().equals("P")) {
                        //练习保单不能上传
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getContext());
                        builder.setTitle(com.sylarix.chinalife.intelligent.R.string.dialog_alert)
                                .setMessage("该保单为练习保单，不能上传。")
                                .setPositiveButton("确定",
                                                   new DialogInterface.OnClickListener()
                                                   {
                                                       @Override
                                                       public void onClick(DialogInterface dialog,
                                                                           int which)
                                                       {

                                                       }
                                                   })
                                .create();
                        builder.show();
                        if (!item.isFinished()) {
                            uploadMap.remove(AppState.contId);
                        }
                        return;
                    }

                    // Type 1 is the event posted to send an item onward. The row leaves the
                    // pending list only after checkUploadable passes.
                    UploadEvent event = new UploadEvent();
                    event.setType(1);
                    event.setItem(item);

                    if (checkUploadable(item)) {
                        contractAdapter.removeItem(adapterPosition);
                        EventBus.getDefault().post(event);
                    }
                }
                else {

                    // Deleting asks for confirmation first. Only the positive button removes the
                    // video record, the rows for the contract in lsrecord, lscont, lsappnt and
                    // lsinsured, and then the adapter row.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());

                    builder.setTitle(getContext().getString(com.sylarix.chinalife.intelligent.R.string.watch_dialog_title));
                    builder.setMessage(getContext().getString(com.sylarix.chinalife.intelligent.R.string.watch_delete_dialog_message));
                    builder.setNegativeButton(getContext().getString(com.sylarix.chinalife.intelligent.R.string.watch_btn_no),
                                              null);
                    builder.setPositiveButton(getContext().getString(com.sylarix.chinalife.intelligent.R.string.watch_btn_yes),
                                              new DialogInterface.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(DialogInterface dialog,
                                                                      int which)
                                                  {
                                                      uploadHelper.deleteVideoRecord(
                                                              item.getContId(),
                                                              getContext());

                                                      databaseHelper.execute(
                                                              "delete from lsrecord where contid='"
                                                                      + item.getContId()
                                                                      + "'");
                                                      databaseHelper.execute(
                                                              "delete from lscont where contid='"
                                                                      + item.getContId()
                                                                      + "'");
                                                      databaseHelper.execute(
                                                              "delete from lsappnt where contno='"
                                                                      + item.getContId()
                                                                      + "'");
                                                      databaseHelper.execute(
                                                              "delete from lsinsured where contno='"
                                                                      + item.getContId()
                                                                      + "'");

                                                      contractAdapter.removeItem(
                                                              adapterPosition);
                                                  }
                                              });

                    builder.setCancelable(false);
                    builder.show();
                }

                // The menu is closed both on entry and here, so it ends up closed whichever branch
                // ran.
                menuBridge.closeMenu();
            }
        };
    }
    
    /**
     * Upload-queue menu: position 0 resumes an upload and any other position sends the task back
     * to the pending list. Both are refused while any upload check is running or while this item
     * is uploading.
     */
    public final SwipeMenuItemClickListener createUploadingMenuListener()
    {
        return new SwipeMenuItemClickListener()
        {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge)
            {
                menuBridge.closeMenu();

                int adapterPosition = menuBridge.getAdapterPosition();
                int menuPosition = menuBridge.getPosition();
                LogUtil2.debug("=======",
                               "adapter.position===" + adapterPosition);
                PolicyTask bean = uploadingAdapter.getItem(adapterPosition);
                LogUtil2.debug("menuUploding---reupload" + bean.getName());

                if (uploadingFlag) {
                    Toast.makeText(getContext(),
                                   "正在上传，请勿操作",
                                   Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bean.getItem().isUploading()) {
                    Toast.makeText(getContext(), "正在上传，请勿操作", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Set before branching, so the "back" branch also marks the removed task as
                // running.
                bean.running = true;

                // Marks the contract 'U' in lscont and reloads its stored cloud object ids, so a
                // resumed upload continues with the ids already recorded. It then shows a dialog
                // and pings the service host; the result returns to uploadHandler.
                if (0 == menuPosition) {
                    
                    SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
                    sqlQueryHelper.execute(
                            "update lscont set isdone='U' where contid='"
                                    + bean.contId + "'");
                    
                    String aidcloudFileId = CommonUtil.getAidPicRemark(
                            sqlQueryHelper,
                            bean.contId);
                    String iidcloudFileId = CommonUtil.getIidPicRemark(
                            sqlQueryHelper,
                            bean.contId);
                    String videocloudFileId = CommonUtil.getVideoRemark(
                            sqlQueryHelper,
                            bean.contId);
                    
                    bean.getAidFile().setObjectId(aidcloudFileId);
                    bean.getIidFile().setObjectId(iidcloudFileId);
                    bean.getVideoFile().setObjectId(videocloudFileId);
                    
                    uploadingAdapter.updateItem(bean);
                    
                    // 环境检测对话框
                    LoadingDialog progressDialog = new LoadingDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("网络状态检测中。。。");
                    progressDialog.show();
                    loadingDialog = progressDialog;
                    
                    // ip地址检测
                    String serviceIp = new DeviceInfo(getContext()).getProductProperty(
                            "ServiceURLIP");
                    // The host comes from the device's "ServiceURLIP" product property; 10 is
                    // passed as the ping count argument.
                    uploadHelper.pingHost(uploadHandler, serviceIp, 10);

                    // 保存上传标记
                    uploadingFlag = true;
                    currentPosition = bean.index;
                }
                else {

                    // Marks the contract '0' in lscont and removes the task from the adapter, from
                    // uploadTasks and from the live sessions. Its key is recorded as finished, and
                    // a type 0 event returns the item to the pending list.
                    new SqlQueryHelper().execute("update lscont set isdone='0' where contid='" + bean.contId + "'");

                    uploadingAdapter.remove(bean);
                    uploadTasks.remove(bean.index);
                    AppState.uploadSessions.remove(bean.contId);
                    synchronized (lock) {
                        finishedIndexes.add(bean.index);
                    }

                    UploadEvent event = new UploadEvent();
                    event.setType(0);
                    event.setItem(bean.getItem());
                    EventBus.getDefault().post(event);
                }

                menuBridge.closeMenu();
            }
        };
    }
    
    public final SwipeMenuItemClickListener getMenuClickListener(int type)
    {
        // Type 2 gets no menu listener, which matches its empty title row.
        SwipeMenuItemClickListener menuClickListener = null;
        switch (type) {
            case 0:
                menuClickListener = createContractMenuListener();
                break;
            case 1:
                menuClickListener = createUploadingMenuListener();
                break;
        }
        
        return menuClickListener;
    }
    
    public final SwipeMenuCreator createMenuCreator(final int itemType)
    {
        return new SwipeMenuCreator()
        {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu,
                                     SwipeMenu rightMenu,
                                     int viewType)
            {
                int width = getResources().getDimensionPixelSize(
                        com.sylarix.chinalife.intelligent.R.dimen.rv_menu_width);
                // One full-height button per title in the row for this list type, with the width
                // taken from rv_menu_width. Row 2 has no titles, so finished rows get no menu.
                for (int i = 0 ; i < menuTitles[itemType].length ; i++) {
                    SwipeMenuItem item = new SwipeMenuItem(getContext());
                    item.setBackgroundColorResource(menuColors[i]);
                    item.setText(menuTitles[itemType][i]);
                    item.setWidth(width);
                    item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(item);
                }
            }
        };
    }
    
    public final List<OrderInfo> filterDeleted(List<OrderInfo> orders)
    {
        // Keeps every order whose delete flag is not "true", in input order. getDeleteFlag must be
        // non-null for every order.
        List<OrderInfo> res = new ArrayList<>();
        for (OrderInfo order : orders) {
            if (order.getDeleteFlag().equals("true")) {
                continue;
            }
            else {
                res.add(order);
            }
        }
        return res;
    }
    
    public final void refreshEmptyState(List<?> items)
    {
        // The pending data is reloaded for every list type that calls this, including the finished
        // list.
        reloadContracts();
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    public final void initRefresh()
    {
        // Type 0 reloads synchronously, so its spinner stops at once. Type 2 asks for page 0 again
        // and leaves the spinner for the handler's 1000, 100 or 2000 case to stop.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                switch (listType) {
                    case 0:
                        reloadContracts();
                        refreshLayout.setRefreshing(false);
                        break;
                    case 2:
                        Date date = new Date();
                        String now = dateFormat.format(date);
                        pendingRequests = 0;
                        uploadHelper.getFinishedOrders(pendingRequests,
                                                       now,
                                                       uploadHandler,
                                                       appContext);
                        break;
                }
            }
        });
    }
    
    // 上传之前准备文件信息
    public final void prepareUploadFiles(PolicyTask bean,
                                         String contId,
                                         boolean needRename)
    {

        // Builds three UploadFile descriptors (the AIDPic picture, the IIDPic picture and the
        // video) from paths stored for the contract. needRename additionally copies the stored
        // business number and cloud object ids.
        SqlQueryHelper queryHelper = new SqlQueryHelper();

        List<String> files = new ArrayList<>();
        String aidPicPath = CommonUtil.getAidPicPath(queryHelper, contId);
        String iidPicPath = CommonUtil.getIidPicPath(queryHelper, contId);
        String videoPath = CommonUtil.getVideoPath(queryHelper, contId);
        // Read in every case because it goes into each file's "e_appl_no" meta entry, even when it
        // is not set on the task.
        String busiNum = CommonUtil.getBusiNum(queryHelper, contId);
        if (needRename) {
            bean.setBusiNum(CommonUtil.getBusiNum(queryHelper, contId));
        }

        files.add(aidPicPath);
        files.add(iidPicPath);
        files.add(videoPath);

        // Available files are restored before the availability and MD5 checks below, so those
        // checks see the restored files.
        for (String path : files) {
            if (!CommonUtil.isLocalFileAvailable(path)) {
                continue;
            }
            // 恢复隐藏文件
            CommonUtil.restoreFile(path);
        }

        // AIDPic 文件
        UploadFile aidFile = new UploadFile();
        aidFile.setContId(contId);
        // A missing picture is still described, with an empty path and MD5, so the task always
        // carries all three file entries.
        if (CommonUtil.isLocalFileAvailable(aidPicPath)) {
            aidFile.setFilePath(aidPicPath);
            aidFile.setMd5(CommonUtil.getFileMd5(new File(aidPicPath)));
            LogUtil2.debug("aidmd5-----" + CommonUtil.getFileMd5(new File(
                    aidPicPath)));
        }
        else {
            aidFile.setFilePath("");
            aidFile.setMd5("");
        }
        aidFile.setExtension("jpg");
        aidFile.setType("AIDPic");
        if (needRename) {
            String aidcloudFileId = CommonUtil.getAidPicRemark(queryHelper,
                                                               contId);
            LogUtil2.debug(TAG, "-----AIDOBJ---" + aidcloudFileId);
            // An empty stored id leaves the object id unset; only a non-empty one is copied.
            if (!"".equals(aidcloudFileId)) {
                aidFile.setObjectId(aidcloudFileId);
            }
        }
        // The appnt ID type from the database is both the file's path field and its
        // "file_business_type" meta value.
        aidFile.setPath(CommonUtil.getAppntIdType(queryHelper, contId));
        aidFile.putMeta("file_business_type", aidFile.getPath());
        aidFile.putMeta("e_appl_no", busiNum);
        aidFile.setMeta(null);
        bean.setAidFile(aidFile);

        // IIDPic 文件
        UploadFile iidFile = new UploadFile();
        iidFile.setContId(contId);
        if (CommonUtil.isLocalFileAvailable(iidPicPath)) {
            iidFile.setFilePath(iidPicPath);
            iidFile.setMd5(CommonUtil.getFileMd5(new File(iidPicPath)));
            LogUtil2.debug("iidmd5-----" + CommonUtil.getFileMd5(new File(
                    iidPicPath)));
        }
        else {
            iidFile.setFilePath("");
            iidFile.setMd5("");
        }
        iidFile.setExtension("jpg");
        iidFile.setType("IIDPic");
        if (needRename) {
            String iidcloudFileId = CommonUtil.getIidPicRemark(queryHelper,
                                                               contId);
            LogUtil2.debug(TAG, "-----IIDOBJ---" + iidcloudFileId);
            if (!"".equals(iidcloudFileId)) {
                iidFile.setObjectId(iidcloudFileId);
            }
        }
        // Same as the AIDPic entry, but the path comes from the insured ID type.
        iidFile.setPath(CommonUtil.getInsuredIdType(queryHelper, contId));
        iidFile.putMeta("file_business_type", iidFile.getPath());
        iidFile.putMeta("e_appl_no", busiNum);
        iidFile.setMeta(null);
        bean.setIidFile(iidFile);

        // 录制视频文件
        UploadFile videoFile = new UploadFile();
        videoFile.setContId(contId);
        // Unlike the pictures, the video path and MD5 are set without an availability check.
        videoFile.setFilePath(videoPath);
        videoFile.setExtension("mp4");
        videoFile.setType("video");
        if (needRename) {
            String videocloudFileId = CommonUtil.getVideoRemark(queryHelper,
                                                                contId);
            LogUtil2.debug(TAG, "-----VIDEOOBJ---" + videocloudFileId);
            if (!"".equals(videocloudFileId)) {
                videoFile.setObjectId(videocloudFileId);
            }
        }
        // Videos always use the fixed business type "S_V" instead of a value from the database.
        videoFile.putMeta("file_business_type", "S_V");
        videoFile.putMeta("e_appl_no", busiNum);
        videoFile.setMeta(null);
        videoFile.setMd5(CommonUtil.getFileMd5(new File(videoPath)));
        bean.setVideoFile(videoFile);
    }
    
    // 重新刷新数据集合
    public final void reloadContracts()
    {
        // A null or empty result leaves the list, the adapter and the empty view untouched, so
        // rows from the last non-empty load stay on screen.
        List<BankItem> newBanks = dataLoader.getBanks();
        if (newBanks == null || newBanks.size() == 0) {
            return;
        }

        emptyView.setVisibility(View.GONE);

        BaseListAdapter adapter = contractAdapter;
        // The adapter created here is not attached to the recycler; initContractList attaches its
        // own adapter only when none is set.
        if (adapter == null) {
            contracts = newBanks;
            contractAdapter = new ContNoUploadAdapter(getContext(), contracts);
        }
        else {
            adapter.setItems(newBanks);
            contracts = newBanks;
        }
    }
    
    public final void cancelUpload()
    {
        // currentPosition must be a key present in uploadTasks; at -1 this lookup returns null.
        // The dialogs only reach it while a check is in flight.
        PolicyTask bean = uploadTasks.get(currentPosition);
        bean.getItem().setUploading(false);
        bean.running = false;
        uploadingAdapter.updateItem(bean);
        uploadingFlag = false;
        currentPosition = -1;
    }
    
    // 下一步动作：开启网络监测
    public void moveToUploading()
    {
        // Drains the tasks queued by insertUploading. Each one is appended under jobCounter++,
        // pinged and made current. For example, with jobCounter at 3, a task queued with index 3
        // is stored at key 3, jobCounter becomes 4 and currentPosition becomes 3. With several
        // queued tasks, only the last stays current.
        synchronized (lock) {
            for (int i = 0 ; i < pendingTasks.size() ; ++i) {
                PolicyTask task = pendingTasks.valueAt(i);
                uploadTasks.append(jobCounter++, task);
                String serviceIp = new DeviceInfo(getContext()).getProductProperty(
                        "ServiceURLIP");
                uploadHelper.pingHost(uploadHandler, serviceIp, 10);
                
                uploadingFlag = true;
                currentPosition = task.index;
            }
            pendingTasks.clear();
        }

        // Notified after leaving the lock so the redraw doesn't run while pendingTasks is held.
        uploadingAdapter.notifyDataSetChanged();
    }
    
    public final void startUploadWithEnv(String resJSON,
                                         PolicyTask bean)
    {
        // The uploading flag makes the call run once per task; a repeated 1300 message for the
        // same task returns here.
        if (bean.getItem().isUploading()) {
            return;
        }
        bean.getItem().setUploading(true);
        uploadContractInfo(bean);
        
        // An empty or null reply skips the environment. A reply missing either key is logged and
        // the upload still starts, without cmsEnv or endpoint on the task.
        if (resJSON != null && !"".equals(resJSON)) {
            try {
                JSONObject res = new JSONObject(resJSON);
                String cmsEnv = res.getString("cmsEnv");
                String endpoint = res.getString("endpoint");
                bean.setCmsEnv(cmsEnv);
                bean.setEndpoint(endpoint);
                String message = "praperUploadCMS: -----env" + cmsEnv;
                CommonUtil.saveCmsEnvironment(bean.contId, cmsEnv, endpoint);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The worker gets this fragment, its handler and the adapter. It is registered by contract
        // id so that a later instance can rebuild the queue from it in resumeUploading.
        UploadWorker worker = new UploadWorker(appContext,
                                                bean,
                                                uploadHandler,
                                                uploadingAdapter,
                                                this);

        worker.start();
        AppState.uploadSessions.put(bean.getItem().getContId(), worker);
        
        // Cleared once the worker is running, so the next queued task can go through its own
        // network check while this one uploads.
        uploadingFlag = false;
        this.currentPosition = -1;
    }
    
    /**
     * Puts each live session's task back under its own index. jobCounter then becomes one past the
     * largest index seen, whatever order the sessions come back in.
     */
    public final void resumeUploading()
    {
        LogUtil2.debug(TAG, "resumeUploading: ----jobcounter----" + jobCounter);
        if (AppState.uploadSessions.size() != 0) {
            for (Map.Entry<String, UploadSession> entry : AppState.uploadSessions.entrySet()) {
                PolicyTask task = entry.getValue().getTask();
                // Marked running so the rebuilt rows show as active. For indexes 2 and 5 with a
                // starting counter of 0, jobCounter ends at 6.
                task.running = true;
                LogUtil2.debug(TAG,
                               "uploading.size---" + uploadTasks.size()
                                       + "---bean.index===" + task.index);
                uploadTasks.append(task.index, task);
                jobCounter = Math.max(jobCounter, task.index);
            }

            jobCounter++;
        }
    }
    
    public final boolean isNotUploading(String contSerialNo)
    {
        // Scans contract ids linearly; an empty queue reports any id as not uploading.
        // contSerialNo must be non-null.
        if (uploadTasks.size() == 0) {
            return true;
        }
        for (int i = 0 ; i < uploadTasks.size() ; i++) {
            String indexKey = uploadTasks.valueAt(i).contId;
            if (contSerialNo.equals(indexKey)) {
                return false;
            }
        }
        return true;
    }
    
    // 上传投保单主干及被保人基本信息
    public final void uploadContractInfo(PolicyTask bean)
    {
        // Sends the policy JSON plus device and bank fields through VideoLogUploader. Any
        // JSONException while building it returns without sending; getBankNetwork must be non-null
        // for the toUpperCase call.
        BankItem item = bean.getItem();

        JSONObject jsonObject = new JSONObject();
        try {
            SqlQueryHelper databaseHelper = new SqlQueryHelper();

            jsonObject = CommonUtil.buildPolicyJson(item.getContId());
            jsonObject.put("zipUrl", "");
            jsonObject.put(
                    "cloudFileId",
                    CommonUtil.getVideoRemark(databaseHelper, item.getContId()));
            jsonObject.put("eqInfor", "android");
            jsonObject.put("properson", item.getProperson());
            jsonObject.put("bankCode", item.getBankCode());
            jsonObject.put("banknetWork",
                           item.getBankNetwork().toUpperCase());
            jsonObject.put("operation", item.getOperation());
        } catch (JSONException e) {
            return;
        }

        VideoLogUploader uploader = new VideoLogUploader();
        uploader.upload(jsonObject.toString(), CommonUtil.getDeviceInfo(), null,
                appContext);
    }
    
    public void sendHandlerMessage(int what, int index)
    {
        // obtainMessage reuses a pooled Message bound to uploadHandler, and arg1 carries the
        // uploadTasks key the handler looks up.
        Message message = uploadHandler.obtainMessage();
        message.what = what;
        message.arg1 = index;
        message.sendToTarget();
    }
    
    public void insertUploading(final BankItem item)
    {
        // Shows the pre-upload notice. Confirming queues a task keyed by jobCounter and sends 1001
        // so the handler runs moveToUploading. Cancelling posts a type 0 event that returns the
        // item to the pending list.
        if (uploadingContracts == null) { uploadingContracts = new ArrayList<>(); }
        emptyView.setVisibility(View.GONE);
        LogUtil2.debug(TAG, "insertUploading: -----上传数据");
        // 弹出注意事项
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialog = inflater.inflate(com.sylarix.chinalife.intelligent.R.layout.dialog_upload, null);
        TextView textView = (TextView) dialog.findViewById(com.sylarix.chinalife.intelligent.R.id.updateDeception);
        textView.setText(com.sylarix.chinalife.intelligent.R.string.warning_before_uploading);
        new AlertDialog.Builder(getContext()).setView(dialog)
                                             .setPositiveButton(
                                                     "确定",
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(
                                                                 DialogInterface dialog,
                                                                 int which)
                                                         {
                                                             LoadingDialog progressDialog = new LoadingDialog(getContext());
                                                             progressDialog.setMessage(getString(com.sylarix.chinalife.intelligent.R.string.checking_network_status));
                                                             progressDialog.setCancelable(false);
                                                             progressDialog.show();
                                                             loadingDialog = progressDialog;

                                                             SqlQueryHelper queryHelper = new SqlQueryHelper();
                                                             queryHelper.execute(
                                                                     "update lscont set isdone='U' where contid='"
                                                                             + item.getContId()
                                                                             + "'");

                                                             String contId = item.getContId();
                                                             AppState.contId = contId;

                                                             PolicyTask bean = new PolicyTask();
                                                             bean.setItem(item);
                                                             // Key, index and position all start as jobCounter.
                                                             // moveToUploading later appends the task under the
                                                             // counter's value at that time, which is the same
                                                             // number unless another task took it first.
                                                             bean.position = jobCounter;
                                                             bean.contId = contId;
                                                             bean.index = jobCounter;

                                                             bean.running = true;

                                                             // needRename is false, so no stored business number
                                                             // or cloud ids are loaded at this point.
                                                             prepareUploadFiles(
                                                                     bean,
                                                                     contId,
                                                                     false);
                                                             String state =
                                                                     queryHelper.queryValue(
                                                                             "select state from lscont where contid='"
                                                                                     + contId
                                                                                     + "'");
                                                             // For lscont states "L" and "R", the business number
                                                             // skipped above is loaded after all.
                                                             if ("L".equals(state)
                                                                     || "R".equals(state)) {
                                                                 bean.setBusiNum(
                                                                         CommonUtil.getBusiNum(
                                                                                 queryHelper, contId));
                                                                 String message =
                                                                         "onClick: -----reupload----cmsenv=="
                                                                                 + bean.getCmsEnv();
                                                             }
                                                             if (isNotUploading(
                                                                     item.getContId())) {
                                                                 synchronized (lock) {
                                                                     pendingTasks
                                                                             .append(jobCounter,
                                                                                     bean);
                                                                 }
                                                             }
                                                             else {
                                                                 // For a duplicate the dialog closes, but 1001 is
                                                                 // still sent, so moveToUploading runs without this
                                                                 // task.
                                                                 progressDialog.dismiss();
                                                                 Toast.makeText(
                                                                         getContext(),
                                                                         "该任务已存在",
                                                                         Toast.LENGTH_SHORT)
                                                                      .show();
                                                             }

                                                             // 预检测网络环境
                                                             sendHandlerMessage(
                                                                     1001,
                                                                     jobCounter);
                                                         }
                                                     })
                                             .setNegativeButton(
                                                     "取消",
                                                     new DialogInterface
                                                             .OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(
                                                                 DialogInterface dialog,
                                                                 int which)
                                                         {
                                                             // 取消操作，回退到待上传界面
                                                             UploadEvent event = new UploadEvent();
                                                             event.setType(0);
                                                             event.setItem(
                                                                     item);
                                                             EventBus.getDefault().post(event);
                                                         }
                                                     })
                                             .setCancelable(false)
                                             .show();
        
    }
    
    public final void updateUploadProgress(int delay)
    {
        // Does nothing without a current task. Otherwise it stores the value as the task's
        // progress, counts one more request in uploadingCount and asks for a sign, whose reply
        // goes to uploadHandler.
        int position = this.currentPosition;
        if (position == -1) {
            return;
        }
        
        PolicyTask bean = uploadTasks.get(position);
        bean.setProgress(delay);
        
        // Lowered again by the 2700, 3000 and 4000 handler cases.
        uploadingCount++;
        
        uploadHelper.getSign(bean, uploadHandler, getContext());
    }

    // 转义单引号，避免拼接SQL出错
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value stays inside a quoted SQL literal: O'Neil becomes
        // O''Neil. null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // 获取保单对应的视频目录，目录不在VideoRecorder下时返回null
    private static File getContVideoDir(String contId)
    {
        // Returns the contract's folder under VideoRecorder only if its canonical path stays
        // inside that folder. For example, "../x" resolves outside the folder and gives null, so
        // callers delete nothing. An IOException also gives null.
        if (contId == null) {
            return null;
        }
        File baseDir = new File(CommonUtil.getExternalStoragePath()
                + File.separator + "VideoRecorder");
        File dir = new File(baseDir, contId);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (dir.getCanonicalPath().startsWith(basePath)) {
                return dir;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Static and holding the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive. The default Handler constructor binds it to the looper of the
     * thread that built it, which is the main thread in onActivityCreated.
     */
    public static class UploadHandler
            extends Handler
    {
        public final WeakReference<UploadListFragment> activityRef;
        
        public UploadHandler(UploadListFragment fragment)
        {
            activityRef = new WeakReference<UploadListFragment>(fragment);
        }

        public final void handleNetworkCheckResult(int quality, AlertDialog.Builder builder)
        {
            // Reached only from handleMessage after the fragment was found non-null. Results that
            // arrive after the task was cancelled or started find currentPosition at -1 and are
            // ignored.
            final UploadListFragment fragment = activityRef.get();
            if (fragment.currentPosition == -1) {
                return;
            }
            // Quality 2 or -1 asks the user whether to continue, and continuing passes 20. Quality
            // 0 passes 5, and 1 or any other value passes 10.
            if (quality != 2 && quality != -1) {
                if (quality == 1) {
                    fragment.updateUploadProgress(10);
                }
                else if (quality == 0) {
                    fragment.updateUploadProgress(5);
                }
                else {
                    fragment.updateUploadProgress(10);
                }
            }
            else {
                builder.setTitle(com.sylarix.chinalife.intelligent.R.string.dialog_alert)
                       .setMessage("检测出当前网络情况不佳，建议您切换到优质网络环境后再上传，您是否还要继续上传")
                       .setPositiveButton("继续",
                                          new DialogInterface.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(DialogInterface dialog,
                                                                  int which)
                                              {
                                                  fragment.updateUploadProgress(20);
                                              }
                                          })
                       .setCancelable(false)
                       .setNegativeButton("取消",
                                          new DialogInterface.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(DialogInterface dialog,
                                                                  int which)
                                              {
                                                  fragment.cancelUpload();
                                              }
                                          })
                       .create();
                builder.show();
            }
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive after the fragment is collected, detached or finishing are
            // dropped before any state is touched.
            final UploadListFragment fragment = activityRef == null ? null
                    : activityRef.get();
            if (fragment == null) {return;}
            if (fragment.getActivity() == null) {return;}
            if (fragment.getActivity().isFinishing()) {return;}
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    fragment.getContext());
            
            super.handleMessage(msg);
            
            SqlQueryHelper queryHelper = new SqlQueryHelper();
            // Can be negative, because cases 1003, 1001 and 1700 push lastUpdateTime ahead of the
            // current time.
            long time = System.currentTimeMillis() - fragment.lastUpdateTime;
            switch (msg.what) {
                // Finished-list failure with a text in obj. The page counter is stepped back so
                // the next load-more asks for the same page again.
                case 100: {
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    fragment.pendingRequests = fragment.pendingRequests - 1;
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.recyclerView.loadMoreFinish(true, false);
                    ToastUtil.show(fragment.getContext(), msg.obj.toString());
                    break;
                }

                // arg1 is the finished task's key. The 100 ms push delays the next progress
                // redraw.
                case 1003: {
                    synchronized (fragment.lock) {
                        fragment.finishedIndexes.add(msg.arg1);
                    }
                    fragment.lastUpdateTime += 100L;
                    break;
                }

                // obj is the environment JSON text and arg1 the task key. The task must exist in
                // uploadTasks, or startUploadWithEnv receives null.
                case 1300: {
                    fragment.startUploadWithEnv((String) msg.obj,
                                                fragment.uploadTasks.get(msg.arg1));
                    break;
                }

                case 1700: {
                    // The text is stored on every message, even when the redraw below is skipped.
                    fragment.uploadTasks.get(msg.arg1).progressText = (String) msg.obj;
                    
                    // 节流操作
                    if (!fragment.busy && time > 100L) {
                        // The row position comes from indexOfKey because keys can have gaps. A
                        // redraw at time 1000 sets lastUpdateTime to 1100, so a message at 1150
                        // (time 50) is skipped and one at 1201 (time 101) redraws. Redraws are
                        // therefore at least about 200 ms apart.
                        int valueIndex = fragment.uploadTasks.indexOfKey(
                                msg.arg1);
                        fragment.uploadingAdapter.notifyItemChanged(valueIndex);
                        fragment.lastUpdateTime = System.currentTimeMillis();
                        fragment.lastUpdateTime += 100L;
                    }
                    break;
                }

                // Server error for a finished-list request: the page step is undone as in case
                // 100, and obj is shown in a dialog.
                case 2000: {
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    fragment.pendingRequests = fragment.pendingRequests - 1;
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.recyclerView.loadMoreFinish(true, true);
                    
                    builder.setTitle(com.sylarix.chinalife.intelligent.R.string.dialog_title_server_error)
                           .setMessage(msg.obj.toString())
                           .setPositiveButton("确定", null)
                           .create();
                    builder.show();
                    break;
                }

                case 2100: {
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    // obj must be an Integer quality value; it is unboxed when passed to
                    // handleNetworkCheckResult.
                    handleNetworkCheckResult((Integer) msg.obj, builder);
                    break;
                }

                case 2300: // no ping on the device: treated as a failed check
                // Always shows the poor-network dialog. Continuing passes 5 to
                // updateUploadProgress, and cancelling calls cancelUpload.
                case 2200: {
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    builder.setTitle(com.sylarix.chinalife.intelligent.R.string.dialog_alert)
                           .setMessage("检测出当前网络情况不佳，建议您切换到优质网络环境后再上传，您是否还要继续上传")
                           .setPositiveButton("继续",
                                              new DialogInterface.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(DialogInterface dialog,
                                                                      int which)
                                                  {
                                                      fragment.updateUploadProgress(5);
                                                  }
                                              })
                           .setCancelable(false)
                           .setNegativeButton("取消",
                                              new DialogInterface.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(DialogInterface dialog,
                                                                      int which)
                                                  {
                                                      fragment.cancelUpload();
                                                  }
                                              })
                           .create();
                    builder.show();
                    break;
                }

                case 2700: {
                    uploadingCount--;
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("messages");
                        StringBuffer sb = new StringBuffer();
                        
                        // A single "null" entry is replaced by a generic message. Otherwise the
                        // entries are joined with a newline after the last one only, so ["a","b"]
                        // becomes "ab\n".
                        if (jsonArray.length() == 1 && "null".equals(
                                jsonArray.get(0).toString())) {
                            sb.append("服务器返回异常，请联系管理员");
                        }
                        else {
                            for (int i = 0 ; i < jsonArray.length() ; ++i) {
                                if (i == jsonArray.length() - 1) {
                                    sb.append(jsonArray.get(i) + "\n");
                                }
                                else {
                                    sb.append(jsonArray.get(i));
                                }
                            }
                        }
                        
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String isMove = jsonData.getString("isMove");
                        PolicyTask task = fragment.uploadTasks.get(
                                msg.arg1);
                        BankItem item = task.getItem();
                        // When isMove is "true", the contract in contID is marked '1' in lscont,
                        // the current key is recorded as finished, and any queued tasks are
                        // started. Otherwise the task drops back to status "E" and stops running.
                        if (isMove.equals("true")) {
                            queryHelper.execute("update lscont set isdone='1' where contid='"
                                                        + escapeSql(jsonObject.getString(
                                                        "contID"))
                                                        + "'");

                            synchronized (fragment.lock) {
                                fragment.finishedIndexes.add(
                                        fragment.currentPosition);
                            }
                            fragment.moveToUploading();
                        }
                        else {
                            LogUtil2.debug(TAG,
                                           "handleMessage: ------变成E状态");
                            task.running = false;
                            item.setUploading(false);
                            item.setStatus("E");
                            fragment.uploadingAdapter.updateItem(task);
                        }
                        
                        builder.setTitle(com.sylarix.chinalife.intelligent.R.string.dialog_title_server_error)
                               .setMessage(sb)
                               .setPositiveButton("确定", null)
                               .create();
                        builder.show();
                    } catch (JSONException e) {
                        Toast.makeText(fragment.getContext(),
                                       "服务器发生错误，请联系管理员。",
                                       Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    
                    // The upload state is cleared only when nothing is current or the reply
                    // belongs to the current task, so a reply for an older task does not abort a
                    // newer check.
                    if (fragment.currentPosition == -1 || fragment.currentPosition == msg.arg1) {
                        fragment.currentPosition = -1;
                        fragment.uploadingFlag = false;
                    }
                    
                    break;
                }

                case 3000:
                // Failure with a text in obj. When the task key is no longer in uploadTasks, the
                // method returns before clearing uploadingFlag.
                case 4000: {
                    uploadingCount--;
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    Toast.makeText(appContext,
                                   (String) msg.obj,
                                   Toast.LENGTH_SHORT).show();
                    PolicyTask task = fragment.uploadTasks.get(msg.arg1);
                    if (task == null) { return; }
                    task.running = false;
                    task.getItem().setUploading(false);
                    task.getItem().setStatus("E");
                    fragment.uploadingFlag = false;
                    fragment.uploadingAdapter.updateItem(task);
                    break;
                }

                // Successful page of orders. processServerList first syncs them into the local
                // database. Page 0 (arg1 0) replaces the rows and later pages are appended.
                case 1000: {
                    if (loadingDialog != null) { loadingDialog.dismiss(); }
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.recyclerView.loadMoreFinish(false, true);

                    List<OrderInfo> orders = fragment.processServerList(
                            (List<OrderInfo>) msg.obj);

                    if (orders.size() != 0) {
                        fragment.emptyView.setVisibility(View.GONE);
                    }

                    if (msg.arg1 == 0) {
                        fragment.listItems.clear();
                        fragment.listItems = orders;
                        fragment.recordAdapter.setItems(orders);
                    }
                    else {
                        fragment.listItems.addAll(orders);
                        fragment.recordAdapter.setItems(fragment.listItems);
                    }
                    break;
                }

                // Sent by insertUploading. It starts the queued tasks and delays the next progress
                // redraw by 100 ms.
                case 1001: {
                    fragment.moveToUploading();
                    fragment.lastUpdateTime += 100L;
                    break;
                }
            }
        }
    }
    
    public final void showFileListError(String message, String contId)
    {
        // Collects the names in VideoRecorder/<contId>, one per line after the message, and sends
        // them through VideoLogUploader. A missing directory contributes no names.
        String videoDir = CommonUtil.getExternalStoragePath()
                + File.separator + "VideoRecorder";
        
        String contIdDir = videoDir + File.separator + contId;
        
        File file = new File(contIdDir);
        
        String[] list = new String[0];
        
        if (file.exists()) {
            list = file.list();
        }
        String fileList = "";
        for (String s : list) {
            
            fileList = fileList + s + "\n";
        }
        String content = (message + "\n" + fileList);
        
        VideoLogUploader uploader = new VideoLogUploader();
        uploader.upload(content,
                        CommonUtil.getDeviceInfo(),
                        null,
                        appContext);
    }

    public List<OrderInfo> processServerList(List<OrderInfo> orders) {
        List<OrderInfo> news = new ArrayList<>();
        if (orders.size() != 0) {
            // One ContractInfo is reused for the existence checks; only its contract id is reset
            // for each order.
            ContractInfo info = new ContractInfo();
            SqlQueryHelper queryHelper = new SqlQueryHelper();
            for (int i = 0; i < orders.size(); i++) {
                OrderInfo orderInfo = orders.get(i);
                info.setContId(orderInfo.getContId());

                if (info.exists()) {
                    // A local contract that the server deleted loses its rows in four tables and
                    // its video folder, and is left out of the returned list.
                    if (orderInfo.getDeleteFlag().equals("true")) {
                        // 本地还存在，服务器删除，清除本地信息
                        queryHelper.execute(
                                "delete from lsrecord where contid='"
                                        + escapeSql(orderInfo.getContId()) + "'");
                        queryHelper.execute(
                                "delete from lscont where contid='"
                                        + escapeSql(orderInfo.getContId()) + "'");
                        queryHelper.execute(
                                "delete from lsappnt where contno='"
                                        + escapeSql(orderInfo.getContId()) + "'");
                        queryHelper.execute(
                                "delete from lsinsured where contno='"
                                        + escapeSql(orderInfo.getContId()) + "'");

                        File videoFile = getContVideoDir(orderInfo.getContId());
                        if (videoFile != null) {
                            CommonUtil.deleteRecursively(videoFile);
                        }

                    } else {
                        // A video-delete flag of "Y" removes only the local video folder; the
                        // contract itself is kept and updated.
                        if (orderInfo.getVideoDeleteFlag().equals("Y")) {
                            // 本地文件夹信息删除
                            File videoFile = getContVideoDir(orderInfo.getContId());
                            if (videoFile != null) {
                                CommonUtil.deleteRecursively(videoFile);
                            }
                        }

                        // 更新保单信息 保单号 保单状态
                        if (!orderInfo.getBusiNum().equals("")) {
                            queryHelper.execute(
                                    "update lscont set businum='"
                                            + escapeSql(orderInfo.getBusiNum())
                                            + "'"
                                            + " where contid='"
                                            + escapeSql(orderInfo
                                            .getContId()) + "'");
                        }

                        if (!orderInfo.getState().equals("")) {
                            queryHelper.execute(
                                    "update lscont set state='"
                                            + escapeSql(orderInfo.getState())
                                            + "'"
                                            + " where contid='"
                                            + escapeSql(orderInfo
                                            .getContId()) + "'");
                        }

                        news.add(orderInfo);
                    }
                } else {
                    // 本地不存在则插入合同信息
                    if (!orderInfo.getDeleteFlag().equals("true")) {
                        ContractInfo contractInfo = new ContractInfo();
                        contractInfo.setContId(orderInfo.getContId());
                        contractInfo.setUserCode(AppState.userId);
                        contractInfo.setBusiNum(orderInfo.getBusiNum());
                        contractInfo.setPersonName(
                                orderInfo.getPersonName());
                        contractInfo.setStatus(orderInfo.getState());
                        contractInfo.setSyncFlag("1");
                        contractInfo.save();

                        news.add(orderInfo);
                    }
                }
            }
        }

        // 过滤删除了的
        List<OrderInfo> newList = filterDeleted(news);

        Message message = new Message();
        message.what = 1800;
        message.obj = newList;
        uploadHandler.sendMessage(message);

        // Dismisses the static dialog once syncing finishes, then returns the orders the 1000 case
        // shows.
        if (loadingDialog != null) { loadingDialog.dismiss(); }

        return newList;
    }
    
    @Override
    public void hideEmptyView(BankItem item)
    {
        
        // BankListView callback. It only hides the empty view; the item argument is not used.
        emptyView.setVisibility(View.GONE);
    }
    
    public void resetUploadState()
    {
        // Rebuilds the queue from live sessions. It does nothing until onActivityCreated has
        // created uploadTasks.
        if (uploadTasks != null) {
            uploadTasks.clear();
            resumeUploading();
            if (uploadingAdapter != null) {
                uploadingAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
