/*
 * Backs the chat window's message list: each row is inflated fresh and styled from a shared Vector
 * of MessageItem, with skin-package styles and drawables preferred over the app's own. Rows with
 * files or group pictures show an ImageTransceiverView, and group pictures are fetched through an
 * ImageTransThreadManager whose tasks are tagged with the current ChatHeader's task id.
 * setMessages must supply the list and header before rows are bound, and the lock field serialises
 * list swaps with binding and counting. Taps on rows and on the copy menu both end in onClick,
 * which reads pendingPosition.
 */
package com.tencent.qq.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.net.ImageTransThread;
import com.tencent.gqq2010.net.ImageTransThreadManager;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.SkinActivity;
import com.tencent.qq.UICore;
import com.tencent.qq.ui.ChatHeader;
import com.tencent.qq.ui.EmoWindow;
import com.tencent.qq.ui.GroupPicDataModel;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.SendRevFileDataModel;
import com.tencent.qq.widget.ImageTransceiverView;
import com.tencent.qq.widget.PercentObj;
import com.tencent.qq.widget.PercentView;
import com.tencent.qq.widget.QqDialog;
import com.tencent.wxplatform.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ChatMsgListAdapter
                               extends
                               BaseAdapter
                               implements
                               View.OnClickListener
                         {
  /**
   * Scans every message's file models in list order and returns the FileMsg of the first one whose
   * fileId equals index. Returns null when the list is missing, empty or has no match.
   */
  public FileMsg findFileMsg(int index)
  {
    if (messages == null || messages.isEmpty()) {
      return null;
    }
    for (MessageItem item : (Vector<MessageItem>) messages) {
      if (item.hasFiles()) {
        for (SendRevFileDataModel model : item.getFiles()) {
          if (index == model.getFileMsg().fileId) {
            return model.getFileMsg();
          }

        }
      }
    }

    return null;
  }

  private LayoutInflater inflater;
  private Vector messages = null;
  /**
   * Guards the messages reference: setMessages swaps it, and bindView and getCount read it while
   * holding this lock.
   */
  private final Object lock = new Object();
  /**
   * Index of the message the copy action works on; -1 means none, and onClick resets it to -1
   * after copying.
   */
  int pendingPosition = -1;
  /**
   * Screen rectangle whose left and top corner showMenu places the popup at.
   */
  Rect bounds = new Rect();
  ChatHeader header = null;
  private float density = 1.0f;
  private ImageTransThreadManager transManager = null;
  private boolean showBackground;
  private Drawable.Callback drawableCallback;
  private boolean editable;
  private Context skinContext;
  QqDialog dialog = null;
  Context context;

  /**
   * The skin context is read from context, which must be a SkinActivity. density and the
   * Drawable.Callback are both passed on to EmoWindow.toSpannable when message text is built.
   */
  public ChatMsgListAdapter(Context context, Context skinContext, boolean showBackground,
      Drawable.Callback no) {
    this.context = context;
    this.skinContext = ((SkinActivity) context).getSkinContext();
    this.showBackground = showBackground;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    density = dm.density;
    drawableCallback = no;
    if (transManager == null) {
      transManager = new ImageTransThreadManager(this.context, 4);
    }

  }

  private View createView(ViewGroup parent) {
    return this.inflater.inflate(R.layout.chatmsg_item, parent, false);
  }
  
  /**
   * Binds one row. The text view shows getText() plus ': ', followed by getSender(), with the
   * first part styled by message type. Self and Buddy rows also put the detail string in the name
   * view, while His_Date rows become plain separators that take no clicks.
   */
  private void bindView(View view, int position) {
    TextView txtmsg = (TextView) view.findViewById(R.id.chat_msg_text);
    TextView txtname = (TextView) view.findViewById(R.id.chatmsg_name);
    View msgBg = (View) view.findViewById(R.id.chat_msg_bg);
    View msgItem = (View) view.findViewById(R.id.chat_msg_item);
    ImageTransceiverView trans = null;

    // Links are detected but not made clickable through the default handling;
    // CustomerLinkMovementMethod handles touches on the text instead.
    txtmsg.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    txtmsg.setLinksClickable(false);
    txtmsg.setMovementMethod(CustomerLinkMovementMethod.getInstance());

    // Held for the whole bind so setMessages cannot swap the list partway through a row.
    synchronized
                (lock) {
      MessageItem.Type type = ((MessageItem) messages.get(position)).getType();
      MessageItem.Position valuePosition = ((MessageItem) messages.get(position)).getPosition();
      String date = ((MessageItem) messages.get(position)).getText();
      // Only non-empty text gets the ': ' separator; for example, "Tom" becomes "Tom: ", which is
      // five characters wide.
      if ((date != null) && (date.length() > 0)) {
        date = date + ": ";
      }

      MessageItem msg = (MessageItem) messages.get(position);

      if (msg != null) {
          // Flag 5 removes the message from the list during binding and shows a yes/no dialog
          // instead. The row is left unbound, and the list is told of the removal.
          if (msg.getFlag() == 5) {
          
          messages.remove(position);
          notifyDataSetChanged();
          // Captured before the dialog so the negative listener still knows the time of the
          // removed message.
          final long time = msg.getTime();
                 QqDialog dialog = new QqDialog(context,
                 R.string.timeout_title, 0,
                  context.getString(R.string.csclient_timeout),
                  context.getString(R.string.yes),
                  context.getString(R.string.no));
                 dialog.show();
                 dialog.setPositiveListener(new RemovedItemPositiveListener(this));
                 dialog.setNegativeListener(new RemovedItemNegativeListener(this, time));
          
          return;
        }

        msg.getIndex();
        msg.getStatus();
        // File rows show the transceiver view (0 is View.VISIBLE) and bind each file model to it
        // in turn.
        if (msg.hasFiles()) {
                     
          trans = (ImageTransceiverView) view.findViewById(R.id.chat_img_trans);
          trans.setVisibility(0);
          for (int i = 0; i < msg.getFiles().length; i++)
          {
            trans.bindFileModel(msg.getFiles()[i]);
            PercentView percent = (PercentView) trans.findViewById(R.id.chat_img_percent);
            PercentObj obj = msg.getFiles()[i].getPercentObj();
            // In edit mode, progress display and auto-update are switched off, so the percent view
            // only shows the status text.
            if (isEditable()) {
              if (obj != null) {
                obj.setShowProgress(false);
              }
              percent.setAutoUpdate(false);
            }
            if (obj != null) {
              percent.setText(obj.getStatusText());
            }
          }

        }
        else if (msg.getGroupPic() != null) {
          trans = (ImageTransceiverView) view.findViewById(R.id.chat_img_trans);
          trans.setVisibility(0);
          SendRevFileDataModel model = groupPicModel(msg.getGroupPic(), position);
          trans.bindFileModel(model);
          ((PercentView) trans.findViewById(R.id.chat_img_percent)).setText(
              model.getPercentObj().getStatusText());
        }
        else {
          ((RelativeLayout.LayoutParams) txtname.getLayoutParams()).addRule(3, R.id.chat_msg_text);
        }
      }

      // The sender string fills the rest of the styled text, and further down it also decides
      // whether the row gets touch and long-click listeners.
      String name = "";
      if (((MessageItem) messages.get(position)).getSender().length() != 0) {
        name = name + ((MessageItem) messages.get(position)).getSender();
      }
      
      SpannableString sss = EmoWindow.toSpannable(date + name,
    		  density, drawableCallback);
      // Each style is looked up by name in the skin package, and getIdentifier returns 0 when the
      // skin lacks that style.
      int _ChatSelfPreference = this.skinContext.getResources().getIdentifier("ChatSelfPreference",
        "style", this.skinContext.getPackageName());

      int _ChatMSGPreference = this.skinContext.getResources().getIdentifier("ChatMSGPreference",
        "style", this.skinContext.getPackageName());

      int _ChatBuddyPreference = this.skinContext.getResources().getIdentifier("ChatBuddyPreference",
        "style", this.skinContext.getPackageName());

      int _ChatDatePreference = this.skinContext.getResources().getIdentifier("ChatDatePreference",
        "style", this.skinContext.getPackageName());

      int _ChatMSGTimePreference = this.skinContext.getResources().getIdentifier("ChatMSGTimePreference",
        "style", this.skinContext.getPackageName());

      switch
                    (type) {
      case Self: {
        // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. The first date.length() characters get
        // the self header style, and any remaining sender part gets the message style.
        sss.setSpan(new TextAppearanceSpan(this.skinContext, _ChatSelfPreference), 0, date.length(), 33);

        if (sss.length() > date.length()) {
          sss.setSpan(new TextAppearanceSpan(this.skinContext, _ChatMSGPreference), date.length(), sss.length(), 33);
        }

        // The detail string goes to the name view and is styled only if the skin defines
        // ChatMSGTimePreference.
        SpannableString time = new SpannableString(((MessageItem) messages.get(position)).getDetail());

        if (_ChatMSGTimePreference != 0) {
          time.setSpan(new TextAppearanceSpan(this.skinContext, _ChatMSGTimePreference), 0, time.length(), 33);
        }

        txtname.setText(time);

        txtmsg.setText(sss);
        break;
      }
      case Buddy: {
        // Same layout as Self, but the header part uses the buddy style.
        sss.setSpan(new TextAppearanceSpan(this.skinContext, _ChatBuddyPreference), 0, date.length(), 33);

        if (sss.length() > date.length()) {
          sss.setSpan(new TextAppearanceSpan(this.skinContext, _ChatMSGPreference), date.length(), sss.length(), 33);
        }

        SpannableString time = new SpannableString(((MessageItem) messages.get(position)).getDetail());

        if (_ChatMSGTimePreference != 0)
          time.setSpan(new TextAppearanceSpan(this.skinContext, _ChatMSGTimePreference), 0, time.length(), 33);
        
        txtname.setText(time);

        txtmsg.setText(sss);
        break;
      }
      // Date separator: backgrounds are cleared on the row and its item view, the name view is
      // hidden (8 is View.GONE), and the item stops taking clicks and focus. As the last case it
      // needs no break.
      case His_Date: {
        SpannableString time = new SpannableString(date);
        view.setBackgroundDrawable(null);
        time.setSpan(new TextAppearanceSpan(this.skinContext, _ChatDatePreference), 0, date.length(), 33);

        txtmsg.setText(time);
        txtname.setVisibility(8);
        View v = (View) view.findViewById(R.id.chat_msg_item);
        v.setBackgroundDrawable(null);
        v.setClickable(false);
        v.setFocusable(false);
      }
      }

      // Date separators skip the bubble background and the listeners set below.
      if (type != MessageItem.Type.His_Date) {
        if (this.showBackground) {
          // Picks the bubble piece for the message's place in its run: top, middle, bottom, or a
          // lone message. Each looks up a drawable of that name in the skin and falls back to the
          // app's own drawable when the id is 0. Only First and Common also show the chat_msg_bg
          // view.
          switch
                        (valuePosition) {
          case First:
            int res = this.skinContext.getResources().getIdentifier("chat_msg_item_top",
              "drawable", this.skinContext.getPackageName());
   
            if (res == 0) {
              view.setBackgroundResource(R.drawable.chat_msg_item_top);
            }
            else {
              view.setBackgroundDrawable(this.skinContext.getResources().getDrawable(res));
            }

             msgBg.setVisibility(View.VISIBLE);
            break;
          case Common:
            res = this.skinContext.getResources().getIdentifier("chat_msg_item_mid",
              "drawable", this.skinContext.getPackageName());
   
            if (res == 0) {
              view.setBackgroundResource(R.drawable.chat_msg_item_mid);
            }
            else {
              view.setBackgroundDrawable(this.skinContext.getResources().getDrawable(res));
            }

             msgBg.setVisibility(View.VISIBLE);
            break;
          case Last:
            res = this.skinContext.getResources().getIdentifier("chat_msg_item_bottom",
              "drawable", this.skinContext.getPackageName());
   
            if (res == 0) {
              view.setBackgroundResource(R.drawable.chat_msg_item_bottom);
            }
            else {
              view.setBackgroundDrawable(this.skinContext.getResources().getDrawable(res));
            }
            break;
          case Single:
            res = this.skinContext.getResources().getIdentifier("chat_list_bg",
              "drawable", this.skinContext.getPackageName());

            if (res == 0) {
              view.setBackgroundResource(R.drawable.chat_list_bg);
            }
            else {
              view.setBackgroundDrawable(this.skinContext.getResources().getDrawable(res));
            }
            break;
          default:
            break;
          }

        }

        // Rows with a sender string get touch, click and long-click handling on both the item and
        // the text view; the long-click listener is bound to this row's position.
        if ((name != null) && (name.length() > 0)) {
          View.OnLongClickListener listener = new ChatMsgLongClickListener(this, position);
          msgItem.setOnTouchListener(new MessageTouchListener(this));
          msgItem.setLongClickable(true);
          msgItem.setOnLongClickListener(listener);
          msgItem.setOnClickListener(this);
          txtmsg.setLongClickable(true);
          txtmsg.setOnLongClickListener(listener);
          txtmsg.setOnClickListener(this);
        }
      }
    }
  }

  /**
   * Shows the message menu (copy) over the row that was long-pressed: bounds holds its place on
   * the screen, pendingPosition its index. The copy item is handled by onClick.
   */
  final void showMenu() {
    final PopupWindow menu = new PopupWindow(context);
    TextView copy = new TextView(context);
    copy.setId(R.id.chat_msg_text);
    copy.setText("复制");
    copy.setPadding(20, 10, 20, 10);
    copy.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        menu.dismiss();
        ChatMsgListAdapter.this.onClick(v);
      }
    });
    menu.setContentView(copy);
    menu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    menu.setFocusable(true);
    menu.setOutsideTouchable(true);
    menu.showAtLocation(((Activity) context).getWindow().getDecorView(),
        Gravity.TOP | Gravity.LEFT, bounds.left, bounds.top);
  }

  /**
   * Asks whether to receive a file. The dialog is kept in the dialog field, and its positive
   * button is routed to this adapter's onClick.
   */
  final void showConfirmDialog() {
    this.dialog = new QqDialog(context, R.string.file_receive_title, 0, 
    context.getString(R.string.cf_string_rev_file), 
    context.getString(R.string.cf_string_rev_ok), 
    context.getString(R.string.cf_general_dialog_cacel));

    this.dialog.setPositiveListener(this);
    this.dialog.show();
  }

  /**
   * The shown part of a group picture row, made on its first bind, which also starts fetching a
   * received picture (GroupPicStateListener follows the transfer).
   */
  private SendRevFileDataModel groupPicModel(GroupPicDataModel pic, int position) {
    // Models are cached per GroupPicDataModel key, so rebinding the same picture reuses its model
    // and starts at most one fetch for it.
    SendRevFileDataModel model = (SendRevFileDataModel) groupPics.get(pic);
    if (model == null) {
      // The model shows the pic_downloading placeholder until the transfer updates it. Its FileMsg
      // path is the photo directory joined with the file key.
      model = new SendRevFileDataModel(BitmapFactory.decodeResource(context.getResources(),
          com.tencent.qq.R.drawable.pic_downloading));
      model.setFileMsg(new FileMsg(1, 30, pic.getFileKey(), pic.getPhotoDir(),
          pic.getPhotoDir() + pic.getFileKey()));
      groupPics.put(pic, model);
      // Pictures of type 1 are not fetched, and nothing is fetched once releaseTransManager has
      // run. header must already be set by setMessages because its task id tags the task. The row
      // position goes with the task, and restartTransfers cancels by that position.
      if (pic.getType() != 1 && transManager != null) {
        transManager.addTask(new ImageTransThread(pic, new GroupPicStateListener(this, model),
            position, header.getTaskId()));
      }
    }
    return model;
  }

  private final Map groupPics = new HashMap();

  /**
   * The list is swapped under lock, so a bind or count sees either the old list or the new one;
   * the header, used for transfer task ids, is set afterwards.
   */
  public void setMessages(Vector list, ChatHeader header)
  {
    synchronized (lock) {
      messages = list;
    }
    this.header = header;
  }

  public void setEditable(boolean b) {
    this.editable = b;
  }

  /**
   * Returns true when any file model of any message has a FileMsg in cancel state, and false for a
   * missing or empty list.
   */
  public boolean hasPendingFile() {
    if (messages == null || messages.isEmpty()) {
      return false;
    }
    for (MessageItem item : (Vector<MessageItem>) messages) {
      if (item.hasFiles()) {
        SendRevFileDataModel[] models = item.getFiles();
        for (SendRevFileDataModel model : models) {
          if (model.getFileMsg().isCancelState()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean isEditable() {
    return this.editable;
  }

  /**
   * Stops the worker threads and drops the manager. Afterwards the transfer queries return 0,
   * restartTransfers does nothing, and group pictures are no longer fetched.
   */
  public void releaseTransManager() {
    if (transManager != null) {
      transManager.stopWorker();
      transManager = null;
    }
  }

  /**
   * Acts only when the manager has tasks under the header's task id. It then cancels, for each
   * index from 0 to size - 1, the task registered with that index and task id, which matches the
   * row position groupPicModel used. It starts no new transfers.
   */
  public void restartTransfers() {
    if (transManager == null) {
      return;
    }
    if (transManager.countByTaskId(this.header.getTaskId()) != 0) {
      if (messages == null || messages.isEmpty()) {
        return;
      }
      for (int i = 0; i < messages.size(); i++)
      {
        transManager.cancelTask(i, this.header.getTaskId());
      }
    }
  }

  /**
   * Number of tasks queued under the current header's task id, or 0 after releaseTransManager.
   */
  public int getHeaderTransState() {
    return transManager != null ? transManager.countByTaskId(this.header.getTaskId()) : 0;
  }

  /**
   * Thread count reported by the manager, or 0 once it has been released.
   */
  public int getTransferCount()
  {
    return transManager != null ? transManager.getThreadCount() : 0;
  }

  @Override
  public int getCount()
  {
    synchronized
                (lock) {
      // Returns 0 until setMessages supplies a list.
      return messages == null ? 0 : messages.size();
    }

  }

  @Override
  public Object getItem(int position)
  {
    return messages == null ? null : messages.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Each call inflates a fresh row rather than reusing convertView, so nothing set by an earlier
    // bind (visibility, layout rules, listeners, backgrounds) carries over. With no list, no row
    // is returned.
    View view = messages == null ? null : createView(parent);
    if (view != null) {
      bindView(view, position);
    }
    return view;
  }

  @Override
  public void onClick(View view) {
    // Gives click feedback first, for every view this adapter listens to.
    UICore.vibrateOnClick(view);
    switch (view.getId())
    {
      case R.id.chat_msg_item:
        // With bubble backgrounds on, item taps are ignored; otherwise the ChatWindowsActivity
        // handles them.
        if (this.showBackground) return;

        ((ChatWindowsActivity) context).onMessageItemClick();

        break;
      // copies the selected message into the input box
      case R.id.chat_msg_text:
        // Both the row's text view and the popup's copy item carry this id, so any tap on message
        // text lands here, and without a pending position it does nothing. The message's sender
        // string, run through EmoWindow.convertToText, replaces the text in the input box.
        if (this.pendingPosition < 0) return;
        String name = ((MessageItem) this.messages.get(this.pendingPosition)).getSender();
        String head = EmoWindow.convertToText(name);
        ((ChatWindowsActivity) context).inputEdit.setText(head);
        // Cleared so a later tap on message text does not copy again.
        this.pendingPosition = -1;
    }
  }
}
