/*
 * Builds a generic screen from intent extras, made of a title, an optional body view or layout id,
 * and the default bar. The title text comes from the "title" resource id when it is non-zero,
 * otherwise from "titleStr". When "bodyStringID" is 1, a fixed HTML text is placed into the
 * body_text view. Nothing is built when restoreState reports that it handled the bundle.
 */
package com.tencent.qq;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class QqViewActivity extends QqActivity
{

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    if (!restoreState(bundle))
    {
      View view = null;
      Intent intent = getIntent();
      int i = intent.getExtras().getInt("title");
      String s = intent.getExtras().getString("titleStr");
      // A non-zero resource id wins over the plain "titleStr" string.
      if (i != 0)
        s = getResources().getString(i);
      view = (View)intent.getExtras().get("bodyView");
      int j = intent.getExtras().getInt("bodyViewID");
      // A missing or zero "bodyViewID" is passed on as -1 rather than 0.
      if (j == 0)
        j = -1;
      View contentView = composeLayout(-1, createTitleView(s), j, view, -1, createDefaultBar());
      
      TextView bodyText = (TextView) contentView.findViewById(R.id.body_text);
      // Only the value 1 fills body_text. That view must exist in the composed layout, otherwise
      // bodyText is null and setText throws.
      if (intent.getExtras().getInt("bodyStringID") == 1)
        bodyText.setText(Html.fromHtml("<h5>\u624B\u673AQQ2011(Android) Beta2 Build0050 </h5><p align=\"right\">               \u793A\u4F8B\u516C\u53F8 \u7248\u6743\u6240\u6709<br>Copyright\u00A92011 <br>Example All Rights Reserved </p><p>\u6B64\u7248\u672C\u9002\u7528\u4E8EAndroid 1.5\u53CA1.5\u4EE5\u4E0A\u64CD\u4F5C\u7CFB\u7EDF\u7CFB\u5217\u624B\u673A\uFF0C\u5BF9\u4E8E\u5728\u5176\u4ED6\u64CD\u4F5C\u7CFB\u7EDF\u5E73\u53F0\u7684\u624B\u673A\u4E0A\u4F7F\u7528\u672C\u8F6F\u4EF6\uFF0C\u51FA\u73B0\u7684\u4EFB\u4F55\u95EE\u9898\uFF0C\u793A\u4F8B\u516C\u53F8\u4E0D\u627F\u62C5\u8D23\u4EFB\u3002</p><p>\u672C\u8F6F\u4EF6\u7684\u4E0B\u8F7D\uFF0C\u5B89\u88C5\u548C\u4F7F\u7528\u5B8C\u5168\u514D\u8D39\uFF0C\u793A\u4F8B\u516C\u53F8\u4E0D\u6536\u53D6\u4EFB\u4F55\u8D39\u7528\uFF0C\u4E0B\u8F7D\u4F7F\u7528\u8FC7\u7A0B\u4E2D\u4EA7\u751F\u7684GPRS\u6570\u636E\u6D41\u91CF\u8D39\u7528\uFF0C\u7531\u8FD0\u8425\u5546\u6536\u53D6\u3002</p><p>\u672C\u8F6F\u4EF6\u7684\u5B89\u88C5\u4F7F\u7528\u53D7\u300A\u793A\u4F8B\u624B\u673AQQ\u8F6F\u4EF6\u8BB8\u53EF\u670D\u52A1\u534F\u8BAE\u300B\u7684\u7EA6\u675F\u3002</p><p>\u5BA2\u670D\u7535\u8BDD\uFF1A<br>0000-00000000</p>"));
      
      setContentView(contentView);
    }
  }
}
