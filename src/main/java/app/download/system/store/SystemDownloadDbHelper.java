/*
 * Opens the SQLite database, at schema version 6, holding the system_download_manager_task table
 * that links a URL key to a DownloadManager download id plus its ad fields.
 */
package app.download.system.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemDownloadDbHelper extends SQLiteOpenHelper {

    public SystemDownloadDbHelper(Context context) {
        super(context, "TapTapAD.sys.download.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists system_download_manager_task(downloadUrl varchar(5000),id integer,appid varchar(5000),aaid varchar(5000),sales varchar(5000),product varchar(5000))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, so pending downloads lose their
        // mapping and SystemDownloadCompleteReceiver then ignores their completion broadcasts.
        db.execSQL("drop table if exists system_download_manager_task");
        db.execSQL("create table if not exists system_download_manager_task(downloadUrl varchar(5000),id integer,appid varchar(5000),aaid varchar(5000),sales varchar(5000),product varchar(5000))");
    }

}
