package com.quavador.companion.module.wechat.repo.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's WeChat database: received messages (in arrival order by msgId), uploaded friends
 * (with their full pinyin and first letters, as PinyinUtils gives them) and blacklisted senders.
 * A writer outside WechatRepository (the WeChat sync) inserts rows into these tables and then
 * calls ContentResolver.notifyChange(MESSAGES_URI, null), as the repository does after its own
 * writes, so the unread count follows.
 */
public class WechatDatabase extends SQLiteOpenHelper {
    public static final String NAME = "wechat.db";
    private static final int VERSION = 1;

    public static final Uri MESSAGES_URI = Uri.parse("content://com.quavador.companion.module.wechat/messages");

    public static final String TABLE_MESSAGE = "message";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_GROUP = "msg_group";
    public static final String MSG_CONTENT = "content";
    public static final String MSG_LIST_TYPE = "list_type";
    public static final String MSG_READ = "is_read";

    public static final String TABLE_FRIEND = "friend";
    public static final String FRIEND_NAME = "name";
    public static final String FRIEND_PINYIN = "pinyin";
    public static final String FRIEND_PY = "py";

    public static final String TABLE_BLACKLIST = "blacklist";
    public static final String BLACKLIST_NAME = "name";

    public WechatDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (" + MSG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MSG_GROUP + " TEXT NOT NULL, " + MSG_CONTENT + " TEXT NOT NULL, "
                + MSG_LIST_TYPE + " INTEGER NOT NULL DEFAULT 1, " + MSG_READ + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_FRIEND + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FRIEND_NAME + " TEXT NOT NULL, " + FRIEND_PINYIN + " TEXT NOT NULL, " + FRIEND_PY + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_BLACKLIST + " (" + BLACKLIST_NAME + " TEXT PRIMARY KEY)");
        // A blacklisted sender's new messages are not stored.
        db.execSQL("CREATE TRIGGER blacklisted_message BEFORE INSERT ON " + TABLE_MESSAGE
                + " WHEN EXISTS (SELECT 1 FROM " + TABLE_BLACKLIST + " WHERE " + BLACKLIST_NAME + " = NEW." + MSG_GROUP + ")"
                + " BEGIN SELECT RAISE(IGNORE); END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
