/*
 * Refreshes the emoticon adapter whenever an item in the attached adapter view is selected, so its
 * rows redraw for the new selection; clearing the selection does nothing.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.qq.data.EmoWindowAdapter;

class EmoWindowSelectionListener implements AdapterView.OnItemSelectedListener
{
    final ChatWindowsActivity activity;
    final EmoWindowAdapter adapter;

    EmoWindowSelectionListener(ChatWindowsActivity activity, EmoWindowAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        adapter.notifyDataSetChanged();
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
