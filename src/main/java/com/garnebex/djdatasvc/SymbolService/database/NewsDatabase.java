/*
 * SQLite schema and one shared connection for cached news. The schema has two headline tables,
 * DBHeadlines and RTHeadlines, plus headline-to-symbol links, per-symbol request progress and
 * article detail. getDatabase keeps one static writable connection and opens it again whenever it
 * is null or closed. SQLiteOpenHelper runs onCreate on a new file, and onUpgrade when VERSION
 * exceeds the stored version. onUpgrade drops all six tables and rebuilds them, so any schema
 * change discards cached data. clearTables empties the same six tables inside one transaction.
 */
package com.garnebex.djdatasvc.SymbolService.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDatabase extends SQLiteOpenHelper
{

    public static final String DATABASE_NAME = "news_data.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes and
     * recreates every table.
     */
    public static final int VERSION = 3;

    /**
     * Static, so every caller of getDatabase shares this one connection until it is closed.
     */
    private static SQLiteDatabase database;

    /**
     * Set only when getDatabase opens a connection, and empty until then.
     */
    public static String packetName = "";

    public NewsDatabase(Context context, String name,
                        SQLiteDatabase.CursorFactory factory,
                        int version)
    {
        super(context, name, factory, version);
    }

    // 取得Database物件，方便其他類別呼叫
    public static SQLiteDatabase getDatabase(Context context)
    {
        // A closed connection is replaced rather than returned, so a caller that closed the shared
        // database gets a fresh one on the next call.
        if (database==null || !database.isOpen()) {
            // getWritableDatabase creates or upgrades the file first, through onCreate or
            // onUpgrade below.
            database =  new NewsDatabase(
                    context,
                    DATABASE_NAME,
                    null,
                    VERSION).getWritableDatabase();
            packetName = context.getPackageName();
        }

        return database;
    }

    /**
     * Does nothing for a null, closed or read-only database.
     */
    public static void clearTables(SQLiteDatabase db) {
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            try {
                db.beginTransaction();
                db.execSQL("delete from DBHeadlines");
                db.execSQL("delete from RTHeadlines");
                db.execSQL("delete from NewsRelation");
                db.execSQL("delete from SymbolNews");
                db.execSQL("delete from SymbolNewsRequest");
                db.execSQL("delete from NewsDetail");
                // Reached only if every delete succeeded. If any delete throws, endTransaction
                // below rolls all six back, so the tables are cleared all or nothing.
                db.setTransactionSuccessful();
            } catch (Exception  e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the transaction is ended after success and after a caught
            // exception alike.
            db.endTransaction();
        }

    }

    /**
     * Runs once for each new database file and creates all six tables, then the four headline
     * indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建立要儲存的資料表格
        String createDBHeadLine =
                "CREATE TABLE DBHeadlines( "
                        + "Token text, " // PK
                        + "Provider int not null, "
                        + "Date int not null, "
                        + "SeqNo int not null, "
                        + "time int not null, "
                        + "Headline text , "
                        + "ThumbnailUrl text , "
                        + "segmentTag varchar(10), "
                        + "constraint pk Primary Key (Token));";
        db.execSQL(createDBHeadLine);
        // Same columns, key and indexes as DBHeadlines. A Token is unique within each table but
        // may appear in both.
        String createRTHeadLine =
                "CREATE TABLE RTHeadlines( "
                        + "Token text, " // PK
                        + "Provider int not null, "
                        + "Date int not null, "
                        + "SeqNo int not null, "
                        + "time int not null, "
                        + "Headline text , "
                        + "ThumbnailUrl text , "
                        + "segmentTag varchar(10), "
                        + "constraint pk Primary Key (Token));";
        db.execSQL(createRTHeadLine);
        String createNewsRelation =
                "CREATE TABLE NewsRelation("
                        + "Token text, " // PK
                        + "SymbolIds text, "
                        + "ContentSymbolIds text, "
                        + "ExpiredTime text, "
                        + "ExpiredTime2 text, "
                        + "constraint pk Primary key(Token));";
        db.execSQL(createNewsRelation);
        // Keyed on Token and SymbolId together, so one headline can be stored once for each symbol
        // it relates to. Provider is text here but int in the headline tables.
        String createSymbolNews =
                "CREATE TABLE SymbolNews( "
                        + "Token text not null," //PK
                        + "SymbolId text not null, "  //PK
                        + "Provider text not null, "
                        + "Date int not null, "
                        + "SeqNo int not null, "
                        + "time int not null, "
                        + " Headline text , "
                        + "ThumbnailUrl text ,"
                        + "constraint pk Primary Key (Token,SymbolId ));";
        db.execSQL(createSymbolNews);


        // One row per provider, symbol and date. IsComplet is 0 when an insert leaves it out.
        String createSymbolNewsRequest =
                "CREATE TABLE SymbolNewsRequest( "
                        + "SymbolId text not null, "  //PK
                        + "Provider text not null, "
                        + "Date int not null, "
                        + "IsComplet int not null default 0 ," //	是否已取完當天的新聞標題
                        + "constraint pk Primary Key (Provider,SymbolId, Date));";
        db.execSQL(createSymbolNewsRequest);

        String createNewsDetail =
                "CREATE TABLE NewsDetail ( "
                        + "Token text, "  //PK
                        + " Detail text default '', "
                        + "ShareId text , "
                        + "ExpiredTime text, "
                        + "constraint pk Primary Key (Token));";
        db.execSQL(createNewsDetail);


        // Each headline table gets two indexes that share the Provider, Date prefix, one ending in
        // segmentTag and one in time, for lookups filtered on those columns.
        String index_dbheadlines =
                "CREATE INDEX db_prov_date_tag_idx on DBHeadlines(Provider, Date, segmentTag);";
        db.execSQL(index_dbheadlines);

        String index_dbheadlines2 =
                "CREATE INDEX db_prov_date_time_idx on DBHeadlines(Provider,Date, time);";
        db.execSQL(index_dbheadlines2);

        String index_rtheadlines =
                "CREATE INDEX rt_prov_date_tag_idx on RTHeadlines(Provider, Date, segmentTag);";
        db.execSQL(index_rtheadlines);

        String index_rtheadlines2 =
                "CREATE INDEX rt_prov_date_time_idx on RTHeadlines(Provider,Date, time);";
        db.execSQL(index_rtheadlines2);
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade drops all six tables and recreates them,
     * and IF EXISTS tolerates tables already missing.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase db,
            int oldVersion,
            int newVersion)
    {

        String dropDBHeadLine =
                "DROP TABLE IF EXISTS DBHeadlines";
        db.execSQL(dropDBHeadLine);

        String dropRTHeadLine =
                "DROP TABLE IF EXISTS RTHeadlines";
        db.execSQL(dropRTHeadLine);

        String dropNewsRelation =
                "DROP TABLE IF EXISTS NewsRelation";
        db.execSQL(dropNewsRelation);

        String dropSymbolNews =
                "DROP TABLE IF EXISTS SymbolNews";
        db.execSQL(dropSymbolNews);

        String dropSymbolNewsRequest =
                "DROP TABLE IF EXISTS SymbolNewsRequest";
        db.execSQL(dropSymbolNewsRequest);

        String dropNewsDetail =
                "DROP TABLE IF EXISTS NewsDetail";
        db.execSQL(dropNewsDetail);

        // Recreates tables and indexes. Dropping a table also drops its indexes, so onCreate's
        // CREATE INDEX statements do not collide.
        onCreate(db);
    }
}
