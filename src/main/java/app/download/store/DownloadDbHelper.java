/*
 * Opens the SQLite database, at schema version 6, that holds the single download_info table of
 * per-download records.
 */
package app.download.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper
 * 保存下载相关的属性到SQLite
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "TapTapAD.download.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column has no uniqueness constraint, so DownloadInfoStore keeps ids unique itself
        // by updating a row that already has that id.
        db.execSQL("create table if not exists download_info(title varchar(1000),id varchar(500),downloadUrl varchar(5000),filePath varchar(100),size integer,downloadedSize integer,downloadState integer,appid varchar(5000),aaid varchar(5000),sales varchar(5000),product varchar(5000))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, so every saved download record is
        // lost.
        db.execSQL("drop table if exists download_info");
        db.execSQL("create table if not exists download_info(title varchar(1000),id varchar(500),downloadUrl varchar(5000),filePath varchar(100),size integer,downloadedSize integer,downloadState integer,appid varchar(5000),aaid varchar(5000),sales varchar(5000),product varchar(5000))");
    }
}
