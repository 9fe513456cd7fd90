/*
 * A loading dialog that the user cannot cancel. Its layout is inflated in onCreate, and each call
 * to show(String) can replace the hint text.
 */
package com.calsano.comx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.calsano.comx.cmx.R;

public class MobXLoadingDialog extends Dialog {
    private TextView textView;

    public MobXLoadingDialog(Context context) {
        super(context, R.style.jpmx_loading_dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jpmx_dialog_loading);
        setCancelable(false);
        textView = findViewById(R.id.tv_init_hint);
    }

    public void show(String content) {
        // On the first call, showing runs onCreate, which assigns textView. Setting the text
        // before this call would find textView still null. A null or empty content leaves the
        // current hint unchanged.
        super.show();
        if (textView != null && !TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }
}
