/*
 * Creates a SQLite database at schema version 1 with three tables. The gold table holds coin
 * entries, vars is a key-value table whose text key is the primary key, and steps holds step
 * counts. In gold and steps, rq defaults to the local date as text, and int_rq in gold defaults to
 * the insert time in Unix seconds.
 */
package net.renlerix.ddb.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个用户一个库 db_uid：gold 金币记录，vars 变量，steps 每日步数
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // db_status 1 已领取（默认），0 待领取
        db.execSQL("create table gold (id integer primary key autoincrement, gold integer, multiple_gold integer default 0,"
                + " gold_type integer, db_status integer default 1, steps integer default 0, num integer default 0,"
                + " num1 integer default 0, num2 integer default 0, rq text default (date('now','localtime')),"
                + " int_rq integer default (strftime('%s','now')))");
        db.execSQL("create table vars (k text primary key, v text)");
        db.execSQL("create table steps (id integer primary key autoincrement, steps integer, rq text default (date('now','localtime')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
