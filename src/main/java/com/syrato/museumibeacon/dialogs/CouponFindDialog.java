/*
 * Full-screen dialog presenting a newly found coupon with its image, name and description. Redeem
 * and save both mark the coupon saved, persist it through CouponHelper.saveCoupon with the
 * optional web-service listener, report their result code to the optional close listener and
 * dismiss. Redeem also broadcasts SignalCouponsDialog so that the activity opens the coupon list.
 * When the coupon has a non-empty URL, a www button dismisses and broadcasts SignalShowUrl
 * carrying it. Building the dialog also marks an unviewed coupon as viewed and saves it.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.config.AppConst;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.ws.WSCoupon;

/**
 * Диалог показа полученного купона
 */
public class CouponFindDialog extends Dialog {
    // Результат закрытия
    public static final int close_result_none   = 1;         // диалог закрыт, но ничего не сделали
    public static final int close_result_save   = 2;         // диалог закрыт, купон сохранен
    public static final int close_result_redeem = 3;         // диалог закрыт, купон использован
    public static final int close_result_used   = 4;         // диалог закрыт, купон отмечен как использованный (этого результата не может быть)

    // интерфейс закрытия диалога
    public interface CloseCouponDialog {
        public void closed(int result);
    }

    // Конструктор
    public CouponFindDialog(Context context, final CouponEntity coupon){
        // Delegates with no close listener and no web-service listener; every callback below
        // checks the listener for null, and ws_listener is passed through to CouponHelper as
        // given.
        this(context, coupon, null, null);
    }

    // Конструктор
    public CouponFindDialog(Context context, final CouponEntity coupon, final CloseCouponDialog listener){
        this(context, coupon, listener, null);
    }

    // Конструктор
    public CouponFindDialog(final Context context, final CouponEntity coupon, final CloseCouponDialog listener, final WSCoupon.WSCouponResponse ws_listener){
        // requestWindowFeature must come before setContentView, which Android requires before
        // content is added; the window is then forced full-screen and sized to match its parent.
        super(context, R.style.normal_screen_dialog_witg_gradient);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_find_coupon);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.normal_screen_dialog_witg_gradient;

        ResImageView image = (ResImageView)findViewById(R.id.image);
        image.setImageResource(coupon.getImage());

        ((TextView)findViewById(R.id.coupon_name)).setText(coupon.getName());
        ((TextView)findViewById(R.id.coupon_description)).setText(coupon.getDescription());

        findViewById(R.id.redeem).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coupon.setSaved(true);
                // The saved flag is set before saving so that the stored copy records it.
                CouponHelper.saveCoupon(context, coupon, ws_listener); // сохраняем купон
                if (listener!=null)
                    listener.closed(close_result_redeem);
                dismiss();
                // The broadcast goes out after dismiss, so the coupon list opens without this
                // dialog above it.
                getContext().sendBroadcast(new Intent(AppConst.SignalCouponsDialog));                // запускаем диалог со списком купонов
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                coupon.setSaved(true);
                CouponHelper.saveCoupon(context, coupon, ws_listener);
                if (listener!=null)
                    listener.closed(close_result_save);
                dismiss();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.closed(close_result_none);
                dismiss();
            }
        });

        // A null or empty URL hides the www button entirely instead of leaving it inert.
        if (coupon.getUrl()!=null && coupon.getUrl().length()>0){
            findViewById(R.id.www).setVisibility(View.VISIBLE);
            findViewById(R.id.www).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent i = new Intent(AppConst.SignalShowUrl);
                    // Receivers of SignalShowUrl read the address under the "url" extra key.
                    i.putExtra("url", coupon.getUrl());
                    getContext().sendBroadcast(i);
                }
            });
        }else{
            findViewById(R.id.www).setVisibility(View.GONE);
        }

        // отметим купон, как просмотренный
        if (!coupon.isViewed()){
            // Runs once per coupon: after this save, isViewed is true and later dialogs skip it.
            coupon.setViewed(true);
            CouponHelper.saveCoupon(context, coupon, ws_listener);
        }
    }

}
