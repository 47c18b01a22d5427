/*
 * SQLiteOpenHelper subclass that creates the single key-value table on first open, using the
 * database name and version from Preferences.
 */
package jp.co.gardario.orepanacchi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ユーザ設定を保存するデータベースのヘルパー。keyvalsテーブルはkeystrが一意で、
 * INSERT OR REPLACEで値を置き換える。
 */
public class PreferencesDB extends SQLiteOpenHelper {

	public PreferencesDB(Context context) {
		super(context, Preferences.DB_NAME, null, Preferences.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key on keystr keeps keys unique. The table name is inserted with
		// String.format.
		db.execSQL(String.format("CREATE TABLE %s ( keystr TEXT PRIMARY KEY, valstr TEXT )",
				Preferences.TABLE_KEYVALS));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
