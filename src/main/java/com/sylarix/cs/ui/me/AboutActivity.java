// placeholder until: Main screen tabs: main, watch, messages, guide, me
package com.sylarix.cs.ui.me;

import com.sylarix.cs.common.base.BaseActivity;

public class AboutActivity extends BaseActivity {
}
