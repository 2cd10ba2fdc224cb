/*
 * Stores user logs in the UserLog and PageView tables and reads them back in bounded batches.
 * insertLog writes a PageView row first when page-view fields are given, then links the new
 * UserLog row to it by pid. queryLogs reads up to a row limit derived from a kilobyte budget and
 * records the user, last id and last page-view pid it saw. cleanUp deletes rows up to those marks,
 * so it must follow the matching queryLogs. Each method opens the shared connection through
 * UserLogDbHelper and closes it afterwards.
 */
package com.garnebex.djcore.util.userlogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.internal.LinkedTreeMap;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.datamodel.log.LogEntry;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: Control how to store log objects into db</br>
 * Comment: limit how many log records should query from DB
 */

public class UserLogStore {
    private static Logger logger = LoggerFactory.getLogger(UserLogStore.class);

    /**
     * Set by queryLogs and read by cleanUp; these fields hold the marks of the most recent query
     * only.
     */
    private String mUserId = null;
    private String mCurrentId = null;
    private String mCurrentPid = null;

    /**
     * Assumed size of one row, used to turn a byte budget into a row count.
     */
    private static final long mDefaultLogRowSizeByte = 250;

    public Set<LogEntry> queryLogs(final String userId, final long maxSizeKb) {

        // Integer division: 50 KB gives 50*1024/250 = 204 rows, and 0 KB gives 0.
        long maxSize = maxSizeKb*1024 / mDefaultLogRowSizeByte;

        Set<LogEntry> queriedLogSet = queryLogsLimit(userId, (int)maxSize);

        // Recorded so that cleanUp deletes for the same user whose rows were just returned.
        mUserId = userId;

        return queriedLogSet;
    }

    /// Reads the user's logs together with their page view fields and remembers the last row read
    private Set<LogEntry> queryLogsLimit(final String userId, final int size) {

        SQLiteDatabase database = UserLogDbHelper.getDatabase();

        /// Set as return value
        Set<LogEntry>  entryList = new LinkedHashSet<LogEntry>();

        LogEntry entry = null;
        String foreignKey = null;
        String lastPid = null;
        Cursor pageViewCursor = null;
        Cursor userLogsCursor = null;

        try {
            String userLogQueryStr = "SELECT * FROM "+ UserLogSchema.USERLOG_TABLE_NAME
                                                            + " WHERE " + UserLogSchema.USERLOG_TABLE_NAME+"."+UserLogSchema.FIELD_USERID_NAME + "=?";

            userLogsCursor = database.rawQuery(userLogQueryStr, new String[]{userId});
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty set is returned.
            userLogsCursor.moveToFirst();

            int count = 0;
            // Reads while count is at most size, so with size 204 rows are added for count 0
            // through 204.
            while ( !userLogsCursor.isAfterLast() && count <= size ) {
                entry = new LogEntry();

                entry.time = userLogsCursor.getString(userLogsCursor.getColumnIndex(UserLogSchema.FIELD_TIME_NAME));
                entry.url = userLogsCursor.getString(userLogsCursor.getColumnIndex(UserLogSchema.FIELD_URL_NAME));

                foreignKey = userLogsCursor.getString(userLogsCursor.getColumnIndex(UserLogSchema.FIELD_PID_NAME));

                // A log without a page view has a null pid and keeps its k/v fields null.
                if (!DjHelper.isNullOrEmpty(foreignKey)) {
                    String pageViewQueryStr = "SELECT * FROM " + UserLogSchema.PAGEVIEW_TABLE_NAME
                            + " WHERE " + UserLogSchema.PAGEVIEW_TABLE_NAME + "." + UserLogSchema.FIELD_PID_NAME + "=?";

                    pageViewCursor = database.rawQuery(pageViewQueryStr, new String[]{foreignKey});

                    // lastPid advances only when the PageView row is found, so mCurrentPid is the
                    // pid of the last row whose page view existed, which need not be the last row
                    // read.
                    if (pageViewCursor.moveToFirst()) {
                        /// Key-Value Pair 1~6
                        entry.k1 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(1)));
                        entry.v1 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(1)));
                        entry.k2 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(2)));
                        entry.v2 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(2)));
                        entry.k3 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(3)));
                        entry.v3 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(3)));
                        entry.k4 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(4)));
                        entry.v4 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(4)));
                        entry.k5 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(5)));
                        entry.v5 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(5)));
                        entry.k6 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.keyName(6)));
                        entry.v6 = pageViewCursor.getString(pageViewCursor.getColumnIndex(UserLogSchema.valueName(6)));
                        lastPid = foreignKey;
                    }
                    // Closed inside the loop because a new cursor is opened for each log row.
                    pageViewCursor.close();
                }
                ///ActionType will ignore page view field
                entryList.add(entry);

                count++;
                userLogsCursor.moveToNext();
            }
            /// Remember the last row read, so cleanUp knows where to stop
            if (userLogsCursor.getPosition() <= userLogsCursor.getCount()) {
                // After the loop the cursor sits one past the last row added; for example it is at
                // 3 after rows 0 to 2. Stepping back lands on row 2, whose id becomes the delete
                // mark. With no rows read it lands on -1 and the old marks stay.
                userLogsCursor.moveToPrevious();

                if (userLogsCursor.getPosition() > -1) {
                    mCurrentId = userLogsCursor.getString(userLogsCursor.getColumnIndex("id"));
                    mCurrentPid = lastPid;
                }
            }
        } catch (Exception e) {
            logger.error("{}", e);
        } finally {
            if (null != userLogsCursor && !userLogsCursor.isClosed())
                userLogsCursor.close();
            if (null != pageViewCursor && !pageViewCursor.isClosed())
                pageViewCursor.close();
            if (null != database) {
                database.close();
            }
        }

        return entryList;
    }

    /// Deletes the rows up to the last one returned by queryLogs
    public void cleanUp() {
        deleteRows(mUserId, mCurrentId, mCurrentPid);
    }

    private void deleteRows(final String userId, String mCurrentId, String mCurrentPid) {
        SQLiteDatabase database = UserLogDbHelper.getDatabase();

        try {
            // The marks are bound as text, but id and pid have integer affinity, so SQLite
            // compares numerically and 10 counts as greater than 9.
            database.delete(UserLogSchema.USERLOG_TABLE_NAME, "userId=? AND id<=?", new String[] {userId, mCurrentId});
            // PageView rows are deleted only when the query read one; a null mark means no page
            // view was seen.
            if (mCurrentPid != null)
                database.delete(UserLogSchema.PAGEVIEW_TABLE_NAME, "userId=? AND pid<=?", new String[] {userId, mCurrentPid});
        } catch (Exception e) {
            logger.error("{}", e);
        } finally {
            if(null != database)
                database.close();
        }
    }

    private enum LogType {
        PageView,
        NonPageView;
    }

    public void insertLog(final String userId, final String time, final String url, LinkedTreeMap<String, String> pageViewFields) {
        // A null map marks a plain log. Any non-null map, even an empty one, creates a PageView
        // row first.
        LogType logType = (pageViewFields == null) ? LogType.NonPageView : LogType.PageView;

        switch (logType) {
            case PageView:
                long pid = insertPageView(userId, pageViewFields);
                // The new PageView row id becomes the UserLog pid. It is passed as text and stored
                // as an integer through the column's affinity.
                insertUserLog(String.valueOf(pid), userId, time, url);
                break;
            case NonPageView:
                // pid is null, so this UserLog row references no PageView row.
                insertUserLog(null, userId, time, url);
            default:
                break;
        }
    }

    private void insertUserLog(final String pid, final String userId, final String time, final String url) {
        SQLiteDatabase database = UserLogDbHelper.getDatabase();

        ContentValues cv = new ContentValues();
        cv.put(UserLogSchema.FIELD_PID_NAME, pid);
        cv.put(UserLogSchema.FIELD_USERID_NAME, userId);
        cv.put(UserLogSchema.FIELD_TIME_NAME, time);
        cv.put(UserLogSchema.FIELD_URL_NAME, url);

        try {
            database.beginTransaction();
            long id = database.insert(UserLogSchema.USERLOG_TABLE_NAME, null, cv);
            // insert returns -1 on failure. Throwing skips setTransactionSuccessful, so
            // endTransaction rolls back and the error is only logged.
            if (id < 0) {
                throw new Exception("UserLog Table insert fail!");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("{}", e);
        } finally {
            if(null != database) {
                database.endTransaction();
                database.close();
            }
        }
    }

    private long insertPageView(final String userId, LinkedTreeMap<String, String> pageViewFields) {

        SQLiteDatabase database = UserLogDbHelper.getDatabase();

        ContentValues cv = new ContentValues();
        cv.put(UserLogSchema.FIELD_USERID_NAME, userId);

        /// this field start from 1
        int sequence = 1;
        // Keys fill K1, K2 and onward in iteration order, and LinkedTreeMap iterates in insertion
        // order. A map of a then b gives K1=a, V1 and K2=b, V2. More than six entries name a
        // column the table lacks, so insert returns -1.
        for(String key : pageViewFields.keySet()) {
            cv.put(UserLogSchema.keyName(sequence), key);
            cv.put(UserLogSchema.valueName(sequence), pageViewFields.get(key));
            sequence++;
        }

        long pid = -1;
        try {
            database.beginTransaction();
            pid = database.insert(UserLogSchema.PAGEVIEW_TABLE_NAME, null, cv);

            if(pid < 0) {
                throw new Exception("PageView Table insert fail!");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("{}", e);
        } finally {
            if(null != database) {
                database.endTransaction();
                database.close();
            }
        }
        // -1 when the insert failed.
        return pid;
    }

    public void reset(){
        // Empties both tables for every user, not only the current one.
        UserLogDbHelper.clearAll();
    }
}
