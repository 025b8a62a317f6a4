/*
 * Shows the banks passed in by the launching intent as a list sorted by initial, with a SideBar
 * that scrolls the list to a chosen letter. onCreate must call initViews before initData and
 * initSideBar, because both use the listView and sideBar that initViews looks up. initData builds
 * and sorts bankList, and the side bar listener searches that sorted list.
 */
package com.sylarix.cs.ui.regist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.utils.custom_view.slid_list.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BankListAdapter;
import unnamed.BankInfo;

/**
 * 银行列表
 *
 */
public class BankActivity extends BaseActivity {

    private ListView listView;
    private SideBar sideBar;
    private TextView indexViewer;
    /**
     * Sorted by BankInfo.getInitial after initData runs; the side bar search depends on that
     * order.
     */
    private List<BankInfo> bankList;

    private Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        initViews();
        initData();
        initSideBar();
    }

    /**
     * 初始化银行数据
     */
    private void initData() {
        bankList = new ArrayList<>();
        // The three lists are parallel: entry i of each describes the same bank. The code list and
        // the U list must be at least as long as bankNameList, or get(i) throws.
        List<String> bankNameList = getIntent().getStringArrayListExtra("bankNameList");
        List<String> bankCodeList = getIntent().getStringArrayListExtra("bankCodeList");
        List<String> bankNameUList = getIntent().getStringArrayListExtra("bankNameUList");
        for (int i = 0; i < bankNameList.size(); i++) {
            BankInfo bankInfo = new BankInfo(bankNameList.get(i), bankNameUList.get(i), bankCodeList.get(i));
            bankList.add(bankInfo);
        }
        // Comparing one-character strings orders banks by the char value of the initial.
        // Collections.sort is stable, so banks with the same initial keep their intent order.
        Collections.sort(bankList, new Comparator<BankInfo>() {
            @Override
            public int compare(BankInfo lhs, BankInfo rhs) {
                String lhsInitial = String.valueOf(lhs.getInitial());
                String rhsInitial = String.valueOf(rhs.getInitial());
                return lhsInitial.compareTo(rhsInitial);
            }
        });
        BankListAdapter bankListAdapter = new BankListAdapter(this, bankList);
        listView.setAdapter(bankListAdapter);
    }

    /**
     * 初始化SideBar
     */
    private void initSideBar() {
        sideBar.setOnIndexChoiceChangedListener(new SideBar.OnIndexChoiceChangedListener() {

            @Override
            public void onIndexChoiceChanged(String letter) {
                // Only the first character of the chosen index is used.
                char chosenInitial = letter.charAt(0);
                // preIndex ends at the first row of the last group whose initial is below the
                // chosen one; it stays 0 while only the first group has been passed.
                int preIndex = 0;
                int bankCount = bankList.size();
                // Example with initials A, A, C, D: choosing D sets preIndex to 2 at C and then
                // selects row 3; choosing B reaches C first and selects preIndex 0; choosing E
                // finds nothing equal or higher, so the loop ends without moving the list.
                for (int i = 0; i < bankCount; i++) {
                    char initial = (bankList.get(i)).getInitial();
                    if (initial < chosenInitial) {
                        if (i > 0 && (bankList.get(i - 1)).getInitial() != initial) {
                            preIndex = i;
                        }
                    } else if (initial == chosenInitial) {
                        listView.setSelection(i);
                        // For '#' the list jumps to the top instead of to the first '#' row.
                        if (initial == '#') {
                            listView.setSelection(0);
                        }
                        break;
                    } else {
                        listView.setSelection(preIndex);
                        break;
                    }
                }


            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.find_main_lv_names);
        sideBar = (SideBar) findViewById(R.id.find_main_ly_indexes);
        indexViewer = (TextView) findViewById(R.id.find_main_tv_indexviewer);
        sideBar.setIndexViewer(indexViewer);
        backButton = (Button) findViewById(R.id.head_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
