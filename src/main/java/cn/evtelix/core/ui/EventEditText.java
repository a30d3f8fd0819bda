/*
 * Builds an input row from an inflated layout and keeps its clear button in step with the text. A
 * text watcher shows the button whenever the field holds text and hides it when the field is
 * empty. Tapping the button empties the field, which fires the watcher and hides the button again.
 */
package cn.evtelix.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.evtelix.support.ResUtils;

/**
 * An input row (layout hl_core_event_edittext): an EditText with a clear button that shows while
 * there is text.
 */
public class EventEditText extends FrameLayout {

    private EditText mEditText;
    private ImageView mClear;

    public EventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResUtils.getResId(context, "hl_core_event_edittext", "layout"), this, true);
        // The inflated layout must contain views under both id names, because both fields are used
        // right away below.
        mEditText = findViewById(ResUtils.getResId(context, "hl_core_eet_input_view", "id"));
        mClear = findViewById(ResUtils.getResId(context, "hl_core_eet_right_img", "id"));
        // Hidden at first because the watcher is added after inflation, so text already set in the
        // layout would not show the button until the first edit.
        mClear.setVisibility(GONE);
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClear.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }
}
