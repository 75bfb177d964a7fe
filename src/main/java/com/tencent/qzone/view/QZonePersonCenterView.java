/*
 * Drives a user's personal page: a header with avatar, a user summary and tab labels sits above a
 * ListView whose rows show that user's moods, blogs, guest messages or albums. refresh is the main
 * entry. It reads the target user and tab from the message bundle through setParam and reacts to
 * the message code. It then pulls the tab's list from the shared data singletons, wraps each item
 * in a PersonCenterNode and hands the nodes to PersonCenterListAdapter, which builds rows through
 * PersonCenterListItemView. Scrolling or selecting near the end calls getMoreList, and
 * isRefreshing blocks repeat requests until the next refresh clears it. With the back menu on,
 * backStack keeps a mood list and lock flag per visited user, so onBack can redraw the previous
 * user without reloading.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cannon.Album;
import cannon.BlogTitle;
import cannon.GuestMessage;
import cannon.MessageReply;
import cannon.Mood;
import cannon.Profile;

import com.tencent.qq.R;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.QZoneSinglePhotoActivity;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * QZone个人主页 上部为用户个人信息及四个tab按钮, 点击tab切换下部列表显示的内容
 * 可根据user切换显示的信息, 可根据tab切换列表的数据及列表项的点击响应
 */
public class QZonePersonCenterView extends QZoneBaseView {
    /**
     * Same context passed to the base constructor; here it is used only for the empty-album Toast.
     */
    private Context mC = null;

    /**
     * 当前显示的user的QQID
     */
    public int qqid = -1;
    /**
     * 个人信息数据
     */
    private Profile profile;
    /**
     * 心情tab的数据
     */
    private List<Mood> moodlist;
    /**
     * 日志tab的数据
     */
    private List<BlogTitle> blogList;
    /**
     * 相册tab的数据
     */
    private List<Album> albumList;
    /**
     * 留言tab的数据
     */
    private List<GuestMessage> messageList;
    /**
     * 空间锁定页是否显示
     */
    public boolean isLock = false;
    /**
     * 是否显示返回按钮并使用返回栈
     */
    boolean isBackMenu = false;  
    /**
     * 当前显示的tab是哪一个,可以为:
     * 0--心情,1--日志,2--资料,3--留言,4--相册
     */
    private int curtab = 0;

    /**
     * Applies a navigation bundle. A positive "qqid" switches the shown user and takes "tab" with
     * it; getInt yields 0, the mood tab, when that key is absent. A zero or missing id leaves
     * user, tab and back-menu state untouched. The back-menu flag resets to false unless the
     * bundle carries "isbackmenu", and the user is pushed onto backStack only when the flag ends
     * up true. The adapter's row type is synced to the tab even when the id is ignored.
     */
    void setParam( Bundle data )
    {
    	if( data != null )
    	{
	    	int id = data.getInt( "qqid" );
	    	int tab = data.getInt( "tab" );
	    	
	    	if( id > 0 )
	    	{
	    		qqid = id;
	    		curtab = tab;
	    		
	    		isBackMenu = false;
	    		if( data.containsKey( "isbackmenu" ) )
	    			isBackMenu = data.getBoolean( "isbackmenu" );
	    		
	    		if( isBackMenu )
	    			pushStack( qqid );
	    	}
	    	listAdapter.setMType( getCurtab() );
    	}
    }
    
    /**
     * Moves the entry for qqid to the end of backStack, which acts as the top. For example, [A, B,
     * C] pushed with B becomes [A, C, B], and pushing D gives [A, B, C, D]. The re-added entry is
     * a new object. It carries the lock flag of the removed entry (false when the user was not
     * stacked) and whatever mood list moodData holds for that user, which may be null.
     */
    void pushStack(int qqid )
    {
    	int size = backStack.size();
    	//移除已存在的同一qqid的项, 再加到栈顶
    	PersonPageCache one = new PersonPageCache();
    	for( int i = 0 ; i < size ; i ++ )
    	{
    		PersonPageCache pcache = backStack.get( i );
    		if( qqid == pcache.qqid )
    		{
    			// Breaking right after the removal matters: the loop bound was taken before the
    			// list shrank, so continuing could index past its end.
    			one = backStack.remove( i );
    			break;
    		}
    	}
    	
    	if( one != null )
    	{
    		boolean lock = one.isLock;
    		one = new PersonPageCache();
    		one.qqid = qqid;
    		one.moodlist = moodData.getMoodList( qqid );
    		one.isLock = lock;
    		backStack.add( one );
    	}
    }
    
    /**
     * Shared data singletons fetched in the constructor; every tab's list, totals and load-more
     * requests go through them, keyed by qqid.
     */
    private QZoneUserInfoData userInfoData;
    private QZMoodData moodData;
    private QZoneBlogData blogData;
    private QZAlbumData albumData;
    private QZoneMessageData messageData;
    private QZonePortraitData portraitData;
    /**
     * 根布局
     */
    private ViewGroup root;
    /**
     * 列表头部, 包含个人信息及tab
     */
    private ViewGroup listHeader;
    /**
     * 列表
     */
    private ListView list;

    private LayoutInflater inf;
    /**
     * list的适配器
     */
    private PersonCenterListAdapter listAdapter;
	/**
	 * Lock overlay inside root; showLockedPage shows it, while reset and showUnLockPage hide it.
	 */
	ViewGroup lockspaceViewgroup;
    TextView txtTabMood;
    TextView txtTabBlog;
    TextView txtTabProf;
    TextView txtTabAlbum;
    TextView txtTabMessage;

    /**
     * Header text area holding the nickname line and the gender, age, sign and city line.
     */
    private TextView txtUserInfo;

    /**
     * 上部个人信息区的头像
     */
    ImageView imgUserIcon;
    /**
     * 列表底部的加载更多
     */
    private ViewGroup footRefresh;

    /**
     * tab的索引
     */
    public static final int TAB_MOODLIST = 0;
    /**
     * These values are shared by curtab, the adapter's row type and the switch statements.
     * refresh, onMenuRefresh and getMoreList switch on the literal numbers 0, 1, 3 and 4, which
     * must stay equal to these constants.
     */
    public static final int TAB_BLOGLIST = 1;
    public static final int TAB_PROFILELIST = 2;
    public static final int TAB_MESSAGELIST = 3;
    public static final int TAB_ALBUMLIST = 4;
    /**
     * list上对相册项的点击
     */
    private AdapterView.OnItemClickListener ablumListener = new AdapterView.OnItemClickListener() {
        
        // Positions count the non-selectable header as 0, so row n maps to albumList index n-1.
        // Positions past the list, such as a load-more footer at size+1, are ignored.
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
        	//0是列表头
            if( position < 1 || position > albumList.size() ) return;
            
            Album abm = albumList.get( position - 1 );
        	String abmid = abm.getAlbumid();
        	int abmuin = abm.getUin();
        	int photoNum = abm.getTotal();
        	
        	// An album with zero photos only shows a toast. Otherwise the photo activity intent is
        	// not started here; it is posted to the handler as message 100, with the intent as the
        	// message's obj.
        	if( photoNum == 0 )
        	{
        		Toast toast  = Toast.makeText(mC, "相册为空", Toast.LENGTH_SHORT);
        		toast.show();        		
        	}
        	else
        	{
    			Intent photointent = new Intent( c, QZoneSinglePhotoActivity.class );
    			photointent.putExtra( "QZ_ALBUM_USERNAME", ProfileModel.getNickname( abmuin )  );
    			photointent.putExtra( "QZ_uin", abmuin );
    			photointent.putExtra( "QZ_ALBUM_ID", abmid );
    			photointent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
    			Message m = handler.obtainMessage( 100, photointent );
    		    handler.sendMessage( m );   
        	}
      }
    };
    /**
     * list上对日志项的点击
     */
    private AdapterView.OnItemClickListener blogListener = new AdapterView.OnItemClickListener() {
        
        // Uses the same header offset as the album listener. It shows the waiting progress first,
        // then asks for the blog view with the blog id, author, title and author nickname.
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            //0是列表头
            if( position < 1 || position > blogList.size() ) return;
            
            BlogTitle blog = blogList.get( position - 1 );
            Bundle bundle = new Bundle();
            bundle.putInt( "blogid", blog.getBlogid() );
			bundle.putInt( "authorid", blog.getUin() );
			bundle.putString( "title", blog.getTitle() );
            bundle.putString( "username", ProfileModel.getNickname( blog.getUin() ) );
            new QZonePrograssCMD( handler, true, getString( R.string.refresh_wating ) ).excute();
            new QZoneShiftViewCMD( QZoneContant.QZONE_BLOG_FEED_VIEW, bundle, handler )
                    .excute();
        }
    };
    /**
     * list上对心情项的点击
     */
    private AdapterView.OnItemClickListener moodListener = new AdapterView.OnItemClickListener() {
        
        // Passes the mood's owner, id, text, nickname and raw publish time to the mood view.
        // Unlike the blog listener, no progress is shown here.
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            //0是列表头
            if( position < 1 || position > moodlist.size() ) return;
            Mood mood = moodlist.get( position - 1 );
            Bundle bundle = new Bundle();
            bundle.putInt( "buid", mood.getUin() );
            bundle.putString( "moodid", mood.getTid() );
            bundle.putString( "MOOD_TEXT", mood.getContent() );
            bundle.putString( "MOOD_USERNAME", mood.getNickname() );
            bundle.putInt( "MOOD_TIME", mood.getPubdate() );
			new QZoneShiftViewCMD( QZoneContant.QZONE_MOOD_FEED_VIEW, bundle, handler )
					.excute();
        }
    };
    /**
     * list上对留言项的点击
     */
    private AdapterView.OnItemClickListener messageListener = new AdapterView.OnItemClickListener() {
    	// The bundle carries the poster under both "uin" and "messageuin" and the name under both
    	// "messageUserName" and "username". spaceUin is the page owner qqid, not the poster.
    	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    	{
    		//0是列表头
    		if( position < 1 || position > messageList.size() ) return;
    		GuestMessage gm = messageList.get( position - 1 );
    		Bundle bundle = new Bundle();
    		bundle.putInt( "uin", gm.userid );
    		bundle.putInt( "messageuin", gm.userid );
    		bundle.putString( "messageUserName", gm.username );
    		bundle.putString( "username", gm.username );
    		bundle.putInt( "msgid", gm.msgid );
    		bundle.putInt( "spaceUin", qqid );
    		bundle.putString( "message", gm.content );
    		bundle.putInt( "pubdate", gm.pubdate );
    		new QZoneShiftViewCMD( QZoneContant.QZONE_MESSAGE_FEED_VIEW, bundle, handler )
    		.excute();
    	}
    };
    
    /**
     * 滚动到底部且有更多数据时为true
     */
    private volatile boolean shouldRefresh = false;
    private AbsListView.OnScrollListener listRefresh = new AbsListView.OnScrollListener() {
        
        // Runs on every scroll callback. shouldRefresh is cleared first and set again only while
        // the last item is visible and bHaveMore reports more data. For example, first 5 plus
        // visible 6 equals a total of 11 (header and footer included), so the bottom has been
        // reached. The footer is attached at most once, giving a visible loading row.
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount )
        {
        	shouldRefresh = false;
            //滚动到底部时,如果有更多的数据,显示加载更多
            if( firstVisibleItem + visibleItemCount == totalItemCount )
            {
                if( bHaveMore() )
                {
                	if( list.getFooterViewsCount() == 0 )
                	{
                		addRefreshfoot();
                	}
                	shouldRefresh = true;                	
                }
            }
        }
        
        // Loading waits until scrolling settles to idle, so a fling past the bottom triggers a
        // single getMoreList call. isRefreshing is set before the call and is cleared only by
        // refresh, which blocks a second request in the meantime.
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
        	//滚动停止且未在加载时,加载更多数据
            if( shouldRefresh && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshing == false)
            {
            	isRefreshing = true;
            	getMoreList();
            }
        }
    };
    
    
    /**
     * 是否正在加载数据
     */
    private volatile boolean isRefreshing = false;
    /**
     * 选中项接近列表底部时自动加载更多
     */
    private AdapterView.OnItemSelectedListener listSelectRefresh = new AdapterView.OnItemSelectedListener()
    {

		public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
		{
			// getCount includes the header and any footer. With a count of 12, selecting position
			// 10 or 11 starts a load, guarded by the same isRefreshing flag as the scroll
			// listener.
			if( position >= list.getCount() - 2 )
			{
				if( isRefreshing == false )
				{
					isRefreshing = true;
					getMoreList();
				}
			}			
		}

		public void onNothingSelected( AdapterView<?> parent )
		{
		}
    	
    };
    
    /**
     * Grabs the data singletons and creates an empty backStack before initUI, so the views,
     * adapter and stack all exist before any refresh call.
     */
    public QZonePersonCenterView( Context c, Handler handler )
    {
        super( c, handler );
        this.mC = c;
        moodData = QZMoodData.getInstance();
        blogData = QZoneBlogData.getInstance();
        albumData = QZAlbumData.getInstance();
        messageData = QZoneMessageData.getInstance();
        userInfoData = QZoneUserInfoData.getInstance();
        portraitData = QZonePortraitData.getInstance();
        backStack = new ArrayList<QZonePersonCenterView.PersonPageCache>( 0 );
        
        initUI();
     }

    public ListView getList()
    {
    	return this.list;
    }

    /**
     * 初始化界面
     */
    private void initUI()
    {
        // Builds the view tree once. The header is added before setAdapter, as older ListView
        // versions require, and is marked not selectable.
        inf = LayoutInflater.from( c );
        root = ( ViewGroup )inf.inflate( R.layout.personcenter, null );
        lockspaceViewgroup = ( ViewGroup )root.findViewById( R.id.LinearLayoutLock );
        list = ( ListView )root.findViewById( R.id.ListViewPersonCenter );
        listHeader = ( ViewGroup )inf.inflate( R.layout.personcenterheaderview, null );
        this.list.addHeaderView( listHeader, null, false );
        listAdapter = new PersonCenterListAdapter( getCurtab() );
        list.setAdapter( listAdapter );

        list.setOnScrollListener( listRefresh );
        list.setOnItemSelectedListener( listSelectRefresh );
        // The footer is inflated against the list so it gets the right layout params, but it is
        // not attached; addRefreshfoot attaches it on demand.
        footRefresh = ( ViewGroup )inf.inflate( R.layout.listfootrefresh, list, false );

        imgUserIcon = ( ImageView )listHeader.findViewById( R.id.ImageViewUserIcon );
        
        txtUserInfo = ( TextView )listHeader.findViewById( R.id.TextViewUserInfo );
        txtTabMood = ( TextView )listHeader.findViewById( R.id.TextViewTabMood );
        txtTabBlog = (TextView) listHeader.findViewById( R.id.TextViewTabBlog );
        txtTabMessage = (TextView) listHeader.findViewById( R.id.TextViewMessage );
        txtTabAlbum = (TextView) listHeader.findViewById( R.id.TextViewTabAlbum );
        ViewGroup group = (ViewGroup) root.findViewById( R.id.bottomButtons );
        
        // Tabs do not switch in place. Each click sends the same user, the back-menu flag and the
        // new tab index through a shift-view command, using the bundle keys that setParam reads.
        txtTabMood.setOnClickListener( new View.OnClickListener() {
            
            public void onClick( View v )
            {
            	Bundle bundle = new Bundle();
            	bundle.putInt( "qqid", qqid );
            	bundle.putInt( "tab", TAB_MOODLIST );
            	bundle.putBoolean( "isbackmenu" , isBackMenu);
                new QZoneShiftViewCMD( QZoneContant.QZONE_PERSON_HOME_VIEW, bundle , handler).excute();
            }
            
        } );
        
        txtTabBlog.setOnClickListener( new View.OnClickListener() {
            
            public void onClick( View v )
            {
            	Bundle bundle = new Bundle();
            	bundle.putInt( "qqid", qqid );
            	bundle.putInt( "tab", TAB_BLOGLIST );
            	bundle.putBoolean( "isbackmenu" , isBackMenu );
                new QZoneShiftViewCMD( QZoneContant.QZONE_PERSON_HOME_VIEW, bundle , handler).excute();
            }
            
        } );
        
        txtTabMessage.setOnClickListener( new View.OnClickListener() {
        	
        	public void onClick( View v )
        	{
        		Bundle bundle = new Bundle();
        		bundle.putInt( "qqid", qqid );
        		bundle.putInt( "tab", TAB_MESSAGELIST );
            	bundle.putBoolean( "isbackmenu" , isBackMenu);
        		new QZoneShiftViewCMD( QZoneContant.QZONE_PERSON_HOME_VIEW, bundle , handler).excute();
        	}
        	
        } );
        
        txtTabAlbum.setOnClickListener( new View.OnClickListener() {
        	
        	public void onClick( View v )
        	{
        		Bundle bundle = new Bundle();
        		bundle.putInt( "qqid", qqid );
        		bundle.putInt( "tab", TAB_ALBUMLIST );
            	bundle.putBoolean( "isbackmenu" , isBackMenu);
        		new QZoneShiftViewCMD( QZoneContant.QZONE_PERSON_HOME_VIEW, bundle , handler).excute();
        	}
        	
        	} );
    }

    public void onDestroy()
    {
 
    }
    
    public void onOrientationChange( int w, int h )
    {
       
    }
    
    /**
     * 清除所有tab的背景
     */
    void resetalltabs()
    {
    	// Color.alpha(0) is 0, a fully transparent colour. Setting it clears the highlight
    	// drawable that refresh puts on the active tab.
    	txtTabBlog.setBackgroundColor(Color.alpha( 0 ));
    	txtTabMessage.setBackgroundColor(Color.alpha( 0 ));
    	txtTabAlbum.setBackgroundColor(Color.alpha( 0 ));
    	txtTabMood.setBackgroundColor(Color.alpha( 0 ));
    }

    /**
     * Handles a message for this page and returns the page title, or null when nothing is drawn.
     * Order matters: the overlay is hidden and the bundle applied first, so the code switch below
     * sees the new user and tab. A non-positive qqid stops here.
     */
    public String refresh( Message msg )
    {
    	reset();
    	setParam( msg.getData() );
        String ret = null;
        int sessionid = msg.what;
        if( qqid <= 0 )
        	return ret;
        
        if( isBackMenu )
        {
            // With the back menu on, the bottom bar is replaced by a back button wired to onBack.
            // This is rebuilt on every refresh that gets this far.
            ViewGroup bottoms = (ViewGroup) root.findViewById( R.id.bottomButtons );
            ViewGroupBarFacade vf = QZoneUIUtil.CreateBackBtotom( c, this.handler, new View.OnClickListener(){
				public void onClick( View v )
				{
					onBack();
				}
            });
            bottoms.removeAllViews();
            bottoms.addView( vf.getViewInstance() );
        }
        switch( sessionid )
        {
        case 303:
          break;
        case 901:
        	showLockedPage();
        	break;
        //刷新当前tab的数据
        case 3001:
			// Code 3001 only asks the current tab's data object for fresh data and shows progress.
			if( getCurtab() == TAB_MOODLIST )
			{
				moodData.updateMoodList( qqid );
			}
			
			if( getCurtab() == TAB_BLOGLIST)
			{
				blogData.updateBlogTitleList( qqid );
			}
			
			if( getCurtab() == TAB_MESSAGELIST )
			{
				messageData.updateGetMessageList( qqid );
			}
			
			if( getCurtab() == TAB_ALBUMLIST )
			{
				albumData.updateGetAlbumList( qqid );
				
			}
			showProgress();
			// Returns null without touching the list; the requested data is drawn only on a later
			// refresh.
			return null;
        //不是当前tab的数据则不处理
        case 3052:
        	// Codes 3052, 3062, 3082 and 3083 are dropped unless the mood, blog, message or album
        	// tab respectively is the one showing.
        	if( getCurtab() != TAB_MOODLIST )
        		return null;
        	break;
        case 3062:
        	if( getCurtab() != TAB_BLOGLIST )
        		return null;
        	break;
        case 3080:
        	// Code 3080 is handled only while the load-more footer is attached, i.e. while a
        	// getMoreList request may be pending.
        	if( !haveFootRefresh() )
        		return null;
        	break;
        case 3082:
         	if( getCurtab() != TAB_MESSAGELIST )
         		return null;
         	break;
        case 3083:
        	if( getCurtab() != TAB_ALBUMLIST )
        		return null;
        	break;
        default:
        	 // Any other code clears the tab highlights and installs a new adapter built with the
        	 // current tab, so new rows inflate the layout for that tab's type.
        	 resetalltabs();
            listAdapter = new PersonCenterListAdapter( getCurtab() );
             list.setAdapter( listAdapter );
             break;
        }
        
        // From here on the current tab's data is drawn. The footer is removed and isRefreshing is
        // cleared, so scrolling can request the next page.
        list.removeFooterView( footRefresh );
        isRefreshing = false;
        //根据tab显示列表数据
        switch( getCurtab() )
        {
        //心情
        case 0 :
        	// A null list means the data has not arrived yet, so progress is shown. An empty list
        	// leaves the adapter's rows as they were, since setData runs only when there are
        	// items.
        	moodlist = moodData.getMoodList( qqid );
        	// Stores this mood list and the lock flag in the user's backStack entry, where onBack
        	// later finds them.
        	updateCache();
        	if( moodlist == null )
        	{
        		showProgress();
        	}
        	else
        	{
        		if( moodlist.size() > 0 )
        		{
        				ArrayList<PersonCenterNode> list = new ArrayList<PersonCenterNode>();
        				for( Mood m : moodlist )
        				{
        					PersonCenterNode node = new PersonCenterNode();
        					node.setData( m ,c );
        					list.add( node );
        				}
        				showUnLockPage();
                     listAdapter.setData( list );
                     // The click listener is swapped together with the data, so taps resolve
                     // against the list that is now shown.
                     getList().setOnItemClickListener( moodListener  );
        		}
        	}
        	txtTabMood.setBackgroundResource( R.drawable.homepagetab );
        	break;
        //日志
        case 1:
			blogList = blogData.getBlogTitleList(qqid);
			if (blogList == null) 
			{
				showProgress();
			} 
			else 
			{
				if (blogList.size() > 0) 
				{
					ArrayList<PersonCenterNode> list = new ArrayList<PersonCenterNode>();
					for (BlogTitle m : blogList) 
					{
						PersonCenterNode node = new PersonCenterNode();
						node.setData(m);
						list.add(node);
					}
					showUnLockPage();
					listAdapter.setData(list);
					getList().setOnItemClickListener(blogListener);
				}
			}
			txtTabBlog.setBackgroundResource(R.drawable.homepagetab);
			break;
        //留言
        case 3:
        	messageList = messageData.getMessageList( qqid );
        	if( messageList == null )
        	{
        		showProgress();
        	}
        	else
        	{
        		if( messageList.size() > 0 )
        		{
        			ArrayList<PersonCenterNode> list = new ArrayList<PersonCenterNode>();
        			for( GuestMessage m : messageList )
        			{
        				PersonCenterNode node = new PersonCenterNode();
        				node.setData( m, c );
        				list.add( node );
        			}
        			showUnLockPage();
        			listAdapter.setData( list );
        			getList().setOnItemClickListener( messageListener  );
        		}
        	}
        	txtTabMessage.setBackgroundResource( R.drawable.homepagetab );
        	break;
		// 相册
		case 4:
			albumList = albumData.getAlbumList(qqid);
			if (albumList == null) 
			{
				showProgress();
			} 
			else 
			{
				if (albumList.size() > 0) 
				{
					// A list flagged as needing an update is still drawn, while progress signals
					// that newer data was requested.
					if (albumData.isNeedUpdate()) 
					{
						showProgress();
					}
					ArrayList<PersonCenterNode> list = new ArrayList<PersonCenterNode>();
					for (Album m : albumList) 
					{
						PersonCenterNode node = new PersonCenterNode();
						node.setData(m);
						list.add(node);
					}
					showUnLockPage();
					listAdapter.setData(list);
					getList().setOnItemClickListener(ablumListener);
				}
			}
			txtTabAlbum.setBackgroundResource(R.drawable.homepagetab);
			break;
        }

        // The portrait falls back to the bundled usericon when none is available for qqid.
        Bitmap bm = portraitData.getPortrait( qqid );       
        if( bm != null )
        	imgUserIcon.setImageBitmap( bm );
        else
        	imgUserIcon.setImageResource( R.drawable.usericon );
        list.invalidate();
    	// Header text prefers the full profile. Without it, the nickname is shown in bold blue
    	// over a grey placeholder line. With nickname "Ann", characters 0 to 2 get the name
    	// styles, and the grey span runs from 3 to the end, starting at the line break.
    	Profile profile = QZoneUserInfoData.getInstance().getUserInfo( qqid );
    	String nickname = ProfileModel.getNickname( qqid );
    	//get user info
        if( profile != null )
        {
            updateUserInfo( profile );
        }
        //user nick name as backup
        else if( nickname != null  )
        {
        	SpannableString span = new SpannableString( nickname + "\n-- --- ---" ); 
            span.setSpan( new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
            span.setSpan( new AbsoluteSizeSpan( QZoneContant.FONT_SIZE_USERNAME ), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
            span.setSpan( new ForegroundColorSpan( Color.rgb( 55,116,161 ) ), 0, nickname.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            span.setSpan( new ForegroundColorSpan( Color.rgb( 117,117,117 ) ), nickname.length(), span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            txtUserInfo.setText( span );
        }
        
        // isLock is still true here only if no branch above called showUnLockPage, so the overlay
        // returns for a page that stayed locked.
        if( isLock )
        {
        	showLockedPage();
        }
        // The title is the nickname followed by the Chinese suffix for "personal home page".
        ret = ProfileModel.getNickname( qqid ) + "的个人主页";

        return ret;
    }
    /**
     * 隐藏锁定页
     */
    private void reset()
    {
    	 // Only hides the overlay. isLock is left unchanged, so refresh can restore the overlay at
    	 // the end.
    	 lockspaceViewgroup.setVisibility( View.GONE );
    }
    /**
     * 用profile数据显示个人信息区
     * @param profile 数据来源
     */
    void updateUserInfo( Profile profile )
    {
         // A profile whose age, sign and birthday are all 0 is treated as empty and leaves the
         // header text unchanged.
         if( profile.age == 0 && profile.astro == 0  && profile.birthday == 0 )
        	 return ;
         
          String username = profile.nickname ;
          String astro = StringUtil.getAstroString( profile.astro );
          String gender = StringUtil.getGender( profile.gender );
          String age = String.valueOf( profile.age ) + "岁";
          CharSequence loc = profile.city;

          // Line one is the name; line two holds gender, age, sign and city separated by two
          // spaces. With name "Ann", characters 0 to 2 get the bold, blue, large styles, and index
          // 3 to the end gets the grey, smaller info styles.
          SpannableString span = new SpannableString( username + "\n" + gender + "  "  + age  + "  " + astro + "  " + loc );
          span.setSpan( new StyleSpan(Typeface.BOLD), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
          span.setSpan( new AbsoluteSizeSpan( QZoneContant.FONT_SIZE_USERNAME ), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
          span.setSpan( new ForegroundColorSpan( Color.rgb( 55,116,161 ) ), 0, username.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
          span.setSpan( new ForegroundColorSpan( Color.rgb( 117,117,117 ) ), username.length(), span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
          span.setSpan( new AbsoluteSizeSpan( QZoneContant.FONT_SIZE_USERINFO ), username.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
                  
          txtUserInfo.setText( span );
          
    }
    
    
    /**
     * 在列表底部添加加载更多
     */
    protected void addRefreshfoot()
    {
    	 // Guarded so repeated scroll callbacks attach the footer at most once.
    	 if( list.getFooterViewsCount() == 0 )
    	 	list.addFooterView( footRefresh );
    }
    
    protected void showProgress()
    {
		// Marks loading before showing progress, so the scroll and selection listeners start no
		// other request until refresh clears the flag.
		isRefreshing = true;
    	new QZonePrograssCMD( handler, true, getString( R.string.refresh_wating ) ).excute();
    }
    /**
     * 当前tab的索引,0是心情，1是日志,3是留言,4是相册
     */
    public int getCurtab()
    {
		return curtab;
	}
	/**
     * 个人信息区下端列表的适配器
     */
   class PersonCenterListAdapter extends BaseAdapter{
	   
	   /**
	    * Rows for the current tab. The list is null until setData runs, and getCount and getItem
	    * treat null as empty.
	    */
	   ArrayList<PersonCenterNode> list;
	   /**
	    * Chooses the row layout in PersonCenterListItemView. A recycled row keeps the layout of
	    * the type it was created with.
	    */
	   private int mType = TAB_MOODLIST;

	   public void clear()
	   {
		   // Empties, in place, the list object given to setData rather than replacing it.
		   if( list != null )
			   list.clear();
	   }
	   /**
	    * 列表项的类型
	    * 可以为TAB_MOODLIST,TAB_BLOGLIST,TAB_PROFILELIST,TAB_MESSAGELIST,TAB_ALBUMLIST
	    */
	   public  int getMType()
	   {
		   return mType;
	   }
	   /**
	    * 列表项的类型
	    * 可以为TAB_MOODLIST,TAB_BLOGLIST,TAB_PROFILELIST,TAB_MESSAGELIST,TAB_ALBUMLIST
	    */
	   public void setMType(int mType) {
		this.mType = mType;
	}
	   public PersonCenterListAdapter( int type )
	   {
		   this.mType = type;
	   }
	   public void setData( ArrayList<PersonCenterNode> list )
	   {
		   this.list = list;
		   notifyDataSetChanged();
	   }

	   /**
	    * 添加心情的列表
	    * @param morelist
	    */
	   public void addMoodList( List<Mood> morelist )
	   {
		   // Appends to the list set by setData, so setData must have run first. Mood and message
		   // nodes receive the outer class's context.
		   for( Mood one : morelist )
		   {
			   PersonCenterNode onode = new PersonCenterNode();
			   onode.setData( one ,c );
			   list.add( onode ); 
		   }
		   notifyDataSetChanged();
	   }
	   /**
	    * 添加日志的列表
	    * @param morelist
	    */
	   public void addBlogList( List<BlogTitle> morelist )
	   {
		   for( BlogTitle one : morelist )
		   {
			   PersonCenterNode onode = new PersonCenterNode();
			   onode.setData( one );
			   list.add( onode );
		   }
		   notifyDataSetChanged();
	   }
	   
	   /**
	    * 添加相册的列表
	    * @param morelist
	    */
	   public void addAlbumList( List<Album> morelist )
	   {
		   for( Album one : morelist )
		   {
			   PersonCenterNode onode = new PersonCenterNode();
			   onode.setData( one );
			   list.add( onode );
		   }
		   notifyDataSetChanged();
	   }
	   
	   /**
	    * 添加留言的列表
	    * @param morelist
	    */
	   public void addMessageList( List<GuestMessage> morelist )
	   {
		   for( GuestMessage one : morelist )
		   {
			   PersonCenterNode onode = new PersonCenterNode();
			   onode.setData( one, c );
			   list.add( onode ); 
		   }
		   notifyDataSetChanged();
	   }
	   
       public int getCount()
       {
           return list == null ? 0 : list.size();
       }

       public Object getItem( int position )
       {
           return list == null ? null : list.get( position );
       }

       public long getItemId( int position )
       {
           // Every row reports id 0; the click listeners work from positions instead.
           return 0;
       }

       public View getView( int position, View convertView, ViewGroup parent )
       {
    	   PersonCenterListItemView viewFrcade;
    	   // Each row view carries its PersonCenterListItemView as its tag, so a convertView can
    	   // be rebound without new view lookups.
    	   if( convertView ==  null )
    	   {
    		   viewFrcade = new PersonCenterListItemView( c, mType, parent );
    		   viewFrcade.getView().setTag( viewFrcade );
    	   }
    	   else
    	   {
    		   viewFrcade = (PersonCenterListItemView)convertView.getTag();
    	   }
    	   // This position is adapter-relative, because ListView has already subtracted the
    	   // header. The click listeners, by contrast, receive positions that count the header.
    	   PersonCenterNode node = list.get( position );
    	   viewFrcade.setData( node );
           return viewFrcade.getView();
       }
   }
    
	/**
	 * 每个列表项
	 */
   class PersonCenterListItemView implements ResNotifier
   {
       public ImageView imgLeft;
       public TextView txtContent;
       public TextView rightText;
       public TextView txtTime;
       public TextView txtName;
       public TextView txtCommentCnt;
       ViewGroup view;
       LayoutInflater inf;
       Context c;
       int mType = TAB_MOODLIST;
       
       public View getView()
       {
           return view;
       }

       public PersonCenterListItemView( Context context, int type ,ViewGroup parent) 
       {
           c = context;
           mType = type;
           inf = LayoutInflater.from( c );
           // Mood, blog, profile and message types share one layout with time and name fields.
           // Albums use a layout with only image, name and count, so txtTime and txtName stay null
           // for album rows.
           switch( mType )
           {
           	case TAB_MOODLIST:
           	case TAB_BLOGLIST:
           	case TAB_PROFILELIST:
           	case TAB_MESSAGELIST:
           		view = ( ViewGroup )inf.inflate( R.layout.personcenterlistitem, parent , false);
           		
           		imgLeft = ( ImageView )view.findViewById( R.id.ImageViewLeft );
           		txtContent = (TextView)view.findViewById( R.id.TextViewContent );
           		txtTime = (TextView)view.findViewById( R.id.TextViewTime );
           		txtCommentCnt = (TextView)view.findViewById( R.id.TextViewCommentCnt );
           		txtName = (TextView)view.findViewById( R.id.TextViewName );
           		break;
           	case TAB_ALBUMLIST:
           		view = ( ViewGroup )inf.inflate( R.layout.albumlistitem, parent , false);
           		imgLeft = ( ImageView )view.findViewById( R.id.albumImage );
           		txtContent = (TextView)view.findViewById( R.id.albumName );
           		txtCommentCnt = (TextView)view.findViewById( R.id.albumNumber );
           		break;
           }
       
       }

       /**
        * Fills the row from a node. The null checks cover album rows, which lack time and name
        * views. The name is shown only on the message tab, which is decided by getCurtab rather
        * than by this row's type.
        */
       public void setData( PersonCenterNode node )
       {
    	   if( txtTime != null )
    		   txtTime.setText( node.time );
    	   txtContent.setText( node.content );
    	   if( getCurtab() == TAB_MESSAGELIST )
    	   {
    		   txtName.setText( node.name );
    		   txtName.setVisibility( View.VISIBLE );
    	   }
    	   else if( txtName != null )
    	   {
    		   txtName.setVisibility( View.GONE );
    	   }
    	   // Moods use replycount and blogs use comment. Messages use "0" unless replies count,
    	   // and albums use "(n)", so an album count is always visible, even "(0)". INVISIBLE
    	   // keeps the hidden count's space in the layout.
    	   if( node.number.equals( "0" ))
    	   {
    		   txtCommentCnt.setVisibility( View.INVISIBLE );
    	   }
    	   else
    	   {
    		   txtCommentCnt.setVisibility( View.VISIBLE );
    		   txtCommentCnt.setText( node.number );
    	   }

           if( node.imgLeftURL != null )
           {
        	   // The url becomes the ImageView tag so onComplete can tell whether this recycled
        	   // row still wants the image. Until the image loads, the default picture is shown.
        	   Bitmap bmLeft = ResLoader.getInSingleton().getImageRes( node.imgLeftURL, this );
        	   imgLeft.setTag( node.imgLeftURL );
	           if( bmLeft != null )
	           {
	        	   imgLeft.setBackgroundDrawable( new BitmapDrawable( bmLeft ) );
	           }
	           else
	           {
	        	   imgLeft.setBackgroundResource( R.drawable.default_person_lit );
	           }
           }
           //没有图片地址: 心情和日志隐藏左侧图片, 其它显示默认图片
           else
           {
        	   // Mood and blog nodes never set an image url, so those rows drop the image
        	   // entirely.
        	   if( getCurtab() == TAB_MOODLIST || getCurtab() == TAB_BLOGLIST)
        	   {
        		   imgLeft.setVisibility( View.GONE );
        	   }
        	   else
        	   {
        		   imgLeft.setBackgroundResource( R.drawable.default_person_lit );
        	   }
           }

       }

       
       /**
        * 图片资源加载完成
        * @param task 加载任务
        * @return
        */
	   public boolean onComplete( ResTask task)
	   {
           // Called when the loader finishes. If the bitmap is now available and this row still
           // shows that url, a list redraw is posted through the handler so getView runs again,
           // and this row stops listening. A row whose tag has moved to another url stays
           // registered. The method returns true in every case.
           Bitmap bmLeft = ResLoader.getInSingleton().getImageRes( task.getMUrl(), this );
           
	       if( bmLeft != null )
	       {
	    	   Object url = imgLeft.getTag();
        	   if( url != null && url.equals( task.getMUrl() ) )
        	   {
		       	   handler.post( new Runnable(){
		        		public void run()
		        		{
		        			listAdapter.notifyDataSetChanged();
		        		}
		        		
		        	});
			       ResLoader.getInSingleton().removeResNotifier( this );
	        	}
	       }
	      
	    return true;
	   }

		public void onError( ResTask task, Exception e )
		{
            // On failure the row just unregisters and keeps the default image.
            ResLoader.getInSingleton().removeResNotifier( this );
		}

   }
   
   
   /**
    * Plain row model. Each setData overload fills only the fields its source provides and leaves
    * the rest null, with type staying -1 unless the node comes from a blog.
    */
   static class PersonCenterNode{
       int type = -1;
       CharSequence content;
       String imgLeftURL;
       String imgRightURL;
       String time;
       String number;
       String name;
       
       public void setData( Mood source ,Context c )
       {
            content = source.content;
            number = String.valueOf( source.replycount );
            // pubdate is in seconds. The long multiply avoids int overflow: for example,
            // 1,300,000,000 s becomes 1,300,000,000,000 ms, far beyond the int maximum of about
            // 2.1 billion.
            time = DateUtil.getDisplayTime(new Date( source.pubdate * 1000L ) );
       }
       public void setData( BlogTitle source  )
       {
            content = source.title;
            number = String.valueOf( source.comment );
            // The read count is appended to the time; a count of 12 adds "  阅读:12次".
            time = DateUtil.getDisplayTime( new Date( source.pubdate * 1000L ) ) + "  阅读:" + source.read + "次";
            type = source.effect;
            
       }
       public void setData( GuestMessage source , Context c )
       {
    	   imgLeftURL = QZonePortraitData.getInstance().getPortraitUrl( source.getUserid() );
           name = source.username;
           // Shown content has the picture placeholder text replaced by the emoticon placeholder.
           content = source.content.replace( "[图片]", "[表情]" );
           // The reply count is shown only when the first reply has a positive uin. Three replies
           // whose first has uin 0 still give "0", which hides the count.
           number = "0";
           //第一条回复有效时才显示回复数
           if( source.replylist.size() > 0)
           {
        	   MessageReply reply = source.replylist.get( 0 );
        	   if( reply.uin > 0 )
        		   number = String.valueOf( source.replylist.size() );
           }
           // The message pubdate goes straight to DateUtil, while the mood and blog dates are
           // converted from seconds in this class.
           time = DateUtil.getDisplayTime( source.pubdate );
       }
       
       public void setData( Album source )
       {
    	   content = source.title;
    	   imgLeftURL = source.getCover();
    	   // The album count is wrapped in brackets; 12 photos give "(12)".
    	   number = "(" + source.getTotal() + ")";
    	   
       }
   }

	/**
	 * Key events are never consumed here.
	 */
	public boolean onKeyDown( int keyCode )
	{
		return false;
	}
	public ViewGroup getView()
	{
		// Root layout built in initUI and handed to whatever hosts this view.
		return root;
	}
	/**
	 * 菜单刷新当前tab的数据
	 */
	public void onMenuRefresh()
	{
        // Requests fresh data for the shown tab and then shows progress. The profile tab (2)
        // requests nothing but still shows progress.
        switch( getCurtab() )
        {
            //心情
            case 0 :
    			{
    				moodData.updateMoodList( qqid );
    			}
            	break;
            //日志
            case 1:
    			if( true )
    			{
    				blogData.updateBlogTitleList( qqid );
    			}
            	break;
            //留言
            case 3:
    			if( true )
    			{
    				messageData.updateGetMessageList( qqid );
    			}
            	break;
    		//相册
            case 4:
    			if( true )
    			{
    				albumData.updateGetAlbumList( qqid );

    			}
            	break;
            
        }
		showProgress();		
	}
	/*
	 * 返回栈中的页面缓存
	 */
	class PersonPageCache
	{
		/**
		 * Per-user snapshot kept in backStack: the mood list and the lock state, which is enough
		 * to redraw the mood tab on return.
		 */
		public int qqid;
		public List<Mood> moodlist;
		public boolean isLock;

		public PersonPageCache()
		{
		}
	}
	
	/**
	 * Visited users in order, with the last entry being the page on screen; entries are pushed
	 * only in back-menu mode.
	 */
	ArrayList<PersonPageCache> backStack= null;

	void updateCache()
	{
		// Copies the current mood list and lock flag into the backStack entry for qqid. When the
		// user has no entry, the values go to a new object outside the stack, so nothing is kept.
		int size = backStack.size();
		PersonPageCache one = new PersonPageCache();
		for( int i = 0 ; i < size ; i ++ )
		{
			PersonPageCache pcache = backStack.get( i );
			if( qqid == pcache.qqid )
			{
				one = pcache;
				break;
			}
		}
		one.moodlist = moodlist;
		one.isLock = isLock;
	}
	
	/*
	 * @see com.tencent.qzone.view.QZoneBaseView#onBack()
	 */
	public boolean onBack()
	{
		// With two or more entries, drops the top and redraws the previous user on the mood tab
		// from the cached list, without fetching; for example, [A, B] pops B and shows A.
		// Otherwise the stack is emptied, and in back-menu mode a message chosen by
		// QZoneTempData.curFrame (1 or 0) is sent. Returns true when the back key was handled
		// here.
		int size = backStack.size();
		if( size > 1 )
    	{
			//移除当前页
			int curpos = size - 1;
			backStack.remove( curpos );
			// size is the count before removal, so size-2 is now the last entry.
			PersonPageCache cache = backStack.get( size - 2);
	    	qqid = cache.qqid;
	    	
	    	//reset current tab
	    	curtab = QZonePersonCenterView.TAB_MOODLIST;
	    	resetalltabs();
	    	txtTabMood.setBackgroundResource( R.drawable.homepagetab );
	    	this.moodlist = cache.moodlist;
	    	
	    	//show list
	    	ArrayList<PersonCenterNode> list = new ArrayList<PersonCenterNode>();
	    	if( cache.isLock )
	    	{
	    		showLockedPage();
	    	}
	    	else
	    	{
	    		showUnLockPage();
		    	// A missing cached list is replaced by an empty one, so the loop runs and the
		    	// adapter is emptied.
		    	if( cache.moodlist == null )
		    		cache.moodlist = new ArrayList<Mood>();
		    	
	    		if( cache.moodlist != null )
	    		{
	    			for( Mood m : cache.moodlist )
	    			{
	    				PersonCenterNode node = new PersonCenterNode();
	    				node.setData( m, c );
	    				list.add( node );
	    			}
	    			listAdapter.setData( list );
	    			getList().setOnItemClickListener( moodListener  );
	    		}
		        Bitmap bm = portraitData.getPortrait( qqid );       
		        if( bm != null )
		        	imgUserIcon.setImageBitmap( bm );
		        else
		        	imgUserIcon.setImageResource( R.drawable.usericon );
		    	Profile profile = QZoneUserInfoData.getInstance().getUserInfo( qqid );
		    	String nickname = ProfileModel.getNickname( qqid );
		    	//get user info
		        if( profile != null )
		        {
		            updateUserInfo( profile );
		        }
		        //user nick name as backup
		        else if( nickname != null  )
		        {
		        	// This fallback header uses italic black for the name, unlike the bold blue
		        	// styling in refresh.
		        	SpannableString span = new SpannableString( nickname + "\n-- --- ---" ); 
		            span.setSpan( new StyleSpan(Typeface.ITALIC), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ); 
		            span.setSpan( new ForegroundColorSpan( Color.BLACK ), 0, nickname.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		            txtUserInfo.setText( span );
		        }
				//刷新标题
				Message msg = handler.obtainMessage( 868686 );
				// The new title travels under "title" in a handler message, because this path has
				// no refresh return value to carry it.
				Bundle bundle = new Bundle();
				bundle.putString( "title", ProfileModel.getNickname(qqid) + "的个人主页" );
				msg.setData( bundle );
				handler.sendMessage( msg );			
	    	}
			return true;
    	}
		backStack.clear();
		if( isBackMenu )
		{
			if( QZoneTempData.curFrame == 1 )
			{
				handler.sendEmptyMessage( 515151 );
			}
			else if( QZoneTempData.curFrame == 0 )
			{
				handler.sendEmptyMessage( 969696 );
			}
			return true;
		}
		return false;
	}
	public boolean haveFootRefresh()
	{
		return list.getFooterViewsCount() > 0;
	}
	/**
	 * 加载当前tab的更多数据, 没有更多时移除列表底部的加载更多
	 */
	protected void getMoreList()
	{
		// Asks the current tab's data singleton for the next page. A false result removes the
		// footer. Tab 2 does nothing.
		switch( getCurtab() )
		{
		case 0:
			if( moodData.updateMoreMoodList( qqid ) == false )
				list.removeFooterView( footRefresh );
			break;
		case 1:
			//更多日志
			if( blogData.updateMoreBlogTitleList( qqid ) == false )
				list.removeFooterView( footRefresh );
			break;
		case 4:
			//更多相册
			if( albumData.updateMoreAlbumList( qqid ) == false )
				list.removeFooterView( footRefresh );
			break;
		case 3:
			//更多留言
			if( messageData.updateMoreMessageList( qqid ) == false )
				list.removeFooterView( footRefresh );
			break;
		default:
			break;
		}
	}
	/**
	 * 当前tab是否有更多的内容
	 * @return 是或否
	 */
  	private boolean bHaveMore()
  	{
  		// Compares the total reported by the data object with the items held: 25 moods in total
  		// with 20 loaded gives true. A null list gives false. Albums ask albumData directly.
  		boolean bHaveMore = false;
  		switch( getCurtab() )
  		{
	  		//mood
  			case 0:
  				if( moodData != null && moodlist != null)
  					bHaveMore = ( moodData.getMoodTotalNum( qqid ) > moodlist.size());
  				break;
  			//blog
  			case 1:
  				if( blogData != null && blogList != null )
  					bHaveMore = ( blogData.getBlogListTotalNum( qqid ) > blogList.size());
  			
  				break;
  			//personmessage
  			case 3:
  				if( messageData != null && messageList != null )
  					bHaveMore = ( messageData.getMessageTotalNum( qqid ) > messageList.size());
  				break;
			// album
			case 4:
				bHaveMore = albumData.haveMore( qqid );
				break;
  		}
  		return bHaveMore;
  	}
  	/**
  	 * 显示锁定页
  	 */
  	void showLockedPage()
  	{
  		 // Shows the overlay above the list and replaces each non-null tab list with an empty one,
  		 // so the click bounds checks and bHaveMore see no items. A list that was never loaded
  		 // stays null. The progress command gets false here, the opposite of the true that
  		 // showProgress passes.
  		 lockspaceViewgroup.setVisibility( View.VISIBLE );
  		 lockspaceViewgroup.bringToFront();
         if( blogList != null )
        	 blogList = new ArrayList<BlogTitle>();
         
         if( albumList != null )
        	 albumList = new ArrayList<Album>();
        
         if( messageList != null )
        	 messageList = new ArrayList<GuestMessage>();
         
         if( moodlist != null )
        	 moodlist = new ArrayList<Mood>();
        
         if( listAdapter != null )
        	 listAdapter.clear();
         
         new QZonePrograssCMD( handler, false , "" ).excute();
         // isLock is set last; refresh checks it after filling the list to decide whether to
         // re-show the overlay.
         isLock = true;
  	}
  	
  	void showUnLockPage()
  	{
  		isLock = false;
		// INVISIBLE here versus GONE in reset: the overlay hidden here still takes layout space.
		lockspaceViewgroup.setVisibility( View.INVISIBLE );    		
  	}


	public boolean onHanlderMessage( Message msg )
	{
		// Only code 901 is acted on, by locking the page; the method returns false for every
		// message.
		switch( msg.what )
		{
		    case 901:
	    		showLockedPage();
		    break;
		}

		return false;
	}

}
