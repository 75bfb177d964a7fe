/*
 * Shows a verification question for a contact, with a send button. onCreate reads the contact
 * number and question text from the Intent and shows the question. It fills in the avatar and name
 * from Buddylist.selectedRecord when that record has the same number, and otherwise from
 * UICore.getQQ().findBuddy. The name line reads "nickname(number)", split over two lines in the
 * fallback path, and the send button gets an AnswerSubmitClickListener bound to this activity.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.ResProvider;
import com.tencent.qq.UICore;

public class SendAnswerActivity extends QqActivity
{
    long uin;
    private String question="";
    View contentView;
    LayoutInflater inflater;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        // A missing uin extra gives 0, and that 0 then drives both record lookups.
        uin = intent.getLongExtra("uin", 0);
        question = intent.getStringExtra("question");
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.add_answer, null);
        setContentView(composeLayout(-1, createTitleView("问题验证"), -1, contentView, -1,null));
        ImageView imgView = (ImageView)findViewById(R.id.qzone_addfriend_item_icon);
        TextView text_name = (TextView)findViewById(R.id.question_text_name);
        
        TextView question_text = (TextView)findViewById(R.id.qzone_addfriend_question_text);
        question_text.setText(question);
        final BuddyRecord info = QQ.getUserData().findBuddy(uin);
        if (Buddylist.selectedRecord != null && Buddylist.selectedRecord.getUin() == uin)
        {
            // The face index is divided by 3 with integer division and then offset by 1, so a face
            // of 9 or 10 both map to avatar 4.
            imgView.setImageBitmap(ResProvider.getAvatar(Buddylist.selectedRecord.getFace() / 3 + 1, true,
                    uin));
            if (info != null)
            {
                // When the nickname is just the number written as text, the number from info is
                // shown in its place; for example, uin 12345 with nickname "12345" shows
                // 12345(12345).
                text_name.setText(String.format("%s(%d)",
                        (Buddylist.selectedRecord.getNickname().equals(String.valueOf(uin)))?info.getUin():Buddylist.selectedRecord.getNickname(), info.getUin()));
                
            } else
                text_name.setText(String.format("%s(%d)",
                        Buddylist.selectedRecord.getNickname(), uin));
        } else
        {
            final BuddyRecord br = UICore.getQQ().findBuddy(uin);
            imgView.setImageBitmap(ResProvider.getAvatar(
                    br.getFace() / 3 + 1, true, uin));
            if (info != null)
            {
                // Same rule as above, but with a line break before the bracketed number.
                text_name.setText(String.format("%s\n(%d)",
                        br.getNickname().equals(String.valueOf(uin))?info.getUin():br.getNickname(), info.getUin()));
            } else
                text_name.setText(String.format("%s\n(%d)",
                        br.getNickname(), uin));

        }
        
        View bt =  findViewById(R.id.question_send_button);
        bt.setOnClickListener(new AnswerSubmitClickListener(this));
    }
}
