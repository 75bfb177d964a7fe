/*
 * Shows an add-contact options screen. onCreate reads the contact number, question type,
 * validation text and signature from the launching Intent, then builds the page. createContentView
 * first fills optionItems with an entry for the user plus one entry per named group, then inflates
 * the list and checkbox and attaches their click listeners and an OptionAdapter built on this
 * activity. onDestroy detaches the adapter and drops the list and its views; after that,
 * loadOptions returns early because optionItems is null.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqListView;

import java.util.ArrayList;

public class AddFriendOption extends QqActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // A missing uin extra gives 0 and a missing type gives -1; the string and byte-array
        // extras are null when absent.
        uin = intent.getLongExtra("uin", 0);
        questionType = intent.getShortExtra("type", (short)-1);
        validation = intent.getStringExtra("Validation");
        signature = intent.getByteArrayExtra("sig");
        // The inflater must be set before createContentView runs, because buildView inflates the
        // layout through it.
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(createContentView());
    }

    public View createContentView()
    {
        // Options are loaded before the view is built, so optionItems is already filled when the
        // adapter is created and attached.
        loadOptions();
        return buildView();
    }
    public OptionItem selectedItem;
    long uin;
    short questionType;
    String validation;
    byte[] signature;
    byte flagByte;
    ArrayList optionItems = new ArrayList();
    private QqListView optionListView = null;
    MyCheckBox verifyCheckBox = null;
    private OptionAdapter optionAdapter=null;
    byte stateByte = 1;
    private void loadOptions()
    {
        if (optionItems == null)
            return ;
        if(!optionItems.isEmpty())
            optionItems.clear();
        int optIds[] = UICore.getQQ().getGroupIds();
        int maxSeq = 0;
        String ownerName = this.getResources().getString(R.string.MYSELF);
        // the first entry is always the user's own one
        optionItems.add(new OptionItem(this,ownerName,0,0,maxSeq++));
        int nextIds[]= UICore.getQQ().getGroupStates();
        // Group states are read at the same index as the group ids. Groups whose name is null or
        // empty are skipped without using a sequence number, so the numbers stay contiguous: ids
        // {5, 7, 9}, with an empty name for 7, give items numbered 0 (self), 1 (group 5) and 2
        // (group 9).
        if(optIds != null)
        for(int idx = 0; idx < optIds.length; idx++)
        {
            String optionName = QQ.getUserData().getGroupName(optIds[idx]);
            int optionId = optIds[idx];
            if (optionName == null || optionName.equals(""))
            continue;
            optionItems.add(new OptionItem(this,optionName, optionId, nextIds[idx],maxSeq++));
        }
    }

    LayoutInflater inflater;

    private View buildView()
    {
        View root = inflater.inflate(R.layout.add_option, null);
        // The page returned by composeLayout wraps root, but the list and checkbox are looked up
        // inside root.
        View base = composeLayout(-1, createTitleView("添加好友选项:"), -1, root, -1, null);
        optionListView = (QqListView)root.findViewById(R.id.addfriend_option_list);
        verifyCheckBox = (MyCheckBox)root.findViewById(R.id.addfriend_option_check);
        // The verification checkbox starts checked every time the page is built.
        verifyCheckBox.setChecked(true);
        verifyCheckBox.setOnClickListener(new OptionCheckListener(this));
        bindListView(optionListView);
        optionAdapter = new OptionAdapter(this, this);
        optionListView
                .setSelector(getResources().getDrawable(R.drawable.qzone_list_view_background));
        optionListView.setAdapter(optionAdapter);
        return base;
    }

    private void bindListView(ListView listview)
    {
        if (listview != null)
            listview.setOnItemClickListener(new OptionItemClickListener(this));
    }
    @Override
    protected void onDestroy()
    {
        if (optionListView != null)
        {
            optionListView.setAdapter(null);
            optionListView.removeAllViewsInLayout();
            optionListView = null;
        }
        // Clearing optionItems and setting it to null makes any later loadOptions call return
        // without doing anything.
        if (optionItems != null)
        {
            optionItems.clear();
            optionItems = null;
        }
        if(verifyCheckBox!=null)
            verifyCheckBox = null;
        optionAdapter = null;
        super.onDestroy();
    }
}
