/*
 * Lets the user pick one value from a fixed list and returns its index as the activity result
 * code. The "type" extra picks both title and list: 0, 1 or 2 for provinces, ageRanges and
 * genders. The "value" extra is set as the result first, so leaving without picking returns the
 * value passed in. A click sets the result to the clicked position and finishes.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.qq.QqActivity;
import com.tencent.qq.UICore;

public class ConditionItemActivity extends QqActivity implements AdapterView.OnItemClickListener {

    public static final String provinces[] = {
        "\u6C5F\u82CF", "\u6E56\u5357", "\u5E7F\u4E1C", "\u56DB\u5DDD", "\u8FBD\u5B81", "\u6E56\u5317", "\u6D59\u6C5F", "\u6CB3\u5357", "\u6CB3\u5317", "\u5317\u4EAC", 
        "\u5409\u6797", "\u9ED1\u9F99\u6C5F", "\u5B89\u5FBD", "\u5C71\u4E1C", "\u798F\u5EFA", "\u91CD\u5E86", "\u4E0A\u6D77", "\u6C5F\u897F", "\u9655\u897F", "\u5929\u6D25", 
        "\u5E7F\u897F", "\u5185\u8499", "\u5C71\u897F", "\u8D35\u5DDE", "\u4E91\u5357", "\u9999\u6E2F", "\u65B0\u7586", "\u7518\u8083", "\u6D77\u5357", "\u5B81\u590F", 
        "\u9752\u6D77", "\u6FB3\u95E8", "\u53F0\u6E7E", "\u897F\u85CF"
    };
    public static final String ageRanges[] = {
        "<16", "16-22", "22-30", "30-40", ">40"
    };
    public static final String genders[] = {
        "\u7537", "\u5973"
    };
    private static final String conditionTitles[] = {
        "\u57CE\u5E02", "\u5E74\u9F84", "\u6027\u522B"
    };
    /**
     * Indexed by the "type" extra, in step with conditionTitles; a type outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String conditionValues[][] = {
        provinces, ageRanges, genders
    };
    private int conditionType;
    private int conditionValue;

    public ConditionItemActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The list is built only when restoreState reports that nothing was restored.
        if(!restoreState(savedInstanceState))
        {
            Intent intent = getIntent();
            conditionType = intent.getIntExtra("type", 0);
            conditionValue = intent.getIntExtra("value", 0);
            setResult(conditionValue);
            ListView listview = new ListView(this);
            listview.setAdapter(new ArrayAdapter(this, R.layout.condition_item, android.R.id.text1, conditionValues[conditionType]));
            listview.setOnItemClickListener(this);
            setContentView(composeLayout(-1, createTitleView(conditionTitles[conditionType]), -1, listview, -1, createDefaultBar()));
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        UICore.vibrateOnClick(v);
        // The position is the index into the chosen array, so in ageRanges 1 stands for "16-22".
        setResult(position);
        finish();
    }
}
