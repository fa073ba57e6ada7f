/*
 * Wraps WechatDatabase behind a private single-thread executor. write queues a change and returns,
 * while read submits a query and waits for its result. Both paths call changed so that
 * MESSAGES_URI is notified when rows change. The unread count re-counts on that executor whenever
 * the URI changes while it has observers, so writes made here and by any other notifier both reach
 * it. speakMessage is separate state held only in memory.
 */
package com.quavador.companion.module.wechat.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quavador.companion.module.wechat.repo.source.local.WechatDatabase;
import com.quavador.companion.module.wechat.repo.source.local.WechatFriend;
import com.quavador.companion.module.wechat.repo.source.local.WechatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.quavador.companion.module.wechat.repo.source.local.WechatDatabase.*;

/**
 * WeChat messages, friends and blacklist in the app's database. Every database access runs on
 * one worker thread in call order, so a read sees every write asked for before it. Methods that
 * return data block until it is read (call them off the main thread); the others return at once.
 */
public class WechatRepository {
    /**
     * Column order matters: queryMessages reads the columns by index 0 to 4.
     */
    private static final String MESSAGE_COLUMNS = MSG_ID + ", " + MSG_GROUP + ", " + MSG_CONTENT + ", " + MSG_LIST_TYPE + ", " + MSG_READ;

    private final WechatDatabase database;
    private final ContentResolver resolver;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final UnreadCountLiveData unreadCount = new UnreadCountLiveData();
    private final MutableLiveData<WechatMessage> speakMessage = new MutableLiveData<>();

    public WechatRepository(Context context) {
        Context app = context.getApplicationContext();
        database = new WechatDatabase(app);
        resolver = app.getContentResolver();
    }

    /** Number of unread messages; follows every change of the messages while observed. */
    public LiveData<Integer> queryUnreadMessageCount() {
        return unreadCount;
    }

    /** The message being spoken, null when none. */
    public LiveData<WechatMessage> getSpeakMessage() {
        return speakMessage;
    }

    public void setSpeakMessage(WechatMessage message) {
        // postValue may be called from any thread. If two posts land before the main thread runs,
        // only the last value is delivered.
        speakMessage.postValue(message);
    }

    public void clearMessage() {
        speakMessage.postValue(null);
    }

    public void clearAllMessages() {
        clearMessage();
        // The spoken message is dropped at once, before the queued delete has run.
        write(db -> db.delete(TABLE_MESSAGE, null, null));
    }

    /** Blacklists the sender and deletes its messages. */
    public void moveToBlackList(String group) {
        // Blacklisting a sender twice is ignored by the conflict rule. The returned delete count
        // means observers are notified only when messages were actually removed.
        write(db -> {
            ContentValues values = new ContentValues();
            values.put(BLACKLIST_NAME, group);
            db.insertWithOnConflict(TABLE_BLACKLIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            return db.delete(TABLE_MESSAGE, MSG_GROUP + " = ?", new String[]{group});
        });
    }

    public WechatMessage getOldestMessageSync() {
        // The condition "1" matches every row; id order with limit 1 yields the oldest message, or
        // null when the table is empty.
        return read(db -> first(queryMessages(db, "1", null, "1")));
    }

    public void deleteMessageSync(WechatMessage message) {
        // Goes through read so the call returns only after the delete. A null message fails inside
        // the task and surfaces as IllegalStateException.
        read(db -> changed(db.delete(TABLE_MESSAGE, MSG_ID + " = ?", args(message.getMsgId()))));
    }

    /** Deletes the messages before msgId and returns the message msgId, null if there is none. */
    public WechatMessage getAndDeleteUntilSync(int msgId) {
        return read(db -> {
            // With rows 3, 5 and 8 and msgId 5, row 3 is deleted and row 5 is returned. With msgId
            // 6, rows 3 and 5 are deleted and null is returned.
            changed(db.delete(TABLE_MESSAGE, MSG_ID + " < ?", args(msgId)));
            return first(queryMessages(db, MSG_ID + " = ?", args(msgId), null));
        });
    }

    public void readMessageSync(int msgId) {
        read(db -> {
            ContentValues values = new ContentValues();
            values.put(MSG_READ, 1);
            return changed(db.update(TABLE_MESSAGE, values, MSG_ID + " = ?", args(msgId)));
        });
    }

    /** The run of consecutive messages of group that starts at msgId. */
    public List<WechatMessage> queryContinuousSameGroupSync(String group, int msgId) {
        // A row qualifies if no row of another group lies between msgId and it. With ids 4(A),
        // 5(A), 6(B), 7(A), group A and msgId 4, the result is 4 and 5; row 7 is excluded by row
        // 6. If the msgId row belongs to another group, the result is empty.
        return read(db -> queryMessages(db, MSG_GROUP + " = ? AND " + MSG_ID + " >= ? AND NOT EXISTS (SELECT 1 FROM "
                        + TABLE_MESSAGE + " o WHERE o." + MSG_ID + " >= ? AND o." + MSG_ID + " < " + TABLE_MESSAGE + "." + MSG_ID
                        + " AND o." + MSG_GROUP + " <> ?)",
                new String[]{group, String.valueOf(msgId), String.valueOf(msgId), group}, null));
    }

    /** The first message after lastId from another sender than group. */
    public WechatMessage queryNextDiffGroupSync(String group, int lastId) {
        // Id order with limit 1 gives the nearest such message, or null.
        return read(db -> first(queryMessages(db, MSG_ID + " > ? AND " + MSG_GROUP + " <> ?",
                new String[]{String.valueOf(lastId), group}, "1")));
    }

    /** True once the WeChat friends are stored. */
    public boolean isWechatContactUploadedSync() {
        // Any stored friend row counts; no separate flag is kept.
        return read(db -> DatabaseUtils.queryNumEntries(db, TABLE_FRIEND) > 0);
    }

    /** Friends whose name contains text. */
    public List<WechatFriend> searchNameLike(String text) {
        // instr matches a literal substring, so % and _ in text are not wildcards, unlike in the
        // two LIKE searches below.
        return queryFriends("instr(" + FRIEND_NAME + ", ?) > 0", text);
    }

    /** Friends whose full pinyin matches the LIKE pattern. */
    public List<WechatFriend> searchNamePinyinLike(String pattern) {
        // The caller supplies any % or _ wildcards in the pattern.
        return queryFriends(FRIEND_PINYIN + " LIKE ?", pattern);
    }

    /** Friends whose pinyin first letters match the LIKE pattern. */
    public List<WechatFriend> searchNamePyLike(String pattern) {
        return queryFriends(FRIEND_PY + " LIKE ?", pattern);
    }

    private List<WechatFriend> queryFriends(String where, String arg) {
        return read(db -> {
            List<WechatFriend> friends = new ArrayList<>();
            // Results come in insertion order (_id).
            try (Cursor c = db.query(TABLE_FRIEND, new String[]{FRIEND_NAME}, where, new String[]{arg}, null, null, "_id")) {
                while (c.moveToNext()) {
                    friends.add(new WechatFriend(c.getString(0)));
                }
            }
            return friends;
        });
    }

    private static List<WechatMessage> queryMessages(SQLiteDatabase db, String where, String[] args, String limit) {
        List<WechatMessage> messages = new ArrayList<>();
        // where and limit are joined into the SQL text as given; only args are bound as
        // parameters.
        try (Cursor c = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM " + TABLE_MESSAGE + " WHERE " + where
                + " ORDER BY " + MSG_ID + (limit == null ? "" : " LIMIT " + limit), args)) {
            while (c.moveToNext()) {
                // The read flag is stored as an integer, and any nonzero value reads as true.
                messages.add(new WechatMessage(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4) != 0));
            }
        }
        return messages;
    }

    private static WechatMessage first(List<WechatMessage> messages) {
        return messages.isEmpty() ? null : messages.get(0);
    }

    private static String[] args(int msgId) {
        return new String[]{String.valueOf(msgId)};
    }

    /** Tells the observers of MESSAGES_URI when rows changed; returns the number changed. */
    private int changed(int rows) {
        // No-op changes send no notice, so observers do not re-count for nothing.
        if (rows > 0) {
            resolver.notifyChange(MESSAGES_URI, null);
        }
        return rows;
    }

    private interface Query<T> {
        T run(SQLiteDatabase db);
    }

    private void write(Query<Integer> write) {
        // The notice is sent on the worker thread after the write has run.
        io.execute(() -> changed(write.run(database.getWritableDatabase())));
    }

    private <T> T read(Query<T> query) {
        Callable<T> task = () -> query.run(database.getWritableDatabase());
        try {
            // Blocks the caller until the task finishes. A Query that called read from inside the
            // worker would wait on itself forever. The cause of a failure is rethrown as
            // IllegalStateException, and an interrupt is re-flagged before rethrowing.
            return io.submit(task).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private class UnreadCountLiveData extends LiveData<Integer> {
        /**
         * The null handler means onChange may arrive on any thread; refresh only queues work.
         */
        private final ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        };

        private void refresh() {
            // Counts rows with MSG_READ = 0. The count runs after every queued write, so it
            // reflects them.
            io.execute(() -> postValue((int) DatabaseUtils.queryNumEntries(database.getWritableDatabase(),
                    TABLE_MESSAGE, MSG_READ + " = 0")));
        }

        @Override
        protected void onActive() {
            // Registration covers descendant URIs too. Changes made while inactive went
            // unobserved, so the count is refreshed on activation.
            resolver.registerContentObserver(MESSAGES_URI, true, observer);
            refresh();
        }

        @Override
        protected void onInactive() {
            // Changes after this point are missed until the next onActive refresh.
            resolver.unregisterContentObserver(observer);
        }
    }
}
