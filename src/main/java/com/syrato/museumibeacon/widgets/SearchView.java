/*
 * Builds a search box: an inner frame with a gray rounded background that holds a text field
 * between a magnifier icon on the left and a clear button on the right. Each text change fades the
 * clear button in or out and passes the text to the edit listener. The IME search action, or Enter
 * or D-pad center, passes the current text to the enter listener. Tapping clear empties the field
 * and reports an empty query to the enter listener. Either listener may be null, and then its
 * callbacks are skipped.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;

public class SearchView extends FrameLayout {

    private int dx;

    private ImageView glass;

    private ImageView clear;
    private TypefacedEditText edit;
    private FrameLayout frame;

    /**
     * Two separate slots for the same interface: the enter listener only gets searchEnter calls,
     * the edit listener only gets searchEdit calls.
     */
    private OnSearchListener enter_listener, edit_listener;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void setOnSearchEnterListener(OnSearchListener l) {
        enter_listener = l;
    }

    public void setOnSearchEditListener(OnSearchListener l) {
        edit_listener = l;
    }

    public void setQuery(String query) {
        // setText fires the text watcher, so the clear button updates and the edit listener is
        // called with the new query.
        edit.setText(query);
    }

    public String getQuery(){
        return edit.getText().toString();
    }


    private void init() {
        // Sizes are in dp scaled to pixels. Example: at density 2, dp40 = 80 px, margin = 16 px
        // and height = 84 px.
        float density = getResources().getDisplayMetrics().density;

        int dp40 = (int) (40 * density);
        int margin = (int) (8 * density);
        int height = (int) (42 * density);

        FrameLayout.LayoutParams p;

        frame = new FrameLayout(getContext());
        frame.setBackgroundResource(R.drawable.gray_roundrect);

        edit = new TypefacedEditText(getContext());
        edit.setTypefaceName(TypefaceHelper.TypefaceName.tf_regular);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Transparent, so the frame's rounded background shows behind the text.
        edit.setBackgroundColor(0);
        edit.setTextColor(0xFF707070);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        edit.setGravity(Gravity.CENTER_VERTICAL);
        p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The 40dp side margins keep the text clear of the two 40dp icons laid over each end.
        p.setMargins(dp40,
                0, dp40, 0);
        frame.addView(edit, p);

        glass = new ImageView(getContext());
        glass.setScaleType(ImageView.ScaleType.CENTER);
        glass.setImageResource(R.drawable.magn_glass_white);
        p = new FrameLayout.LayoutParams(dp40,
                dp40, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        frame.addView(glass, p);

        clear = new ImageView(getContext());
        clear.setScaleType(ImageView.ScaleType.CENTER);
        clear.setImageResource(R.drawable.white_x);
        // Stays hidden until the field holds text; the watcher below shows it.
        clear.setVisibility(View.GONE);
        p = new FrameLayout.LayoutParams(dp40,
                dp40, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        frame.addView(clear, p);

        // The inner frame has a fixed 42dp height with 8dp on every side inside this view.
        p = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        p.setMargins(margin, margin, margin, margin);
        addView(frame, p);

        initListeners();
    }


    private void initListeners() {
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher first, which hides clear and sends "" to the
                // edit listener, before the enter listener gets "".
                edit.setText("");
                edit.clearFocus();
                if (enter_listener != null)
                    enter_listener.searchEnter("");
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    // Checking visibility first means the fade runs only when the state flips, not
                    // on every keystroke.
                    if (clear.getVisibility() == View.VISIBLE) {
                        AlphaAnimation anim = new AlphaAnimation(1f, 0);
                        anim.setDuration(500);
                        clear.setVisibility(View.GONE);
                        clear.startAnimation(anim);
                    }
                } else {
                    if (clear.getVisibility() == View.GONE) {
                        AlphaAnimation anim = new AlphaAnimation(0, 1f);
                        anim.setDuration(500);
                        clear.setVisibility(View.VISIBLE);
                        clear.startAnimation(anim);
                    }
                }
                // Called for every change, including text set from code and the empty text set by
                // clear.
                if (edit_listener != null)
                    edit_listener.searchEdit(s.toString());
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false when no enter listener is set, so the editor's default handling of
                // the action goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        && enter_listener != null) {
                    enter_listener.searchEnter(edit.getText().toString());
                    return true;
                } else
                    return false;
            }
        });

        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one press sends a single searchEnter and not one for
                // down and one for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Without an enter listener the case falls through to the break and
                            // returns false, leaving the key unhandled.
                            if (enter_listener != null) {
                                enter_listener.searchEnter(edit.getText().toString());
                                return true;
                            }
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    public interface OnSearchListener {
        public void searchEdit(String s);

        public void searchEnter(String s);
    }
}
