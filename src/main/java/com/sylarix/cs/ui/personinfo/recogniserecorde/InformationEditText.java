/*
 * An edit text that remembers whether its content changed since the flag was last reset: a
 * TextWatcher sets hasChange on every text change, callers read it with isChanged and clear it
 * with setHasChange(false).
 */
package com.sylarix.cs.ui.personinfo.recogniserecorde;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.drarara.cmskit.R;

/**
 * 功能描述： 记录输入框是否被改变
 *
 */
public class InformationEditText extends AppCompatEditText {

    public boolean hasChange = false;

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged also fires for text set from code, so filling the field
            // programmatically counts as a change; call setHasChange(false) afterwards to start
            // clean.
            markChanged(InformationEditText.this, true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public InformationEditText(Context context) {
        this(context, null);
        this.addTextChangedListener(textWatcher);
    }

    /**
     * Sets the flag and returns the same value, so the call can sit inside an expression.
     */
    public static boolean markChanged(InformationEditText text, boolean hasChange) {
        text.hasChange = hasChange;
        return hasChange;
    }

    public InformationEditText(Context context, AttributeSet attrs) {
        // Falls back to the editTextStyle theme attribute, the same default style a plain edit
        // text uses.
        this(context, attrs, R.attr.editTextStyle);
        this.addTextChangedListener(textWatcher);
    }

    public InformationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.addTextChangedListener(textWatcher);
    }

    public boolean isChanged() {
        /**
         * 编辑框有变化
         */
        return hasChange;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }
}
