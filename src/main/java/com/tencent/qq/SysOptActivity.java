/*
 * Shows a three-row system settings list: two on/off options stored in UICore's flags array, and a
 * link to the theme screen. Clicking a checkable row toggles its box, copies the new state into
 * flags, and saves it with saveGlobalSetting. SysOptListAdapter builds each row from those same
 * flags, so the list and the stored settings stay in step. As in the personal screen, a flag marks
 * that this screen started its own child activity, so onUserLeaveHint can skip the notification.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qq.widget.MyCheckBox;

public class SysOptActivity extends QqActivity {

   // -------------- Data -------------------
    private boolean isOwnedActivityStarted = false;
   // --------------- Life Cycle ---------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View body;
        // 创建body
        final ListView body1 = new ListView(this);
        body1.setCacheColorHint(0);
        // UI-TODO: Lazy-Loading ; setOnDrawListener
        SysOptListAdapter adapter = new SysOptListAdapter(this);
        body1.setAdapter(adapter);
        // Rows take clicks as a whole; the checkboxes are made non-focusable and non-clickable in
        // getView, so clicks reach the item listener.
        body1.setItemsCanFocus(false);
        body1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
               SysOptActivity.this.performSysOptItemClick(parent,view,position,id);
            }});
        
        body = body1;

        View  back_bar = createDefaultBar();
        View v = composeLayout(-1, createTitleView("系统设置"), -1, body, -1,back_bar);
        setContentView(v);
    }
    
    private void performSysOptItemClick(AdapterView<?> parent, View view,int position, long id) {
        switch(position){
        case 0:
        case 1:
            MyCheckBox chbox = (MyCheckBox)view.findViewById(R.id.mycheckbox);
            // The box is toggled first, then its new state is read. Row 0 is stored inverted: a
            // checked box writes flags[2] = false. Row 1 writes flags[4] directly.
            // saveGlobalSetting then saves the change.
            chbox.toggle();
            if (position == 0) {
                UICore.getInstance().flags[2] = !chbox.isChecked();
            } else if (position == 1) {
                UICore.getInstance().flags[4] = chbox.isChecked();
            }
            UICore.getInstance().saveGlobalSetting();
            break;
        case 2:
            Intent themeIntent = new Intent(this,ThemeSettingActivity.class);
            // Set before startActivity so the leave hint caused by opening the theme screen does
            // not show the notification.
            isOwnedActivityStarted = true;
            this.startActivity(themeIntent);
            break;
        }
        
    }    
    
    /**
     * Gives fixed rows by position, with no backing data, so getItem returns null and the id is
     * the position.
     */
    public static class SysOptListAdapter extends BaseAdapter {
        private final int ITEM_COUNT = 3; //当前功能列表 总数
        private Context context = null;
        private LayoutInflater inflater = null;

        public SysOptListAdapter(Context context) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public int getCount() {
            return ITEM_COUNT;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. Rows 0 and 1 use the
         * checkbox layout, with labels from sys_opt_checkable at the same index; row 2 uses the
         * plain text layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            
            switch(position){
            case 0:
            case 1:
                boolean isOpen = false;
                if (position == 0) {
                    // The reverse of the click handler: flags[2] false shows the box as checked.
                    // With flags[2] true, row 0 shows unchecked.
                    if (!UICore.getInstance().flags[2]) {
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }
                } else if (position == 1) {
                    isOpen = UICore.getInstance().flags[4];
                }
                v = inflater.inflate(R.layout.qq_option_list_item_3,
                        parent, false);
                MyCheckBox mChBox = (MyCheckBox)v.findViewById(R.id.mycheckbox);
                mChBox.setChecked(isOpen);
                mChBox.setFocusable(false);
                mChBox.setClickable(false);
                mChBox.setText(context.getResources().getStringArray(R.array.sys_opt_checkable)[position]);
                break;
              case 2:
                   
                  v = inflater.inflate(R.layout.qq_option_list_item_2,
                          parent, false);
                  
                  TextView txtView = (TextView)v.findViewById(R.id.text_id);
                  txtView.setText(R.string.theme_set);
                  break;
           
                
            }
            return v;
        }

    }
    
    @Override
    public void onUserLeaveHint() {
        // super is called before the flag is cleared; the flag check happens first, so the order
        // does not change the result.
        if (!isOwnedActivityStarted) {
            UICore.getInstance().showActivityNotification(this, false);
        }
        super.onUserLeaveHint();
        isOwnedActivityStarted = false;
    }


}
