// Replacement for DSBridge's wendu.dsbridge.DWebView (DSBridge-Android; no registry serves it).
// A WebView bridging JavaScript and Java for real: the page calls
//   _dsbridge.call("namespace.method", JSON.stringify({data: arg, _dscbstub: "callbackName"}))
// which runs the @JavascriptInterface method of the object added under that namespace and returns
// {"code":0,"data":result} (code -1 when there is no such method); with _dscbstub the method takes a
// CompletionHandler and its value is handed to window[callbackName] in the page. callHandler runs
// window._handleMessageFromNative({method, callbackId, data: JSON array of the arguments}) in the page.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean dialogBlockDisabled;
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new JsEntry(), "_dsbridge");
        // With the block disabled, alert/confirm/prompt answer at once instead of waiting on a dialog.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return answerDialog(result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return answerDialog(result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                return answerDialog(result);
            }
        });
    }

    private boolean answerDialog(JsResult result) {
        if (!dialogBlockDisabled) {
            return false;
        }
        result.confirm();
        return true;
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void disableJavascriptDialogBlock(boolean disable) {
        dialogBlockDisabled = disable;
    }

    public synchronized void callHandler(String method, Object[] args) {
        try {
            JSONObject message = new JSONObject();
            message.put("method", method);
            message.put("callbackId", ++callId);
            message.put("data", new JSONArray(args == null ? new Object[0] : args).toString());
            runInPage("window._handleMessageFromNative(" + message + ");");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void runInPage(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    /** The object the page reaches as window._dsbridge. */
    public final class JsEntry {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                int dot = methodName.lastIndexOf('.');
                Object target = javaScriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                Object arg = args.isNull("data") ? null : args.get("data");
                final String callback = args.optString("_dscbstub", null);
                if (target == null) {
                    return ret.toString();
                }
                Method method = find(target, name, callback != null);
                if (method == null) {
                    return ret.toString();
                }
                Object value;
                if (callback != null) {
                    value = method.invoke(target, arg, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object result) {
                            Object wrapped = JSONObject.wrap(result);
                            runInPage("try{" + callback + "(" + (wrapped instanceof String
                                    ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped))
                                    + ");delete window." + callback + ";}catch(e){}");
                        }
                    });
                } else {
                    value = method.invoke(target, arg);
                }
                ret.put("code", 0);
                if (value != null) {
                    ret.put("data", value);
                }
            } catch (Exception e) {
                android.util.Log.e("DWebView", "call " + methodName + " failed", e);
            }
            return ret.toString();
        }
    }

    private static Method find(Object target, String name, boolean async) {
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && p.length == (async ? 2 : 1) && (!async || p[1] == CompletionHandler.class)) {
                return m;
            }
        }
        return null;
    }
}
