/*
 * Opens the detail screen for a tapped message box entry; entries whose sender is null or empty
 * are ignored. The item's flag picks the target: flags 0, 1, 6 and 7 open RequestAuthorition, and
 * flags 9, 10 and 11 parse the subtitle into an ADMsg and open AdMsgActivity with its fields. Any
 * other flag opens AdMsgActivity with the item's own text. The intent is built in the message
 * box's intent field and started from the message box.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.RequestAuthorition;

class MessageBoxItemClickListener implements AdapterView.OnItemClickListener
{
    final MessageBox messageBox;

    MessageBoxItemClickListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onItemClick(AdapterView adapter, View view, int position,
        long id)
    {
        MessageItem item = (MessageItem) this.messageBox.listView.getItemAtPosition(position);
        String senderString = item.getSender();
        // A fresh intent replaces the previous one on every tap, even when the tap later returns
        // early, so messageBox.intent never carries extras left from an earlier item.
        this.messageBox.intent = new Intent();

        if (senderString != null && senderString.length() != 0)
        {
            if ((item.getFlag() == 6) || (item.getFlag() == 7) || (item.getFlag() == 0) || (item.getFlag() == 1))
            {
                // RequestAuthorition receives only the senderUin and senderName extras; no msgType
                // is set on this path.
                this.messageBox.intent.setClass(this.messageBox,
                    RequestAuthorition.class);
                this.messageBox.intent.putExtra("senderUin", item.getTime());
                this.messageBox.intent.putExtra("senderName", item.getMsgKey());
            }
            else
            {
                ADMsg m = null;

                if (item.getFlag() == 11)
                {
                    // Flag 11 subtitles are parsed as notices, and a null result means no screen
                    // opens.
                    m = ADParser.parseNotice(item.getSubtitle());

                    if (m == null)
                    {
                        return;
                    }

                    this.messageBox.intent.setClass(this.messageBox, AdMsgActivity.class);
                    this.messageBox.intent.putExtra("title", m.title);
                    this.messageBox.intent.putExtra("body", m.body);
                    this.messageBox.intent.putExtra("url", m.url);
                    this.messageBox.intent.putExtra("button", m.button);
                    // msgType is passed as a string, "11" here, matching the flag; the other paths
                    // send "9", "10" or "0".
                    this.messageBox.intent.putExtra("msgType",
                        String.valueOf(11));
                    this.messageBox.intent.putExtra("time", item.getDetail());
                }
                else if (item.getFlag() == 9)
                {
                    // Flag 9 subtitles are parsed with the root string from resource ad_msg_root
                    // rather than the default parse.
                    m = ADParser.parseWithRoot(QQ.getContext()
                                     .getResources()
                                     .getString(R.string.ad_msg_root),
                            item.getSubtitle(), false);

                    if (m == null)
                    {
                        return;
                    }

                    // Blank or whitespace-only fields fall back to the item's own values, the
                    // title to getMsgKey and the body to the sender; for example, a parsed title
                    // of "  " becomes the item's msg key.
                    if ((m.title == null) || (m.title.trim().length() == 0))
                    {
                        m.title = item.getMsgKey();
                    }

                    if ((m.body == null) || (m.body.trim().length() == 0))
                    {
                        m.body = item.getSender();
                    }

                    this.messageBox.intent.setClass(this.messageBox, AdMsgActivity.class);
                    this.messageBox.intent.putExtra("title", m.title);
                    this.messageBox.intent.putExtra("body", m.body);
                    this.messageBox.intent.putExtra("url", m.url);
                    this.messageBox.intent.putExtra("button", m.button);
                    this.messageBox.intent.putExtra("time", item.getDetail());
                    this.messageBox.intent.putExtra("msgType",
                        String.valueOf(9));
                }
                else if (item.getFlag() == 10)
                {
                    // The target class is set before the null check here, but a null parse still
                    // returns before startActivity, so nothing opens.
                    m = ADParser.parse(item.getSubtitle(), false);
                    this.messageBox.intent.setClass(this.messageBox, AdMsgActivity.class);

                    if (m == null)
                    {
                        return;
                    }

                    this.messageBox.intent.putExtra("title", m.title);
                    this.messageBox.intent.putExtra("body", m.body);
                    this.messageBox.intent.putExtra("url", m.url);
                    this.messageBox.intent.putExtra("button", m.button);
                    this.messageBox.intent.putExtra("time", item.getDetail());
                    this.messageBox.intent.putExtra("msgType",
                        String.valueOf(10));
                }
                else
                {
                    // Unparsed entries show the sender as the body and the item text as the title,
                    // with msgType "0" and no url or button extras.
                    this.messageBox.intent.setClass(this.messageBox, AdMsgActivity.class);
                    this.messageBox.intent.putExtra("body", item.getSender());
                    this.messageBox.intent.putExtra("title", item.getText());
                    this.messageBox.intent.putExtra("time", item.getDetail());
                    this.messageBox.intent.putExtra("msgType", "0");
                }
            }

            // This is reached only when the sender is non-empty and, for flags 9 to 11, only when
            // parsing produced a message.
            this.messageBox.startActivity(this.messageBox.intent);
        }
    }
}
