/*
 * Shows a pop-up dialog with a width scale of 0.85, a zoom-in entrance and
 * cancel-on-outside-touch, using the flyco BaseDialog lifecycle. onCreateView inflates the layout
 * and finds the cancel image, then setUiBeforShow makes the dialog itself that image's click
 * listener.
 */
package com.sellavia.bake.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.bake.R;

public class RedPacketDialog extends BaseDialog<RedPacketDialog>  implements View.OnClickListener{

    private TextView item_check1;
    private TextView item_check2;
    private TextView item_check3;
    private TextView item_tv;
    private ImageView item_cancle;

    public RedPacketDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        showAnim(new ZoomInEnter());
        setCanceledOnTouchOutside(true);
        // mContext comes from BaseDialog; with a null parent the inflated root is returned
        // unattached.
        View inflate = View.inflate(mContext, R.layout.dialog_redpacket, null);
        item_cancle = (ImageView) inflate.findViewById(R.id.item_cancle);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // This runs after onCreateView, so item_cancle is already assigned here.
        item_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }
}
