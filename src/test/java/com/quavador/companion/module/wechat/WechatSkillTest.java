package com.quavador.companion.module.wechat;

import ai.dui.sma.dds.DdsClient;
import android.app.Application;
import android.arch.lifecycle.LifecycleService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quavador.companion.module.wechat.accessibility.VirtualClickClient;
import com.quavador.companion.module.wechat.repo.AppSettings;
import com.quavador.companion.module.wechat.repo.WechatRepository;
import com.quavador.companion.module.wechat.repo.source.local.WechatDatabase;
import com.quavador.companion.module.wechat.utils.PinyinUtils;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static android.os.Looper.getMainLooper;
import static com.quavador.companion.module.wechat.repo.source.local.WechatDatabase.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatSkillTest {
    private static final String WECHAT = "com.tencent.mm";
    private static final String SEARCH = "com.quavador.wechat.search.friend";
    private static final String STATE = "com.quavador.wechat.state";
    private static final String LIST = "wechat.received.list";

    public static class Host extends LifecycleService {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DdsClient dds = DdsClient.get();
    private WechatRepository repository;
    private AppSettings settings;
    private WechatSkill skill;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = app.getPackageResourcePath();
        ARouter.init(app);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        pm.installPackage(wechat);
        ComponentName launcher = new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        accessibility(app.getPackageName() + "/.Clicker");
        repository = new WechatRepository(app);
        settings = new AppSettings(app);
        db = new WechatDatabase(app).getWritableDatabase();
        LifecycleService service = Robolectric.buildService(Host.class).create().startCommand(0, 0).get();
        skill = new WechatSkill(app, repository, executor, settings, service);
        skill.onCreate();
        dds.clearCalls();
    }

    @After
    public void tearDown() {
        skill.onDestroy();
        db.close();
        executor.shutdown();
    }

    private void accessibility(String services) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    private void friend(String name) {
        ContentValues row = new ContentValues();
        row.put(FRIEND_NAME, name);
        row.put(FRIEND_PINYIN, PinyinUtils.getPingYin(name));
        row.put(FRIEND_PY, PinyinUtils.converterToFirstSpell(name));
        db.insert(TABLE_FRIEND, null, row);
    }

    private void message(String group, String content) {
        ContentValues row = new ContentValues();
        row.put(MSG_GROUP, group);
        row.put(MSG_CONTENT, content);
        db.insert(TABLE_MESSAGE, null, row);
        app.getContentResolver().notifyChange(MESSAGES_URI, null);
    }

    /** Runs the main looper, the skill's executor and the repository's worker until all is done. */
    private void idle() throws Exception {
        shadowOf(getMainLooper()).idle();
        executor.submit(() -> { }).get();
        repository.isWechatContactUploadedSync();
        shadowOf(getMainLooper()).idle();
    }

    private String ask(String api, String data) throws Exception {
        dds.clearCalls();
        dds.nativeApi(api, data);
        idle();
        return dds.lastCall("feedNativeApiResult")[1].toString();
    }

    private String search(String friend) throws Exception {
        return ask(SEARCH, "{\"friend\":\"" + friend + "\"}");
    }

    private String names(String answer) throws Exception {
        JSONArray found = new JSONObject(answer).getJSONArray("content");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < found.length(); i++) {
            names.append(found.getJSONObject(i).getJSONObject("extra").getString("name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void searchFindsByNameThenFullPinyinThenFirstLetters() throws Exception {
        friend("张三丰");
        friend("赵森");
        assertEquals("张三丰", names(search("三丰")));
        assertEquals("张三丰", names(search("张叁")));
        assertEquals("张三丰 赵森", names(search("周森")));
    }

    @Test
    public void noFoundOnlyOnSecondMissInARowAndDialogStartResets() throws Exception {
        friend("李四");
        assertFalse(search("王五").contains("no_found"));
        dds.dialogStart();
        assertFalse(search("王五").contains("no_found"));
        assertTrue(search("王五").contains("\"error_state\":\"no_found\""));
        assertFalse(search("王五").contains("no_found"));
    }

    @Test
    public void accessibilityOffGivesErrorState1() throws Exception {
        friend("李四");
        accessibility("other.app/.Service");
        assertTrue(search("李四").contains("\"error_state\":\"1\""));
        assertTrue(ask(STATE, "{}").contains("\"error_state\":\"1\""));
    }

    @Test
    public void noFriendsGivesNoUpload() throws Exception {
        assertTrue(search("李四").contains("\"error_state\":\"no_upload\""));
        assertTrue(ask(STATE, "{}").contains("\"error_state\":\"no_upload\""));
    }

    @Test
    public void withoutWechatEveryApiAnswersNotInstalled() throws Exception {
        shadowOf(app.getPackageManager()).deletePackage(WECHAT);
        for (String api : new String[]{SEARCH, STATE, LIST}) {
            assertTrue(api, ask(api, "{}").contains("\"error\":\"wechat_no_installed\""));
        }
    }

    @Test
    public void stateIsCleanWithAccessibilityAndFriends() throws Exception {
        friend("李四");
        assertFalse(ask(STATE, "{}").contains("extra"));
    }

    @Test
    public void receivedListAnswersNoOpenThenNoContentThenFollowsMessages() throws Exception {
        settings.setSpeakWechatMsg(false);
        assertTrue(ask(LIST, "{}").contains("\"no_open\":\"true\""));
        settings.setSpeakWechatMsg(true);
        assertTrue(ask(LIST, "{}").contains("\"no_content\":\"true\""));
        message("李四", "在吗");
        idle();
        assertFalse(ask(LIST, "{}").contains("extra"));
    }

    private void assertWechatOpened(String task, String... args) {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WECHAT, opened.getComponent().getPackageName());
        assertEquals(task, opened.getStringExtra(VirtualClickClient.EXTRA_TASK));
        assertArrayEquals(args, opened.getStringArrayExtra(VirtualClickClient.EXTRA_ARGS));
    }

    @Test
    public void sendAndEditHandTheTaskToWechat() throws Exception {
        dds.command("com.quavador.wechat.send", "{\"friend\":\"李四\",\"content\":\"你好\"}");
        idle();
        assertWechatOpened("发微信", "李四", "李四", "你好");
        dds.message("app.wechat.edit", "{\"friend\":\"李四\",\"content\":\"晚上见\"}");
        idle();
        assertWechatOpened("编辑微信", "李四", "李四", "晚上见");
    }

    @Test
    public void msgGetListensThenTriggersContentOrExit() throws Exception {
        dds.command("com.quavador.wechat.msg.get", "{\"friend\":\"李四\"}");
        idle();
        dds.recognised("明天见");
        idle();
        Object[] call = dds.lastCall("triggerIntent");
        assertEquals("获取微信内容", call[2]);
        assertEquals("{\"输入内容\":\"明天见\",\"输入联系人\":\"李四\"}", call[3]);
        dds.command("com.quavador.wechat.msg.get", "{\"friend\":\"李四\"}");
        idle();
        dds.recognised("退出");
        idle();
        assertArrayEquals(new Object[]{"蜂巢音箱微信", "发微信消息", "退出", null}, dds.lastCall("triggerIntent"));
    }

    @Test
    public void blockFriendBlacklistsTheSender() throws Exception {
        message("李四", "1");
        message("王五", "2");
        dds.command("wechat.block.friend", "{\"from\":\"李四\"}");
        idle();
        message("李四", "3");
        assertEquals("王五", repository.getOldestMessageSync().getGroup());
        assertNull(repository.queryNextDiffGroupSync("王五", 0));
    }

    @Test
    public void setSwitchesTheSetting() throws Exception {
        dds.command("wechat.set", "{\"config\":\"关闭\"}");
        idle();
        assertFalse(settings.isReceiveWechatMsg());
        dds.command("wechat.set", "{\"config\":\"开\"}");
        idle();
        assertFalse(settings.isReceiveWechatMsg());
        dds.command("wechat.set", "{\"config\":\"打开\"}");
        idle();
        assertTrue(settings.isReceiveWechatMsg());
    }

    @Test
    public void nextSpeaksTheNextSenderOrStopsAndClears() throws Exception {
        message("李四", "1");
        message("李四", "2");
        message("王五", "3");
        dds.command("wechat.next", "{\"from\":\"李四\",\"msgId\":1}");
        idle();
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(3, speak.getIntExtra("com.quavador.dev.assistant.service.wechat.extra.MSGID", 0));
        dds.command("wechat.next", "{\"from\":\"王五\",\"msgId\":3}");
        idle();
        assertEquals(SpeakService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        assertNull(repository.getOldestMessageSync());
    }
}
