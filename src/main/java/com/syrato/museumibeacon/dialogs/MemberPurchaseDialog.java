/*
 * Shows a full-screen, non-cancelable dialog where a museum member can unlock content with a
 * membership code or buy the in-app product instead. Entry is two steps, both sent through
 * WSMembershipLogin, with the result coming back to membershipLoginResponse. First the code is
 * checked alone, then the stored code is sent again with name and email, and a second success
 * closes the dialog. A broadcast receiver is registered in the constructor and unregistered in the
 * dismiss listener, so a completed purchase anywhere in the app also closes it.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

import com.syrato.museumibeacon.BillingActivity;
import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSMembershipLogin;

public class MemberPurchaseDialog extends Dialog implements WSMembershipLogin.WSMembershipLoginResponse {
    public interface CloseMemberPurchaseDialog{
        void closed(int result);
    }

    /**
     * Result codes for CloseMemberPurchaseDialog.closed; the class itself never passes them to a
     * listener.
     */
    public static final int close_result_none = 1;
    public static final int close_result_save = 2;
    public static final int close_result_redeem = 3;
    public static final int close_result_used = 4;

    private BillingActivity main_activity;
    private EditText code_number;
    private EditText first_name;
    private EditText last_name;
    private EditText email;
    /**
     * Code from the first step, kept so the second request sends the same code with the user
     * details.
     */
    private String code=null;
    /**
     * 0 while the code step is shown, 1 once the code was accepted and the user info step is
     * shown.
     */
    private int step = 0;
    private View wrong_code;
    private View member_code_content;
    private View user_info_content;

    public MemberPurchaseDialog(BillingActivity context) {
        this(context, null);
    }

    public MemberPurchaseDialog(final BillingActivity context, final CloseMemberPurchaseDialog listener) {
        super(context, R.style.normal_screen_dialog_witg_gradient);
        main_activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_purchase_dialog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.normal_screen_dialog;
        member_code_content=findViewById(R.id.member_code_content);
        user_info_content = findViewById(R.id.user_info_content);
        code_number = (EditText) findViewById(R.id.code_number);
        wrong_code=findViewById(R.id.wrong_code);
        // The dialog always opens on the code step, whatever visibility the layout declares.
        member_code_content.setVisibility(View.VISIBLE);
        user_info_content.setVisibility(View.GONE);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        setCancelable(false);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at click time, so a retry after a wrong code sends the edited
                // text.
                code = code_number.getText().toString();
                // Empty names and email mark this as the code-only check of step 0.
                new WSMembershipLogin(main_activity, "", "", "", code, MemberPurchaseDialog.this).async();
                // Hiding the error before the reply lets showByAlpha fade it in again if this
                // attempt also fails.
                wrong_code.setVisibility(View.INVISIBLE);
            }
        });

        ((TypefacedTextView) findViewById(R.id.buy)).setText(MuseumApp.getInAppProductPrice() != null && MuseumApp.getInAppProductPrice().length() > 0 ? getContext().getString(R.string.buy_now_for)+" " + MuseumApp.getInAppProductPrice() : getContext().getString(R.string.buy_now));
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_activity.purchasingAnItem();
            }
        });

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second step: sends the code kept from the first step together with the entered
                // details.
                new WSMembershipLogin(main_activity, first_name.getText().toString(), last_name.getText().toString(), email.getText().toString(), code, MemberPurchaseDialog.this).async();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the registration at the end of the constructor, so the receiver lives
                // exactly as long as the dialog is shown.
                main_activity.unregisterReceiver(mReceiver);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.PRODUCT_BOUGHT");
        // mReceiver is a field initializer, which Java runs before this constructor body, so it is
        // already set here.
        context.registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("com.syrato.museumibeacon.PRODUCT_BOUGHT")) {
                // The check keeps dismiss, and with it the unregister in the dismiss listener,
                // from running on a dialog that is no longer showing.
                if (isShowing()){
                    dismiss();
                }
            }
        }
    };


    @Override
    public void membershipLoginResponse(final boolean correct) {
        // Handling goes through runOnUiThread so the views are changed on the main thread whatever
        // thread delivers the reply.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (correct){
                    // At step 0 a correct reply means the code was accepted and the form is
                    // swapped for the user info section; at step 1 it means the details were
                    // accepted and the dialog closes.
                    if (step == 0){
                        step = 1;
                        showByAlpha(user_info_content);
                        hideByAlpha(member_code_content);
                    }else{
                        dismiss();
                    }
                }else{
                    showByAlpha(wrong_code);
                }
            }
        });
    }

    @Override
    public void error() {
        // Shows the error label at once, without the fade used for a rejected code.
        wrong_code.setVisibility(View.VISIBLE);
    }

    /**
     * Fades a view in over 300 ms; a view that is already visible is left alone, so the animation
     * does not restart.
     */
    protected void showByAlpha(View v){
        if (v.getVisibility() != View.VISIBLE){
            AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
            anim.setDuration(300);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(anim);
        }
    }

    /**
     * Counterpart of showByAlpha: sets the view GONE and plays a 300 ms fade-out, doing nothing if
     * the view is not visible.
     */
    protected void hideByAlpha(View v){
        if (v.getVisibility() == View.VISIBLE){
            AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
            anim.setDuration(300);
            v.setVisibility(View.GONE);
            v.startAnimation(anim);
        }
    }
}
