/*
 * Lists friends matching a search and opens a chat. A search intent queries SearchContentProvider
 * and shows matches in a list, or an empty-result label when nothing is found. Any other intent is
 * treated as a chosen suggestion: the uin is read from the end of its data URI and a chat window
 * is opened at once. openChat starts the chat window and closes this activity.
 */
package com.tencent.qq;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SearchBuddyActivity extends QqActivity {
	private Intent intent;
    private ListView lvList;
    private TextView txtEmpty;
    
    /**
     * The chat window receives the uin as "id" and 0 as "type".
     */
    void openChat(Long uin)
    {
        Intent intent = new Intent(this, ChatWindowsActivity.class);
        intent.putExtra("id", uin);
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();
    }
    
	 @Override
     protected void onCreate(Bundle savedInstanceState)
     {
		 // Assigned before super.onCreate, so the superclass already sees false while it runs.
		 useSkin = false;
		 super.onCreate(savedInstanceState);		 
         if (!restoreState(savedInstanceState))
         {
             setContentView(R.layout.search_buddy);
             lvList = (ListView)findViewById(R.id.search_list);
             txtEmpty = (TextView)findViewById(R.id.search_empty);
             txtEmpty.setVisibility(View.GONE);
             intent = getIntent();
             if(Intent.ACTION_SEARCH.equals(intent.getAction()))
             {
         	    String query = intent.getStringExtra(SearchManager.QUERY);
         	    runSearch(query);            
             } else {
            	 // The data URI is expected to be CONTENT_URI + "/" + uin, so the text after that
            	 // prefix and slash is the uin. For example CONTENT_URI + "/10001" yields 10001.
            	 // Any other form makes parsing throw.
            	 openChat(Long.parseLong(intent.getData().toString().substring(SearchContentProvider.CONTENT_URI.toString().length() + 1)));
                 finish();            	 
             }            
         }        
     }

    private void runSearch(String query) 
    {
    	// The query text is passed as the only selection argument, and managedQuery ties the
    	// cursor's lifecycle to this activity.
    	Cursor cursor = managedQuery(SearchContentProvider.CONTENT_URI, null, null, new String[] {query}, null);
        // A null or empty cursor only reveals the empty label and leaves the list without an
        // adapter.
        if(cursor == null || cursor.getCount() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            
            txtEmpty.setVisibility(View.GONE);
            String from[];
            int to[];
            // The provider's suggest_text_1 column is shown in each row's text view, and the click
            // listener gets the same cursor to look up the chosen row.
            from = (new String[] { "suggest_text_1" });
            to = (new int[] { R.id.search_item_text });
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,  
                                      R.layout.search_buddy_item, cursor,from,  to);
            lvList.setAdapter(adapter);              
            lvList.setOnItemClickListener(new SearchSuggestionClickListener(this, cursor));
        }
    
    }
    
  
}
