/*
 * Code entry in six boxes: a VerifyCodeEditText takes the keystrokes, and each change is moved
 * into a StringBuffer, the edit is cleared, and the boxes are redrawn from the buffer. The buffer
 * is the only store of the code; inputContent is refreshed from it after each change and is what
 * getEditContent returns. Delete keys arrive through the edit's delete listener and drop the last
 * character. mFocusIndex tracks the box that takes the next character and drives the focus
 * highlight. A listener hears when the buffer reaches six characters and after each deletion.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class VerifyCodeView extends FrameLayout {
    /**
     * CODE_SIZE sets both the box count and the id suffixes looked up, so the layout must hold a
     * matching view for each index from 0 up to CODE_SIZE minus 1.
     */
    private int CODE_SIZE = 6;

    private TextView[] mTextViews;
    private VerifyCodeEditText editText;
    private StringBuffer stringBuffer = new StringBuffer();
    private InputCompleteListener inputCompleteListener;
    private String inputContent;

    private int mFocusIndex;
    private int editNorBackId;
    private int editSelBackId;

    private static final String TV_RES_ID = "mp_verifycode_iv";

    public VerifyCodeView(Context context) {
        super(context);
        initViews();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "migame_wl_verify_code"), this);
        mTextViews = new TextView[CODE_SIZE];
        editText = root.findViewById(ResourcesUtils.getViewId(getContext(), "mp_verifycode_edit"));
        for (int i = 0; i < CODE_SIZE; i++) {
            // The box ids are the prefix followed by the index, from "mp_verifycode_iv0" up to
            // "mp_verifycode_iv5".
            String tv_id = TV_RES_ID + i;
            mTextViews[i] = root.findViewById(ResourcesUtils.getViewId(getContext(), tv_id));
        }
        editText.addTextChangedListener(text_watcher);
        editText.setOnFocusChangeListener(focuschange_listener);
        editText.setDelKeyEventListener(del_listener);
        // editNorBackId marks filled or idle boxes; editSelBackId marks the box that takes the
        // next character.
        editNorBackId = ResourcesUtils.getDrawableId(getContext(), "mp_shape_btn_arc_black4");
        editSelBackId = ResourcesUtils.getDrawableId(getContext(), "mp_shape_btn_arc_blue4");
    }


    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    private TextWatcher text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textChanged(s);
        }
    };
    /**
     * 内容发生改变
     */
    private void textChanged(Editable editable) {
        // setText("") below re-enters afterTextChanged with empty text, and this check makes that
        // second pass do nothing.
        if (!TextUtils.isEmpty(editable.toString())) {
            // Once six characters are stored, further typing is thrown away by clearing the edit.
            if (stringBuffer.length() > CODE_SIZE - 1) {
                editText.setText("");
                return;
            }

            // 输入的内容添加到StringBuffer; pasted text only fills the boxes that are left
            stringBuffer.append(editable, 0, Math.min(editable.length(), CODE_SIZE - stringBuffer.length()));
            // 清空edit的内容，
            editText.setText("");
            // inputContent must be refreshed before the listener runs, because inputComplete reads
            // it through getEditContent.
            inputContent = stringBuffer.toString();

            // 当StringBuffer数量等于6时，回调接口
            if (stringBuffer.length() == CODE_SIZE) {
                if (inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }
            }

            // 显示每个TextView的内容
            for (int i = 0; i < stringBuffer.length(); i++) {
                mTextViews[i].setText(String.valueOf(inputContent.charAt(i)));
                mTextViews[i].setBackgroundResource(editNorBackId);
                Log.e("textChanged","stringBuffer length is "+stringBuffer.length()+"  index:"+i);
                if (i < CODE_SIZE - 1) {
                    mTextViews[i + 1].setBackgroundResource(editSelBackId);
                    mFocusIndex = i + 1;
                }
            }
        }
    }

    private OnKeyListener onkey_listener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.e("textChanged", "onKey:" + keyCode);
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The last character is removed, its box is cleared and highlighted as current, and the
     * following box goes back to normal; going from 4 to 3 clears and selects box 3 and resets box
     * 4. An empty buffer changes nothing and sends no callback, and the method always returns
     * false.
     */
    private boolean onKeyDelete() {
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(stringBuffer.length() - 1,
                    stringBuffer.length());
            inputContent = stringBuffer.toString();
            mTextViews[stringBuffer.length()].setText("");

            mTextViews[stringBuffer.length()].setBackgroundResource(editSelBackId);
            mFocusIndex = stringBuffer.length();
            // The upper bound keeps the index in range: going from 6 to 5 would address box 6,
            // which the array lacks.
            if (stringBuffer.length() >= 0
                    && stringBuffer.length() < CODE_SIZE - 1) {
                mTextViews[stringBuffer.length() + 1]
                        .setBackgroundResource(editNorBackId);
            }

            // InputVerifyCodeView uses this callback to hide its error tip.
            if (inputCompleteListener != null) {
                inputCompleteListener.deleteContent(true);
            }
        }
        return false;
    }

    private VerifyCodeEditText.OnDelKeyEventListener del_listener = new VerifyCodeEditText.OnDelKeyEventListener() {
        @Override
        public void onDeleteClick() {
            onKeyDelete();
        }
    };

    private OnFocusChangeListener focuschange_listener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.e("textChanged", "onFocusChange:" + hasFocus);
            if (hasFocus) {
                // On gaining focus the current box is highlighted only while the code is
                // incomplete.
                if (mFocusIndex <= CODE_SIZE - 1
                        && stringBuffer.length() < CODE_SIZE) {
                    mTextViews[mFocusIndex]
                            .setBackgroundResource(editSelBackId);
                }
            } else {
                // On losing focus the current box loses its highlight.
                mTextViews[mFocusIndex]
                        .setBackgroundResource(editNorBackId);
            }
        }
    };

    /**
     * 清空验证码
     */
    public void clearEditText() {
        // Clears the stored code and all boxes; the first box is current again.
        stringBuffer.delete(0, stringBuffer.length());
        // inputContent becomes empty here, and the listener is not notified of the clear.
        inputContent = stringBuffer.toString();
        // The first box becomes current again, so focus highlighting starts from box 0.
        mFocusIndex = 0;
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setText("");
            mTextViews[i].setBackgroundResource(editNorBackId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the focus into the hidden edit, so typing fills the boxes.
     */
    public void requestEditFocus() {
        // The boxes fill only from keys typed into the edit, so the edit must hold focus for input
        // to show.
        editText.requestFocus();
    }

    /**
     * 获取验证码
     */
    public String getEditContent() {

        // The result is null until the first character is typed or clearEditText runs, because
        // inputContent starts unset.
        return inputContent;
    }

    /**
     * inputComplete fires each time the sixth character is stored; deleteContent fires after each
     * removal from a non-empty buffer and always receives true.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }

}
