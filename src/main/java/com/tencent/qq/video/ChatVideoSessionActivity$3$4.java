/*
 * Click handler that flips the activity's loudspeakerOn flag and applies it as both input and
 * output mute on the shared controller.
 */
package com.tencent.qq.video;

import android.view.View;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.R;

class ChatVideoSessionActivity$3$4
    implements View.OnClickListener
{
    final ChatVideoSessionActivity$3 owner;
    
    ChatVideoSessionActivity$3$4(ChatVideoSessionActivity$3 owner)
    {
        this.owner = owner;
    }
    
    public void onClick(View view)
    {
        owner.activity.loudspeakerOn = !owner.activity.loudspeakerOn;
        QQ.videoController.setInputMute(owner.activity.loudspeakerOn);
        QQ.videoController.setOutputMute(owner.activity.loudspeakerOn);
        // The button icon follows the new flag value, video_speaker_on when true, so icon and mute
        // state stay in step.
        if (owner.activity.loudspeakerOn)
        {
            owner.activity.speakerToggleButton.setImageResource(R.drawable.video_speaker_on);
        }
        else
        {
            owner.activity.speakerToggleButton.setImageResource(R.drawable.video_speaker_off);
        }
    }
}
