/*
 * Keeps match totals, a pending-reset flag and ranking data as text rows in the keyvals table,
 * each row pairing a key string with a value string. Readers fetch one key at a time through
 * loadValueFromKeyValueTable, which opens and closes the database on every call. It returns an
 * empty string for a missing key, so numeric keys that were never written fail to parse. Writers
 * put several keys in one transaction with INSERT OR REPLACE, so a save lands whole or not at all.
 * The reset flag is set to "1" by saveMatchResult(result, true), read by
 * serialWinEntryDateResetEnqued and set to "0" by dequeSerialWinEntryDateReset.
 */
package jp.co.gardario.orepanacchi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * ユーザ設定をアプリケーション内データベースに保存するためのクラス。
 */
public class Preferences {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "preferences";
    public static final String TABLE_KEYVALS = "keyvals";
    
    /** ユーザ設定保存用データベースを操作するヘルパーオブジェクト。 */
    private final PreferencesDB dbHelper;
    
    /** 試合結果をまとめる構造体。 */
    public static class MatchResult {
        /** 勝利回数の累計。 */
        public int win = 0;
        /** 負け回数の累計。 */
        public int lose = 0;
        /** 連続勝利回数。 */
        public int serialWin = 0;
        /** 最初に勝敗をつけた日付時刻。 */
        public Date firstPlayDate = new Date();
        /** 最後にプレイした日付時刻。つまり更新日。 */
        public Date lastPlayDate = new Date();
        /** 連続勝利のエントリー日付時刻。 */
        public Date serialWinEntryDate = new Date();
    }
    
    /**
     * 試合結果をユーザ設定ＤＢから取得する。
     * @return すべての値が取得できれば設定値を、そうでなければnullを返す。
     */
    public MatchResult getMatchResult() {
        // Stays null until all six keys parse. A fresh database with no "win" row fails on the
        // first parse and returns null, so callers must supply their own defaults.
        MatchResult ret = null;
        int nWin = 0;
        int nLose = 0;
        int nSerialWin = 0;
        long nFirstPlayDate = 0;
        long nLastPlayDate = 0;
        long nSerialWinEntryDate = 0;
        try {
            nWin = Integer.parseInt(loadValueFromKeyValueTable("win"));
            nLose = Integer.parseInt(loadValueFromKeyValueTable("lose"));
            nSerialWin = Integer.parseInt(loadValueFromKeyValueTable("serial_win"));
            nFirstPlayDate = Long.parseLong(loadValueFromKeyValueTable("first_play_date"));
            nLastPlayDate = Long.parseLong(loadValueFromKeyValueTable("last_play_date"));
            nSerialWinEntryDate = Long.parseLong(loadValueFromKeyValueTable("serial_win_entry_date"));
        } catch (NumberFormatException e) {
            // Any missing or non-numeric key discards the whole result, including values that
            // already parsed.
            return ret;
        }
        ret = new MatchResult();
        ret.win = nWin;
        ret.lose = nLose;
        ret.serialWin = nSerialWin;
        // Dates are stored as epoch milliseconds from Date.getTime(), so they round-trip exactly
        // through Long.parseLong.
        ret.firstPlayDate = new Date(nFirstPlayDate);
        ret.lastPlayDate = new Date(nLastPlayDate);
        ret.serialWinEntryDate = new Date(nSerialWinEntryDate);
        return ret;
    }
    
    /**
     * ユーザ設定ＤＢに試合結果を保存し、必要なら連続勝利エントリー日時のリセットを予約する。
     * 
     * @param result 保存する試合結果
     * @param enqueSerialWinEntryDateReset trueなら連続勝利エントリー日時のリセットを予約する。
     */
    public void saveMatchResult(MatchResult result, boolean enqueSerialWinEntryDateReset) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Key and value go in as bound arguments; only the table name is formatted into the
            // SQL text.
            String query = String.format(" INSERT OR REPLACE INTO %s ( keystr, valstr ) "
                    + " VALUES ( ?, ? )", TABLE_KEYVALS);
            db.execSQL(query, new Object[] { "win", String.valueOf(result.win) });
            db.execSQL(query, new Object[] { "lose", String.valueOf(result.lose) });
            db.execSQL(query, new Object[] { "serial_win", String.valueOf(result.serialWin) });
            db.execSQL(query, new Object[] { "first_play_date", String.valueOf(result.firstPlayDate.getTime()) });
            db.execSQL(query, new Object[] { "last_play_date", String.valueOf(result.lastPlayDate.getTime()) });
            db.execSQL(query, new Object[] { "serial_win_entry_date", String.valueOf(result.serialWinEntryDate.getTime()) });
            // Only a true flag writes the queue key. A false flag leaves an earlier "1" in place;
            // only dequeSerialWinEntryDateReset turns it back off.
            if (enqueSerialWinEntryDateReset) {
                // 連続勝利エントリー日時のリセットを予約する。
                db.execSQL(query, new Object[] { "queue_reset_serial_win_entry_date", "1" });
            }
            // Reached only if every execSQL succeeded; if one throws, endTransaction rolls back so
            // no key from this save is written.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * ユーザ設定ＤＢに試合結果を保存する。
     * 
     * @param result 保存する試合結果
     */
    public void saveMatchResult(MatchResult result) {
        saveMatchResult(result, false);
    }
    
    /**
     * 連続勝利エントリー日時のリセットが予約されているかどうかを取得する。
     * @return true=予約されている、false=予約されていない
     */
    public boolean serialWinEntryDateResetEnqued() {
        // A missing key reads as an empty string, which compares false, so nothing counts as
        // queued until saveMatchResult has been called with the flag set.
        return "1".equals(loadValueFromKeyValueTable("queue_reset_serial_win_entry_date"));
    }

    /**
     * 連続勝利エントリー日時のリセット予約を解除する。
     */
    public void dequeSerialWinEntryDateReset() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String query = String.format(" INSERT OR REPLACE INTO %s ( keystr, valstr ) "
                    + " VALUES ( ?, ? )", TABLE_KEYVALS);
            // Writes "0" instead of deleting the row; any value other than "1" counts as not
            // queued.
            db.execSQL(query, new Object[] { "queue_reset_serial_win_entry_date", "0" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
    
    /** ユーザの順位情報をまとめる構造体。 */
    public static class Ranking {
        /** ランキングのシリアル番号。 */
        public int serial = 0;
        /** 最後に設定したニックネーム。 */
        public String nickname = "";
        /** ユーザの順位。 */
        public int lastRank = 0;
        /** ランキングスコア取得日付と時間。 */
        public long lastTime = 0;
    }
    
    /**
     * ユーザの順位情報をユーザ設定ＤＢから取得する。
     * @return ユーザの順位情報。取得できなかった値は初期値のまま。
     */
    public Ranking getRanking() {
        Ranking ranking;
        int nSerial = 0;
        String nickname = "";
        int nLastRank = 0;
        long nLastTime = 0;
        
        // 値が取得できない場合は初期値が残る。
        try {
            // Parsing stops at the first failure, so later fields keep their defaults. For
            // example, if ranking_rank is empty, the serial and nickname already read are kept
            // while lastRank and lastTime stay 0.
            nSerial = Integer.parseInt(loadValueFromKeyValueTable("ranking_serial"));
            nickname = loadValueFromKeyValueTable("ranking_nickname");
            nLastRank = Integer.parseInt(loadValueFromKeyValueTable("ranking_rank"));
            nLastTime = Long.parseLong(loadValueFromKeyValueTable("ranking_time"));
        } catch (NumberFormatException e) {
        }
        
        // ランキング設定データを詰める。
        ranking = new Ranking();
        ranking.serial = nSerial;
        ranking.nickname = nickname;
        ranking.lastRank = nLastRank;
        ranking.lastTime = nLastTime;

        // Unlike getMatchResult this never returns null; a fresh database gives serial 0, nickname
        // "", rank 0 and time 0.
        return ranking;
    }

    /**
     * ユーザの順位情報をユーザ設定ＤＢに保存する
     * @param ranking ランキングのパラメータ設定
     */
    public void saveRanking(Ranking ranking) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String query = String.format(" INSERT OR REPLACE INTO %s ( keystr, valstr ) "
                    + " VALUES ( ?, ? )", TABLE_KEYVALS);
            db.execSQL(query, new Object[] { "ranking_serial", String.valueOf(ranking.serial) });
            // String.valueOf turns a null nickname into the text "null", which getRanking would
            // read back as that text.
            db.execSQL(query, new Object[] { "ranking_nickname", String.valueOf(ranking.nickname) });
            db.execSQL(query, new Object[] { "ranking_rank", String.valueOf(ranking.lastRank) });
            db.execSQL(query, new Object[] { "ranking_time", String.valueOf(ranking.lastTime) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * コンストラクタ。
     */
    public Preferences(Context context) {
        dbHelper = new PreferencesDB(context);
    }

    /**
     * keyvalsテーブルから指定のキーの値を取得する。なければ空文字を返す。
     * @param keystr 取得する値のキー
     * @return キーの値
     */
    private String loadValueFromKeyValueTable(String keystr) {
        // Defaults to an empty string, so callers see no difference between an absent key and a
        // row whose value is empty.
        String result = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = String.format(" SELECT keystr, valstr FROM %s "
                    + " WHERE keystr = ? ", TABLE_KEYVALS);
            Cursor c = null;
            try {
            c = db.rawQuery(sql, new String[] { keystr });
            // Only the first matching row is read; index 1 is valstr in the SELECT list.
            if (c.getCount() > 0) {
                c.moveToFirst();
                result = c.getString(1);
            }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        return result;
    }

}
