/*
 * Shows one system message whose title, body, time, type and (for some types) link and button
 * caption come from the launching intent's extras. The type picks the layout: exactly "12" gets
 * the mailbox layout with four option rows, and anything else gets a single body view. onCreate
 * fills the header, title and time, then the numeric type decides how the body is shown and
 * whether `url` is set. The click button at the bottom stays visible only when `url` ends up
 * non-empty. parseMailInfo decodes the encoded body used by type 12.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.QQ;

import java.util.StringTokenizer;

public class AdMsgActivity extends QqActivity {
	public String url = null;
	TextView bodyView = null;
	private TextView titleView;
	TextView[] itemViews = null;
    View contentView = null;
    private TextView headerView;
    private TextView timeView;

    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When restoreState returns true, setup stops here and no layout is inflated or filled.
		if (restoreState(icicle))
			return;

		String title = getIntent().getStringExtra("title");
		String body = getIntent().getStringExtra("body");
        String time = getIntent().getStringExtra("time");

        String msgType = getIntent().getStringExtra("msgType");
        // The layout choice compares the raw text, but the switch below uses the parsed number, so
        // only the exact text "12" gets both the mailbox layout and the option rows.
        if (msgType != null && msgType.equals("12"))
            contentView = getLayoutInflater().inflate(R.layout.mailbox, null);
        else
    		contentView = getLayoutInflater().inflate(com.tencent.wxplatform.R.layout.testlogin, null);

		this.setContentView(composeLayout(-1, null, -1, contentView, -1, createDefaultBar()));
        headerView = (TextView) contentView.findViewById(R.id.system_msg_from);
		titleView = (TextView) contentView.findViewById(R.id.system_msg_title);
        timeView = (TextView) contentView.findViewById(R.id.system_msg_time);
        bodyView = (TextView) contentView.findViewById(R.id.system_msg_body);

        // findViewById returns null when the inflated layout lacks the id, so each view is checked
        // before use.
        if (headerView!=null)
            headerView.setText("系统消息");
		if (titleView != null)
			titleView.setText(title);
        if (timeView != null) {
            if (time == null || time.length() == 0)
                timeView.setText("");
            else
                timeView.setText(time);
        }

		// Button caption, only supplied for message types 9 to 11
		String ret = null;
        // A missing or non-numeric type becomes 0, which reaches the default branch and shows the
        // body unchanged.
        if (msgType == null)
            msgType = "0";
        int nMsgType = 0;
        try {
            nMsgType = Integer.valueOf(msgType);
        } catch (Exception e) { }

		switch (nMsgType) {
		case 9:
		case 10:
		case 11:
			url = getIntent().getStringExtra("url");
			ret = getIntent().getStringExtra("button");
			bodyView.setText(body);
			break;
		case 14:
			url = Config.getUrl((byte) 34, 7,
					"&B_UID=" + QQ.getUin());
			String[] bodyArgs;
            // Text before the first ':' is shown first, and the text after it is split at CR/LF
            // into sender and subject. For example, "Notice:S\r\nT" is shown as "Notice", a blank
            // line, "S", then "T". Any text after a second ':' is ignored.
            bodyArgs = body.split(":");
			StringTokenizer st;
            st = new StringTokenizer(bodyArgs[1], "\r\n");
            String sender = st.nextToken();
            String subject = st.nextToken();
			bodyView.setText(bodyArgs[0] + "\n\n" + sender + "\n" + subject);
			break;
        case 12:
            itemViews = new TextView[4];
            itemViews[0] = (TextView)contentView.findViewById(R.id.sub_option1);
            itemViews[1] = (TextView)contentView.findViewById(R.id.sub_option2);
            itemViews[2] = (TextView)contentView.findViewById(R.id.sub_option3);
            itemViews[3] = (TextView)contentView.findViewById(R.id.sub_option4);
            TitledOptions options = parseMailInfo(body);
            // If the body cannot be parsed, the screen closes before any link is set.
            if (options == null) {
                finish();
                return;
            }
            url = Config.getUrl((byte) 24, 4, "&mailId=" + options.getTitle() + "&foldId=" + options.getIndex());
            String[] optArr = options.getOptions();
            // The options array always has four entries, one for each of the four option views.
            for (int i=0; i<itemViews.length; i++)
                itemViews[i].setText(optArr[i]);
            break;
            default:
                bodyView.setText(body);
                break;
		}

        AdMsgClickListener listener = new AdMsgClickListener(AdMsgActivity.this);

		TextView btn = (TextView) contentView.findViewById(R.id.adclick);
		// Only types 9 to 11 read a caption, and an empty caption keeps the layout's default text.
		if (ret != null && ret.length() > 0)
			btn.setText(ret);
		// The button is hidden but still gets the listener. Types 9 to 11 show it only when the
		// "url" extra is non-empty.
		if ((url == null) || (url.length() == 0))
			btn.setVisibility(View.GONE);
		btn.setOnClickListener(listener);
	}

	// Parses six length-prefixed fields separated by '='; the second field is the folder id itself.
	private static TitledOptions parseMailInfo(String message) {
		String title;
        short fid = 0;
		if (message == null || message.length() <= 0)
			return null;

		if (message.startsWith("=") == false)
			return null;

		String[] item = new String[6];
		int index = 0;
		// Each field is "=<length>=<text>", except field 1, whose number is the folder id and
		// which has no text. For example, "=5=abcde=7==3=xyz…" gives title "abcde", folder id 7,
		// and "xyz" as item 2.
		for (int i = 0; i < 6; ++i) {
			int next = message.indexOf('=', index + 1);
			if (next == -1)
				return null;

			// This skips the '=' at index, which is the start of the current field.
			index++;
			int count = Integer.parseInt(message.substring(index, next));
			switch (i) {
			case 1:
				// The length value is narrowed to short to serve as the folder id, and index moves
				// to the '=' that starts the next field.
				fid = (short) count;
				index = next + 1;
				break;
			default:
				item[i] = message.substring(next + 1, next + 1 + count);
				index = next + 1 + count;
			}
        }
        title = item[0];
        String op1 = item[2];
        String op2 = item[3];
        String op3 = item[4];
        String op4 = item[5];

        if (op1==null || op2==null || op3==null || op4==null)
            return null;

        op1 = op1.trim();
        op2 = op2.trim();
        op3 = op3.trim();
        op4 = op4.trim();

        // The options are reordered as item 4, item 2, item 3, item 5. For example, fields a, b,
        // c, d become c, a, b, d in option views 1 to 4.
        String[] options = {op3, op1, op2, op4};

		return new TitledOptions(title, options, fid);
    }

}
