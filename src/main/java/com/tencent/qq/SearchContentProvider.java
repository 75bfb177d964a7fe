/*
 * A read-only suggestion provider: query turns the search text into one LIKE pattern and runs it
 * against buddytable in the database from SearchDBTools, returning that cursor directly. insert,
 * delete and update always throw UnsupportedOperationException.
 */
package com.tencent.qq;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.gqq2010.utils.SearchDBTools;

/**
 * System search over the buddies indexed by SearchDBTools. A query matches remark, nickname, their
 * pinyin initials or the uin. Suggestion rows carry the uin as intent data, so a picked
 * suggestion reaches SearchBuddyActivity as CONTENT_URI + "/" + uin.
 */
public class SearchContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tencent.qq.SearchContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The projection is fixed; the projection argument passed to query is not used.
     */
    private static final String[] COLUMNS = { "_id", "suggest_text_1",
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String query = null;
        // An explicit selection argument takes precedence over text taken from the URI path.
        if (selectionArgs != null && selectionArgs.length > 0) {
            query = selectionArgs[0];
        } else if (uri.getPathSegments().size() > 1) {
            // search_suggest_query/<text> from the search box
            query = uri.getLastPathSegment();
        }
        // Blank text, or text equal to the suggest path name itself, gives a null cursor instead
        // of rows.
        if (query == null || query.trim().length() == 0
                || SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
            return null;
        }
        // Example: " ZS " becomes "%zs%", which matches those initials anywhere in a field, such
        // as the pinyin of 张三; the same pattern is bound to all five placeholders.
        String like = "%" + query.trim().toLowerCase() + "%";
        // Rows whose uin column is empty are skipped, and results are ordered by nickname.
        return SearchDBTools.getDatabase().query("buddytable", COLUMNS,
                "suggest_intent_data_id<>'' AND (altername LIKE ? OR nickname LIKE ? OR pinyin_altername LIKE ?"
                        + " OR pinyin_nickname LIKE ? OR suggest_intent_data_id LIKE ?)",
                new String[] { like, like, like, like, like }, null, null, "nickname");
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
