/*
 * Emoticon panel inflated from a layout that holds a tab bar and a ViewFlipper. addPage builds,
 * per page index, a page container holding a WorkSpaceView of content with a row of indicator dots
 * below it, plus a matching tab button; later calls with the same index add more content to that
 * page's WorkSpaceView and one more dot. Clicking a tab shows its page in the flipper and disables
 * that tab to mark it current, enabling all the others.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.tencent.qq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Emotion view.
 * pager是一个ViewFlipper包了几个Emo Pages.
 * PageContainer是一个垂直的LinearLayout,
 *   表情页面是一个WorkSpaceView包的表情,并且使用一个LinearLayout作indicator.
 */
public class EmoView extends LinearLayout implements View.OnClickListener {
    private List entries;
    private LinearLayout tabBar;
    private ViewFlipper pager;
    /**
     * Drawable used for indicator dots; imageRes starts equal to it, and it is also the fallback
     * when loading imageRes throws.
     */
    private int fallbackImageRes = R.drawable.indicator;
    private int imageRes = fallbackImageRes;
    /**
     * Static, so it is shared by every EmoView instance; onClick updates it.
     */
    private static int currentPage = 0;
   
    /** 默认的构造函数. */
    public EmoView(Context context) {
        this(context, null);
    }
    /** xml文件的构造函数 */
    public EmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0,0,0,0);
        entries = new ArrayList();
        View view = ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emo_dialog_layout , null); 
        addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tabBar = (LinearLayout) view.findViewById(R.id.btn_tab_group);
        pager = (ViewFlipper) view.findViewById(R.id.vf_emo_pager);
        setOrientation(LinearLayout.VERTICAL);
    }
    /**
     * Adds one dot per call; first is true only for the dot created along with a new page, and
     * that dot starts disabled while later dots stay enabled.
     */
    private void addIndicator(LinearLayout container, boolean first) {
        View ctnView = new ImageView(getContext());
        LinearLayout.LayoutParams ctnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ctnParams.setMargins(10, 0, 10, 0);
        ctnView.setLayoutParams(ctnParams);
        // If loading imageRes throws, the dot falls back to fallbackImageRes and is not disabled
        // even when first, since setEnabled sits inside the try.
        try{
            ((ImageView)ctnView).setImageDrawable(getContext().getResources().getDrawable(imageRes));
            if (first){
                ctnView.setEnabled(false);
            }
        } catch (Exception e){
            ((ImageView)ctnView).setImageResource(fallbackImageRes);
        }
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so a page with a single dot keeps its row
        // hidden but still taking space.
        container.addView(ctnView);
        //只有emo张数大约一条，才显示indicator.
        container.setVisibility(container.getChildCount()>1?0:4);
    }
    /**
     * 添加一个表情页面到pager中.
     */
    public void addPage(View contentView, int counter, String tabText) {
        boolean first;
        LinearLayout container = null;
        WorkSpaceView ws;
        // Any counter at or past the page count makes a new page appended at the end, so counter 5
        // with two pages creates the third page, not the sixth.
        if (counter>=pager.getChildCount()) {
	        //该页还没有添加，新建一个页面.
	        LinearLayout pageContainer = new LinearLayout(getContext());
	        pageContainer.setOrientation(LinearLayout.VERTICAL);
	        pageContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    	container = new LinearLayout(getContext());
	    	//表情页面总是个WorkSpaceView
			ws = new WorkSpaceView(getContext());
			//每次添加新的表情页的时候，同时也添加一个EmoPageListener来更新
			//indicator.
			ws.setScreenListener(new EmoPageListener(this, container));
	        ws.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	        pageContainer.addView(ws, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));        
	        //indicator是一个水平的传送带(LinearLayout)
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        container.setGravity(Gravity.CENTER);
			container.setPadding(0, 8, 0, 8);
			container.setLayoutParams(lp);
	        pageContainer.addView(container);
	        //每次添加新的表情page，总是往pager中添加一个pageContainer.
	        //而这个pageContainer总是包含了表情页和indicator.
	        pager.addView(pageContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	        //每次添加新的表情页，总是在tabbar中添加一个button.
	        Button tab = (Button)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emo_tab_btn, null);
	        tab.setText(tabText);
	        tab.setPadding(0, 0, 0, 0);
	        tab.setOnClickListener(this);
	        tab.setGravity(Gravity.CENTER);
	        // Only the first two tabs get the left and right small-button backgrounds; others keep
	        // the inflated layout's background.
	        if (counter == 0){
	            tab.setBackgroundResource(R.drawable.btn_small_left);
	        } else if (counter == 1){
	            tab.setBackgroundResource(R.drawable.btn_small_right);
	        }
	        // The very first tab starts disabled, which onClick treats as the current-tab marker.
	        if (tabBar.getChildCount() == 0){
	            tab.setEnabled(false);
	        }
	        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        tabParams.weight = 1;
			tabBar.addView(tab, tabParams);
			first = true;
        } else {
            //获得对应的表情页.
	        ViewGroup pageContainer = (ViewGroup)pager.getChildAt(counter);
	        ws = (WorkSpaceView)pageContainer.getChildAt(0);
	        container = (LinearLayout)pageContainer.getChildAt(1);
	        first = false;
        }
        ws.addView(contentView);
        addIndicator(container, first);
    }
    /**
     * Buttons are matched by identity, so a view that is not in tabBar enables every tab and
     * leaves the page unchanged.
     */
    public void onClick(View view) {
        for (int i =0 ; i<tabBar.getChildCount();i++)
        {
            Button testBtn = (Button)tabBar.getChildAt(i);
            if (testBtn != view)
            {
                testBtn.setEnabled(true);
            } else
            {
                //select the new tab.
                pager.setDisplayedChild(i);
                currentPage = i;
                testBtn.setEnabled(false);
            }
        }
        return;
    }
}
