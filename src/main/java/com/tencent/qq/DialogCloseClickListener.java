/*
 * Finishes the widget dialog when the attached view is clicked.
 */
package com.tencent.qq;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener
{
    final WidgetDialog dialog;

    DialogCloseClickListener(WidgetDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.finish();
    }
}
