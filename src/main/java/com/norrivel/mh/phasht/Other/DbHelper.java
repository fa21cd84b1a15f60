package com.norrivel.mh.phasht.Other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cart database: one table "cart" (ID, Number, Name). ID is not a key, because
 * Myapp.Add_cart2 may insert a second row for the same product.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // The schema version is 1; onUpgrade does nothing, so raising the version keeps the
        // existing table and rows as they are.
        super(context, "cart.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cart (ID INTEGER, Number INTEGER, Name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
