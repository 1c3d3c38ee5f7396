/*
 * Full-screen dialog presenting a saved coupon with its image, name, uuid and, when days_expired
 * is positive, an expiry date computed as save_date plus days_expired times 86400000 ms (7 days
 * adds 604800000 ms). The mark button closes this dialog and asks for confirmation in a
 * MessageBox; only a yes answer sets the coupon used, saves it through CouponHelper.saveCoupon and
 * reports close_result_used. The close button reports close_result_none and dismisses.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.utils.DateHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.ws.WSCoupon;

/**
 * Диалог показа сохраненного купона
 */
public class CouponShowDialog extends Dialog {
    // Результат закрытия
    public static final int close_result_none   = 1;         // диалог закрыт, но ничего не сделали
    public static final int close_result_save   = 2;         // диалог закрыт, купон сохранен (этого результата не может быть)
    public static final int close_result_redeem = 3;         // диалог закрыт, купон использован (этого результата не может быть)
    /**
     * Of the four codes, only this one and close_result_none are passed to the listener in this
     * class.
     */
    public static final int close_result_used   = 4;         // диалог закрыт, купон отмечен как использованный

    // интерфейс закрытия диалога
    public interface CloseCouponDialog {
        public void closed(int result);
    }

    // Конструктор
    public CouponShowDialog(final Context context, final CouponEntity coupon, final CloseCouponDialog listener, final WSCoupon.WSCouponResponse ws_listener){
        super(context, R.style.normal_screen_dialog_witg_gradient);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_coupon);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.normal_screen_dialog_witg_gradient;

        ResImageView image = (ResImageView)findViewById(R.id.image);
        image.setImageResource(coupon.getImage());

        ((TextView)findViewById(R.id.coupon_name)).setText(coupon.getName());
        ((TextView)findViewById(R.id.uuid)).setText(coupon.getUuid());
        // срок действия в днях переводим в миллисекунды
        if (coupon.getDays_expired()>0)
            ((TextView)findViewById(R.id.expires)).setText("expires " + DateHelper.getDayStr(coupon.getSave_date()+coupon.getDays_expired()*86400000L));

        findViewById(R.id.mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the confirmation opens, so on either answer the
                // user returns to the screen underneath rather than to the coupon.
                dismiss();
                // The result is compared with the string resource id of the yes button, so the
                // button labels double as result codes.
                new MessageBox(getContext(), 0, R.string.are_you_sure_mark_as_use, R.string.yes, R.string.not_yet, new MessageBox.MessageBoxResult() {
                    @Override
                    public void result(MessageBox messageBox, int result) {
                        // The message box is closed first, whichever button was pressed.
                        messageBox.dismiss();
                        // Only yes counts; the other button reports close_result_none
                        // and nothing is saved.
                        if (result==R.string.yes) {
                            // Setting the used flag before saving makes the stored copy record the
                            // use.
                            coupon.setUsed(true);
                            CouponHelper.saveCoupon(context, coupon, ws_listener);
                            if (listener != null)
                                listener.closed(close_result_used);
                        }else
                            if (listener!=null)
                                listener.closed(close_result_none);
                    }
                }).show();

            }
        });
        // Closing never changes or saves the coupon.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.closed(close_result_none);
                dismiss();
            }
        });
    }
}
