/*
 * Keeps a copy of every persistent job in a SQLite table, one row per job id holding the run count
 * and the serialized Job. The inherited in-memory list still answers every query. The constructor
 * rebuilds that list from the rows in insertion order. insert and update rewrite a row, remove
 * deletes it, and close releases the database after the last worker stops.
 */
package com.garrevo.android.jobqueue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrevo.android.jobqueue.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The persistent job queue: each job is serialized into a row and read back when the queue starts.
 */
class SqliteJobQueue extends JobQueue {
    private static final String TABLE = "job_holder";

    private final SQLiteOpenHelper helper;

    SqliteJobQueue(Context context, String name) {
        // Schema version 1; onCreate runs only when the database has no table yet.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, run_count INTEGER, job BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Ordering by rowid restores the insertion order that JobQueue.nextJob uses to break
        // priority ties.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "run_count", "job"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(2)))) {
                    JobHolder holder = new JobHolder((Job) in.readObject());
                    // runCount is restored so the retry limit counts runs from before a restart.
                    // delayUntilNs is not stored, so a reloaded job starts at 0 and is due at
                    // once.
                    holder.runCount = cursor.getInt(1);
                    // Calls the superclass, which adds to the list without rewriting the row the
                    // job was just read from.
                    super.insert(holder);
                } catch (IOException | ClassNotFoundException e) {
                    // An unreadable row is deleted so it is not read again at every start.
                    Logger.error(e, "dropping stored job %s that cannot be read", cursor.getString(0));
                    delete(cursor.getString(0));
                }
            }
        }
    }

    @Override
    synchronized void insert(JobHolder holder) {
        super.insert(holder);
        update(holder);
    }

    @Override
    synchronized void update(JobHolder holder) {
        // The whole Job is serialized on each write, including its tags; the transient context is
        // left out.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(holder.getJob());
        } catch (IOException e) {
            throw new IllegalArgumentException("job cannot be serialized", e);
        }
        ContentValues values = new ContentValues();
        values.put("id", holder.getId());
        values.put("run_count", holder.runCount);
        values.put("job", bytes.toByteArray());
        // Replacing on conflict lets the same id overwrite its row, so a first insert and a later
        // retry update use one call.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    synchronized void remove(JobHolder holder) {
        super.remove(holder);
        delete(holder.getId());
    }

    /**
     * Called once the workers have stopped.
     */
    synchronized void close() {
        helper.close();
    }

    private void delete(String id) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
