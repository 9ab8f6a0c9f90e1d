package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * Every method opens radioset.db, works and closes it under lock. The lock belongs to each
 * instance, so separate instances don't serialize.
 */
public class MessageDb {
    public Context context;
    public final Object lock = new Object();

    public MessageDb(Context context) {
        this.context = context;
    }

    /**
     * Idempotent through "if not exists". Existing tables keep their old columns.
     */
    public void createTables() {
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);

            String query = "create table if not exists sendphoto ("
                    + "id        INTEGER primary key autoincrement,"
                    + "content   BLOB"
                    + ")";
            db.execSQL(query);

            // messages and messages_moderators share the same column layout.
            query = "create table if not exists messages ("
                    + "  id        INTEGER primary key autoincrement,"
                    + " direction INTEGER,"
                    + " uid   INTEGER,"
                    + " chid  INTEGER,"
                    + " type  INTEGER,"
                    + " text  TEXT,"
                    + " img   BLOB,"
                    + " time  INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists messages_moderators ("
                    + "  id        INTEGER primary key autoincrement,"
                    + " direction INTEGER,"
                    + " uid   INTEGER,"
                    + " chid  INTEGER,"
                    + " type  INTEGER,"
                    + " text  TEXT,"
                    + " img   BLOB,"
                    + " time  INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists user_nickname ("
                    + "  id       INTEGER primary key autoincrement,"
                    + " uid      INTEGER,"
                    + " nickname TEXT"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists user_openned_channel ("
                    + "  id    INTEGER primary key autoincrement,"
                    + " uid   INTEGER,"
                    + " chid  INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists sos_connect ("
                    + "  id    INTEGER primary key autoincrement,"
                    + " uid   INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists input_sos_connect2 ("
                    + "  id        INTEGER primary key autoincrement,"
                    + " uid       INTEGER,"
                    + " nickname  TEXT,"
                    + " status    INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists sos_input_log2 ("
                    + "  id        INTEGER primary key autoincrement,"
                    + " uid       INTEGER,"
                    + " nickname  TEXT,"
                    + " lat       FLOAT,"
                    + " lng       FLOAT,"
                    + " txt       TEXT,"
                    + " timeAdd   INTEGER"
                    + ")";
            db.execSQL(query);

            query = "create table if not exists keyvalue ("
                    + "  id  INTEGER primary key autoincrement,"
                    + " k TEXT, v TEXT"
                    + ")";
            db.execSQL(query);

            db.close();
        }
    }

    public int insertMessage(long userId, int chatId, int direction, int type, String text, byte[] image) {
        synchronized (lock) {
            Calendar cal = Calendar.getInstance();
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);

            // A positional insert, so the values must follow the column order id, direction, uid,
            // chid, type, text, img, time. NULL lets SQLite assign id, text is escaped, and the
            // image is bound as a BLOB.
            String sql = "INSERT INTO messages VALUES(NULL,"
                    + String.valueOf(direction) + ","
                    + String.valueOf(userId) + ","
                    + String.valueOf(chatId) + ","
                    + String.valueOf(type) + ","
                    + DatabaseUtils.sqlEscapeString(text) + ","
                    + "?" + ","
                    + Long.toString(cal.getTimeInMillis()) + ")";
            db.execSQL(sql, new Object[]{image});

            // Runs under the same lock as the insert, so no other insert through this instance
            // lands in between. The table is never empty at this point.
            Cursor c = db.rawQuery("SELECT MAX(id) FROM messages", null);
            c.moveToFirst();
            int result = c.getInt(0);

            c.close();
            db.close();
            return result;
        }
    }

    /**
     * Inserts when the uid has no row, updates when the stored nickname differs, and does nothing
     * when it matches.
     */
    public void saveNickname(int userId, String nick) {
        // The lookup and the write share one hold of the lock (it is reentrant), so two saves
        // for a new user id can't both insert.
        synchronized (lock) {
            boolean updated;
            synchronized (lock) {
                SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);

                String q = "SELECT * FROM user_nickname  WHERE uid =" + String.valueOf(userId);
                Cursor c = db.rawQuery(q, null);
                updated = c.getCount() > 0;
                c.close();
                db.close();
            }

            if (!updated) {
                synchronized (lock) {
                    SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
                    String sql = "INSERT INTO user_nickname VALUES(NULL,"
                            + String.valueOf(userId) + ","
                            + DatabaseUtils.sqlEscapeString(nick) + ")";
                    db.execSQL(sql);
                    db.close();
                }
            } else {
                synchronized (lock) {
                    SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
                    String q = "SELECT * FROM user_nickname  WHERE uid =" + String.valueOf(userId)
                            + " AND nickname = " + DatabaseUtils.sqlEscapeString(nick);
                    Cursor c = db.rawQuery(q, null);
                    updated = c.getCount() > 0;
                    c.close();
                    db.close();
                }
                if (!updated) {
                    synchronized (lock) {
                        SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
                        String q = "UPDATE user_nickname "
                                + "SET nickname = " + DatabaseUtils.sqlEscapeString(nick)
                                + " WHERE uid = " + String.valueOf(userId);
                        db.execSQL(q);
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when no row exists, otherwise the first row's nickname, trimmed.
     */
    public String getNickname(int userId) {
        String nickname = "";
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
            String query = "SELECT nickname FROM user_nickname  WHERE uid =" + String.valueOf(userId);
            Cursor c = db.rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToNext();
                nickname = c.getString(0);
            }
            c.close();
            db.close();
        }
        return nickname.trim();
    }

    /**
     * Returns defaultValue when the key is missing, otherwise the first matching row.
     */
    public String getKeyValue(String key, String defaultValue) {
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
            String query = "SELECT v FROM keyvalue WHERE k =" + DatabaseUtils.sqlEscapeString(key);
            Cursor c = db.rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                defaultValue = c.getString(0);
            }
            c.close();
            db.close();
        }
        return defaultValue;
    }

    /**
     * Upsert that does the check and the write within one lock and one open database.
     */
    public void putKeyValue(String key, String value) {
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
            String query = "SELECT v FROM keyvalue WHERE k =" + DatabaseUtils.sqlEscapeString(key);
            Cursor c = db.rawQuery(query, null);
            boolean exists = c.getCount() > 0;
            c.close();

            if (exists) {
                query = "UPDATE keyvalue SET v = " + DatabaseUtils.sqlEscapeString(value)
                        + " WHERE k = " + DatabaseUtils.sqlEscapeString(key) + ";";
            } else {
                query = "INSERT INTO keyvalue VALUES(NULL,"
                        + DatabaseUtils.sqlEscapeString(key) + ","
                        + DatabaseUtils.sqlEscapeString(value) + ");";
            }
            db.execSQL(query);
            db.close();
        }
    }

    /**
     * The channel's kept messages, oldest first, as sender, text (an image's url), time, type (0
     * text, 1 image) and id; insertMessage keeps the sender before a \u0001 in the text column.
     */
    public java.util.ArrayList<String[]> readMessages(int chatId) {
        java.util.ArrayList<String[]> rows = new java.util.ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT text, time, type, id FROM messages WHERE chid = ? ORDER BY id",
                    new String[]{String.valueOf(chatId)});
            while (c.moveToNext()) {
                String[] parts = c.getString(0).split("\u0001", 2);
                rows.add(new String[]{parts[0], parts.length > 1 ? parts[1] : "", String.valueOf(c.getLong(1)),
                        String.valueOf(c.getInt(2)), String.valueOf(c.getInt(3))});
            }
            c.close();
            db.close();
        }
        return rows;
    }

    /** A kept message's image bytes, or null. */
    public byte[] readImage(int id) {
        synchronized (lock) {
            SQLiteDatabase db = context.openOrCreateDatabase("radioset.db", Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT img FROM messages WHERE id = ?", new String[]{String.valueOf(id)});
            byte[] img = c.moveToFirst() ? c.getBlob(0) : null;
            c.close();
            db.close();
            return img;
        }
    }
}
