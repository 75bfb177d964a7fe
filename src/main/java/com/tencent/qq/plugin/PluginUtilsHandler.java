/*
 * Handler that turns PluginUtils messages into launches of PluginDialogActivity. For what 0, 1, 5
 * and 6 it tags the message's data bundle with a dialogtype equal to the message code. It then
 * copies that bundle into an explicit intent and starts the activity from the PluginUtils context.
 */
package com.tencent.qq.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Referenced classes of package com.tencent.qq.plugin:
//            PluginUtils, PluginDialogActivity

class PluginUtilsHandler extends Handler {
    final PluginUtils utils;

    PluginUtilsHandler(PluginUtils pluginutils) {
        super();
        utils = pluginutils;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle bundle = message.getData();
        switch (message.what) {
            case 0:
                if (bundle != null) {
                    // The key is written into the message's own bundle before it is copied into
                    // the intent, so the dialog type always matches the message code, here 0.
                    bundle.putInt("dialogtype", 0);
                    Intent intent = new Intent(utils.context,
                            PluginDialogActivity.class);
                    intent.putExtras(bundle);
                    // The activity receives every key of the original bundle plus dialogtype.
                    utils.context.startActivity(intent);
                }
                break;
            case 1:
                if (bundle != null) {
                    bundle.putInt("dialogtype", 1);
                    Intent intent = new Intent(utils.context,
                            PluginDialogActivity.class);
                    intent.putExtras(bundle);
                    utils.context.startActivity(intent);
                }
                break;
            // Codes 2, 3, 4 and any unknown code are dropped without launching anything.
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 5:
                if (bundle != null) {
                    bundle.putInt("dialogtype", 5);
                    Intent intent = new Intent(utils.context,
                            PluginDialogActivity.class);
                    intent.putExtras(bundle);
                    utils.context.startActivity(intent);
                }
                break;
            case 6:
                if (bundle != null) {
                    bundle.putInt("dialogtype", 6);
                    Intent intent = new Intent(utils.context,
                            PluginDialogActivity.class);
                    intent.putExtras(bundle);
                    utils.context.startActivity(intent);
                }
                break;
        }
    }

}
