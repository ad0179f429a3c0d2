package com.talravik.flitsersnet.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The local database: the user's name and visit count, and the directions of each road. It is
 * made from assets/schema.sql and filled from assets/richtingen.txt ("number|direction" lines).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, "flitsersnet.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : readAsset("schema.sql").replaceAll("--[^\n]*", "").split(";"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		SQLiteStatement insert = db.compileStatement("INSERT INTO richtingen (wegnummer, richting) VALUES (?, ?)");
		for (String line : readAsset("richtingen.txt").split("\n")) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] fields = line.split("\\|");
			insert.bindString(1, fields[0].trim());
			insert.bindString(2, fields[1].trim());
			insert.executeInsert();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getVisits() {
		return Integer.parseInt(query("SELECT bezoeken FROM gebruiker WHERE id = 1").get(0));
	}

	public void increaseVisits() {
		getWritableDatabase().execSQL("UPDATE gebruiker SET bezoeken = bezoeken + 1 WHERE id = 1");
		close();
	}

	/**
	 * True when a user name is stored.
	 */
	public boolean checkUserName() {
		String name = getUserName();
		return name != null && name.length() > 0;
	}

	/**
	 * The stored user name, null when there is none.
	 */
	public String getUserName() {
		return query("SELECT naam FROM gebruiker WHERE id = 1").get(0);
	}

	public void putUserName(String name) {
		getWritableDatabase().execSQL("UPDATE gebruiker SET naam = ? WHERE id = 1", new Object[] { name });
		close();
	}

	/**
	 * The directions of a road given by its number without the letter ("12" for A12).
	 */
	public List<String> getDirectionArray(String roadNumber) {
		return query("SELECT richting FROM richtingen WHERE wegnummer = ? ORDER BY rowid", roadNumber);
	}

	private List<String> query(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext())
			values.add(cursor.getString(0));
		cursor.close();
		close();
		return values;
	}

	private String readAsset(String name) {
		try {
			Scanner scanner = new Scanner(context.getAssets().open(name), "UTF-8").useDelimiter("\\A");
			String text = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return text;
		} catch (IOException e) {
			throw new IllegalStateException("asset " + name, e);
		}
	}
}
