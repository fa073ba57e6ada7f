package com.galleto.companionapp;

import ai.dui.sma.dds.DdsClient;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.galleto.companionapp.di.AppComponent;
import com.quavador.companion.module.wechat.DlgDmData;
import com.quavador.companion.module.wechat.repo.source.local.WechatDatabase;
import com.quavador.companion.module.wechat.utils.PinyinUtils;
import com.quavador.companionapp.sdk.rxbus.RxBus;
import com.quavador.companionapp.sdk.rxbus.RxEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README "Start"): Robolectric has started the app; this does Android's part (started
 * services get their intents, sounds play, broadcasts and settings reach the app) and plays the
 * host events of the file named by -Devents, printing what the app sends back. Tests use it as
 * their host too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public final CompanionApp app = (CompanionApp) RuntimeEnvironment.getApplication();
    public final AppComponent component = app.getComponent();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private Activity activity;
    private int startId;

    @Test
    public void start() throws Exception {
        DlgDmData.get().getWidget().observeForever(w -> System.out.println("WIDGET " + w));
        DlgDmData.get().getStatus().observeForever(s -> System.out.println("STATUS " + s));
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                play(line.trim());
                settle();
            }
        }
    }

    public AppLauncher() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** Plays one host event: a kind, then its arguments (README "Start"). */
    public void play(String line) throws Exception {
        String[] a = line.split(" ", 3);
        String rest = line.substring(a[0].length()).trim();
        DdsClient dds = DdsClient.get();
        switch (a[0]) {
            case "message": dds.message(a[1], a[2]); break;
            case "command": dds.command(a[1], a[2]); break;
            case "nativeapi": dds.nativeApi(a[1], a[2]); break;
            case "speech": dds.recognised(rest); break;
            case "dialog": if ("start".equals(rest)) dds.dialogStart(); else dds.dialogEnd(); break;
            case "broadcast":
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(!Intent.ACTION_SCREEN_OFF.equals(rest));
                app.sendBroadcast(new Intent(rest));
                break;
            case "install": install(rest); break;
            case "accessibility":
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        "on".equals(rest) ? app.getPackageName() + "/.VirtualClickService" : "");
                break;
            case "friend": insert(WechatDatabase.TABLE_FRIEND, WechatDatabase.FRIEND_NAME, rest,
                    WechatDatabase.FRIEND_PINYIN, PinyinUtils.getPingYin(rest),
                    WechatDatabase.FRIEND_PY, PinyinUtils.converterToFirstSpell(rest)); break;
            case "wechat": insert(WechatDatabase.TABLE_MESSAGE, WechatDatabase.MSG_GROUP, a[1],
                    WechatDatabase.MSG_CONTENT, a[2]); break;
            case "rxbus": RxBus.getDefault().post(new RxEvent(Integer.parseInt(a[1]), a.length > 2 ? a[2] : null)); break;
            case "click": activity.findViewById(app.getResources().getIdentifier(rest, "id", app.getPackageName())).performClick(); break;
            default: throw new IllegalArgumentException("unknown host event: " + line);
        }
    }

    /** Runs the app until it waits for the host: loopers, executors, started services and activities. */
    public void settle() throws Exception {
        for (int round = 0, quiet = 0; quiet < 2; round++) {
            if (round > 10000) throw new IllegalStateException("the app does not settle");
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
            }
            CountDownLatch done = new CountDownLatch(1);
            component.executor().execute(done::countDown);
            done.await();
            component.wechatRepository().getOldestMessageSync();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean busy = !main.isIdle() || main.getNextScheduledTaskTime().toMillis() > 0;
            main.runToEndOfTasks();
            for (ShadowMediaPlayer sound : sounds) {
                System.out.println("SOUND " + app.getResources().getResourceName(sound.getSourceResId()));
            }
            busy |= !sounds.isEmpty();
            sounds.clear();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("ACTIVITY " + describe(intent));
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Android's part of startService: the service is built once, then gets each intent. */
    @SuppressWarnings("unchecked")
    public void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        System.out.println("SERVICE " + describe(intent));
        service.get().onStartCommand(intent, 0, ++startId);
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(intent.getComponent().flattenToShortString());
        if (intent.getAction() != null) s.append(' ').append(intent.getAction().replaceAll(".*\\.", ""));
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(' ').append(key.replaceAll(".*\\.", "")).append('=')
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return s.toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName(packageName, packageName + ".ui.LauncherUI"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /** A row as the WeChat sync outside this source writes it, then its change notice. */
    private void insert(String table, String... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) values.put(columns[i], columns[i + 1]);
        SQLiteDatabase db = new WechatDatabase(app).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
        app.getContentResolver().notifyChange(WechatDatabase.MESSAGES_URI, null);
    }
}
