// Stand-in for the VerificationCodeInput library (not served): a row of four one-digit EditText boxes,
// made in code. Typing moves on to the next box, delete on an empty box goes back; when every box
// holds a digit the listener gets the code.
package com.dalimao.corelibrary;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationCodeInput extends LinearLayout {

    public interface Listener {
        void onComplete(String content);
    }

    private static final int BOXES = 4;
    private Listener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only LinearLayout, so there are always four boxes, each a 48dp square;
     * the library instead reads the box count, sizes, backgrounds and input type from XML
     * attributes.
     */
    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BOXES; i++) {
            final EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        next();
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int index = indexOfChild(v);
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.length() == 0 && index > 0) {
                        EditText previous = (EditText) getChildAt(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 6, 0, size / 6, 0);
            addView(box, params);
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /** After a box got its digit: focus the next empty box, or hand the full code on. */
    private void next() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            EditText child = (EditText) getChildAt(i);
            if (child.length() == 0) {
                child.requestFocus();
                return;
            }
            code.append(child.getText());
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }
}
