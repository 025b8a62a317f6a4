/*
 * Shows one fragment chosen from the launch intent's extras. With FINISH_OR_NOT true it shows the
 * video recording fragment, but only under the "tencent" video setting. Otherwise it shows
 * work-type selection or the host screen. That second path also copies the practice, home, scan
 * and work-type flags into static fields, which keep their values until the next launch overwrites
 * them.
 */
package com.sylarix.cs.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import unnamed.HostFragment;
import unnamed.LogUtil2;
import unnamed.RecordVideoFragment;
import unnamed.WorkTypeFragment;

/**
 * Hosts one fragment chosen from the launch extras: recording, work-type selection, or the host
 * screen.
 */
public class RecogniseRecordeActivity extends BaseActivity {

	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;
	/**
	 * Static, so every instance and any other class reading them sees the values from the latest
	 * non-finished launch.
	 */
	public static boolean isPractice = false;
	public static boolean isEHome = false;
	public static String workType = "";
	public static boolean isZXing = false;
	public static boolean isAudioOrNot = false;

	public static boolean isFinishOrNot = false;


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No super-call
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognise_recordevideo);
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	public final void initViews() {
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.fragment_content_q);
		Bundle extras = getIntent().getExtras();
		// getExtras must not be null here; MainActivity's launch supplies at least isEHome, which
		// sends this screen down the false path.
		boolean finishOrNot = extras.getBoolean("FINISH_OR_NOT",false);
		loadFragment(finishOrNot);
	}

	public final void loadFragment(boolean finishOrNot) {
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if(finishOrNot){
			Bundle inBundle = getIntent().getExtras();
			// This local copy shadows the static isAudioOrNot; only the fragment bundle receives
			// it.
			boolean isAudioOrNot = inBundle.getBoolean("AUDIO_OR_NOT",false);
			// Speech speed falls back to "6" when the extra is absent.
			String speechSpeed = inBundle.getString("AUDIO_SPEACH_SPEED","6");
			Fragment recordVideoFragment = null;
			//配置文件获取视频类型
			SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			String v = preferences.getString("video", "");
			// recordVideoFragment is created only for the "tencent" setting. Any other value
			// closes the screen.
			if (v.equals("tencent")){
				recordVideoFragment = new RecordVideoFragment();
			} else {
				finish();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("FINISH_OR_NOT",true);
			bundle.putBoolean("AUDIO_OR_NOT",isAudioOrNot);
			bundle.putString("AUDIO_SPEACH_SPEED",speechSpeed);
			recordVideoFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_content_q, recordVideoFragment,"RecordVideoFragment");
			fragmentTransaction.commit();
		}else{
			Intent intent = getIntent();
			isPractice = intent.getBooleanExtra("isPractice", false);
			isEHome = intent.getBooleanExtra("isEHome", false);
			isZXing = intent.getBooleanExtra("isZXing", false);
			workType = intent.getExtras().getString("work_type", "");
			String role = intent.getExtras().getString("role", "");
			// Work-type selection appears only for a non-practice run with role "M" and no
			// work_type. For example, MainActivity's launch has no role, so it gets HostFragment
			// with isEHome true and an empty work_type.
			if(!isPractice && role.equals("M") && workType.equals("")){
				Fragment workTypeFragment = new WorkTypeFragment();
				fragmentTransaction.replace(R.id.fragment_content_q, workTypeFragment);
				fragmentTransaction.commit();
			}
			else{
				Fragment hostFragment = new HostFragment();
				LogUtil2.log("isPractice:" + isPractice);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPractice", isPractice);
				bundle.putBoolean("isEHome", isEHome);
				bundle.putBoolean("isZXing", isZXing);
				bundle.putString("work_type", workType);
				hostFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment_content_q, hostFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
