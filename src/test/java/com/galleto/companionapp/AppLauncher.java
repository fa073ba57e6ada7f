/*
 * Runs the whole app under Robolectric as a scripted host. start reads the event file named by the
 * events system property and plays each line. After each line it calls settle, which drives the
 * loopers, the executor, services and started activities until two passes in a row find no new
 * work. Everything the app shows or starts is printed as a tagged line, so the output of a run is
 * its transcript. Services started by intents are built once and kept until a stop event removes
 * them.
 */
package com.galleto.companionapp;

import ai.dui.sma.dds.DdsClient;
import android.app.*;
import android.content.*;
import android.media.AudioRecord;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import com.galleto.companionapp.di.AppComponent;
import com.quavador.companion.module.wechat.DlgDmData;
import com.quavador.companion.module.wechat.repo.source.local.WechatDatabase;
import com.quavador.companion.module.wechat.utils.PinyinUtils;
import com.quavador.companionapp.sdk.global.GlobalInfo;
import com.quavador.companionapp.sdk.rxbus.*;
import com.quavador.dui.account.AccountManager;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import wendu.dsbridge.DWebView;

import static com.quavador.companion.module.wechat.repo.source.local.WechatDatabase.*;
import static org.robolectric.Shadows.shadowOf;

/** The start (README "Start"), doing Android's part; the tests' host too. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    final CompanionApp app = (CompanionApp) RuntimeEnvironment.getApplication();
    final AppComponent component = app.getComponent();
    /**
     * Services by class name: startService builds each one on its first intent, and stop removes
     * it after onDestroy.
     */
    final Map<String, Service> services = new HashMap<>();
    /**
     * Media players created since the last settle pass. A pass that finds any counts as busy, then
     * prints and clears them.
     */
    final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private final WechatDatabase database = new WechatDatabase(app);
    private ActivityController<? extends Activity> activity;
    /**
     * URLs and scripts already printed as PAGE, so each is printed only once.
     */
    private final Set<String> page = new HashSet<>();
    /**
     * One rising start id shared across all services, passed to onStartCommand.
     */
    private int startId;
    /**
     * How many toasts have been printed; settle prints only those shown after that count.
     */
    private int toasts;
    /**
     * The showing state last printed for each dialog, so a DIALOG line appears only on a change.
     */
    private final Map<Dialog, Boolean> dialogs = new HashMap<>();

    {
        // Every sound lasts 500 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        microphone();
    }

    /** The microphone: 100 ms of silence a read, in real time, none once stopped. */
    public static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping makes each read take real time; an interrupt ends the read with 0
                    // bytes.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Reports the whole requested size as read while recording, without writing into
                // the buffer, and 0 once the recording has stopped.
                return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? size : 0;
            }
        });
    }

    /** Waits up to withinMs for the app to feed PCM to DDS past the count before; true if it did. */
    public static boolean feedsPcm(int before, long withinMs) throws InterruptedException {
        // Polls every 10 ms and stops early once the count moves; for example, withinMs 500 gives
        // at most 50 checks.
        for (long t = 0; t < withinMs && DdsClient.get().callCount("feedPcm") == before; t += 10) {
            Thread.sleep(10);
        }
        return DdsClient.get().callCount("feedPcm") > before;
    }

    @Test
    public void start() throws Exception {
        DlgDmData.get().getWidget().observeForever(w -> out("WIDGET " + w));
        DlgDmData.get().getStatus().observeForever(s -> out("STATUS " + s));
        settle();
        // Blank lines and lines starting with # are skipped, and each event is echoed with a
        // leading > before it plays.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out("> " + line);
                play(line.trim());
                settle();
            }
        }
    }

    /** One host event (README "Start"). */
    void play(String line) throws Exception {
        // Splits into at most three parts, so a[2] keeps its spaces, while rest is everything
        // after the keyword. For example, "wechat Mum hi there" gives a[1] Mum and a[2] "hi
        // there".
        String[] a = line.split(" ", 3);
        String rest = line.substring(a[0].length()).trim();
        DdsClient dds = DdsClient.get();
        switch (a[0]) {
            case "message": dds.message(a[1], a[2]); break;
            case "command": dds.command(a[1], a[2]); break;
            case "nativeapi": dds.nativeApi(a[1], a[2]); break;
            case "speech": dds.recognised(rest); break;
            case "dialog": if (rest.equals("start")) dds.dialogStart(); else dds.dialogEnd(); break;
            case "broadcast":
                // Before the app receives the broadcast, an action ending in SCREEN_OFF makes the
                // PowerManager report not interactive, and any other action makes it report
                // interactive.
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(!rest.endsWith("SCREEN_OFF"));
                app.sendBroadcast(new Intent(rest));
                break;
            case "install":
                // Registers a launcher activity named <package>.Main, so the package resolves as
                // installed and launchable.
                ComponentName main = new ComponentName(rest, rest + ".Main");
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
                break;
            case "accessibility": Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", rest); break;
            // Stores the name together with its full pinyin and its initials, as a friend row.
            case "friend": insert(TABLE_FRIEND, FRIEND_NAME, rest, FRIEND_PINYIN, PinyinUtils.getPingYin(rest),
                    FRIEND_PY, PinyinUtils.converterToFirstSpell(rest)); break;
            case "wechat": insert(TABLE_MESSAGE, MSG_GROUP, a[1], MSG_CONTENT, a[2]); break;
            case "recorder":
                // Counting feedPcm calls before the message lets feedsPcm tell new feeding from
                // old.
                int fed = dds.callCount("feedPcm");
                dds.message("recorder.ctrl", a[1], a.length > 2 ? a[2] : null);
                settle();
                // a started capture gets its first 100 ms of sound before the next event
                if (a[1].equals("start")) feedsPcm(fed, 500);
                break;
            case "login": AccountManager.getInstance().login(rest); break;
            // Removing the service first means a later intent to it builds a fresh instance.
            case "stop": Service service = services.remove(rest); if (service != null) service.onDestroy(); break;
            case "rxbus": RxBus.getDefault().post(new RxEvent(Integer.parseInt(a[1]), a.length > 2 ? a[2] : null)); break;
            case "device": GlobalInfo.setCurrentDeviceId(rest); break;
            case "activity": activity = Robolectric.buildActivity(Class.forName(rest).asSubclass(Activity.class)).setup(); break;
            case "newintent": // to the open activity: onPause, onNewIntent, onResume
                activity.pause().newIntent(new Intent(app, activity.get().getClass()).putExtra(a[1], a[2])).resume();
                break;
            case "click": view(rest).performClick(); break;
            case "js":
                // Calls a method through the registered _dsbridge object, as the page's script
                // would, and prints what it returns.
                Object bridge = shadowOf((WebView) view("webview")).getJavascriptInterface("_dsbridge");
                out("JS " + ((DWebView.JsEntry) bridge).call(a[1], a[2]));
                break;
            default: throw new IllegalArgumentException("unknown event: " + line);
        }
    }

    /** Runs the app until it waits for the host. */
    void settle() throws Exception {
        // A pass that sees work resets the count, so the loop ends only after two passes in a row
        // see none.
        for (int quiet = 0; quiet < 2; ) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Busy is judged before idling: the main looper is not idle, a task is scheduled, or
            // sounds are waiting to be printed.
            boolean busy = !main.isIdle() || main.getNextScheduledTaskTime().toMillis() > 0 || !sounds.isEmpty();
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            // Posting a no-op to the executor and waiting on it blocks until the executor has
            // reached this task.
            CountDownLatch done = new CountDownLatch(1);
            component.executor().execute(done::countDown);
            done.await();
            component.wechatRepository().getOldestMessageSync();
            // Runs main-thread tasks, delayed ones included, that the background work posted.
            main.runToEndOfTasks();
            sounds.forEach(s -> out("SOUND " + app.getResources().getResourceName(s.getSourceResId())));
            sounds.clear();
            Intent intent;
            // Each started service or activity marks the pass busy, since handling it may start
            // more work.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                out("ACTIVITY " + describe(intent));
                busy = true;
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) out("TOAST " + ShadowToast.getTextOfLatestToast());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // put returns the previous state, null for a dialog not seen before, so a first
                // sighting or a change prints. For example, a dialog that is shown then dismissed
                // prints twice.
                if (!Boolean.valueOf(dialog.isShowing()).equals(dialogs.put(dialog, dialog.isShowing()))) {
                    // A ProgressDialog is described by its message, any other dialog by its title.
                    CharSequence text = dialog instanceof ProgressDialog
                            ? shadowOf((ProgressDialog) dialog).getMessage() : shadowOf(dialog).getTitle();
                    out("DIALOG " + text + (dialog.isShowing() ? " shown" : " dismissed"));
                }
            }
            // Checked only while an activity is open and it has a view with the id webview.
            if (activity != null && view("webview") != null) {
                ShadowWebView web = shadowOf((WebView) view("webview"));
                for (String now : Arrays.asList(web.getLastLoadedUrl(), web.getLastEvaluatedJavascript())) {
                    if (now != null && page.add(now)) out("PAGE " + now);
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The service is built once, then gets each intent. */
    void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            // Built and created with the first intent; later intents reuse the same instance.
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            services.put(name, service);
        }
        out("SERVICE " + describe(intent));
        service.onStartCommand(intent, 0, ++startId);
    }

    private static String describe(Intent intent) {
        ComponentName component = intent.getComponent();
        // For example, an intent to component com.x with class com.x.y.Svc, action a.b.PLAY and
        // extra k=1 gives "com.x/Svc PLAY k=1".
        String s = (component == null ? "" : component.getPackageName() + "/" + last(component.getClassName()))
                + (intent.getAction() == null ? "" : " " + last(intent.getAction()))
                + (intent.getData() == null ? "" : " " + intent.getData());
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Nested intents are described recursively in brackets, and object arrays are listed
            // element by element.
            s += " " + last(key) + "=" + (value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return s.trim();
    }

    private static void out(String line) {
        System.out.println(line);
    }

    private static String last(String name) {
        // The greedy match removes everything up to the last dot, so android.intent.action.MAIN
        // gives MAIN; a name with no dot is returned unchanged.
        return name.replaceAll(".*\\.", "");
    }

    private View view(String idName) {
        // Looks the id up by its resource name in the app's package; an unknown name gives id 0.
        return activity.get().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    /** A row as the WeChat sync writes it. */
    private void insert(String table, String... columns) {
        ContentValues values = new ContentValues();
        // Columns come as name, value pairs.
        for (int i = 0; i < columns.length; i += 2) values.put(columns[i], columns[i + 1]);
        database.getWritableDatabase().insert(table, null, values);
        // Notifies the messages URI after every insert, friend rows included, so observers of that
        // URI react to the new row.
        app.getContentResolver().notifyChange(MESSAGES_URI, null);
    }
}
