package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Details" button of the ad dialog (UICore.showAdDialog): opens the ad's address in the browser.
 */
class AdDetailListener implements View.OnClickListener {
    final UICore core;
    final String url;
    final Context context;

    AdDetailListener(UICore core, String url, Context context) {
        this.core = core;
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        // Without an address the button does nothing.
        if (url != null && url.length() != 0) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
        }
    }
}
