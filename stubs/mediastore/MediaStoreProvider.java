// Stand-in for the device's media store (authority "media"): keeps picture rows (_id, _data,
// datetaken) in memory and answers a query sorted as asked, e.g. "datetaken DESC".
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = {"_id", "_data", "datetaken"};
	private final List<ContentValues> rows = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1L);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This stub ignores projection, selection and selectionArgs and returns every row with all
		// three columns, unlike the device's media store, which applies them.
		List<ContentValues> sorted = new ArrayList<>(rows);
		if (sortOrder != null) {
			String[] order = sortOrder.trim().split("\\s+");
			Comparator<ContentValues> byColumn = Comparator.comparing(row -> (Comparable) row.get(order[0]));
			sorted.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (ContentValues row : sorted) {
			MatrixCursor.RowBuilder values = cursor.newRow();
			for (String column : COLUMNS) values.add(row.get(column));
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
