/*
 * Runs WechatRepository against a real WechatDatabase under Robolectric. messages inserts rows
 * that carry only a group and empty content, and the tests expect ids 1, 2, 3 and so on in
 * insertion order, addressing messages by those ids. The cases are runs of messages from the same
 * group, the next message from another group, deleting up to a message, and the unread-count
 * LiveData. That count is read through unread, which waits out the repository's background work
 * and the main looper first.
 */
package com.quavador.companion.module.wechat.repo;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.quavador.companion.module.wechat.repo.source.local.WechatDatabase;
import com.quavador.companion.module.wechat.repo.source.local.WechatMessage;
import com.quavador.companion.module.wechat.utils.PinyinUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static com.quavador.companion.module.wechat.repo.source.local.WechatDatabase.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WechatRepository repository = new WechatRepository(app);

    private void messages(String... groups) {
        // try-with-resources closes this connection once the rows are written; the repository
        // opens its own.
        try (SQLiteDatabase db = new WechatDatabase(app).getWritableDatabase()) {
            for (String group : groups) {
                ContentValues row = new ContentValues();
                row.put(MSG_GROUP, group);
                row.put(MSG_CONTENT, "");
                db.insert(TABLE_MESSAGE, null, row);
            }
        }
    }

    private static List<Integer> ids(List<WechatMessage> messages) {
        List<Integer> ids = new ArrayList<>();
        for (WechatMessage m : messages) {
            ids.add(m.getMsgId());
        }
        return ids;
    }

    @Test
    public void continuousRunEndsAtTheFirstOtherSender() {
        // Rows 1 to 4 have groups a, a, b, a: a run from 1 gives [1, 2] and stops at row 3 (b), a
        // run from 2 gives [2], a run from 4 gives [4], and the next other group after 1 is row 3.
        messages("a", "a", "b", "a");
        assertEquals("[1, 2]", ids(repository.queryContinuousSameGroupSync("a", 1)).toString());
        assertEquals("[2]", ids(repository.queryContinuousSameGroupSync("a", 2)).toString());
        assertEquals("[4]", ids(repository.queryContinuousSameGroupSync("a", 4)).toString());
        assertEquals(3, repository.queryNextDiffGroupSync("a", 1).getMsgId());
    }

    @Test
    public void getAndDeleteUntilDropsTheEarlierMessages() {
        messages("a", "b", "c");
        // The returned message is id 3, and it is also the oldest left afterwards, so rows 1 and 2
        // are deleted and row 3 is kept.
        assertEquals("c", repository.getAndDeleteUntilSync(3).getGroup());
        assertEquals(3, repository.getOldestMessageSync().getMsgId());
    }

    /** The latest unread count delivered, once the worker (a write, then its recount) and the main looper are idle. */
    private int unread(List<Integer> counts) {
        repository.isWechatContactUploadedSync();
        repository.isWechatContactUploadedSync();
        shadowOf(getMainLooper()).idle();
        // Only the latest value counts; earlier deliveries stay in the list but are ignored.
        return counts.get(counts.size() - 1);
    }

    @Test
    public void unreadCountFollowsReadDeleteAndClear() {
        messages("a", "b", "c");
        List<Integer> counts = new ArrayList<>();
        repository.queryUnreadMessageCount().observeForever(counts::add);
        assertEquals(3, unread(counts));
        repository.readMessageSync(1);
        assertEquals(2, unread(counts));
        // getAndDeleteUntilSync(2) drops row 1 and returns row 2, which deleteMessageSync then
        // removes, so only row 3 remains unread.
        repository.deleteMessageSync(repository.getAndDeleteUntilSync(2));
        assertEquals(1, unread(counts));
        // A speak message is set first so that the assertion after clearing shows that
        // clearAllMessages also resets it to null.
        repository.setSpeakMessage(repository.getOldestMessageSync());
        repository.clearAllMessages();
        assertEquals(0, unread(counts));
        assertNull(repository.getSpeakMessage().getValue());
    }

    @Test
    public void pinyinDropsTonesAndKeepsOtherCharacters() {
        // Han characters are expected as toneless pinyin, with "lv" written for that vowel, while
        // the space and ASCII stay; the first-letter form also lower-cases "A".
        assertEquals("lvxing A1", PinyinUtils.getPingYin("旅行 A1"));
        assertEquals("lx a1", PinyinUtils.converterToFirstSpell("旅行 A1"));
    }
}
