/*
 * Builder that assembles a notice dialog with fixed service text, centred and three quarters of
 * the screen wide. The dialog cannot be cancelled by back or an outside touch, so the finish
 * button is the only way to close it. When the builder's finish flag is true, that button also
 * opens OrderDetailsActivity with the stored order model and finishes the static AddPhoneActivity
 * and PayActivity instances. The flag and the order model are read when the button is clicked, so
 * setting them after create still takes effect.
 */
package com.ralviza.zuogecailing.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.fcuntion.AddPhoneActivity;
import com.ralviza.zuogecailing.fcuntion.OrderDetailsActivity;
import com.ralviza.zuogecailing.fcuntion.PayActivity;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.Utils;

public class NoticeDialog extends Dialog {
    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private OrderModel orderModel;
        private boolean Finish;

        public void setFinish(boolean finish) {
            Finish = finish;
        }

        public void setOrderModel(OrderModel orderModel) {
            this.orderModel = orderModel;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public NoticeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final NoticeDialog dialog = new NoticeDialog(context, R.style.CustomDialog);
            // Both are disabled, which leaves the finish button as the only way to dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            View layout = inflater.inflate(R.layout.layout_dialog_notice, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Three quarters of the screen width; for example, 1080 pixels gives 1080 - 270 = 810.
            lp.width = (int) (Utils.getScreenWidth() - Utils.getScreenWidth() * 0.25);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);


            // set the dialog content
            dialog.setContentView(layout);


            final TextView finishv = layout.findViewById(R.id.notice_finish);

            TextView textView = layout.findViewById(R.id.notice_text);
            // The text is fixed here and is not taken from the builder.
            textView.setText(
                    "1.彩铃制作完成，付费设置彩铃后，1~3个工作日运营商将自动下发短信，按照短信内容进行回复即可\n" +
                            "2.软件只收取彩铃制作与上传费用，设置彩铃需要开通彩铃业务，运营商将在您的话费中自动相应的费用\n" +
                            "3.做个彩铃QQ客服群：100000000\n" +
                            "4.做个彩铃客服电话：13000000000\n");
            finishv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Reads the builder field at click time, not its value at create time.
                    if (Finish) {
                        Intent intent = new Intent(context, OrderDetailsActivity.class);
                        // Passes the order under the key "orderModel" for OrderDetailsActivity to
                        // read.
                        intent.putExtra("orderModel", orderModel);
                        context.startActivity(intent);
                        // Depends on the static instance fields of both activities being set;
                        // finishing them leaves order details as the visible screen.
                        AddPhoneActivity.instance.finish();
                        PayActivity.instance.finish();
                    }
                }
            });
            return dialog;
        }
    }
}
