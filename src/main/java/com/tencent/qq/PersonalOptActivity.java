/*
 * Shows the personal settings list, which opens three things by row position: a status picker
 * dialog, the user's own profile and the signature screen. The status dialog reads the current
 * online status from UICore, shows the three choices with radio-style checkboxes, and on OK passes
 * the chosen code to UICore.setStatus. When the dialog closes, onDismiss rewrites the first row's
 * label to match the status. A flag records when this screen starts one of its own child
 * activities, so onUserLeaveHint can skip the leave notification in that case.
 */
package com.tencent.qq;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.qq.ui.PersonalOptListAdapter;
import com.tencent.qq.ui.ShowUserInfo;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalOptActivity extends QqActivity implements DialogInterface.OnDismissListener {
    // -------------- Data -------------------
    private ListView body1 = null;
    /**
     * Set just before starting ShowUserInfo or SignatureSettingActivity; read and then cleared in
     * onUserLeaveHint.
     */
    private boolean isOwnedActivityStarted = false;
    private PersonalOptListAdapter mAdapter;
    // --------------- Life Cycle ---------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View body;

        body1 = new ListView(this);
        body1.setCacheColorHint(0);
        // UI-TODO: Lazy-Loading ; setOnDrawListener
        
        mAdapter = new PersonalOptListAdapter(this);
        body1.setAdapter(mAdapter);
        body1.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performPersonalOptItemClick(parent,view,position,id);
            }
        });
        
        body = body1;
        setContentView(composeLayout(-1, createTitleView("个人设置"), -1, body, -1,
                createDefaultBar()));
    }
    

    /**
     * Position 0 builds the status dialog, 1 opens the profile and 2 opens the signature screen;
     * other positions do nothing.
     */
    private void performPersonalOptItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position){
        case 0:
            QqDialog.QqDialogBuilder builder1 = new QqDialog.QqDialogBuilder(this);
            
            builder1.setTitle(R.string.my_status,R.drawable.qq_dialog_default_icon);

            final ListView body = new ListView(this);
            body.setItemsCanFocus(true);
            body.setCacheColorHint(0);
            // UI-TODO: Lazy-Loading ; setOnDrawListener
            final List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
            // Status codes 40, 30 and 10 match status_strs entries 0, 1 and 2, so the entry for
            // the current status starts checked.
            String[] statusNameResIDs = this.getResources().getStringArray(R.array.status_strs);
            addItem(myData, R.drawable.status_invisible, statusNameResIDs[0],
                    UICore.getCore().getOnlineStatus() == 40);
            addItem(myData, R.drawable.status_away, statusNameResIDs[1],
                    UICore.getCore().getOnlineStatus() == 30);
            addItem(myData, R.drawable.status_online, statusNameResIDs[2],
                    UICore.getCore().getOnlineStatus() == 10);

            // Both "name" and "isChecked" are bound to radio_btn; QqViewBinder decides how each
            // value is applied to that view.
            SimpleAdapter adapter = new SimpleAdapter(this, myData,
                    R.layout.qq_dialog_list_item_1, new String[] {
                        "img",  "name","isChecked"
                    }, new int[] {
                            R.id.ImageView01,R.id.radio_btn,R.id.radio_btn
                    });
            adapter.setViewBinder(new QqViewBinder());
            body.setAdapter(adapter);
            builder1.setCustomView(body);
            
            builder1.setPositiveButton(R.string.ok, new View.OnClickListener() {

                public void onClick(View v) {
                    // The order here must match the addItem order above: child i is read as
                    // status[i]. For example, a checked second row sets status 30. This relies on
                    // all three rows being current children of the list.
                    short[] status = new short[]{40,30,10};
                    MyCheckBox checkBoxes;
                    for(int i = 0; i < body.getChildCount(); i ++ ){
                        checkBoxes = (MyCheckBox)body.getChildAt(i).findViewById(R.id.radio_btn);
                        if(checkBoxes.isChecked()){
                            UICore.getCore().setStatus(status[i]);
                        }
                    }
                }
                
            });

            builder1.setNegativeButton(R.string.cancel, null);
            
            QqDialog statusDialog = builder1.create();
            statusDialog.show();
            // Once the dialog closes, by OK, Cancel or otherwise, onDismiss refreshes the status
            // label in the main list.
            statusDialog.setOnDismissListener(this);
           
            // Posted so it runs after the dialog's ListView has laid out its rows. Run right away,
            // getChildCount would still be 0 and no listeners would be attached.
            Handler handler = new Handler();
            handler.post(new Runnable(){

                @Override
                public void run() {
                    final MyCheckBox[] checkBoxes = new MyCheckBox[body.getChildCount()];
                    for(int i =0; i < checkBoxes.length;i++){
                        checkBoxes[i] = (MyCheckBox)body.getChildAt(i).findViewById(R.id.radio_btn);
                        checkBoxes[i].setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                // Checks the clicked box and clears the others, so exactly one
                                // status is selected, like a radio group.
                                for(int j =0;j < checkBoxes.length;j++){
                                    if(v == checkBoxes[j]){
                                       checkBoxes[j].setChecked(true);
                                    }else{
                                       checkBoxes[j].setChecked(false);
                                    }
                                }
                            }});
                    }
                }});
            break;
        case 1:
            Intent i = new Intent(this, ShowUserInfo.class);
            // Passes the user's own uin so ShowUserInfo shows the user's own profile.
            i.putExtra("uin", UICore.getCore().getSelfUin());
            startActivity(i);
            isOwnedActivityStarted = true;
            break;
            
        case 2:
            
            Intent signIntent = new Intent(PersonalOptActivity.this,SignatureSettingActivity.class);
            startActivity(signIntent);
            isOwnedActivityStarted = true;
            break;
            default:
        }
    }
    
    private void addItem(List<HashMap<String, Object>> myData,int imgResID,String name,boolean isChecked){
        HashMap<String, Object> entries = new HashMap<String, Object>();
        entries.put("img", imgResID);
        entries.put("name", name);
        entries.put("isChecked", isChecked);
        myData.add(entries);
    }


    /**
     * Guarded because the list may have no children yet. If the status is none of 40, 30 or 10,
     * the label is set to an empty string.
     */
    public void onDismiss(DialogInterface dialog) {
        if(body1.getChildCount() > 0){
            String statusText = "";
            if(UICore.getCore().getOnlineStatus() == 40){
                statusText = getResources().getStringArray(R.array.status_strs)[0];
            }else if(UICore.getCore().getOnlineStatus() == 30){
                statusText = getResources().getStringArray(R.array.status_strs)[1];
            }else if(UICore.getCore().getOnlineStatus() == 10){
                statusText = getResources().getStringArray(R.array.status_strs)[2];
            }
            TextView statusLabel = (TextView)body1.getChildAt(0).findViewById(R.id.TextView01);
            statusLabel.setText(statusText);
        }
    }
    @Override
    public void onUserLeaveHint() {
        if (!isOwnedActivityStarted) {
            UICore.getInstance().showActivityNotification(this, false);
        }
        isOwnedActivityStarted = false;
        super.onUserLeaveHint();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        
    }
    
}
