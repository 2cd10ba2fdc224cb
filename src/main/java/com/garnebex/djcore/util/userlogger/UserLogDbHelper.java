/*
 * Keeps one writable SQLite connection to user_log.db in a static field and creates the UserLog
 * and PageView tables from UserLogSchema. Callers get it through getDatabase, which reopens it
 * whenever it is missing, read-only or closed, so each caller may close it after use. A failure to
 * open ends, clears and disables the Firebase user logger.
 */
package com.garnebex.djcore.util.userlogger;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnebex.djcore.util.FullScreenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: SQLite db provider</br>
 */

class UserLogDbHelper extends SQLiteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(UserLogDbHelper.class);

    private static final String DATABASE_NAME = "user_log.db";
    private static final int VERSION = 1;

    /**
     * Shared by all callers; when a caller closes it, the next getDatabase opens a new connection.
     */
    private static SQLiteDatabase mDb = null;

    private UserLogDbHelper() {
        // The context comes from FullScreenHelper.getActivity(); with version 1, onCreate runs the
        // first time the file is created.
        super(FullScreenHelper.getActivity(), DATABASE_NAME, null, VERSION);
    }

    static SQLiteDatabase getDatabase() {

        try {
            if (mDb == null ||
                    mDb.isReadOnly() ||
                    (!mDb.isOpen())) {
                mDb = (new UserLogDbHelper()).getWritableDatabase();
            }
        }catch (Exception e){
            // On failure mDb keeps its previous value, so the caller can still receive null or a
            // closed connection and has to check it.
            logger.error("{}", e);

            FirebaseUserLogger.getInstance().end();
            FirebaseUserLogger.getInstance().clearContext();
            FirebaseUserLogger.getInstance().setEnable(false);
        }

        return mDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(UserLogSchema.CREATE_USERLOG_TABLE);
        db.execSQL(UserLogSchema.CREATE_PAGEVIEW_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every stored log is lost before onCreate
        // recreates them.
        db.execSQL("DROP TABLE IF EXISTS "+ UserLogSchema.USERLOG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ UserLogSchema.PAGEVIEW_TABLE_NAME);
        onCreate(db);
    }

    static void clearAll(){

        SQLiteDatabase database = UserLogDbHelper.getDatabase();

        if(database != null && database.isOpen() && !database.isReadOnly()) {

            try {
                // Both deletes share one transaction, so either both tables are emptied or, on
                // error, neither is.
                database.beginTransaction();

                database.delete(UserLogSchema.USERLOG_TABLE_NAME, null, null);
                database.delete(UserLogSchema.PAGEVIEW_TABLE_NAME, null, null);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                logger.error("{}", e);
            } finally {
                database.endTransaction();
                // Closing here means the next getDatabase call reopens the file.
                database.close();
            }

        }
    }
}
