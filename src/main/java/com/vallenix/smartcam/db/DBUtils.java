/*
 * Records contact-request events in the checkInfo table and reads them back for one logged-in
 * user. The shared instance from getInstance must receive init(Context) before any query, because
 * openDB uses the helper built there. Each database method wraps its work in openDB and closeDB,
 * which count nested opens in DBBaseSum, so the connection opens once and closes with the last
 * holder. Events enter through the public saveCheckInfo, which fills a CheckInfo and hands it to
 * checkExitSave; that updates a matching row or else inserts one through the private
 * saveCheckInfo.
 */
package com.vallenix.smartcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ContactNotifyEvent;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CheckInfo;
import com.vallenix.smartcam.managers.ImlManager;
import com.vallenix.smartcam.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DBUtils implements ImlManager {
    /**
     * Number of openDB calls not yet matched by closeDB. It is static, so every DBUtils object
     * shares the count, although the database field belongs to one object.
     */
    public static int DBBaseSum = 0;
    private DBHelper dbHelper;
    private SQLiteDatabase sqliteDataBase = null;
    private Context ctx;
    private static DBUtils db;
    private static DBUtils dbUtil;

    public DBUtils() {
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
        dbHelper = new DBHelper(ctx);
    }

    /**
     * Creates the instance on the first call, under the class lock. The returned object has no
     * helper until init runs, so openDB cannot be used on it before then.
     */
    public static DBUtils getInstance() {
        synchronized (DBUtils.class) {
            if (db == null) {
                db = new DBUtils();
            }
            return db;
        }
    }

    /**
     * Only the first opener fetches the writable database; later openers reuse it. Example:
     * checkExitSave opens (0→1), the private saveCheckInfo opens (1→2) and closes (2→1) without
     * closing the file, then checkExitSave's close at 1 closes it (→0).
     */
    private synchronized SQLiteDatabase openDB() {
        if (DBBaseSum == 0) {
            sqliteDataBase = dbHelper.getWritableDatabase();
        }
        DBBaseSum++;
        return sqliteDataBase;
    }

    /**
     * Closes the database only for the last holder, when the count is 1. Each openDB must be
     * paired with exactly one closeDB, or the file stays open or closes under a nested caller.
     */
    private synchronized void closeDB() {
        if (DBBaseSum == 1) {
            if (sqliteDataBase != null) {
                sqliteDataBase.close();

            }
        }
        DBBaseSum--;
    }

    /**
     * Turns a contact event into a record with action 91 and a status per event type: 30013
     * accepted, 30014 declined, 30015 received. Other event types are dropped. nowUserName comes
     * from the stored user_name preference.
     */
    public synchronized void saveCheckInfo(ContactNotifyEvent event) {
        if (event != null) {
            CheckInfo checkInfo = new CheckInfo();
            checkInfo.setNowUserName(Contsts.aceApplication.getPreference("user_name"));
            checkInfo.setUserName(event.getFromUsername());
            checkInfo.setAction(91);
            // The appkey comes from Contsts.JPUSH_APP_KEY when that is set, otherwise from the
            // logged-in user's info. With neither available, nothing is saved.
            if (!TextUtils.isEmpty(Contsts.JPUSH_APP_KEY)) {
                checkInfo.setAppKey(Contsts.JPUSH_APP_KEY);
            } else {
                if (JMessageClient.getMyInfo() == null) {
                    return;
                } else {
                    checkInfo.setAppKey(JMessageClient.getMyInfo().getAppKey());
                }
            }
            if (!TextUtils.isEmpty(event.getReason())) {
                checkInfo.setDesc(event.getReason());
            }

            switch (event.getType()) {
                case invite_accepted:
                    //同意添加好友的请求
                    checkInfo.setStatus(30013);
                    checkExitSave(checkInfo);
                    break;
                case invite_declined:
                    //拒绝添加好友的请求
                    checkInfo.setStatus(30014);
                    checkExitSave(checkInfo);
                    break;
                case invite_received:
                    //收到加好友请求
                    checkInfo.setStatus(30015);
                    checkExitSave(checkInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Upserts by the four-field key appkey, status, username and nowUserName: an existing match is
     * rewritten, otherwise a new row is inserted. Because status is part of the key, an accept and
     * a decline for the same contact end up as separate rows.
     */
    public void checkExitSave(CheckInfo checkInfo) {
        if (checkInfo != null) {
            String sql = "select * from checkInfo where appkey = ? and status = ? and username = ? and nowUserName = ?";
            LogUtil.debugLog("DBUtils##checkExitSave sql = %s", sql);
            openDB();
            Cursor c = sqliteDataBase.rawQuery(sql, new String[]{String.valueOf(checkInfo.getAppKey()), String.valueOf(checkInfo.getStatus()), String.valueOf(checkInfo.getUserName()), String.valueOf(checkInfo.getNowUserName())});
            if (c != null && c.getCount() > 0) {
                // The match includes status, so only rows for this appkey, status, username and
                // nowUserName take the new action and descstr.
                String sql_update = "update checkInfo set nowUserName = ? , appkey = ? , username = ? , status = ? , action = ? , descstr = ? where appkey = ? and status = ? and username = ? and nowUserName = ?";
                LogUtil.debugLog("DBUtils##checkExitSave sqlupdate = %s", sql_update);
                sqliteDataBase.execSQL(sql_update, new Object[]{String.valueOf(checkInfo.getNowUserName()), String.valueOf(checkInfo.getAppKey()), String.valueOf(checkInfo.getUserName()), String.valueOf(checkInfo.getStatus()), String.valueOf(checkInfo.getAction()), String.valueOf(checkInfo.getDesc()), String.valueOf(checkInfo.getAppKey()), String.valueOf(checkInfo.getStatus()), String.valueOf(checkInfo.getUserName()), String.valueOf(checkInfo.getNowUserName())});
            } else {
                // Runs while this method still holds the database; the open counter keeps the
                // nested open and close from closing it.
                saveCheckInfo(checkInfo);
            }
            if (c != null) {
                c.close();
            }
            closeDB();
        }
    }

    /**
     * Removes every row that matches the same four-field key checkExitSave uses. If nothing
     * matches, the table is left unchanged.
     */
    public void delCheckInfo(CheckInfo checkInfo) {
        if (checkInfo != null) {
            String sql = "DELETE from checkInfo where appkey = ? and status = ? and username = ? and nowUserName = ?";
            LogUtil.debugLog("DBUtils##checkExitSave sql = %s", sql);
            openDB();
            sqliteDataBase.execSQL(sql, new Object[]{String.valueOf(checkInfo.getAppKey()), String.valueOf(checkInfo.getStatus()), String.valueOf(checkInfo.getUserName()), String.valueOf(checkInfo.getNowUserName())});
            closeDB();
        }
    }

    /**
     * Inserts one row with all six values bound as text. SQLite's integer affinity on the status
     * and action columns stores numeric text such as "30013" as integers, so getInt reads them
     * back normally.
     */
    private void saveCheckInfo(CheckInfo checkInfo) {
        if (checkInfo != null) {
            String sql = "insert into checkInfo ( " +
                    "nowUserName , " +
                    "appkey ," +
                    "username ," +
                    "status ," +
                    "action , " +
                    "descstr " +
                    ") values ( ? , ? , ? , ? , ? , ? )";
            LogUtil.debugLog("DBUtils##saveCheckInfo sql = %s", sql);
            openDB();
            sqliteDataBase.execSQL(sql, new Object[]{String.valueOf(checkInfo.getNowUserName()), String.valueOf(checkInfo.getAppKey()), String.valueOf(checkInfo.getUserName()), String.valueOf(checkInfo.getStatus()), String.valueOf(checkInfo.getAction()), String.valueOf(checkInfo.getDesc())});
            closeDB();
        }
    }

    /**
     * Returns null for a null or empty user name. Otherwise returns that user's records ordered by
     * descending id, newest insert first; the list is empty when nothing matches.
     */
    public List<CheckInfo> getCheckInfo(String nowUserName) {
        List<CheckInfo> list = null;
        if (TextUtils.isEmpty(nowUserName)) {
            return list;
        } else {
            list = new ArrayList<>();
            String sql = "select * from checkInfo where  nowUserName = ? order by id desc";
            LogUtil.debugLog("DBUtils##getCheckInfo sql = %s", sql);
            openDB();
            Cursor c = sqliteDataBase.rawQuery(sql, new String[]{nowUserName});
            while (c != null && c.moveToNext()) {
                CheckInfo checkInfo = new CheckInfo();
                checkInfo.setNowUserName(c.getString(c.getColumnIndex("nowUserName")));
                checkInfo.setStatus(c.getInt(c.getColumnIndex("status")));
                checkInfo.setAppKey(c.getString(c.getColumnIndex("appkey")));
                checkInfo.setAction(c.getInt(c.getColumnIndex("action")));
                checkInfo.setUserName(c.getString(c.getColumnIndex("username")));
                checkInfo.setDesc(c.getString(c.getColumnIndex("descstr")));
                list.add(checkInfo);
            }
            LogUtil.debugLog("DBUtils##getCheckInfo result = %s", list.toString());
            if (c != null) {
                c.close();
            }
            closeDB();
        }
        return list;
    }

    /**
     * Returns null for a null or empty user name. Otherwise returns the highest-id row, or a new
     * CheckInfo with no fields set when the user has no rows, so a non-null result does not prove
     * a record exists.
     */
    public CheckInfo getLastCheckInfo(String nowUserName) {
        CheckInfo checkInfo = null;
        if (TextUtils.isEmpty(nowUserName)) {
            return checkInfo;
        } else {
            checkInfo = new CheckInfo();
            String sql = "select * from checkInfo where  nowUserName = ? order by id desc";
            LogUtil.debugLog("DBUtils##getLastCheckInfo sql = %s", sql);
            openDB();
            Cursor c = sqliteDataBase.rawQuery(sql, new String[]{nowUserName});
            // Updates keep a row's id, so moveToFirst gives the most recently inserted row, not
            // the most recently updated one.
            if (c != null&&c.moveToFirst()){
                checkInfo.setNowUserName(c.getString(c.getColumnIndex("nowUserName")));
                checkInfo.setStatus(c.getInt(c.getColumnIndex("status")));
                checkInfo.setAppKey(c.getString(c.getColumnIndex("appkey")));
                checkInfo.setAction(c.getInt(c.getColumnIndex("action")));
                checkInfo.setUserName(c.getString(c.getColumnIndex("username")));
                checkInfo.setDesc(c.getString(c.getColumnIndex("descstr")));
                LogUtil.debugLog("DBUtils##getLastCheckInfo result = %s", checkInfo.toString());
            }
            if (c != null) {
                c.close();
            }
            closeDB();
        }
        return checkInfo;
    }

}
