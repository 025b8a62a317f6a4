/*
 * Runs the five-tab home screen. It shows one fragment at a time in the content area and recolors
 * the footer tabs to mark which one is selected. onCreate binds the views. inicConf then fills the
 * per-tab icon, button and label maps and picks the first fragment from an optional JSON launch
 * extra, which can also write contract records and start the recording screen. Fragments live in
 * the shared AppState.fragments map under their tab names; each is created on its first tap and
 * reused after that. The main tab follows the large-screen flag from login for orientation, the
 * other tabs are forced to portrait, and a second back press within 1.5 seconds ends the process.
 */
package com.sylarix.cs.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.utils.video.UniversalMediaController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ContractInfo;
import unnamed.DeviceInfo;
import unnamed.GuideFragment;
import unnamed.LogUtil2;
import unnamed.PersonInfoFragment;
import unnamed.MessageFragment;
import unnamed.MineInfoFragment;
import unnamed.PolicySaver;
import unnamed.WatchFragment;
import unnamed.WatchInfoFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    /**
     * Shared by inicConf and switchFragment; each begins a fresh transaction here before using it.
     */
    public FragmentTransaction fragmentTransaction;
    public PersonInfoFragment mainFragment;
    public WatchFragment watchFragment;
    public MineInfoFragment meFragment;
    public MessageFragment messageFragment;
    public GuideFragment guideFragment;
    /**
     * Static, and overwritten by every onCreate, so they point at the most recently created
     * MainActivity.
     */
    public static Context appContext;
    /**
     * Static tab buttons, reassigned by every initView call.
     */
    public static Button mainButton;
    public static Button watchButton;
    public static Button messageButton;
    public static Button guideButton;
    public static Button meButton;
    public static Activity appActivity;
    public LinearLayout mainLayout;
    public LinearLayout watchLayout;
    public LinearLayout messageLayout;
    public LinearLayout guideLayout;
    public LinearLayout meLayout;
    public RelativeLayout videoContentLayout;
    /**
     * Copied from LoginActivity.isLargeScreen at the end of onCreate; true makes onResume and the
     * main tab request landscape, false requests portrait.
     */
    public boolean isLand = false;


    /**
     * Drawable ids for the selected and unselected footer icon of each tab, keyed "main", "watch",
     * "message", "guide" and "me"; inicConf fills them.
     */
    public HashMap<String, Integer> icon_press = new HashMap<String, Integer>();
    public HashMap<String, Integer> icon_unpress = new HashMap<String, Integer>();

    /**
     * Footer button and label for each tab name; icon_Update walks buttonIcon, so a tab missing
     * here is never recolored.
     */
    public HashMap<String, Button> buttonIcon = new HashMap<String, Button>();
    public HashMap<String, TextView> stringIcon = new HashMap<String, TextView>();

    public TextView mainString;
    public TextView watchString;
    public TextView messageString;
    public TextView guideString;
    public TextView meString;
    public LinearLayout fragmentContentLayout;
    public LinearLayout footLayout;
    public View lineView;

    /**
     * Uptime in milliseconds of the last back press that showed the exit toast; starting at 0 lets
     * the first press show it.
     */
    public long exitTime=0;//两次返回退出

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No super-call
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = MainActivity.this;
        appActivity = MainActivity.this;
        // Order matters: inicConf stores the button and label fields that initView assigns, and
        // isLand is read by onResume after onCreate has set it.
        initView();
        inicConf();
        isLand = LoginActivity.isLargeScreen;
    }

    @Override
    public void onResume() {
        // Reapplied on every resume, because the other tabs force portrait while this activity
        // runs.
        if (isLand){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Both each button and its wrapping layout get this activity as click listener, so a tap on
     * either one reaches onClick.
     */
    public final void initView() {
        mainButton = (Button) findViewById(R.id.btn_main);
        watchButton = (Button) findViewById(R.id.btn_watch);
        messageButton = (Button) findViewById(R.id.btn_message);
        guideButton = (Button) findViewById(R.id.btn_guide);
        meButton = (Button) findViewById(R.id.btn_me);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        watchLayout = (LinearLayout) findViewById(R.id.ll_watch);
        messageLayout = (LinearLayout) findViewById(R.id.ll_message);
        guideLayout = (LinearLayout) findViewById(R.id.ll_guide);
        meLayout = (LinearLayout) findViewById(R.id.ll_me);

        mainButton.setOnClickListener(this);
        watchButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        meButton.setOnClickListener(this);

        mainLayout.setOnClickListener(this);
        watchLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

        mainString = (TextView) findViewById(R.id.tv_main);
        watchString = (TextView) findViewById(R.id.tv_watch);
        messageString = (TextView) findViewById(R.id.tv_message);
        guideString = (TextView) findViewById(R.id.tv_guide);
        meString = (TextView) findViewById(R.id.tv_me);

        fragmentContentLayout = (LinearLayout) findViewById(R.id.ll_fragment_content);
        footLayout = (LinearLayout) findViewById(R.id.ll_foot);
        lineView = (View) findViewById(R.id.view_line);
        videoContentLayout = (RelativeLayout) findViewById(R.id.ll_video_content);
    }

    @Override
    public void onClick(View v) {
        // Each layout case has no break and falls into its button case, so a tap on a layout
        // requests the orientation twice and then runs the same tab switch.
        switch (v.getId()) {
            case R.id.ll_main:
                if (isLand){
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            case R.id.btn_main:
                if (isLand){
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Created only on the first visit; later taps reuse the instance kept in
                // AppState.fragments, so switchFragment finds an entry for the name.
                if (AppState.fragments.get("main") == null) {
                    mainFragment = new PersonInfoFragment();
                    AppState.fragments.put("main",mainFragment);
                }
                switchFragment("main");
                icon_Update("main");
                break;
            case R.id.ll_watch:
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case R.id.btn_watch:
                // The watch, message, guide and me tabs request portrait whatever isLand says.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (AppState.fragments.get("watch") == null) {
                    watchFragment = new WatchFragment();
                    AppState.fragments.put("watch",watchFragment);
                }
                switchFragment("watch");
                icon_Update("watch");
                break;
            case R.id.ll_message:
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case R.id.btn_message:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (AppState.fragments.get("message") == null) {
                    messageFragment = new MessageFragment();
                    AppState.fragments.put("message",messageFragment);
                }
                switchFragment("message");
                icon_Update("message");
                break;
            case R.id.ll_guide:
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case R.id.btn_guide:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (AppState.fragments.get("guide") == null) {
                    guideFragment = new GuideFragment();
                    AppState.fragments.put("guide",guideFragment);
                }
                switchFragment("guide");
                icon_Update("guide");
                break;
            case R.id.ll_me:
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case R.id.btn_me:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (AppState.fragments.get("me") == null) {
                    meFragment = new MineInfoFragment();
                    AppState.fragments.put("me",meFragment);
                }
                switchFragment("me");
                icon_Update("me");
                break;
        }
    }

    /**
     * Needs fragmentManager from inicConf and an AppState.fragments entry under newFragment. If a
     * watch_info detail screen is present, it is removed from the transaction and the map and
     * watch_info_back is shown; replace then puts the new fragment in the content area, tagged
     * with its tab name. Example: switchFragment("me") after the detail screen leaves the map
     * without watch_info and shows MineInfoFragment.
     */
    public void switchFragment(String newFragment){
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        //如果原fragment是监控详情，则移除
        if(AppState.fragments.containsKey("watch_info")){
            fragmentTransaction.hide(AppState.fragments.get("watch_info"));
            fragmentTransaction.remove(AppState.fragments.get("watch_info"));
            fragmentTransaction.show(AppState.fragments.get("watch_info_back"));
            AppState.fragments.remove("watch_info");
        }
        fragmentTransaction.replace(R.id.ll_fragment_content, AppState.fragments.get(newFragment), newFragment);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with exitTime 0, a press at uptime 20000 ms gives 20000 > 1500, so the time is
        // stored and the toast shown; a second press at 21000 ms gives 1000, which finishes and
        // kills the process.
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            if((SystemClock.uptimeMillis()-exitTime)>1500){
                exitTime = SystemClock.uptimeMillis();
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
                // The first press is not passed to the superclass, so the default back handling
                // does not run for it.
                return false;
            }else{
                finish();
                // killProcess ends the whole app process, so the return below is reached only for
                // keys other than back.
                android.os.Process.killProcess(android.os.Process.myPid());//退出程序
            }
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Its button gets the pressed drawable and its label green, while every other entry in
     * buttonIcon gets the unpressed drawable and gray. A name not in the map leaves all five tabs
     * unselected. All four maps must share the same keys, as inicConf sets them, and the return
     * value is always 0.
     */
    public int icon_Update(String iconName) {
        Iterator iterator = buttonIcon.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getKey().toString();
            if (key.equals(iconName)) {
                buttonIcon.get(key).setBackground(getResources().getDrawable(icon_press.get(key)));
                stringIcon.get(key).setTextColor(getResources().getColor(R.color.main_head_green));
            } else {
                buttonIcon.get(key).setBackground(getResources().getDrawable(icon_unpress.get(key)));
                stringIcon.get(key).setTextColor(getResources().getColor(R.color.grgray));
            }
        }
        return 0;
    }


    /**
     * Must run after initView, since it puts the button and label fields into the maps. It then
     * opens one transaction for the start fragment: the main tab when there is no jumpTermnData
     * extra, otherwise the screen chosen by the extra's data.jumpTermn value.
     */
    public final void inicConf() {
        icon_press.put("main", R.mipmap.btn_main_press);
        icon_press.put("watch", R.mipmap.btn_watch_press);
        icon_press.put("message", R.mipmap.btn_message_press);
        icon_press.put("guide", R.mipmap.btn_guide_press);
        icon_press.put("me", R.mipmap.btn_me_press);

        icon_unpress.put("main", R.mipmap.btn_main_unpress);
        icon_unpress.put("watch", R.mipmap.btn_watch_unpress);
        icon_unpress.put("message", R.mipmap.btn_message_unpress);
        icon_unpress.put("guide", R.mipmap.btn_guide_unpress);
        icon_unpress.put("me", R.mipmap.btn_me_unpress);

        buttonIcon.put("main", mainButton);
        buttonIcon.put("watch", watchButton);
        buttonIcon.put("message", messageButton);
        buttonIcon.put("guide", guideButton);
        buttonIcon.put("me", meButton);

        stringIcon.put("main", mainString);
        stringIcon.put("watch", watchString);
        stringIcon.put("message", messageString);
        stringIcon.put("guide", guideString);
        stringIcon.put("me", meString);

        // The manager stays in the field for switchFragment; this transaction is committed by at
        // most one branch below.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        //动画
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Bundle extras = getIntent().getExtras();
        // jumpTermnData is a JSON string whose data.jumpTermn selects the branch. Invalid JSON or
        // a missing key throws JSONException, which is only logged, and then no start fragment is
        // added; a jumpTermn value other than the three handled also adds none.
        if (extras != null && extras.containsKey("jumpTermnData")) {
            String jumpTermnData = extras.getString("jumpTermnData", "");
            try {
                JSONObject orderInfo = new JSONObject(jumpTermnData);
                String jumpTermn = orderInfo.getJSONObject("data").getString("jumpTermn");
                // kinescope records a new session, starts RecogniseRecordeActivity with isEHome
                // true, and adds the main tab to this activity.
                if (jumpTermn.equals("kinescope")){
                    //存储保单数据到数据库
                    this.startRecordSession(this, orderInfo);

                    //人脸
                    Intent intent = new Intent();
                    intent.putExtra("isEHome",true);
                    // Only isEHome is passed, so RecogniseRecordeActivity reads FINISH_OR_NOT as
                    // false and takes its work-type or host path.
                    intent.setClass(this, RecogniseRecordeActivity.class);
                    startActivity(intent);

                    mainFragment = new PersonInfoFragment();
                    AppState.fragments.put("main",mainFragment);
                    fragmentTransaction.add(R.id.ll_fragment_content, AppState.fragments.get("main"), "main");
                    fragmentTransaction.commit();
                }else if (jumpTermn.equals("warrantyStatu")){
                    watchFragment = new WatchFragment();
                    AppState.fragments.put("watch",watchFragment);
                    fragmentTransaction.add(R.id.ll_fragment_content, AppState.fragments.get("watch"), "watch");
                    fragmentTransaction.commit();
                    icon_Update("watch");
                }else if (jumpTermn.equals("warrantyDetail")) {
                    // AppState.contId must be set by this call before the detail fragment is
                    // built.
                    this.handleContractResult(this,orderInfo);
                    SharedPreferences preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String v = preferences.getString("video", "");
                    // Only the "tencent" video setting creates the detail fragment. Any other
                    // setting shows the main tab instead. When the same entry already exists, the
                    // whole setup returns early and no fragment is committed.
                    if (v.equals("tencent")){
                        if (AppState.fragments.containsKey("watch_info")){
                            return;
                        }
                        AppState.fragments.put("watch_info",new WatchInfoFragment());
                    } else {
                        mainFragment = new PersonInfoFragment();
                        AppState.fragments.put("main",mainFragment);
                        fragmentTransaction.add(R.id.ll_fragment_content, AppState.fragments.get("main"), "main");
                        fragmentTransaction.commit();
                        return;
                    }
                    // Kept as the screen that switchFragment shows when it later drops watch_info.
                    AppState.fragments.put("watch_info_back",new WatchFragment());
                    //发送数据
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FINISH_OR_NOT",false);
                    bundle.putString("PRACTICE_OR_NOT","0");
                    bundle.putString("DAI_OR_YI","Y");
                    bundle.putBoolean("isEHome",true);
                    // Arguments are set before the add, while the fragment is not yet attached.
                    AppState.fragments.get("watch_info").setArguments(bundle);
                    fragmentTransaction.add(R.id.ll_fragment_content, AppState.fragments.get("watch_info"), "watch_info");
                    fragmentTransaction.commit();
                }
            } catch ( JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            // No launch JSON, so the main tab is the start fragment.
            mainFragment = new PersonInfoFragment();
            AppState.fragments.put("main",mainFragment);
            fragmentTransaction.add(R.id.ll_fragment_content, AppState.fragments.get("main"), "main");
            fragmentTransaction.commit();
        }
        
    }

    /**
     * Each recording gets a new random UUID as its contract number. The same id links the ContractInfo
     * row with the policy data saved by PolicySaver.
     */
    public void startRecordSession(Context context, JSONObject data) {
        // Generate session id.
        UUID uuid = UUID.randomUUID();
        // Set before the row is written, so AppState.contId already names this session while the
        // ContractInfo and policy data are saved.
        AppState.contId = uuid.toString();
        // Save a new contract record under this id.
        ContractInfo contractInfo = new ContractInfo(context);
        contractInfo.setContId(uuid.toString());
        contractInfo.setUserCode(AppState.userCode);
        contractInfo.setType("0");
        // Device text is the brand and the model joined by one space.
        contractInfo.setDeviceInfo(DeviceInfo.getBrand() + " " + DeviceInfo.getModel());
        contractInfo.insert();

        // Save data for the session.
        PolicySaver.saveData(data, uuid.toString());
    }

    /**
     * Takes the first entry of the "result" array and makes its contNo the current
     * AppState.contId. It inserts a ContractInfo row with the user code and type when none exists
     * for that id, and otherwise updates only the type.
     */
    public void handleContractResult(Context context, JSONObject data){
        try {
            // Only the first element of "result" is used. An empty array or a missing key throws
            // JSONException, which is only logged, and this can happen after contId has already
            // been changed.
            JSONObject insureInfo = data.getJSONArray("result").getJSONObject(0);
            AppState.contId = insureInfo.getString("contNo");

            ContractInfo contractInfo = new ContractInfo(context);
            contractInfo.setContId(AppState.contId);
            String type = insureInfo.getString("type");
            if (contractInfo.exists() == false){
                contractInfo.setUserCode(AppState.userCode);
                contractInfo.setType(type);
                contractInfo.insert();
            }else {
                contractInfo.setType(type);
                contractInfo.update();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        LogUtil2.log("横屏了m");
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            //切换为竖屏时处理
            fragmentContentLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.VISIBLE);
        }else{
            if (UniversalMediaController.isFullScreen) {
                fragmentContentLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
            }else{
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoContentLayout.removeAllViews();
                videoContentLayout.setVisibility(View.GONE);
            }

        }
    }
}
