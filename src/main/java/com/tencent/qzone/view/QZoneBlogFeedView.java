/*
 * Shows one blog post with its comment thread and its author's profile header, filled from cached
 * data, and asks for fresh data on refresh. handleMessage is the entry point: it copies the post
 * keys from the message bundle into fields, looks up the cached post, comments and profile in
 * shared singletons, and rebuilds the list with the post header first. When comments aren't cached
 * yet, it schedules a delayed task on a lazily created timer. handleOtherMessage reacts to later
 * events by scrolling, refreshing the profile or scheduling a reload. The title view is kept
 * outside rootView and handed to the parent tab host in getRootView.
 */
package com.tencent.qzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cannon.BlogComment;
import cannon.BlogInfo;
import cannon.Profile;

import com.tencent.qq.MainActivity;
import com.tencent.qq.QQMessageHandler;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.List;
import java.util.Timer;

public class QZoneBlogFeedView extends QZoneBaseView implements View.OnClickListener{
	
	WebView webView = null;
	/**
	 * Together with authorId, this is the key for every blogData lookup and request; both are set
	 * only through loadArguments.
	 */
	int blogId;
	long authorId;
	String username;
	String title;
	String contentHtml;
	String summary;
	ImageView toggleIcon;
	
	TextView headerTitleView;
	TextView headerInfoView;
	TextView commentCountView;
	
	View headerView;
	ViewGroup rootView;
	TextView titleView;
	LinearLayout commentContainer;
	
	QZoneBlogData blogData;
	LayoutInflater inflater;
	
	ScrollView scrollView;
	EditText commentInput;
	
	private boolean argumentsLoaded;
	Bundle arguments;
    InputMethodManager inputMethodManager;
    private boolean dialogShown = false;
    private ReplyDialog replyDialog;
	
	private LinearLayout loadingView;
	Drawable defaultIconDrawable;
	
	private Timer taskTimer;
	
	/**
	 * Creates one Timer on first use and reuses it, so the delayed progress task and the delayed
	 * refresh task share a single timer thread.
	 */
	private Timer getTaskTimer()
	{
		if (taskTimer == null)
			taskTimer = new Timer();
		return taskTimer;
	}
	
	View placeholderView;
	
	/**
	 * Shared by the header and every comment row: full width, height wrapping the content.
	 */
	ViewGroup.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT);
	

	
	public QZoneBlogFeedView(Activity activity,Handler handler)
	{
		super(activity,handler);
		inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				
		blogData = QZoneBlogData.getInstance();
		initViews(activity);
	}
	
	
	/**
	 * Shows the cached portrait for uin when the portrait store returns one, otherwise the bundled
	 * default head image.
	 */
	private void loadPortrait(ImageView imageView, long uin)
	{
		Bitmap bitmap = QZonePortraitData.getInstance().loadPortrait(uin);
		Log.d("sam_debug","1111111111111111111111111111111111");
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			Log.d("sam_debug","222222222222222222222222222222222222");
		}
		else{
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.qzone_default_head));
			Log.d("sam_debug","3333333333333333333333333333333333333333");
		}
	}

	/**
	 * Inflates the three layouts and wires the click handlers; calling it again, as attachActivity
	 * does, replaces every view reference with fresh views from the given activity.
	 */
	private void initViews(Activity activity)
	{
		inflater = LayoutInflater.from(activity);
		headerView = inflater.inflate(R.layout.qzone_blog_content,null);
		placeholderView = inflater.inflate(R.layout.qzone_feed_item,null);
		
		headerTitleView = (TextView)headerView.findViewById(R.id.blog_content_title);
		headerInfoView = (TextView)headerView.findViewById(R.id.blog_content_info);
		commentCountView = (TextView)headerView.findViewById(R.id.blog_comment_count);
		
		rootView = (ViewGroup)inflater.inflate(R.layout.qzone_blog_feeds, null);
		titleView = (TextView)rootView.findViewById(R.id.blog_title);
		loadingView = (LinearLayout)rootView.findViewById(R.id.feed_sync);
		((ViewGroup)titleView.getParent()).removeView(titleView);
		
		commentContainer = (LinearLayout)rootView.findViewById(R.id.blog_comments);
		scrollView = (ScrollView)rootView.findViewById(R.id.blog_content_scroller);
		webView = (WebView)headerView.findViewById(R.id.blog_content_body);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setClickable(false);
		WebView.enablePlatformNotifications();
		
        replyDialog = new ReplyDialog(activity);
        
		Button blogCommentBtn = (Button)rootView.findViewById(R.id.comment_send);
		commentInput = (EditText)rootView.findViewById(R.id.comment_input);
		blogCommentBtn.setOnClickListener(new BlogFeedReplyClickListener(this));
		
		ImageView refreshIcon = (ImageView)rootView.findViewById(R.id.title_right_icon);
		refreshIcon.setOnClickListener(this);
		
		toggleIcon = (ImageView)rootView.findViewById(R.id.title_center_icon);
		defaultIconDrawable = toggleIcon.getDrawable();
		toggleIcon.setOnClickListener(this);
		
        ImageView buttonClose = (ImageView) rootView.findViewById(R.id.titlebar_close);
        buttonClose.setOnClickListener(this);
	}
	
	/**
	 * Attached to UICore in onHide and in handleMessage, so events reach this view while it is in
	 * use.
	 */
	public final QQMessageHandler messageHandler = new BlogFeedImageHandler(this, context); 
	
	

	
	@Override
	public void load() {
		
	}
	
	
	public void attachActivity(Activity activity){
		initViews(activity);
	}
	

	
	
	
	/**
	 * Does nothing until handleMessage has copied a post body into contentHtml.
	 */
	private void loadContent()
	{
		if (contentHtml != null)
			webView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
	}

	
	/**
	 * Colours only the count inside the fixed sentence: the span starts after the two-character
	 * prefix, so for count "12" it covers characters 2 to 4.
	 */
	public SpannableString buildCommentCountText(String count)
	{
		String title = "共有"+count+"条评论";
		SpannableString str = new SpannableString(title);
		str.setSpan(new ForegroundColorSpan(Color.rgb(0x35,0x7E,0xBE)), "共有".length(), "共有".length()+count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}
	
    @Override
    public void onHide(){
		UICore.attachHandler(messageHandler);
    	loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onDestroy()
    {
    	loadingView.setVisibility(View.GONE);
    	
    }
	
	/**
	 * Returns the label derived from the author name: the profile nickname when a profile is
	 * cached, otherwise the username argument.
	 */
	@Override
	public String handleMessage(Message msg)
	{

		new QZonePrograssCMD(handler,true,getString(R.string.qzone_prograssbar_msg_loading)).sendProgress();
		UICore.attachHandler(messageHandler);
		
		loadArguments(msg.getData());
		
		// A null result means the post isn't cached yet, so only the title and summary passed in
		// the arguments can be shown.
		BlogInfo blog = blogData.getBlogInfo(authorId, blogId);
		if (blog != null)
		{
			String uName = username;
			String t = blog.title;
			contentHtml = blog.content;
			headerTitleView.setText(t);
			
			String pubDate = DateUtil.formatTimestamp(blog.pubDate);
			String headerText = pubDate + " 阅读:"+String.valueOf(blog.read) +" 评论:"+String.valueOf(blog.comment);
			
			headerInfoView.setText(headerText);
			loadContent();
		}else{
			// shows the summary
			headerTitleView.setText(title);
			webView.loadDataWithBaseURL(null, summary, "text/html","utf-8",null);
		}
		// Clearing and re-adding the header keeps the post at the top, so the comments appear
		// after it on each rebuild.
		commentContainer.removeAllViews();	
		commentContainer.addView(headerView,itemLayoutParams);
		
		String uName = username;
		
		List<BlogComment> comments = blogData.getCachedComments(authorId, blogId);
		if (comments != null)
		{
			if(comments.size()>0)
			{
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(buildCommentCountText(String.valueOf(comments.size())));
				for(int i=0;i<comments.size();i++)
				{
					
					
					BlogComment cmt = comments.get(i);
					// Each comment row copies its ids and text into fields of its item view, so
					// the row can act on that comment later without this list.
					BlogCommentItemView feed = new BlogCommentItemView(this,context);
					feed.blogUin = authorId;
					feed.blogId = cmt.blogId;
					feed.commentId = cmt.cmtId;
					feed.commentNick = cmt.userName;
					feed.commentText = cmt.content;
					feed.commentPubDate = cmt.pubDate;
					feed.commentUin = cmt.userId;
					
				    feed.titleView.setText(cmt.content);
					loadPortrait(feed.imageView,feed.commentUin);
					if(cmt.replyList!=null&&cmt.replyList.size()>0){
						// The reply count is appended only when the comment has a non-empty reply
						// list; otherwise the line shows just the date.
						feed.replyCountView.setText(DateUtil.formatTimestamp(cmt.pubDate) + " "+ cmt.replyList.size() +"条回复");
					}else{
						
						feed.replyCountView.setText(DateUtil.formatTimestamp(cmt.pubDate));
					}
					feed.dateView.setText(cmt.userName);
					commentContainer.addView(feed,itemLayoutParams);
					
				}	
			}else
			{
				commentCountView.setVisibility(View.GONE);
			}
			
			// The progress indicator is hidden only when comments were cached; otherwise it stays
			// until the scheduled task runs 5 seconds later.
			new QZonePrograssCMD(handler,false,"").sendProgress();
		}
		else{
			commentCountView.setVisibility(View.GONE);
			Timer timer = getTaskTimer();
			timer.schedule(new BlogFeedProgressTask(this), 5*1000);
		}
   		// Plain username first; the profile branch below can replace it, but buildProfileText
   		// leaves it unchanged when age, astro and birthday are all zero.
   		titleView.setText(uName);
   		
   		Profile profile = QZoneUserInfoData.getInstance().getProfile(authorId);
		if (profile != null)
		{			
			//加载基本信息
			buildProfileText(profile);
			uName = profile.nickname;
		}else{
			if (uName != null)
			{
				// Without a profile, a placeholder second line stands in for the details, and the
				// name keeps the same bold, sized, blue styling that buildProfileText uses.
				String displayName = uName+"\n-- --- ---";
				SpannableString str = new SpannableString(displayName);
				str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, uName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new AbsoluteSizeSpan(QZoneContant.bodyTextSize), 0, uName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new ForegroundColorSpan(Color.rgb(0x37,0x74,0xA1)), 0, uName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new ForegroundColorSpan(Color.rgb(0x75, 0x75, 0x75)), uName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				titleView.setText(str);
			}
		}
		return ProfileModel.diaryLabelOf(uName);
	}
	


	/**
	 * A null bundle leaves every field as it was. A missing key keeps the previous value, except
	 * summary, which is reset instead.
	 */
	void loadArguments(Bundle arguments)
	{
		this.arguments = arguments;
		if (this.arguments != null)
    	{	
			argumentsLoaded = true;
			// Replaces the previous post's page with an empty document before the new keys are
			// read.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			
			if(arguments.containsKey("feedkey"))
			{
				blogData.setFeedKey(arguments.getString("feedkey"));
			}
    		blogId = this.arguments.containsKey("blogid")?this.arguments.getInt("blogid"):blogId;
    		authorId = this.arguments.containsKey("authorid")?this.arguments.getLong("authorid"):authorId;
    		title = this.arguments.containsKey("title")?this.arguments.getString("title"):title;
    		summary = this.arguments.containsKey("summary")?this.arguments.getString("summary"):"";
    		username = this.arguments.containsKey("username")?this.arguments.getString("username"):username;
    	}
	}
	
	/**
	 * Builds a two-line title: the nickname in bold, blue and body size, then gender, age, zodiac
	 * name and city in grey at title size.
	 */
	void buildProfileText(Profile profile)
	{
		if (profile.age != 0 || profile.astro != 0 || profile.birthday != 0)
		{
			String nick = profile.nickname;
			String birthday = StringUtil.zodiacName(profile.astro);
			String gender = StringUtil.genderName(profile.gender);
			String age = String.valueOf(profile.age)+"岁";
			String city = profile.city;
			String displayName = nick+"\n"+gender+"  "+age+"  "+birthday+"  "+city;
			SpannableString str = new SpannableString(displayName);
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new AbsoluteSizeSpan(QZoneContant.bodyTextSize), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.rgb(0x37,0x74,0xA1)), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.rgb(0x75, 0x75, 0x75)), nick.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new AbsoluteSizeSpan(QZoneContant.titleTextSize), nick.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(str);
		}
	}
	


	/**
	 * Only action 4 is handled: it sends message 102, clears the comment input and hides the reply
	 * dialog if it is open.
	 */
	@Override
	public boolean handleAction(int action)
	{
    	if(action==4)
    	{
    		handler.sendEmptyMessage(102);
    		commentInput.setText(null);
    		if(replyDialog.isShowing()){
    			replyDialog.hide();
    		}
    		return true;
    	}else{
    		return false;
    	}
	}

	/**
	 * Requires the context to be an Activity whose parent is a MainActivity; the title view is
	 * installed there as the tab content on each call.
	 */
	@Override
	public ViewGroup getRootView() {
		((MainActivity)(((Activity)context).getParent()))
		.setTabContent(titleView);
		return rootView;
	}


	@Override
	public boolean handleOtherMessage(Message msg) {
		boolean hasHandle = true;
		switch(msg.what){
		// After a successful comment, a reload is scheduled 2 seconds later on the shared timer.
		case 3001:
			QqActivity.showToast((Activity)context, 0, getString(R.string.blog_comment_msg_sucess));
			Timer timer = getTaskTimer();
			timer.schedule(new BlogFeedRefreshTask(this),2000L);
			break;
		case 3002:
			scrollView.fullScroll(scrollView.FOCUS_DOWN);
			break;	
		case 900:
			buildProfileText(QZoneUserInfoData.getInstance().getProfile(authorId));
			// falls through: the message is still reported as unhandled
		default:
			hasHandle = false;	
		}
		return hasHandle;
	}

	/**
	 * shows the progress bar and requests the blog and its comments again
	 */
	@Override
	public void release()
	{
		new QZonePrograssCMD(handler,true,getString(R.string.qzone_prograssbar_msg_loading)).sendProgress();
		// Used by the refresh icon; the results arrive later as messages, and nothing here redraws
		// the view.
		blogData.requestBlogInfo(authorId, blogId);
		blogData.requestFirstCommentPage(authorId, blogId);
	}


	@Override
	public void onClick(View v)
	{
		
        // Hides the soft keyboard for every click before dispatching on the view id.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId())
		{
		case R.id.titlebar_close:
		    handleAction(4);
		    break;
		case R.id.title_center_icon:
		{
			toggleIcon.setPadding(0,0,0,0);
			// While the icon still shows its original drawable, the click opens MainActivity on
			// tab 1 with the activity stack cleared above it. Once the drawable has been changed,
			// the click restores the original and hands over to QQMessageHandler.perform.
			if (toggleIcon.getDrawable() == defaultIconDrawable)
			{
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 1);
				context.startActivity(intent);
				handler.sendEmptyMessage(102);
			
			}else{
				toggleIcon.setImageDrawable(defaultIconDrawable);
				QQMessageHandler.perform(context);
			}
			

			
			break;
		}
		case R.id.title_right_icon:
		{
			release();
			break;
		}
		}
		
	}


}
