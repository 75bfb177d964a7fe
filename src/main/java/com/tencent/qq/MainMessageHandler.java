/*
 * Application-level message handler bound to the main screen. While the user is not logged out and
 * a MainActivity exists, it points the base QQMessageHandler at that activity and lets the base
 * class handle the message first. It then applies main-screen updates for a few what codes: the
 * tab center button, the username, group and move toasts, the header and the head image. Finally
 * it forwards the same message to the current sub-activity if that activity implements
 * Handler.Callback.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

final class MainMessageHandler extends QQMessageHandler
{
    MainMessageHandler(Context c)
    {
        super(c);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // These checks guard every later use of MainActivity.instance; a message arriving while
        // logged out or with no main activity is discarded, not queued.
        if (!UICore.getInstance().isLoggedOut() && MainActivity.instance != null)
        {
            super.setContext(MainActivity.instance);

            super.handleMessage(msg);

            // This is read before the switch, so the forward at the end goes to the activity that
            // was current when handling began.
            Activity currentActivity = MainActivity.instance.getCurrentActivity();

            switch (msg.what)
            {
                case 8:
                case 18:
                    if (msg.obj instanceof Drawable)
                    {
                        // The center button takes the size of tab icon 1, which it replaces in the
                        // tab bar.
                        int height = MainActivity.instance.tabIcons[1].getHeight();
                        int width = MainActivity.instance.tabIcons[1].getWidth();

                        /* Layout not measured yet, try again later */
                        if (height == 0 || width == 0)
                        {
                            // The same what and obj are re-sent with no delay, so the message
                            // cycles through the queue until layout has measured the tab icon.
                            // Each pass reruns the base handler, and this early return skips the
                            // forward to the current activity.
                            this.sendMessage(this.obtainMessage(msg.what, msg.obj));

                            return;
                        }

                        MainActivity.instance.centerButton.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        MainActivity.instance.centerButton.setImageDrawable((Drawable) msg.obj);

                        // A null parent means the button has not been inserted yet, so the swap
                        // happens only once; later messages update just its size and image.
                        if (MainActivity.instance.centerButton.getParent() == null)
                        {
                            MainActivity.instance.tabWidget.addView(MainActivity.instance.centerButton, 1);
                            MainActivity.instance.tabWidget.removeView(MainActivity.instance.tabIcons[1]);
                        }
                    }

                    break;

            	case 11:
                    TextView username = (TextView) MainActivity.instance.findViewById(R.id.id_main_username);

                    if (username != null)
                    {
                        username.setText(UICore.getQQ().getDisplayName());
                    }

                    break;

            	case 50:
            		// arg1 chooses which success toast appears, if any, while the cache is flushed
            		// for every arg1.
            		switch (msg.arg1)
            		{
            			case 16:
            				QqActivity.showToast(MainActivity.instance, 0, "分组设置成功！");
            				break;
            			case 170:
            				QqActivity.showToast(MainActivity.instance, 0, "移动好友成功！");
            				break;
            			default:
            				break;
            		}

                    UICore.getQQ().flushCache();
            		break;

            	case 51:
                    QqActivity.showToast(MainActivity.instance, 1, "移动好友失败！");
                    break;

                case 104:
                    MainActivity.instance.refreshHeader();

                    break;

                case 36864:
                	MainActivity.instance.updateHeadImage();
                	break;

                default:
                	break;
            }

            // Sub-activities hosted by MainActivity receive each message only after the main
            // screen has handled it.
            if (currentActivity instanceof Handler.Callback)
            {
                ((Handler.Callback) currentActivity).handleMessage(msg);
            }
        }
    }
}
