/*
 * Writes rows of the system_download_manager_task table, one per URL key, through a writable
 * database that is opened in the constructor and closed by its caller.
 */
package app.download.system.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SystemDownloadStore {

    public SQLiteDatabase database;

    public SystemDownloadStore(Context context) {
        database = new SystemDownloadDbHelper(context).getWritableDatabase();
    }

    /**
     * Synchronized so the existence check and the insert or update on this instance cannot
     * interleave; a row already holding downloadUrl is overwritten, id included, so a re-download
     * replaces the old download id.
     */
    public synchronized void saveTask(String downloadUrl, long id, String appid, String aaid, String sales, String product) {
        ContentValues values = new ContentValues();
        values.put("downloadUrl", downloadUrl);
        values.put("id", id);
        values.put("appid", appid);
        values.put("aaid", aaid);
        values.put("sales", sales);
        values.put("product", product);
        Cursor cursor = database.query("system_download_manager_task", null, " downloadUrl = ? ", new String[]{downloadUrl}, null, null, null);
        boolean exists = false;
        if(cursor.moveToNext()){
            exists = true;
        }
        cursor.close();
        if (exists) {
            database.update("system_download_manager_task", values, "downloadUrl = ? ", new String[]{downloadUrl});
        } else {
            database.insert("system_download_manager_task", null, values);
        }
    }
}
