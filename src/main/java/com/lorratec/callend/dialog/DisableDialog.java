/*
 * Asks whether to turn the call-end feature off. The layout is inflated and both buttons are wired
 * each time show() runs, and only while the owning activity is still alive. Yes stores the feature
 * as off, No stores it as on, and either button then dismisses the dialog.
 */
package com.lorratec.callend.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorratec.callend.R;
import com.lorratec.callend.logic.LogicSettingMgr;

public class DisableDialog extends Dialog {


    private Activity activity;
    private View view;
    private TextView tvYes;
    private TextView tvNo;


    public DisableDialog(Activity activity) {

        this(activity, R.style.ThemeDialog);

    }

    public DisableDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated in show() before super.show() triggers onCreate, so setting it here
        // relies on show() having run first.
        setContentView(view);
        // Back presses and outside taps cannot close the dialog, so one of the two buttons must be
        // chosen.
        setCancelable(false);
    }

    @Override
    public void show() {

        if (activity != null && !activity.isFinishing()) {

            view = View.inflate(activity, R.layout.disable_layout, null);
            tvYes = view.findViewById(R.id.tvYes);
            tvNo = view.findViewById(R.id.tvNo);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogicSettingMgr.getInstance().setIsUsingCallEnd(false);
                    dismiss();

                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogicSettingMgr.getInstance().setIsUsingCallEnd(true);
                    dismiss();
                }
            });


            super.show();
        }
    }
}
