/*
 * Holds the table names, column names and CREATE statements for the user log database. PageView
 * stores a user id with up to six key/value pairs in columns K1 to V6. UserLog stores a time and
 * url per user and can point at a PageView row through pid.
 */
package com.garnebex.djcore.util.userlogger;

public class UserLogSchema {

    //region Page View Table
    public static final String PAGEVIEW_TABLE_NAME = "PageView";

    /**
     * The six K/V pairs set the limit on page-view fields. SQLite does not enforce VARCHAR
     * lengths, so longer strings are stored whole.
     */
    public static final String CREATE_PAGEVIEW_TABLE = "CREATE TABLE IF NOT EXISTS " +
                                                    PAGEVIEW_TABLE_NAME +
                                                        "(" +
                                                    "pid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                    "userId VARCHAR (20) NOT NULL," +
                                                    "K1  VARCHAR (10),"+ "V1  VARCHAR (15)," +
                                                    "K2  VARCHAR (10),"+ "V2  VARCHAR (15)," +
                                                    "K3  VARCHAR (10)," + "V3  VARCHAR (15)," +
                                                    "K4  VARCHAR (10)," + "V4  VARCHAR (15)," +
                                                    "K5  VARCHAR (10)," + "V5  VARCHAR (15)," +
                                                    "K6  VARCHAR (10)," + "V6  VARCHAR (15)" +
                                                     ");";

    public static final String FIELD_PID_NAME = "pid";
    public static final String FIELD_USERID_NAME = "userId";
    /**
     * Same column name as FIELD_USERID_NAME; both tables carry userId, and the deletes filter on
     * it.
     */
    public static final String USERLOG_FOREIGN_KEY = FIELD_USERID_NAME;
    //endregion
    //region User Log Table
    public static final String USERLOG_TABLE_NAME = "UserLog";

    public static final String FIELD_TIME_NAME = "time";
    public static final String FIELD_URL_NAME = "url";

    /**
     * pid is UNIQUE, so a PageView row is referenced by at most one UserLog row. SQLite allows
     * many NULLs in a UNIQUE column, so logs without a page view can coexist.
     */
    public static final String CREATE_USERLOG_TABLE = "CREATE TABLE IF NOT EXISTS " +
                                                    USERLOG_TABLE_NAME +
                                                        "(" +
                                                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                    "pid INT REFERENCES " +
                                                            PAGEVIEW_TABLE_NAME +
                                                                " (" +
                                                                FIELD_PID_NAME +
                                                                    ") UNIQUE," +
                                                    FIELD_USERID_NAME+" VARCHAR (20) NOT NULL," +
                                                    FIELD_TIME_NAME + " VARCHAR (20) NOT NULL," +
                                                    FIELD_URL_NAME + " VARCHAR (40) NOT NULL" +
                                                        ");";
    //endregion

    public static final String keyName(final int index) {
        // Builds column names for 1-based indices; for example keyName(3) gives K3. Only 1 to 6
        // name existing columns.
        return "K"+index;
    }

    public static final String valueName(final int index) {
        // Matches keyName, so valueName(3) gives V3, the value stored beside K3.
        return "V"+index;
    }

}
