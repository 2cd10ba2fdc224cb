/*
 * Caches news headlines, article details, symbol relations and per-symbol news in SQLite, and
 * works out which sequence ranges still have to be fetched. Headlines are keyed by a
 * provider_date_seqNo token and kept in either a real-time table or a stored-day table. Each
 * insert of a consecutive run re-tags the run's boundaries with START, END or ISLAND, so later
 * queries can find the gaps between runs. The gap and availability methods compare those tags and
 * row counts against each provider's expected per-day counts, then build request ranges or pick
 * tokens to show. All methods use the single handle opened in the constructor.
 */
package com.garnebex.djdatasvc.SymbolService.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.cache.NewsId;
import com.garnebex.djdatasvc.SymbolService.cache.NewsProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsDatabase2 {
   private static final Logger logger = LoggerFactory.getLogger(NewsDatabase2.class);

   /**
    * The one handle every method uses. It is set by the constructor and cleared by closeDatabase;
    * after that, most public methods return early with their empty, false, zero or null result.
    */
   private SQLiteDatabase db;
   /**
    * Boundary tags kept in segmentTag. Reading a run from highest SeqNo down, START marks its
    * highest row, END its lowest, and ISLAND a run of one; interior rows hold an empty string or
    * NULL.
    */
   private static final String NewsSeqNoTag_ISLAND = "ISLAND";
   private static final String NewsSeqNoTag_START = "START";
   private static final String NewsSeqNoTag_END = "END";
   /**
    * Literal string written into one half of a NewsRelation row when only the other half is known.
    * getSymbolIds and getContentSymbolIds turn it back into null.
    */
   public static final String NewsDetail_InvalidValue = "NULL";
   /**
    * Token is the headline token. Detail, ShareId and ExpiredTime are filled by the Content mode
    * of addNewsDetail.
    */
   public static final String CREATE_NewsDetail_TABLE =
           "CREATE TABLE NewsDetail ( " +
                   "Token text,  " +
                   "Detail text default '', " +
                   "ShareId text , " +
                   "ExpiredTime text, " +
                   "constraint pk Primary Key (Token));";
   /**
    * One row per token holding two independently fetched symbol lists, each with its own expiry:
    * SymbolIds with ExpiredTime, and ContentSymbolIds with ExpiredTime2.
    */
   public static final String CREATE_NewsRelation_TABLE =
           "CREATE TABLE NewsRelation(" +
                   "Token text, " +
                   "SymbolIds text, " +
                   "ContentSymbolIds text, " +
                   "ExpiredTime text, " +
                   "ExpiredTime2 text, "+
                   "constraint pk Primary key(Token));";
   /**
    * Stored-day headlines. RTHeadlines has the same columns, and each headline method picks one
    * table with its real-time flag. Token is providerId_date_seqNo, so the token key also keeps
    * one row per provider, date and sequence number.
    */
   public static final String CREATE_DB_HEADLINE_TABLE =
           "CREATE TABLE DBHeadlines( " +
                   "Token text, " +
                   "Provider int not null, " +
                   "Date int not null, " +
                   "SeqNo int not null, " +
                   "time int not null, " +
                   "Headline text , " +
                   "ThumbnailUrl text , " +
                   "segmentTag varchar(10), " +
                   "constraint pk Primary Key (Token));";
   public static final String CREATE_RTHeadlines_TABLE =
           "CREATE TABLE RTHeadlines( " +
                   "Token text, " +
                   "Provider int not null, " +
                   "Date int not null, " +
                   "SeqNo int not null, " +
                   "time int not null, " +
                   "Headline text , " +
                   "ThumbnailUrl text , " +
                   "segmentTag varchar(10), " +
                   "constraint pk Primary Key (Token));";

   /**
    * Records the days a symbol's news was requested for each provider. The key allows one row per
    * provider, symbol and date, so a repeated request replaces the earlier row.
    */
   public static final String CREATE_SymbolNewsRequest_TABLE =
           "CREATE TABLE SymbolNewsRequest( " +
                   "SymbolId text not null, " +
                   "Provider text not null, " +
                   "Date int not null, " +
                   "IsComplet int not null default 0 ," +
                   "constraint pk Primary Key (Provider,SymbolId, Date));";

   /**
    * Per-symbol copy of headlines. Keying on Token and SymbolId lets one headline be stored once
    * for each symbol that lists it.
    */
   public static final String CREATE_SymbolNews_TABLE =
           "CREATE TABLE SymbolNews( " +
                   "Token text not null," +
                   "SymbolId text not null, " +
                   "Provider text not null, " +
                   "Date int not null, " +
                   "SeqNo int not null, " +
                   "time int not null, " +
                   " Headline text , " +
                   "ThumbnailUrl text ," +
                   "constraint pk Primary Key (Token,SymbolId )" +
                   ");";

   /**
    * The indexes match the two filter shapes used below: provider, date and segmentTag for
    * boundary lookups, and provider, date and time for time-window queries.
    */
   public static final String CREATE_INDEX1 = "CREATE INDEX db_prov_date_tag_idx on DBHeadlines(Provider, Date, segmentTag);";
   public static final String CREATE_INDEX2 ="CREATE INDEX db_prov_date_time_idx on DBHeadlines(Provider,Date, time);";
   public static final String CREATE_INDEX3 = "CREATE INDEX rt_prov_date_tag_idx on RTHeadlines(Provider, Date, segmentTag);";
   public static final String CREATE_INDEX4 ="CREATE INDEX rt_prov_date_time_idx on RTHeadlines(Provider,Date, time);";

   public static final String DB_HEADLINE_DBName = "DBHeadlines";
   public static final String RT_HEADLINE_DBName = "RTHeadlines";
   public static final String NewsDetail_DBName = "NewsDetail";
   public static final String NewsRelation_DBName = "NewsRelation";
   public static final String SymbolNewsRequest_DBName = "SymbolNewsRequest";
   public static final String SymbolNews_DBName = "SymbolNews";



   /**
    * Takes the handle from NewsDatabase, using the context held by the SymbolDataManager
    * singleton.
    */
   public NewsDatabase2(String dbUser, String dbPass, String dbPath) {
      db = NewsDatabase.getDatabase(SymbolDataManager.getInstance().getContext());
   }

   /**
    * Nulls the handle after closing, so later calls see the closed state and return early.
    */
   public void closeDatabase() {
      if (db != null) {
         db.close();
         db = null;
      }
   }

   /**
    * Unlike closeDatabase, keeps the handle open and delegates to NewsDatabase.clearTables.
    */
   public void releaseDatabase() {
      if (null != db) {
         NewsDatabase.clearTables(db);
      }
   }

   /**
    * Returns the absolute path of news_data.db in the context's database directory, or an empty
    * string when that file does not exist yet.
    */
   public String getDatabaseFilePath() {
      String filePath = "";

      File file = SymbolDataManager.getInstance().getContext().getDatabasePath("news_data.db");
      if (file.exists()) {
         filePath = file.getAbsolutePath();
      }
      return filePath;
   }

   //region Add News
   public boolean addHeadlines(boolean isRealTime, String providerId, int date, ArrayList<ColumnInfo> headlines) {
      // Splits headlines into runs whose SeqNo (getWidth) rises by one, and stores each run
      // through addContinuousHeadlines. Each headline must carry the given provider in getTitle
      // and the date in getAlign. The first mismatch or failed run returns false, but runs already
      // stored stay committed because each run has its own transaction. Example: widths 1,2,3,7,8
      // give a run starting at 1 with 3 items and one starting at 7 with 2 items.
      if (db == null || headlines == null) {
         return false;
      }


      ArrayList<ColumnInfo> capturedHeadlines = new ArrayList<>(); //暫存Headline
      // SeqNo of the previous headline. Starting at 0 lets a first headline with SeqNo 1 join the
      // empty run; any other first SeqNo starts a new run anyway.
      int tempSetideNum = 0;
      for (ColumnInfo headline : headlines) {
         if (!providerId.contentEquals(headline.getTitle()) ||
                 date != headline.getAlign()) {
            return false;
         }

         if (tempSetideNum == headline.getWidth() - 1) {
            capturedHeadlines.add(headline);
         } else {
            // A break in the sequence flushes the run built so far, and this headline then opens a
            // new one.
            if (capturedHeadlines.size() > 0) {
               if (addContinuousHeadlines(isRealTime, providerId, date, capturedHeadlines.get(0).getWidth(), capturedHeadlines.size(), capturedHeadlines) == false) {
                  return false;
               }
               capturedHeadlines.clear();
            }
            capturedHeadlines.add(headline);
         }
         tempSetideNum = headline.getWidth();
         // After the last element no later break will flush the open run, so it is stored here.
         if (headlines.indexOf(headline) + 1 == headlines.size()) {
            if (capturedHeadlines.size() > 0) {
               if (addContinuousHeadlines(isRealTime, providerId, date, capturedHeadlines.get(0).getWidth(), capturedHeadlines.size(), capturedHeadlines) == false) {
                  return false;
               }
               capturedHeadlines.clear();
            }
         }
      }
      return true;
   }

   //新增連續的headline
   private boolean addContinuousHeadlines(boolean isRealTime, String providerId, int date, int startSeqNo, int count, ArrayList<ColumnInfo> headlines) {

      // Writes one consecutive run and re-tags its boundaries in a single transaction, so a failed
      // replace or update rolls back both the rows and the tags. count must equal the list size,
      // and startSeqNo must be the run's first SeqNo.
      if (db == null || headlines == null) {
         return false;
      }

      if (count != headlines.size()) {
         return false;
      }

      // Both headline tables share their columns, so the flag only chooses the table name.
      String tableName = isRealTime ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;

      try {
         //addContinuousHeadlines start
         db.beginTransaction();
         long ret = 0;  //遞增row ID
         for (ColumnInfo headline : headlines) {
            // Column mapping used by every headline write: getFormat is the token, getTitle the
            // provider, getAlign the date, getWidth the SeqNo, getValue the headline, getSortOrder
            // the time and getColor the thumbnail.
            String key = headline.getFormat();

            ContentValues values = new ContentValues();
            values.put("Token", key);//key
            values.put("Provider", headline.getTitle());
            values.put("Date", headline.getAlign());
            values.put("SeqNo", headline.getWidth());
            values.put("Headline", headline.getValue());
            values.put("time", headline.getSortOrder());
            values.put("ThumbnailUrl", headline.getColor());

            // replace deletes any row with the same token before inserting, and segmentTag is not
            // supplied. So every rewritten row loses its old tag and counts as interior until the
            // steps below tag it.
            ret = db.replace(tableName, null, values);

            if (ret == -1) {
               throw new Exception("replace " + tableName + " fail");
            }
         }

         // ret is the last row id, and any failed replace has already thrown, so tagging follows
         // every completed loop.
         if (ret >= 0) {
            String startTocken;  //指定要增加的標題，SegmentTag = Start, seqNo = startSeqNo
            String endTocken;    //指定要增加的標題，SegmentTag = END, seqNo = startSeqNo + count - 1
            String leftTocken;   //需要更新的標題，指定要增加之標題的序號左邊的標題
            String rightTocken;  //需要更新的標題，指定要增加之標題的序號右邊的標題

            //取得要增加的標題的開頭與結尾的標題內碼
            startTocken = makeHeadlineToken(providerId, date, startSeqNo);
            // Tokens are rebuilt from provider, date and SeqNo, so the run's edges and its
            // neighbours at startSeqNo-1 and startSeqNo+count are found by format alone. Example:
            // start 5, count 3 gives edges 5 and 7 and neighbours 4 and 8.
            endTocken = makeHeadlineToken(providerId, date, startSeqNo + count - 1);

            //取得需要更新的標題的內碼
            rightTocken = makeHeadlineToken(providerId, date, startSeqNo + count);  //right
            leftTocken = makeHeadlineToken(providerId, date, startSeqNo - 1);  //left

            // update左右兩邊的標題
            {

               String[] tockenList = {rightTocken, leftTocken};
               // Finds which neighbours already exist. Ordering by SeqNo puts the lower neighbour
               // first when both are present, which the two-row branch relies on.
               String strQuerySQL = "SELECT Token, segmentTag FROM " + tableName + " Where Token IN(" + makePlaceholders(2) + ") ORDER BY SeqNo";
               Cursor cursor = db.rawQuery(strQuerySQL, tockenList);

               int totalRows = cursor.getCount();

               // Both neighbours exist, so the new run joins them into one and its own edges stay
               // untagged. The first row is the lower neighbour: it keeps or takes END only if it
               // was ISLAND or END; a former START becomes interior.
               if (totalRows == 2) {
                  cursor.moveToFirst();
                  String rightRowTocken = cursor.getString(cursor.getColumnIndexOrThrow("Token"));
                  String rightRowSegmentTag = cursor.getString(cursor.getColumnIndexOrThrow("segmentTag"));

                  if (rightRowSegmentTag == null) {
                     rightRowSegmentTag = "";
                  }

                  {
                     String whereClause = "Token = ?";
                     String[] whereArgList = {leftTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", (rightRowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND) || rightRowSegmentTag.contentEquals(NewsSeqNoTag_END)) ? NewsSeqNoTag_END : "");

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }
                  }

                  // The second row is the upper neighbour at startSeqNo+count. Its tag decides
                  // whether rightTocken keeps or takes START, which happens only if it was ISLAND
                  // or START.
                  cursor.moveToNext();
                  String leftRowTocken = cursor.getString(cursor.getColumnIndexOrThrow("Token"));
                  String leftRowSegmentTag = cursor.getString(cursor.getColumnIndexOrThrow("segmentTag"));

                  if (leftRowSegmentTag == null) {
                     leftRowSegmentTag = "";
                  }

                  {
                     String whereClause = "Token = ?";
                     String[] whereArgList = {rightTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", (leftRowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND) || leftRowSegmentTag.contentEquals(NewsSeqNoTag_START)) ? NewsSeqNoTag_START : "");

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }
                  }
               } else if (totalRows == 1) {
                  // Only one neighbour exists. That neighbour is re-tagged as in the two-row case,
                  // and the run's opposite edge becomes the outer boundary of the merged run.
                  cursor.moveToFirst();

                  String rowTocken = cursor.getString(cursor.getColumnIndexOrThrow("Token"));
                  String rowSegmentTag = cursor.getString(cursor.getColumnIndexOrThrow("segmentTag"));

                  if (rowSegmentTag == null) {
                     rowSegmentTag = "";
                  }

                  // The lower neighbour was found, so it closes the merged run at the bottom and
                  // the run's highest row, endTocken, becomes START. Example: run 5..7 with 4
                  // present and 8 absent tags 7 START and keeps or sets END on 4.
                  if (rowTocken.contentEquals(leftTocken)) {
                     { //update 左邊標題
                        String whereClause = "Token = ?";
                        String[] whereArgList = {leftTocken};
                        ContentValues values = new ContentValues();
                        values.put("segmentTag", (rowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND) || rowSegmentTag.contentEquals(NewsSeqNoTag_END)) ? NewsSeqNoTag_END : "");

                        ret = db.update(tableName, values, whereClause, whereArgList);
                        if (ret == -1) {
                           throw new Exception("update " + tableName + " fail");
                        }
                     }
                     //update 右邊標題
                     String whereClause = "Token = ?";
                     String[] whereArgList = {endTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", NewsSeqNoTag_START);

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }
                  } else {

                     //update 右邊標題
                     String whereClause = "Token = ?";
                     // The upper neighbour was found and keeps the top, so the run's lowest row,
                     // startTocken, becomes END.
                     String[] whereArgList = {rightTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", (rowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND) || rowSegmentTag.contentEquals(NewsSeqNoTag_START)) ? NewsSeqNoTag_START : "");

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }

                     { //update 左邊標題
                        String whereClause1 = "Token = ?";
                        String[] whereArgList1 = {startTocken};
                        ContentValues values1 = new ContentValues();
                        values1.put("segmentTag", NewsSeqNoTag_END);

                        ret = db.update(tableName, values1, whereClause1, whereArgList1);
                        if (ret == -1) {
                           throw new Exception("update " + tableName + " fail");
                        }
                     }
                  }
               } else if (totalRows == 0) {
                  // With no neighbours the run stands alone: its lowest row gets END and its
                  // highest gets START. Example: run 5..7 tags 5 END and 7 START.
                  if (count > 1) { //要插入的標題數大於一個，所以兩端標題的 segmentTag 要處理
                     String whereClause = "Token = ?";
                     String[] whereArgList = {startTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", NewsSeqNoTag_END);

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }

                     String whereClause1 = "Token = ?";
                     String[] whereArgList1 = {endTocken};
                     ContentValues values1 = new ContentValues();
                     values1.put("segmentTag", NewsSeqNoTag_START);

                     ret = db.update(tableName, values1, whereClause1, whereArgList1);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }

                  } else { //插入的標題只有一個，所以設為 ISLAND
                     // A single headline with no neighbours is a run of one and is tagged ISLAND.
                     String whereClause = "Token = ?";
                     String[] whereArgList = {startTocken};
                     ContentValues values = new ContentValues();
                     values.put("segmentTag", NewsSeqNoTag_ISLAND);

                     ret = db.update(tableName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update " + tableName + " fail");
                     }
                  }
               }

               if (cursor.isClosed() == false) {
                  cursor.close();
               }
            }
         }
         // Reached only when no step threw. endTransactionSafely in finally then commits; after an
         // exception the transaction stays unmarked and rolls back.
         db.setTransactionSuccessful();
         //addContinuousHeadlines end
      } catch (Exception e) {
         logger.error("addContinuousHeadlines ： ErrorMessage ： {}", e.getMessage());
         return false;
      } finally {
         endTransactionSafely();
      }
      return true;
   }

   /**
    * Builds the comma-separated ? list for an IN clause; for example, 3 gives ?,?,?. A length
    * below 1 throws, which is why the public callers reject empty provider lists first.
    */
   private String makePlaceholders(int len){
      if(len < 1){
         throw new RuntimeException("No placeholders");
      } else{
         StringBuilder sb = new StringBuilder(len*2-1);
         sb.append("?");
         for(int i=1 ; i < len ; i++)
            sb.append(",?");
         return sb.toString();
      }
   }

   /**
    * Token format shared by every headline table: provider, date and SeqNo joined by underscores.
    * Example: provider X, date 5, SeqNo 7 gives X_5_7. getMissingSlots splits on '_' and reads
    * index 1 as the date, which works only while provider ids contain no underscore.
    */
   private String makeHeadlineToken(String providerId, int date, int seqNo) {
      return String.format("%s_%d_%d", providerId, date, seqNo);
   }
   //endregion

   //region Time Slots
   private ArrayList<String> queryHeadlineTokens(int time, int date, ArrayList<String> availebleDates, int maxRecCount, ArrayList<String> providerIds) {
      // Chooses tokens at or before time, based on how many consistent dates getAvailableDates
      // found. Numbers and the fixed tag names are inlined in the SQL; provider ids are bound,
      // once per IN clause.
      ArrayList<String> headlineTockenList = new ArrayList<>();
      int sqlTime = 0;
      String providers = makePlaceholders(providerIds.size());

      // With no consistent dates, falls back to the real-time rows of the given date.
      if (availebleDates.size() == 0) { //無任何新聞資料記錄, 取得當天 30 筆標題(Reatime)
         headlineTockenList = queryTokensOnDate(time, date, availebleDates, maxRecCount, providerIds);
      } else if (availebleDates.size() == 1) {
         // With one date, finds the newest real-time time at or before the start time of a row
         // that ends a run or stands alone, excluding SeqNo 1. queryInt gives 0 when no such row
         // exists, so the window then starts at time 0.
         sqlTime = queryInt("SELECT time FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 "AND time<=" + String.valueOf(time) + " AND segmentTag IN ('" + NewsSeqNoTag_ISLAND + "', '" + NewsSeqNoTag_END + "') AND SeqNo!='1' ORDER BY time DESC LIMIT 0, 1", repeatArgs(providerIds, 1));
         // If that boundary time equals the start time, the result stays empty. Otherwise tokens
         // between the boundary and the start time are taken newest first, capped at maxRecCount.
         if (sqlTime < time) {
            headlineTockenList = queryStringList("SELECT Token FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                    "AND time <= " + String.valueOf(time) + " AND time >= " + String.valueOf(sqlTime) + " AND " +
                    "Headline !='' ORDER BY time DESC,SeqNo DESC LIMIT 0," + String.valueOf(maxRecCount), repeatArgs(providerIds, 1));

            // Fewer than 30 tokens in the window replaces the whole result with the date-only
            // query rather than adding to it.
            if (headlineTockenList.size() < 30) {
               headlineTockenList = queryTokensOnDate(time, date, availebleDates, maxRecCount, providerIds);
            }
         }
      } else {
         // Two or more dates: availableDates is sorted newest first, so the last entry, tDate, is
         // the oldest date and the rest are taken in full.
         String tDate = availebleDates.get(availebleDates.size() - 1);
         // Copies every date except the oldest. toArray returns a new full-size array when the one
         // passed is too small, and copyOfRange then drops the last element.
         String[] s = Arrays.copyOfRange(availebleDates.toArray(new String[availebleDates.size() - 1]), 0, availebleDates.size() - 1);
         ArrayList<String> dbSelectDates = new ArrayList<>(Arrays.asList(s));
         String dbqueryDates = DjHelper.joinWith(dbSelectDates, ",");

         // Newest boundary time on the oldest date in the stored table. Rows on that date are
         // taken only from this time onward.
         sqlTime = queryInt("SELECT time FROM " + DB_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 "AND segmentTag IN ('" + NewsSeqNoTag_ISLAND + "', '" + NewsSeqNoTag_END + "') AND SeqNo!='1' AND Date=" + availebleDates.get((availebleDates.size() - 1)) + " ORDER BY time DESC LIMIT 0, 1", repeatArgs(providerIds, 1));
         // Unions three sources: real-time rows up to the start time, every non-empty stored row
         // on the newer dates, and stored rows of the oldest date from the boundary time on. The
         // combined rows are ordered by date, time and SeqNo, all descending, and capped at
         // maxRecCount.
         String sqlCmd = "SELECT Token FROM " +
                 "(SELECT Token, time,SeqNo,Date FROM (SELECT Token, time,SeqNo,Date FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 "AND time <= " + String.valueOf(time) + " AND Headline !='' ) " +
                 "UNION ALL SELECT Token, time,SeqNo,Date FROM (SELECT Token, time,SeqNo,Date FROM " + DB_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 "AND Date IN (" + dbqueryDates + ") AND Headline !='' )  " +
                 " UNION ALL SELECT Token, time,SeqNo,Date FROM (SELECT Token, time,SeqNo,Date FROM " + DB_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 "AND Date=" + tDate + " AND time >=" + String.valueOf(sqlTime) + " AND Headline !='' )  ) " +
                 "ORDER BY Date DESC, time DESC, SeqNo DESC LIMIT 0," + String.valueOf(maxRecCount);
         // Provider ids are repeated three times because the union has three IN clauses, each with
         // its own placeholders.
         headlineTockenList = queryStringList(sqlCmd, repeatArgs(providerIds, 3));
      }
      return headlineTockenList;
   }

   /**
    * 選取realtime新聞中指定日期、指定時間之前的標題
    */
   private ArrayList<String> queryTokensOnDate(int time, int date, ArrayList<String> availebleDates, int maxRecCount, ArrayList<String> providerIds) {
      // Uses the newest END boundary at or before time on the date as an exclusive lower limit, so
      // only rows after the last gap are returned, capped at 30. An END time equal to the start
      // time yields an empty list.
      ArrayList<String> headlineTockenList = new ArrayList<>();
      String providers = makePlaceholders(providerIds.size());
      int sqlTime = queryInt("SELECT time FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
              "AND time<=" + String.valueOf(time) + " AND segmentTag ='" + NewsSeqNoTag_END + "' AND Date=" + String.valueOf(date) + " ORDER BY time DESC,SeqNo DESC limit 0, 1", repeatArgs(providerIds, 1));
      if (sqlTime < time) {
         headlineTockenList = queryStringList("SELECT Token FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providers + ") " +
                 " AND time <= " + String.valueOf(time) + " AND time > " + String.valueOf(sqlTime) + " AND " +
                 "Headline !='' AND Date = " + String.valueOf(date) + " ORDER BY time DESC,SeqNo DESC LIMIT 0," + String.valueOf(30), repeatArgs(providerIds, 1));
      }
      return headlineTockenList;
   }


   /**
    * 回傳查詢結果第一欄的整數值，無資料時回傳 0
    */
   private int queryInt(String sqlCmd) {
      return queryInt(sqlCmd, null);
   }

   /**
    * Reads the first column of the first row as an int and closes the cursor before returning.
    */
   private int queryInt(String sqlCmd, String[] selectionArgs) {
      Cursor cursor = db.rawQuery(sqlCmd, selectionArgs);
      cursor.moveToFirst();

      int result = 0;
      if (cursor.getCount() > 0) {
         result = cursor.getInt(0);
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }
      return result;
   }

   /**
    * Expects at least one row. Its only caller passes a single strftime SELECT, which always
    * returns one row.
    */
   private String queryString(String sqlCmd) {
      Cursor cursor = db.rawQuery(sqlCmd, null);
      cursor.moveToFirst();
      String result = cursor.getString(0);
      if (cursor.isClosed() == false) {
         cursor.close();
      }
      return result;
   }

   private ArrayList<String> queryStringList(String sqlCmd) {
      return queryStringList(sqlCmd, null);
   }

   /**
    * Collects the first column of every row in cursor order, skipping SQL NULLs, so the list can
    * be shorter than the row count.
    */
   private ArrayList<String> queryStringList(String sqlCmd, String[] selectionArgs) {
      ArrayList<String> result = new ArrayList<>();
      Cursor cursor = db.rawQuery(sqlCmd, selectionArgs);
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
         String rsu = cursor.getString(0);
         if (rsu != null) {
            result.add(rsu);
         }

         while (cursor.moveToNext()) {
            rsu = cursor.getString(0);
            if (rsu != null) {
               result.add(rsu);
            }
         }
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }
      return result;
   }

   private ArrayList<String[]> queryRows(String sqlCmd, String[] fieldNames) {
      return queryRows(sqlCmd, null, fieldNames);
   }

   /**
    * Concatenates values the given number of times to fill repeated IN clauses; for example, [A,
    * B] with 2 gives A, B, A, B.
    */
   private String[] repeatArgs(List<String> values, int times) {
      ArrayList<String> args = new ArrayList<>();
      for (int i = 0; i < times; i++) {
         args.addAll(values);
      }
      return args.toArray(new String[args.size()]);
   }

   /**
    * Builds count NOT LIKE conditions on Token joined by AND; for example, 2 gives Token NOT LIKE
    * ? AND Token NOT LIKE ?. A count of 1 or less still emits one condition.
    */
   private String notLikeClause(int count) {
      StringBuilder sb = new StringBuilder("Token NOT LIKE ?");
      for (int i = 1; i < count; i++) {
         sb.append(" AND Token NOT LIKE ?");
      }
      return sb.toString();
   }

   /**
    * Builds bind args in the order the delete statements need: one pattern per NOT LIKE
    * placeholder, then the extras for the trailing LIKE. An empty pattern list gets one empty
    * string, so the argument count matches the single condition notLikeClause emits for
    * Math.max(size, 1).
    */
   private Object[] tokenPatternArgs(List<String> patterns, String... extraArgs) {
      ArrayList<Object> args = new ArrayList<Object>(patterns);
      if (patterns.isEmpty()) {
         args.add("");
      }
      args.addAll(Arrays.asList(extraArgs));
      return args.toArray();
   }

   /**
    * Returns each row as a String array in fieldNames order, reading columns by name. This lets
    * callers alias columns, such as SeqNo cast to text, and read them as strings.
    */
   private ArrayList<String[]> queryRows(String sqlCmd, String[] selectionArgs, String[] fieldNames) {
      ArrayList<String[]> result = new ArrayList<>();
      Cursor cursor = db.rawQuery(sqlCmd, selectionArgs);
      cursor.moveToFirst();

      String[] data = new String[fieldNames.length];
      if (cursor.getCount() > 0) {
         for (int idx = 0; idx < fieldNames.length; idx++) {
            data[idx] = cursor.getString(cursor.getColumnIndex(fieldNames[idx]));
         }
         result.add(data);

         while (cursor.moveToNext()) {
            data = new String[fieldNames.length];
            for (int idx = 0; idx < fieldNames.length; idx++) {
               data[idx] = cursor.getString(cursor.getColumnIndex(fieldNames[idx]));
            }
            result.add(data);
         }
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }
      return result;
   }

   /**
    * Adds a request slot for each gap between consecutive tagged rows. dbRows must hold SeqNo and
    * segmentTag of boundary rows only, ordered by SeqNo descending, so each run appears as START
    * then END, or as one ISLAND. A day whose single expected headline is already stored gives
    * nothing.
    */
   private void collectSlots(ArrayList<String[]> dbRows, NewsCacheInfo headlineDate, NewsProvider provider, ArrayList<NewsRequestParams> slots) {
      int totalRows = dbRows.size();

      if (totalRows == headlineDate.mCount && headlineDate.mCount == 1) {
         return;
      }

      for (int i = 0; i < totalRows; i++) {
         String leftRowSegmentTag = dbRows.get(i)[1];
         int leftRowSeqNo = Integer.parseInt((dbRows.get(i))[0]);

         String rightRowSegmentTag;
         int rightRowSeqNo;

         // The last row has no lower neighbour and is paired with itself. That pairing never
         // yields a slot, because its maximum falls below its minimum.
         if (i + 1 < totalRows) {
            rightRowSegmentTag = dbRows.get(i + 1)[1];
            rightRowSeqNo = Integer.parseInt((dbRows.get(i + 1))[0]);
         } else {
            rightRowSegmentTag = leftRowSegmentTag;
            rightRowSeqNo = leftRowSeqNo;
         }

         int slotStartSeqNo;
         int slotEndSeqNo;
         // A START followed by END spans one run, so both rows are consumed. The gap is then
         // measured from that run's END down to the next row below it, if there is one.
         if (leftRowSegmentTag.contentEquals(NewsSeqNoTag_START) && rightRowSegmentTag.contentEquals(NewsSeqNoTag_END)) { //standard left of slot, need an additional right of slot
            i++;
            slotEndSeqNo = rightRowSeqNo;
            leftRowSegmentTag = rightRowSegmentTag;

            if (i + 1 < totalRows) {
               rightRowSegmentTag = dbRows.get(i + 1)[1];
               slotStartSeqNo = Integer.parseInt((dbRows.get(i + 1))[0]);
            } else {
               slotStartSeqNo = leftRowSeqNo;
            }
         } else {
            // Otherwise the current row bounds the gap from above and the next row bounds it from
            // below.
            slotStartSeqNo = rightRowSeqNo;
            slotEndSeqNo = leftRowSeqNo;
         }

         // A gap exists only between a run's lower edge (END or ISLAND) and the upper edge of the
         // next run below (START or ISLAND). The slot starts at the lower run's top SeqNo and ends
         // one before the upper run's bottom. Example: END at 10 over START at 6 gives start 6,
         // count 4. Adjacent rows such as 7 over 6 give no slot.
         if ((leftRowSegmentTag.contentEquals(NewsSeqNoTag_END) || leftRowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND)) && //standard right of slot
                 (rightRowSegmentTag.contentEquals(NewsSeqNoTag_START) || rightRowSegmentTag.contentEquals(NewsSeqNoTag_ISLAND))) {
            int minSeqNo = slotStartSeqNo;
            int maxSeqNo = slotEndSeqNo - 1;

            if (minSeqNo + 1 <= maxSeqNo) {
               SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
               // The date is re-derived from mDate as a yyyyMMdd integer to match the Date column.
               NewsRequestParams slot = new NewsRequestParams(provider.mProviderID, Integer.parseInt(dateFormat.format(headlineDate.mDate)), minSeqNo, maxSeqNo - minSeqNo + 1, headlineDate.mIsRT, false);
               slots.add(slot);
            }
         }
      }
   }

   //endregion

   //region Details
   private void endTransactionSafely() {
      // Ends the transaction only while the handle is set and open; after closeDatabase it just
      // logs. Whether the work commits depends on whether setTransactionSuccessful ran first.
      if (null == db) {
         logger.error("doEndTransaction ： SQLiteDatabase為Null");
         return;
      }
      if (db.isOpen() == false) {
         logger.error("doEndTransaction ： SQLiteDatabase狀態為Close");
         return;
      }
      db.endTransaction();
   }

   /**
    * Looks the token up in both headline tables. UNION removes identical rows, and only the first
    * result is used.
    */
   public ColumnInfo getHeadlineByToken(String token) {
      ColumnInfo result = null;

      if (db == null) {
         return result;
      }

      String sqlCmd = "SELECT Token, Headline, Provider, Date, time, SeqNo, ThumbnailUrl FROM " + RT_HEADLINE_DBName + " WHERE Token =?  UNION " +
              "SELECT Token, Headline, Provider, Date, time, SeqNo, ThumbnailUrl FROM " + DB_HEADLINE_DBName + " WHERE Token =? ";
      Cursor cursor = db.rawQuery(sqlCmd, new String[]{token, token});

      if (cursor.getCount() > 0) {
         cursor.moveToFirst();

         // Reading maps columns onto ColumnInfo setters: Headline to label, Provider to value,
         // Date to align, time to sortOrder, SeqNo to width, and the thumbnail to color.
         result = new NewsId(token);
         result.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("Headline")));
         result.setValue(cursor.getString(cursor.getColumnIndexOrThrow("Provider")));
         result.setAlign(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
         result.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
         result.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("SeqNo")));
         result.setColor(cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailUrl")));
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }
      return result;
   }

   /**
    * Stores one part of a news detail, chosen by the TableSpec mode, in its own transaction. Any
    * other mode writes nothing but still returns true; a null db or detail returns false.
    */
   public boolean addNewsDetail(String id, TableSpec detail) {
      {
         if (null == db || detail == null) {
            return false;
         }

         try {
            db.beginTransaction();
            switch (detail.getMode()) {
               // Content replaces the whole NewsDetail row: getTitle is the detail text, getToken
               // the share id (empty when null), and getType the expiry.
               case Content: {
                  ContentValues values = new ContentValues();
                  values.put("Token", id);
                  values.put("Detail", detail.getTitle() == null ? null : detail.getTitle());
                  values.put("ShareId", detail.getToken() == null ? "" : detail.getToken());
                  values.put("ExpiredTime", detail.getType());

                  long result = db.replace(NewsDetail_DBName, null, values);
                  if (result == -1) {
                     throw new Exception("Insert NewsDetail_DBName fail");
                  }
                  break;
               }
               case Relations: {
                  // getContentSymbolIds returns null both when no relation row exists and when the
                  // content half holds the invalid marker. Only a row with real content ids is
                  // updated in place, keeping ContentSymbolIds and ExpiredTime2. Otherwise the row
                  // is replaced, with the content half set to the marker.
                  if (getContentSymbolIds(id) != null) {
                     ContentValues values = new ContentValues();
                     values.put("SymbolIds", detail.getCode() == null ? "" : detail.getCode());
                     values.put("ExpiredTime", detail.getType());
                     String whereClause = "Token = ? ";
                     String[] whereArgList = {id};

                     long ret = db.update(NewsRelation_DBName, values, whereClause, whereArgList);
                     if (ret == -1) {
                        throw new Exception("update NewsRelation_DBName fail");
                     }
                  } else {
                     ContentValues values = new ContentValues();
                     values.put("Token", id);
                     values.put("SymbolIds", detail.getCode() == null ? "" : detail.getCode());
                     values.put("ContentSymbolIds", NewsDetail_InvalidValue);
                     values.put("ExpiredTime", detail.getType());

                     long ret = db.replace(NewsRelation_DBName, null, values);
                     if (ret == -1) {
                        throw new Exception("replace NewsRelation_DBName fail");
                     }
                  }
                  break;
               }
               case ContentRelations: {
                  // Mirrors the Relations case. An existing row with real symbol ids keeps them,
                  // and only the content ids and ExpiredTime2 change. Otherwise the replaced row
                  // marks SymbolIds invalid and leaves ExpiredTime unset.
                  if (getSymbolIds(id) != null) {//更新contentsymbolId
                     ContentValues value1 = new ContentValues();
                     value1.put("ContentSymbolIds", detail.getUrl() == null ? "" : detail.getUrl());
                     value1.put("ExpiredTime2", detail.getType());
                     String whereClause = "Token = ? ";
                     String[] whereArgList = {id};
                     long result = db.update(NewsRelation_DBName, value1, whereClause, whereArgList);
                     if (result == -1) {
                        throw new Exception("update NewsRelation_DBName fail");
                     }
                  } else {//新增relation
                     ContentValues values = new ContentValues();
                     values.put("Token", id);
                     values.put("SymbolIds", NewsDetail_InvalidValue);
                     values.put("ContentSymbolIds", detail.getUrl() == null ? "" : detail.getUrl());
                     values.put("ExpiredTime2", detail.getType());
                     long result = db.replace(NewsRelation_DBName, null, values);
                     if (result == -1) {
                        throw new Exception("replace NewsRelation_DBName fail");
                     }
                  }
                  break;
               }
               default:
                  break;
            }
            db.setTransactionSuccessful();
         } catch (Exception e) {
            logger.error("addNewsDetail ： ErrorMessage ： {}", e.getMessage());
            return false;
         } finally {
            endTransactionSafely();
         }
         return true;
      }

   }

   /**
    * Sets one expiry on the detail row and on both halves of the relation row. A null or empty
    * token or time does nothing; failures are logged and rolled back.
    */
   public void updateNewsDetailExpiredTime(String token, String expiredTime) {
      if (null == db || DjHelper.isNullOrEmpty(token) || DjHelper.isNullOrEmpty(expiredTime)) {
         return;
      }

      try {
         db.beginTransaction();

         {
            ContentValues values = new ContentValues();
            values.put("ExpiredTime", expiredTime);
            String whereClause = "Token = ?";
            String[] whereArgList = {token};

            long result = db.update(NewsDetail_DBName, values, whereClause, whereArgList);
            if (result == -1) {
               throw new Exception("update NewsDetail expired time fail");
            }

            // values still holds ExpiredTime, so this second update writes both ExpiredTime and
            // ExpiredTime2 on the relation row.
            values.put("ExpiredTime2", expiredTime);
            result = db.update(NewsRelation_DBName, values, whereClause, whereArgList);
            if (result == -1) {
               throw new Exception("update NewsRelation expired time  fail");
            }
         }
         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("updateNewsDetailExpiredTime ： ErrorMessage ： {}", e.getMessage());
      } finally {
         endTransactionSafely();
      }
   }

   /**
    * Returns the stored share id, or null when no detail row exists or the handle is null.
    */
   public String getShareId(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsDetail_DBName, new String[]{"Token", "ShareId"}, "Token = ?", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         result = cursor.getString(cursor.getColumnIndexOrThrow("ShareId"));
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   public String getDetail(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsDetail_DBName, new String[]{"Detail"}, "Token = ?", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         // A missing Detail column leaves the result null instead of throwing.
         try {
            result = cursor.getString(cursor.getColumnIndexOrThrow("Detail"));
         } catch (IllegalArgumentException ex) {
         }
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Expiry of the Content part; null when no detail row exists.
    */
   public String getDetailExpiredTime(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsDetail_DBName, new String[]{"ExpiredTime"}, "Token = ?", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         result = cursor.getString(cursor.getColumnIndexOrThrow("ExpiredTime"));
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Returns null both when no relation row exists and when SymbolIds holds the invalid marker, so
    * callers cannot tell the two apart; addNewsDetail relies on this.
    */
   public String getSymbolIds(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsRelation_DBName, new String[]{"SymbolIds"}, " Token= ? ", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         String dbValue = cursor.getString(cursor.getColumnIndexOrThrow("SymbolIds"));
         if (dbValue.contentEquals(NewsDetail_InvalidValue) == false) {
            result = dbValue;
         }
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Same as getSymbolIds, for the ContentSymbolIds half.
    */
   public String getContentSymbolIds(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsRelation_DBName, new String[]{"ContentSymbolIds"}, " Token= ? ", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         String dbValue = cursor.getString(cursor.getColumnIndexOrThrow("ContentSymbolIds"));
         if (dbValue.contentEquals(NewsDetail_InvalidValue) == false) {
            result = dbValue;
         }
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Expiry of the SymbolIds half, set by the Relations mode.
    */
   public String getRelationExpiredTime(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsRelation_DBName, new String[]{"ExpiredTime"}, "Token = ?", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         result = cursor.getString(cursor.getColumnIndexOrThrow("ExpiredTime"));
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Expiry of the ContentSymbolIds half, set by the ContentRelations mode.
    */
   public String getContentRelationExpiredTime(String token) {
      if (null == db) {
         return null;
      }

      String result = null;
      Cursor cursor = db.query(NewsRelation_DBName, new String[]{"ExpiredTime2"}, "Token = ?", new String[]{token}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         result = cursor.getString(cursor.getColumnIndexOrThrow("ExpiredTime2"));
      }

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * Removes the detail and relation rows for the given tokens together; headline rows are left.
    * An empty or null list does nothing.
    */
   public void deleteNewsDetails(ArrayList<String> tokens) {
      if (null == db || tokens == null || tokens.size() == 0) {
         return;
      }

      try {
         db.beginTransaction();

         {
            String whereClause = "Token IN (" + makePlaceholders(tokens.size()) + ")";
            // Arrays.copyOf with String[].class turns the Object array from toArray into the
            // String array that delete binds.
            String[] whereArgList = Arrays.copyOf(tokens.toArray(), tokens.size(), String[].class);
            long ret = db.delete(NewsDetail_DBName, whereClause, whereArgList);

            if (ret == -1) {
               throw new Exception("delete NewsDetail fail");
            }

            ret = db.delete(NewsRelation_DBName, whereClause, whereArgList);
            if (ret == -1) {
               throw new Exception("delete NewsRelation fail");
            }
         }

         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("deleteNewsDetail ： ErrorMessage ： {}", e.getMessage());
      } finally {
         endTransactionSafely();
      }
   }
   //endregion

   //region Headlines
   public int countHeadlines(ArrayList<NewsProvider> providers, int startDate, int startTime, int count) {
      // Counts the tokens queryHeadlineTokens returns from startDate and startTime, so the result
      // inherits that method's limits.
      if (db == null || providers == null || providers.size() == 0) {
         return 0;
      }

      ArrayList<String> availableDates = getAvailableDates(providers);
      ArrayList<String> headlineTokenList = queryHeadlineTokens(startTime, startDate, availableDates, count, getProviderIds(providers));
      return headlineTokenList.size();
   }

   /**
    * Provider ids in list order, used as bind arguments for the IN clauses.
    */
   private ArrayList<String> getProviderIds(ArrayList<NewsProvider> providers) {
      ArrayList<String> providerIDStringList = new ArrayList<>();
      for (NewsProvider provider : providers) {
         providerIDStringList.add(provider.mProviderID);
      }
      return providerIDStringList;
   }

   /**
    * Returns, newest first, the history dates considered consistent across all providers. Each
    * provider's entries are checked in mHistInfos order. When one fails, every date collected so
    * far at or before it is marked NO and the rest of that provider is skipped. A date marked NO
    * never returns to YES, because dates are only added when absent.
    */
   private ArrayList<String> getAvailableDates(ArrayList<NewsProvider> providers) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      ArrayList<String> availableDates = new ArrayList<>();
      NewsCacheInfo preItem;

      HashMap<String, String> orderSqliteDate = new HashMap<>();

      //確認完整性
      for (NewsProvider provider : providers) {
         preItem = null;
         for (NewsCacheInfo headlineDate : provider.mHistInfos) {
            String itemDate = dateFormat.format(headlineDate.mDate);
            //加入日期
            if (orderSqliteDate.containsKey(itemDate) == false) {
               orderSqliteDate.put(itemDate, "YES");
            }

            //驗證is complete
            if (hasHeadlineToken(provider.mProviderID, headlineDate.mIsRT, Integer.parseInt(itemDate), headlineDate.mCount) == false) {
               // The day's last headline (SeqNo equal to mCount) is missing, so this date and
               // every earlier collected date become unavailable.
               for (String date : orderSqliteDate.keySet()) {
                  if (Integer.parseInt(date) <= Integer.parseInt(dateFormat.format(headlineDate.mDate))) {
                     orderSqliteDate.put(date, "NO");
                  }
               }
               break;
            }


            // For stored-day entries the previous entry must also be fully present. An incomplete
            // predecessor marks dates up to the current one unavailable.
            if ((headlineDate.mIsRT == false)) {
               if (preItem != null && isDayComplete(provider.mProviderID, preItem.mIsRT, Integer.parseInt(dateFormat.format(preItem.mDate)), preItem.mCount) == false) {
                  for (String date : orderSqliteDate.keySet()) {
                     if (Integer.parseInt(date) <= Integer.parseInt(dateFormat.format(headlineDate.mDate))) {
                        orderSqliteDate.put(date, "NO");
                     }
                  }
                  break;
               }
            }
            preItem = headlineDate;
         }
      }

      //ArrayDateOrder
      ArrayList<Integer> dateText = new ArrayList<>();
      for (String key : orderSqliteDate.keySet()) {
         dateText.add(Integer.parseInt(key));
      }
      // Sorting ascending then reversing gives newest first, which queryHeadlineTokens relies on
      // to treat the last entry as the oldest.
      Collections.sort(dateText);
      Collections.reverse(dateText);

      for (Integer key_value : dateText) {
         if (orderSqliteDate.get(key_value.toString()).contentEquals("YES")) {
            availableDates.add(key_value.toString());
         }
      }

      return availableDates;
   }

   /**
    * Checks that the token for the given SeqNo exists. Callers pass the day's expected count, so
    * only the day's last headline is probed. A count of 0 means an empty day and passes.
    */
   private boolean hasHeadlineToken(String providerId, boolean isRealTime, int date, int seqNo) {
      if (db == null) {
         return false;
      }

      if (seqNo == 0) {
         return true;
      }

      String tableName = isRealTime ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;

      Cursor cursor = db.rawQuery("SELECT Token FROM " + tableName + " WHERE Token =?", new String[]{makeHeadlineToken(providerId, date, seqNo)});

      boolean result = (cursor.getCount() == 1);

      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;
   }

   /**
    * A day is complete when its row count for the provider equals count; for example, count 20
    * needs 20 rows on that date. Count 0 passes without a query.
    */
   private boolean isDayComplete(String providerId, boolean isRealTime, int date, int count) {
      if (db == null) {
         return false;
      }

      if (count == 0) {
         return true;
      }

      String tableName = isRealTime ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;

      return queryInt("SELECT Count(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(date), new String[]{providerId}) == count;
   }

   /**
    * Returns tokens newest first, in three parts: real-time rows on later dates, real-time rows on
    * startDate after startTime, then queryHeadlineTokens for everything at or before the start.
    * Only the last part is limited by count.
    */
   public ArrayList<String> getHeadlineTokens(ArrayList<NewsProvider> providers, int startDate, int startTime, int count) {
      ArrayList<String> headlineTokenList = new ArrayList<>();

      if (db == null || count == 0 || providers == null || providers.size() == 0) {
         return headlineTokenList;
      }

      ArrayList<String> providerIDStringList = new ArrayList<>();
      for (NewsProvider provider : providers) {
         providerIDStringList.add(provider.mProviderID);
      }
      ArrayList<String> availableDates = getAvailableDates(providers);

      String providerPlaceholders = makePlaceholders(providerIDStringList.size());
      // Dates compare correctly as integers because they are yyyyMMdd numbers.
      headlineTokenList.addAll(queryStringList("SELECT Token FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providerPlaceholders + ") " +
              "AND Headline!='' AND Date > " + String.valueOf(startDate) + " ORDER BY Date DESC, time DESC, SeqNo DESC", repeatArgs(providerIDStringList, 1)));
      headlineTokenList.addAll(queryStringList("SELECT Token FROM " + RT_HEADLINE_DBName + " WHERE Provider IN (" + providerPlaceholders + ") " +
              "AND time>" + String.valueOf(startTime) + " AND Headline!='' AND Date = " + String.valueOf(startDate) + " ORDER BY Date DESC, time DESC, SeqNo DESC", repeatArgs(providerIDStringList, 1)));
      headlineTokenList.addAll(queryHeadlineTokens(startTime, startDate, new ArrayList<>(availableDates), count, providerIDStringList));
      return headlineTokenList;
   }

   /**
    * 回傳此對象某個日期範圍內的起始 SeqNo
    */
   public int queryMinSeqNo(String providerId, int date, int startSeqNo, int endSeqNo, boolean isRealtime) {
      // Finds the lowest SeqNo stored within the inclusive range for the provider and date;
      // returns 0 when the handle is null.
      if (db == null) {
         return 0;
      }

      String tableName = isRealtime ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;
      int result = queryInt("SELECT MIN(SeqNo) FROM " + tableName +
              " WHERE SeqNo >= " + String.valueOf(startSeqNo) +
              " AND SeqNo <= " + String.valueOf(endSeqNo) +
              " AND Provider=? AND Date=" + String.valueOf(date), new String[]{providerId});
      return result;
   }

   /**
    * 回傳某個序號範圍內的標題是否完整
    */
   public boolean isSeqRangeComplete(String providerId, int date, int startSeqNo, int endSeqNo, boolean isRealtime) {
      if (db == null) {
         return false;
      }

      // Inclusive size, so 5 to 9 means 5 rows; an empty or inverted range counts as complete.
      // Rows are unique per token, so the count equals the number of distinct SeqNos present.
      int count = endSeqNo - startSeqNo + 1;
      if (count <= 0) {
         return true;
      }

      String tableName = isRealtime ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;
      int result = queryInt("SELECT count(*) FROM " + tableName +
              " WHERE Date=" + String.valueOf(date) +
              " AND SeqNo >=" + String.valueOf(startSeqNo) +
              " AND SeqNo <=" + String.valueOf(endSeqNo) +
              " AND Provider=?", new String[]{providerId});
      return (result == count);
   }

   /**
    * 計算某個日期範圍內缺漏的新聞區間
    */
   public ArrayList<NewsRequestParams> getMissingSlots(ArrayList<NewsProvider> providers, int queryDate, int queryTime, String recID, int count) {
      // Builds request slots for missing headline ranges, walking dates newest first and spending
      // a budget of count headlines. Dates newer than the anchor date are checked whole. The
      // anchor date is checked around the anchor time. Older dates are checked only over their
      // newest SeqNos that still fit the budget.
      ArrayList<NewsRequestParams> slots = new ArrayList<>();

      if (db == null || providers == null || providers.size() == 0) {
         return slots;
      }

      int mainAlign;
      int dbSelectTime = 0;

      // Without a record id, the anchor is queryDate and queryTime. Otherwise the date is parsed
      // from the token, and the time is read from whichever headline table holds it, or 0 if
      // neither does.
      if (DjHelper.isNullOrEmpty(recID) == true) {
         mainAlign = queryDate;
         dbSelectTime = queryTime;
      } else {
         String[] recIdinfo = recID.split("_");
         mainAlign = Integer.parseInt(recIdinfo[1]);
         dbSelectTime = queryInt("SELECT time FROM " + RT_HEADLINE_DBName + " WHERE Token =? UNION ALL SELECT time FROM " +
                 DB_HEADLINE_DBName + " WHERE Token =?", new String[]{recID, recID});
      }

      //產生日期陣列
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      // Distinct dates with a non-zero expected count, kept descending by inserting each before
      // the first smaller date or appending it last. Example: [5, 3] plus 4 becomes [5, 4, 3].
      ArrayList<Integer> dateArray = new ArrayList<>();
      for (NewsProvider provider : providers) {
         for (NewsCacheInfo headlineDate : provider.mHistInfos) {
            if (headlineDate.mCount == 0) { //空日期
               continue;
            }

            if (dateArray.size() == 0) {
               dateArray.add(Integer.parseInt(dateFormat.format(headlineDate.mDate)));
               continue;
            }

            for (int i = 0; i < dateArray.size(); i++) {
               int tempDate = dateArray.get(i);
               int tDate = Integer.parseInt(dateFormat.format(headlineDate.mDate));
               if (tempDate == tDate) {
                  break;
               }

               if (tempDate < tDate) {
                  dateArray.add(i, tDate);
                  break;
               }
               // 如果比較到list中最後一個日期，要讓他加入
               if ((i + 1) == dateArray.size()) {
                  // Appending grows the list, so the next pass meets the new date, finds it equal
                  // and breaks.
                  dateArray.add(tDate);
               }
            }
         }
      }

      //逐日期比對完整性  決定要查的區間
      int parmCount = 0; //計算回傳幾筆req
      int queryCount = count; //剩餘需查詢的筆數
      for (Integer date : dateArray) {
         // Budget left for this date: the previous date's consumption is subtracted, clamping at
         // 0, so 30 with 12 consumed leaves 18. parmCount then restarts for this date.
         queryCount = parmCount >= queryCount ? 0 : (queryCount - parmCount);
         parmCount = 0; //累計回傳幾筆req

         for (NewsProvider provider : providers) {
            for (NewsCacheInfo headlineDate : provider.mHistInfos) {
               int itemDate = Integer.parseInt(dateFormat.format(headlineDate.mDate));  //比對日期

               // A zero budget skips all remaining work for the date, including the queryDate
               // adjustment.
               if (date == itemDate && queryCount > 0) { //比對date 與依序進入的itemDate
                  String tableName = headlineDate.mIsRT ? RT_HEADLINE_DBName : DB_HEADLINE_DBName;//判斷是否是realtime新聞
                  String strColumn[] = {"SeqNo", "segmentTag"};
                  ArrayList<String[]> rows;
                  if (itemDate > mainAlign) {
                     //比對日期大於兌換日期所有標題區格判斷

                     {//itemDate
                        // Dates newer than the anchor: when the stored row count differs from the
                        // expected count, the gaps between runs, above the highest boundary and
                        // below the lowest boundary are requested.
                        int count1 = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + itemDate, new String[]{provider.mProviderID});
                        if (count1 != headlineDate.mCount) {
                           { //判斷此時日期要要query 的第一筆標題
                              rows = queryRows("SELECT cast(SeqNo as text) as 'SeqNo',segmentTag FROM " + tableName + " WHERE Provider=? AND Date=" + itemDate + " AND segmentTag !='' ORDER BY SeqNo DESC ", new String[]{provider.mProviderID}, strColumn);
                              collectSlots(rows, headlineDate, provider, slots);
                              if (rows.size() >= 1) {
                                 // rows are sorted by SeqNo descending, so the first is the
                                 // highest boundary. Example: with 20 expected, a highest boundary
                                 // of 18 adds 19 with count 2, and a lowest of 8 adds 1 with count
                                 // 7.
                                 int dateToMinSeqNo = Integer.parseInt(rows.get(0)[0]);
                                 //標題不完整起訖應準則
                                 if (dateToMinSeqNo < headlineDate.mCount) {
                                    slots.add(new NewsRequestParams(provider.mProviderID, itemDate, dateToMinSeqNo + 1, headlineDate.mCount - dateToMinSeqNo, headlineDate.mIsRT, false));
                                    logger.debug("add slot1  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, dateToMinSeqNo + 1, headlineDate.mCount - dateToMinSeqNo);
                                 }
                                 dateToMinSeqNo = Integer.parseInt(rows.get(rows.size() - 1)[0]);
                                 if (dateToMinSeqNo > 1) {
                                    slots.add(new NewsRequestParams(provider.mProviderID, itemDate, 1, dateToMinSeqNo - 1, headlineDate.mIsRT, false));
                                    logger.debug("add slot2  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, 1, dateToMinSeqNo - 1);
                                 }
                              }
                           }
                        }
                        int count2 = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + itemDate + " AND Headline!='' ", new String[]{provider.mProviderID});
                        // Consumption for the date is the missing rows plus the non-empty stored
                        // headlines, since the missing rows will be fetched.
                        parmCount += headlineDate.mCount - count1 + count2; //此日期的數量
                     }
                  } else if (itemDate == mainAlign && queryCount > 0) {
                     {//itemDate
                        // Anchor date: only the part of the day at and below the anchor is
                        // considered.
                        int dateRecordCount = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + itemDate, new String[]{provider.mProviderID});
                        if (dateRecordCount != headlineDate.mCount) { //當日標題不完整標題區格判斷

                           { //sqliteDate  headline 的seqno>= dbSelectTime
                              // Takes the boundary rows from the first boundary whose time is at
                              // or after the anchor time upward, descending. collectSlots covers
                              // the gaps among them, and slot3 covers the SeqNos above the highest
                              // one.
                              rows = queryRows("SELECT Cast(SeqNo as text) as 'SeqNo', segmentTag FROM  " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) +
                                      " AND segmentTag !='' AND SeqNo >= (SELECT SeqNo FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) +
                                      " AND segmentTag !='' AND time >=" + String.valueOf(dbSelectTime) + " ORDER BY SeqNo ASC LIMIT 0,1) ORDER BY SeqNo DESC", new String[]{provider.mProviderID, provider.mProviderID}, strColumn);

                              collectSlots(rows, headlineDate, provider, slots);
                              if (rows.size() >= 1) {
                                 int dateToMinSeqNo = Integer.parseInt(rows.get(0)[0]);
                                 //标题不完整起讫应准则
                                 if (headlineDate.mCount - dateToMinSeqNo > 0) {
                                    slots.add(new NewsRequestParams(provider.mProviderID, itemDate, dateToMinSeqNo + 1, headlineDate.mCount - dateToMinSeqNo, headlineDate.mIsRT, false));
                                    logger.debug("add slot3  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, dateToMinSeqNo + 1, headlineDate.mCount - dateToMinSeqNo);
                                 }
                              }

                              // Finds the SeqNos on either side of the anchor: the lowest with
                              // time at or after it, and the highest with time before it.
                              ArrayList<String> rows2 = queryStringList("SELECT cast(SeqNo as text) as 'SeqNo' FROM (SELECT SeqNo FROM " + tableName + " WHERE Provider =?" +
                                      " AND Date =" + String.valueOf(itemDate) + " AND time >=" + String.valueOf(dbSelectTime) + " ORDER BY SeqNo ASC LIMIT 0,1)", new String[]{provider.mProviderID});
                              rows2.addAll(queryStringList("SELECT cast(SeqNo as text) as 'SeqNo' FROM (SELECT SeqNo FROM " + tableName + " WHERE Provider =?" +
                                      " AND Date =" + String.valueOf(itemDate) + " AND time <" + String.valueOf(dbSelectTime) + " ORDER BY SeqNo DESC LIMIT 0,1)", new String[]{provider.mProviderID}));

                              //計算出兩筆標題之間可能匯集

                              int rowCount = rows2.size();
                              int dbFixFieldCount = headlineDate.mCount;
                              if (rowCount == 2) {
                                 int rightSeqNo = Integer.parseInt(rows2.get(0));
                                 int leftSeqNo = Integer.parseInt(rows2.get(1));
                                 logger.debug("slot size 2 -{} ,1 - {}  ", rows2.get(1), rows2.get(0));
                                 // dbFixFieldCount becomes the larger of those SeqNos, capped at
                                 // the expected count; it is the top of the range to request.
                                 int dbSelectSeqNo = rightSeqNo >= leftSeqNo ? rightSeqNo : leftSeqNo;
                                 if (dbFixFieldCount > dbSelectSeqNo) {
                                    dbFixFieldCount = dbSelectSeqNo;
                                 }
                              } else if (rowCount == 1) {
                                 int midSeqNo = Integer.parseInt(rows2.get(0));
                                 logger.debug("slot size 1  {}   ", rows2.get(0));
                                 if (dbFixFieldCount > midSeqNo) {
                                    dbFixFieldCount = midSeqNo;
                                 }
                              }

                              //計算出最建議回傳最小標題區埋標號
                              logger.debug("slot closedSeqNo  {}   ", String.valueOf(dbFixFieldCount));
                              // beFixField is 1 when the top is the day's last headline, so that
                              // headline joins the range. Otherwise the headlines above the top
                              // are charged to the budget first. Example: 50 expected, top 40,
                              // budget 30 leaves 30-11 = 19, so safeSeq 21 and count 19 request
                              // 21..39. With top 50 the budget stays 30, so safeSeq 21 and count
                              // 30 request 21..50.
                              int beFixField = headlineDate.mCount == dbFixFieldCount ? 1 : 0;//是否要多加標題計算範圍
                              //計算離最新標號
                              int beywireCount = beFixField == 1 ? queryCount : queryCount - (headlineDate.mCount - dbFixFieldCount + 1);
                              // A budget of exactly zero moves on to the next history entry
                              // without counting this date.
                              if (beywireCount == 0) {
                                 continue;
                              }
                              // safeSeq is the lowest SeqNo still within budget, or 1 when the
                              // budget reaches the start of the day.
                              int safeSeq = dbFixFieldCount > beywireCount ? (dbFixFieldCount - beywireCount + beFixField) : 1;
                              int maxSeq = (dbFixFieldCount - safeSeq);

                              if (maxSeq + beFixField > 0) {
                                 logger.debug("slot4  atLeastSafeSeq {}, closedSeqNo {}", String.valueOf(safeSeq), String.valueOf(dbFixFieldCount));
                                 slots.add(new NewsRequestParams(provider.mProviderID, itemDate, safeSeq, maxSeq + beFixField, headlineDate.mIsRT, false));
                                 logger.debug("add slot4  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, safeSeq, maxSeq + beFixField);
                              }
                              // Consumption counts the SeqNos from safeSeq to the end of the day,
                              // less stored rows with an empty headline.
                              int count1 = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) + " AND " +
                                      "Headline='' AND SeqNo >= " + String.valueOf(safeSeq) + " ", new String[]{provider.mProviderID});
                              parmCount += headlineDate.mCount - safeSeq + 1 - count1; //此日期的數量
                           }
                        } else {
                           // Complete anchor day: every expected row is stored, so consumption is
                           // the non-empty headline count.
                           int dateCount = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) + " AND " +
                                   "Headline!='' ", new String[]{provider.mProviderID});
                           parmCount += headlineDate.mCount - dateRecordCount + dateCount; //此日期的數量
                        }
                     }
                  } else if (itemDate < mainAlign && queryCount > 0) {
                     //判斷itemDate date 的seqNo区格
                     {
                        // Older dates: only the newest SeqNos that fit the budget are checked.
                        // With 50 expected and a budget of 20 the window starts at 31; a budget
                        // above the expected count starts it at 1.
                        int startSeq = queryCount > headlineDate.mCount ? 1 : (headlineDate.mCount - queryCount + 1);

                        ArrayList<String> rows1 = queryStringList("SELECT cast(SeqNo as text) as 'SeqNo' FROM " + tableName + " WHERE Provider=? AND Date=" +
                                String.valueOf(itemDate) + " AND SeqNo <=" + String.valueOf(headlineDate.mCount) + " AND SeqNo>=" + String.valueOf(startSeq) + "  ORDER BY SeqNo DESC", new String[]{provider.mProviderID});

                        // Fewer stored rows than window slots means gaps exist.
                        if (rows1.size() < (headlineDate.mCount - startSeq + 1)) {
                           if (rows1.size() > 0) {
                              // The ternary on mCount always yields 1, so these counts are
                              // inclusive. The highest stored SeqNo above startSeq requests
                              // startSeq through itself, and the lowest stored SeqNo requests
                              // itself through the day's last.
                              int confirmSeqNo = Integer.parseInt(rows1.get(0));
                              if (confirmSeqNo > startSeq) {
                                 slots.add(new NewsRequestParams(provider.mProviderID, itemDate, startSeq, (confirmSeqNo - startSeq) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0), headlineDate.mIsRT, false));
                                 logger.debug("add slot5  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, startSeq, (confirmSeqNo - startSeq) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0));
                              }

                              confirmSeqNo = Integer.parseInt(rows1.get(rows1.size() - 1));
                              if ((headlineDate.mCount - confirmSeqNo) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0) > 0) {
                                 slots.add(new NewsRequestParams(provider.mProviderID, itemDate, confirmSeqNo, (headlineDate.mCount - confirmSeqNo) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0), headlineDate.mIsRT, false));
                                 logger.debug("add slot6  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, confirmSeqNo, (headlineDate.mCount - confirmSeqNo) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0));
                              }
                           }

                           // After the edge slots, the gaps between boundary rows in the window
                           // are added, and then the whole window, startSeq through the expected
                           // count, is requested.
                           rows = queryRows("SELECT cast(SeqNo as text) as 'SeqNo'  , segmentTag FROM  " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) +
                                   " AND segmentTag !='' AND SeqNo <=" + String.valueOf(headlineDate.mCount) + " AND SeqNo>=" + String.valueOf(startSeq) + "  ORDER BY SeqNo DESC", new String[]{provider.mProviderID}, strColumn);

                           collectSlots(rows, headlineDate, provider, slots);
                           if ((headlineDate.mCount - startSeq) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0) > 0) {
                              slots.add(new NewsRequestParams(provider.mProviderID, itemDate, startSeq, (headlineDate.mCount - startSeq) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0), headlineDate.mIsRT, false));
                              logger.debug("add slot7  provider {}  date {}  start{}  count {} ", provider.mProviderID, itemDate, startSeq, (headlineDate.mCount - startSeq) + (headlineDate.mCount == headlineDate.mCount ? 1 : 0));
                          }
                        }
                        int emptyCount = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(itemDate) + " AND " +
                                "Headline='' AND SeqNo >=" + String.valueOf(startSeq), new String[]{provider.mProviderID});
                        // Consumption is the window size less stored rows with an empty headline.
                        parmCount += headlineDate.mCount - startSeq + 1 - emptyCount; //此日期的數量
                     }
                  }
                  // On the query date, non-empty headlines newer than queryTime lie above the
                  // start point, so they are taken off this date's consumption.
                  if (date == queryDate) {
                     int count1 = queryInt("SELECT COUNT(Token) FROM " + tableName + " WHERE Provider=? AND Date=" + String.valueOf(queryDate) + " AND " +
                             "Headline!='' AND time >" + String.valueOf(queryTime), new String[]{provider.mProviderID});
                     parmCount -= count1;
                  }
               }
            }
         }
      }
      return slots;
   }

   /**
    * Builds real-time request slots for one provider day. If the row at currentSeq is missing, one
    * page ending there is requested. Above 30 it covers the 30 SeqNos up to currentSeq, so 75
    * gives start 46, count 30; otherwise it starts at seqMin with count currentSeq. Each stored
    * row in seqMin..seqMax with an empty headline then gets a one-item slot, highest first. A
    * non-positive seqMin or seqMax returns an empty list.
    */
   public ArrayList<NewsRequestParams> getSlotsForDay(NewsProvider provider, NewsCacheInfo headlineDate, int seqMin, int seqMax, int currentSeq) {
      ArrayList<NewsRequestParams> slots = new ArrayList<>();

      if (seqMin > 0 && seqMax > 0) {
         String date = DjHelper.formatDate(headlineDate.mDate, "yyyyMMdd");
         String tableName = RT_HEADLINE_DBName;
         ArrayList<String> rows1 = queryStringList("SELECT CAST(SeqNo as text) as 'SeqNo'  FROM " + tableName + " WHERE Provider=? AND Date=" + date
                 + " AND SeqNo = " + String.valueOf(currentSeq), new String[]{provider.mProviderID});
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

         if (rows1.size() == 0) {
            int pageSize = 30;
            int tempCount = currentSeq;
            int tempSeq;
            if (currentSeq > pageSize) {
               tempSeq = currentSeq - pageSize + 1;
               tempCount = pageSize;
            } else {
               tempSeq = seqMin;
            }
            logger.debug("add slot here 1");
            slots.add(new NewsRequestParams(provider.mProviderID, Integer.parseInt(date), tempSeq, tempCount, true, true));
         }

         {
            rows1 = queryStringList("SELECT CAST(SeqNo as text) as 'SeqNo' FROM  " + tableName + " WHERE Provider=? AND Date=" + date + " AND Headline='' " +
                    "AND SeqNo >= " + String.valueOf(seqMin) + " AND SeqNo <=" + String.valueOf(seqMax) + " ORDER BY SeqNo DESC", new String[]{provider.mProviderID});
            for (String seqNo : rows1) {
               logger.debug("add slot here 2");
               slots.add(new NewsRequestParams(provider.mProviderID, Integer.parseInt(date), Integer.parseInt(seqNo), 1, true, true));
            }
         }
      }
      return slots;
   }

   /**
    * Returns true when any expected day is incomplete. Otherwise compares count with the total
    * non-empty headlines stored for the providers in both tables; for example, 12 real-time plus
    * 25 stored exceed 30, giving true.
    */
   public boolean hasMissingHeadlines(ArrayList<NewsProvider> providers, int startDate, int startTime, int count) {
      if (db == null || providers == null || providers.size() == 0) {
         return false;
      }

      ArrayList<String> providerIDStringList = new ArrayList<>();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

      //確認完整性, 是否有缺項
      for (NewsProvider provider : providers) {
         for (NewsCacheInfo headlineDate : provider.mHistInfos) {
            if (isDayComplete(provider.mProviderID, headlineDate.mIsRT, Integer.parseInt(dateFormat.format(headlineDate.mDate)), headlineDate.mCount) == false) {
               return true;
            }
         }
         providerIDStringList.add(provider.mProviderID);
      }

      //產生字串集合
      String dbProviders = makePlaceholders(providerIDStringList.size());
      ArrayList<String> dbCounts = null;
      // Each half is an aggregate without GROUP BY, so the union yields two rows: the real-time
      // count first, then the stored count.
      dbCounts = queryStringList("SELECT cast (COUNT(Token)  as Text) AS sumResult FROM " + RT_HEADLINE_DBName + " WHERE Provider IN(" + dbProviders + ") AND Headline !='' " +
              "UNION ALL SELECT cast (COUNT(Token)  as Text) AS sumResult FROM " + DB_HEADLINE_DBName + " WHERE Provider IN(" + dbProviders + ") AND Headline !=''", repeatArgs(providerIDStringList, 2));
      if (dbCounts.size() == 2) {
         int rt_max = Integer.parseInt(dbCounts.get(0));
         int db_max = Integer.parseInt(dbCounts.get(1)) + rt_max;
         return count < db_max;
      } else {
         return false;
      }
   }
   //endregion

   //region Cache Search
   public void deleteOldProviderData(NewsProvider provider) {
      // Prunes one provider's cache to its current history in one transaction; any failure is
      // logged and rolls back every delete.
      if (db == null) {
         return;
      }

      try {
         db.beginTransaction();

         {
            ArrayList<String> dates = new ArrayList<>();
            ArrayList<String> tokens = new ArrayList<>();

            for (NewsCacheInfo headlineDate : provider.mHistInfos) {
               // A real-time entry drops that provider's real-time rows on or before its date.
               if (headlineDate.mIsRT) { //realtime
                  String sqlCmd = "DELETE FROM " + RT_HEADLINE_DBName + " WHERE Provider=? AND Date<=" + DjHelper.formatDate(headlineDate.mDate, "yyyyMMdd");
                  db.execSQL(sqlCmd, new Object[]{provider.mProviderID});
               } else { //db
                  dates.add(DjHelper.formatDate(headlineDate.mDate, "yyyyMMdd"));
                  tokens.add(provider.mProviderID + "_" + DjHelper.formatDate(headlineDate.mDate, "yyyyMMdd") + "%%");
               }
            }

            // Deletes stored rows on dates outside the stored-day entries. Then it deletes detail
            // and relation rows whose token starts with the provider prefix but with none of those
            // dates, so only stored-day dates keep their details.
            if (provider.mHistInfos.size() > 0) {
               String sqlCmd = "";
               sqlCmd = "DELETE FROM " + DB_HEADLINE_DBName + " WHERE Provider=? AND Date NOT IN (" + DjHelper.joinWith(dates, ",") + ")";
               db.execSQL(sqlCmd, new Object[]{provider.mProviderID});

               String tokenClause = notLikeClause(Math.max(tokens.size(), 1));
               // Args line up with the statement: each NOT LIKE pattern, then the provider prefix
               // for the final LIKE. The trailing %% matches any suffix.
               Object[] tokenArgs = tokenPatternArgs(tokens, provider.mProviderID + "_%%");

               sqlCmd = "DELETE FROM " + NewsRelation_DBName + " WHERE " + tokenClause + " AND Token LIKE ?";
               db.execSQL(sqlCmd, tokenArgs);

               sqlCmd = "DELETE FROM " + NewsDetail_DBName + " WHERE " + tokenClause + " AND Token LIKE ?";
               db.execSQL(sqlCmd, tokenArgs);
            }
         }

         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("sunriseProvider ： ErrorMessage ： {}", e.getMessage());
      } finally {
         endTransactionSafely();
      }
   }

   /**
    * Deletes one provider's rows whose dates no longer appear in its history, in one transaction.
    */
   public void deleteInvalidProviderNews(NewsProvider provider) {
      if (null == db) {
         return;
      }

      try {
         db.beginTransaction();

         {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            ArrayList<String> dates = new ArrayList<>();
            ArrayList<String> tokens = new ArrayList<>();
            ArrayList<String> rt = new ArrayList<>();

            for (NewsCacheInfo headline : provider.mHistInfos) {
               int dateText = Integer.parseInt(dateFormat.format(headline.mDate));
               // Keeps only dates whose yyyyMMdd integer exceeds 100000; real-time dates are also
               // collected in their own list.
               if (dateText > 100000) {
                  if (headline.mIsRT == true) {
                     rt.add(dateText + "");
                  }
                  dates.add(dateText + "");

                  tokens.add(provider.mProviderID + "_" + dateText + "%%");
               }
            }

            if (provider.mHistInfos.size() > 0) {
               String sqlCmd = "";
               // Real-time rows are deleted only when their date is missing from the real-time
               // list and older than its first entry. With no real-time entry, rt.get(0) throws,
               // the catch logs it, and the transaction rolls back, so nothing is deleted.
               sqlCmd = "DELETE FROM " + RT_HEADLINE_DBName + " WHERE Provider=? AND Date NOT IN (" + DjHelper.joinWith(rt, ",") + ") AND Date < " + rt.get(0) + "";
               db.execSQL(sqlCmd, new Object[]{provider.mProviderID});

               // The stored table is filtered by the full dates list.
               sqlCmd = "DELETE FROM " + DB_HEADLINE_DBName + " WHERE Provider=? AND Date NOT IN (" + DjHelper.joinWith(dates, ",") + ") ";
               db.execSQL(sqlCmd, new Object[]{provider.mProviderID});

               // Detail and relation rows survive only when their token starts with the provider
               // and one of the kept dates.
               String tokenClause = notLikeClause(Math.max(tokens.size(), 1));
               Object[] tokenArgs = tokenPatternArgs(tokens, provider.mProviderID + "_%%");

               sqlCmd = "DELETE FROM " + NewsRelation_DBName + " WHERE " + tokenClause + " AND Token LIKE ?";
               db.execSQL(sqlCmd, tokenArgs);

               sqlCmd = "DELETE FROM " + NewsDetail_DBName + " WHERE " + tokenClause + " AND Token LIKE ?";
               db.execSQL(sqlCmd, tokenArgs);
            }
         }

         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("checkProviderNewsValid ： ErrorMessage ： {}", e.getMessage());
      } finally {
         endTransactionSafely();
      }
   }
   //endregion

   //region SymbolNews
   public boolean addSymbolNewsRequests(String symbolId, String[] newsProviderIdStartDates, int date, int count, boolean isComplete) {
      // Records a request row for every provider id in the array and for each of count days ending
      // at date, in one transaction. date needs eight digits. A count of 0, an empty symbol or an
      // empty array returns false; a negative count writes nothing but returns true.
      if (db == null || DjHelper.isNullOrEmpty(symbolId) || date < 10000000 || count == 0 || newsProviderIdStartDates == null || newsProviderIdStartDates.length == 0) {
         return false;
      }

      try {
         db.beginTransaction();

         for (int number = 0; number < count; number++) {
            String strDate = String.valueOf(date);
            // SQLite strftime computes date minus number days as yyyyMMdd and handles month and
            // year borders; number 2, for instance, is two days before.
            String strQueryDate = queryString("SELECT strftime('%Y%m%d','" + strDate.substring(0, 4) + "-" + strDate.substring(4, 6) + "-" + strDate.substring(6) + " 00:00:00','-" + String.valueOf(number) + " day')");
            // A non-numeric result makes parsing throw, and the catch turns that into false.
            Integer.parseInt(strQueryDate);
            for (String providerId : newsProviderIdStartDates) {
               ContentValues values = new ContentValues();
               values.put("Provider", providerId);
               values.put("SymbolId", symbolId);
               values.put("Date", strQueryDate);
               // A boolean put through ContentValues is stored as 1 or 0 in the int column.
               values.put("IsComplet", isComplete);

               long result = db.replace(SymbolNewsRequest_DBName, null, values);
               if (result == -1) {
                  // A failed replace stops only the remaining providers for this day; the loop
                  // continues and the transaction still commits.
                  break;
               }
            }
         }


         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("addSymbolNewsRequest ： ErrorMessage ： {}", e.getMessage());
         return false;
      } finally {
         endTransactionSafely();
      }
      return true;
   }

   /**
    * True when the symbol has requests on exactly days distinct dates in the window from startDate
    * back. startDate is included and the computed earlier date excluded, so days 3 needs startDate
    * and the two days before it. days below 1 or a null list returns true.
    */
   public boolean hasCompleteRequestDays(String symbolId, List<String> newsProviderIdStartDates, int startDate, int days) {
      if (db == null) {
         return false;
      }

      if (days < 1 || newsProviderIdStartDates == null) {
         return true;
      }

      String strCurrentDate = String.valueOf(startDate);
      String word = " 00:00:00','-" + String.valueOf(days) + " day') as text";
      String end_query = strCurrentDate.substring(0, 4) + "-" + strCurrentDate.substring(4, 6) + "-" + strCurrentDate.substring(6);
      // strftime returns the date days before startDate; if no row comes back, the check is false.
      ArrayList<String> reqCount = queryStringList("SELECT strftime('%Y%m%d','" + end_query + word);
      if (reqCount.size() != 1) {
         return false;
      }
      reqCount = queryStringList("SELECT Cast ( COUNT (DISTINCT Date)  as text) FROM  " + SymbolNewsRequest_DBName + " WHERE SymbolId =? AND Date <=" + String.valueOf(startDate) + " AND Date >" + reqCount.get(0), new String[]{symbolId});
      if (reqCount.size() > 0) {
         if (Integer.parseInt(reqCount.get(0)) == days) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Replaces each headline's row for the symbol, using the same column mapping as the headline
    * tables. Any failure rolls back the whole batch and returns false.
    */
   public boolean addSymbolNews(String symbolId, ArrayList<ColumnInfo> headlines) {
      if (db == null || headlines == null) {
         return false;
      }

      try {
         db.beginTransaction();  //BeginTransaction

         for (ColumnInfo headline : headlines) {
            ContentValues values = new ContentValues();
            values.put("Token", headline.getFormat());
            values.put("Provider", headline.getTitle());
            values.put("SymbolId", symbolId);
            values.put("Date", headline.getAlign());
            values.put("SeqNo", headline.getWidth());
            values.put("Headline", headline.getValue());
            values.put("ThumbnailUrl", headline.getColor());
            values.put("time", headline.getSortOrder());

            long result = db.replace(SymbolNews_DBName, null, values);
            if (result == -1) {
               throw new Exception("Replace " + SymbolNews_DBName + " fail");
            }
         }
         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("addSymbolNews ： ErrorMessage ： {}", e.getMessage());
         return false;
      } finally {
         endTransactionSafely();
      }
      return true;
   }

   /**
    * Returns non-empty tokens for the symbol and providers dated from days before startDate
    * through startDate, both ends included, newest first. Invalid input returns an empty list.
    * Errors are logged, and whatever was collected so far is returned.
    */
   public ArrayList<String> getSymbolNewsTokensBeforeDate(String symbolId, List<String> providers, int startDate, int days) {
      ArrayList<String> tokens = new ArrayList<>();
      if (db != null && symbolId != null && !symbolId.isEmpty() && providers != null && providers.size() != 0 && startDate >= 10000101 && days != 0) {
         Cursor cursor = null;
         Cursor queryDateCursor = null;

         try {
            // The transaction covers only reads and is never marked successful, so ending it
            // changes nothing stored.
            db.beginTransaction();
            String start = String.valueOf(startDate);
            String query = "SELECT strftime('%Y%m%d','" + start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6) + " 00:00:00','-" + String.valueOf(days) + " day')";
            queryDateCursor = db.rawQuery(query, null);
            if (queryDateCursor.getCount() > 0) {
               queryDateCursor.moveToFirst();
            }

            // queryDate is the lower bound of the inclusive Date range used below.
            String queryDate = queryDateCursor.getString(0);

            //查询Token
            query = "SELECT Token From " + SymbolNews_DBName + " WHERE SymbolId=? AND Date <=" + String.valueOf(startDate) + " AND Date >=" + queryDate + " AND Headline!=''  AND Provider IN (" + makePlaceholders(providers.size()) + ") ORDER BY Date DESC, time DESC";
            // Bind order must follow the placeholders: the symbol id first, then one provider per
            // IN slot.
            ArrayList<String> queryArgs = new ArrayList<>();
            queryArgs.add(symbolId);
            queryArgs.addAll(providers);
            cursor = db.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
            if (cursor.getCount() > 0) {
               cursor.moveToFirst();
               tokens.add(cursor.getString(0));
               while (cursor.moveToNext()) {
                  tokens.add(cursor.getString(0));
               }
            }
         } catch (Exception e) {
            logger.error("getSymbolNewsTokenListBeforeStartDate ： ErrorMessage ： {}", e.getMessage());
         } finally {
            if (cursor != null && cursor.isClosed() == false) {
               cursor.close();
            }
            if (queryDateCursor != null && queryDateCursor.isClosed() == false) {
               queryDateCursor.close();
            }
            endTransactionSafely();
         }
         return tokens;
      } else {
         return tokens;
      }
   }

   /**
    * Removes everything cached for one symbol in one transaction.
    */
   public void clearSymbolNews(String symbolId) {
      if (db == null || DjHelper.isNullOrEmpty(symbolId)) {
         return;
      }

      try {
         db.beginTransaction();

         {
            Object[] bindArgs = {symbolId};
            // Detail and relation rows are found through SymbolNews, so these deletes must run
            // before the SymbolNews rows are removed; otherwise the subqueries would match
            // nothing.
            String sqlCmd = "DELETE FROM " + NewsDetail_DBName + " WHERE Token IN (SELECT Token FROM " + SymbolNews_DBName + " WHERE SymbolId =? )";
            db.execSQL(sqlCmd, bindArgs);

            sqlCmd = "DELETE FROM " + NewsRelation_DBName + " WHERE Token IN (SELECT Token FROM " + SymbolNews_DBName + " WHERE SymbolId =? )";
            db.execSQL(sqlCmd, bindArgs);

            sqlCmd = "DELETE FROM " + SymbolNews_DBName + " WHERE SymbolId =?";
            db.execSQL(sqlCmd, bindArgs);

            sqlCmd = "DELETE FROM " + SymbolNewsRequest_DBName + " WHERE SymbolId =?";
            db.execSQL(sqlCmd, bindArgs);
         }

         db.setTransactionSuccessful();
      } catch (Exception e) {
         logger.error("clearSymbolNews ： ErrorMessage ： {}", e.getMessage());
      } finally {
         endTransactionSafely();
      }
   }

   /**
    * Builds a NewsId from the symbol news row, using the same column mapping as
    * getHeadlineByToken. Returns null when there is no row or no handle. If the token is stored
    * for several symbols, the first row is used.
    */
   public ColumnInfo getSymbolNewsByToken(String rec_id) {
      if (db == null) {
         return null;
      }
      ColumnInfo result = null;
      Cursor cursor = db.query(SymbolNews_DBName, new String[]{"Token", "Headline", "Provider", "Date", "time", "SeqNo", "ThumbnailUrl"}, "Token = ?", new String[]{rec_id}, null, null, null);

      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
         result = new NewsId(rec_id);
         result.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("Headline")));
         result.setValue(cursor.getString(cursor.getColumnIndexOrThrow("Provider")));
         result.setAlign(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
         result.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
         result.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("SeqNo")));
         result.setColor(cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailUrl")));

      }
      if (cursor.isClosed() == false) {
         cursor.close();
      }

      return result;

   }
   //endregion
}
