/*
 * Reads and writes per-download records in the download_info table opened through
 * DownloadDbHelper. save inserts or updates by id, using exists to choose between them, load
 * rebuilds a DownloadInfo from the matching row, and delete removes it. All methods share the one
 * writable database opened in the constructor.
 */
package app.download.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tapdb.monetize.common.apkdownload.internal.DownloadInfo;

/**
 * Download infos store
 * 保存下载相关的属性到SQLite
 */
public class DownloadInfoStore {

    /**
     * Opened once in the constructor and shared by every method; it is public, so callers can also
     * query it directly.
     */
    public SQLiteDatabase database;

    public DownloadInfoStore(Context context) {
        database = new DownloadDbHelper(context).getWritableDatabase();
    }

    /**
     * Synchronized so the exists check and the following insert or update on this instance cannot
     * interleave with another save, which would otherwise leave two rows for one id.
     */
    public synchronized void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.getTitle());
        values.put("id", info.getId());
        values.put("downloadUrl", info.getUrl());
        values.put("filePath", info.getPath());
        values.put("size", info.getSize());
        values.put("downloadedSize", info.getDownloadedSize());
        values.put("downloadState", info.getState());
        values.put("appid", info.getAppid());
        values.put("aaid", info.getAaid());
        values.put("sales", info.getSales());
        values.put("product", info.getProduct());
        // Upsert by id: an existing row is overwritten in full with the current values, otherwise
        // a new row is added.
        if (exists(info.getId())) {
            database.update("download_info", values, "id = ? ", new String[]{
                    info.getId()
            });
        } else {
            database.insert("download_info", null, values);
        }
    }

    public void delete(String id) {
        // The existence check only avoids an empty delete; deleting an absent id would change
        // nothing either way.
        if (exists(id)) {
            database.delete("download_info", "id = ?", new String[]{
                    id
            });
        }
    }

    public DownloadInfo load(String id) {
        Cursor cursor = database.query("download_info", null, " id = ? ", new String[]{id}, null, null, null);
        DownloadInfo info = null;
        // Returns null when no row matches; if several rows share the id, the fields of the last
        // row read win.
        while (cursor.moveToNext()) {
            info = new DownloadInfo();
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
            info.setPath(cursor.getString(cursor.getColumnIndex("filePath")));
            info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            info.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
            info.setState(cursor.getInt(cursor.getColumnIndex("downloadState")));
            info.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
            info.setAaid(cursor.getString(cursor.getColumnIndex("aaid")));
            info.setSales(cursor.getString(cursor.getColumnIndex("sales")));
            info.setProduct(cursor.getString(cursor.getColumnIndex("product")));
        }
        cursor.close();
        return info;
    }

    /**
     * True as soon as one row matches id; the cursor is closed before returning in both cases.
     */
    public final boolean exists(String id) {
        Cursor cursor = database.query("download_info", null, " id = ? ", new String[]{id}, null, null, null);
        boolean exists = false;
        if (cursor.moveToNext()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

}
