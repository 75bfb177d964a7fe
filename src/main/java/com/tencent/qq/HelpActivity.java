/*
 * Shows the help and update screen: a titled list built from the Help string array, with a default
 * bottom bar. Tapping a row picks an action by position. Row 0 opens QqViewActivity with the
 * upgrade layout, and row 1 shows the update manager's prompt. Rows 2 and 3 open web pages through
 * a custom browser VIEW action and fall back to the system browser if that launch throws.
 * Positions outside 0–3 do nothing.
 */
package com.tencent.qq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.URI;

public class HelpActivity extends QqActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // A cache colour hint of 0 (transparent) keeps the list from drawing a solid background
        // while it scrolls.
        list.setCacheColorHint(0);
        // Each Help string fills the fontbacktext view of one helplistitem row, so row positions
        // match array indexes.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.helplistitem, com.tencent.qq.R.id.fontbacktext, getResources().getStringArray(R.array.Help));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(composeLayout(-1, createTitleView("帮助与更新"), -1, list, -1, createDefaultBar()));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        UICore.vibrateOnClick(view);
        getIntent().getStringExtra("ComeFrom");
        switch (pos) {
        	case -1:
        	{
        		Intent i = new Intent(this, QqViewActivity.class);
        		// The title comes from element 0 of the same Help array that labels the list.
        		i.putExtra("titleStr", getResources().getStringArray(R.array.Help)[0]);
                i.putExtra("bodyViewID", R.layout.apksamesign);
                i.putExtra("bodyStringID", R.string.apksign);
        		startActivity(i);
        		break;
        	}
            case 0:
            {
                    Intent i = new Intent(this, QqViewActivity.class);
                    i.putExtra("titleStr", getResources().getStringArray(R.array.Help)[0]);
                    i.putExtra("bodyViewID", com.tencent.wxplatform.R.layout.sdk_upgrade);
                    i.putExtra("bodyStringID", 1);
                    startActivity(i);
                break;
            }
            case 1:
            {
                UICore.updateManager.showUpdatePrompt(this);
                break;
            }
        	case 2:
            {
        		String fleure_url = "http://forum.example/g/topic_list.jsp?forumId=2409";
        		// buildUrl is called with type 4 and an empty extra argument, and its result is
        		// the address actually opened.
        		String lt_url_feedback = Config.buildUrl(fleure_url, 4, "");
        		try{
        			// TASK_ID passes this activity's task to the browser. The flag keeps the
        			// browser activity out of the recents list.
        			Intent intent_url = new Intent("com.tencent.QQBrowser.action.VIEW");
        			intent_url.setData(Uri.parse(lt_url_feedback));
        			intent_url.putExtra("TASK_ID", getTaskId());
        			intent_url.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        			startActivity(intent_url);
        		}catch(Exception e)
        		{
        			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(lt_url_feedback));
        			startActivity(intent);
        		}
                break;
            }
        	case 3:{
        		String fleure_url = "http://portal.example/p?i_url=http%3A%2F%2Fwap.example%2Fg%2Fs%3Faid%3Dwapsupport%26fid%3D460";
		        String lt_url_feedback = Config.buildUrl(fleure_url, 4, "");
		        String fefeture_url_help ="http://portal.example/p?i_url=http%3A%2F%2Fwap.example%2Fg%2Fs%3Faid%3Dwapsupport%26fid%3D460";
		        // Requires buildUrl's result to contain "&g_q=". The substring starts at that
		        // marker and includes it, and it is URL-encoded before being appended to the help
		        // address.
		        String para = lt_url_feedback.substring(lt_url_feedback.indexOf("&g_q="));
		        fefeture_url_help += URI.encode(para,true);
		        try{
		        	Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
		        	intent.setData(Uri.parse(fefeture_url_help));
		        	intent.putExtra("TASK_ID", getTaskId());
		            intent.setFlags(0x800000);
		            startActivity(intent);
	        	}catch(Exception e)
	        	{
	        		//打不开QQ浏览器时用系统浏览器打开
	        		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(fefeture_url_help));
	        		startActivity(intent);
	        	}
        		break;
        	}
            default :
        }
    }
}
