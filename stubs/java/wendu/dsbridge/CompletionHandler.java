// Stand-in for DSBridge's wendu.dsbridge.CompletionHandler (DSBridge-Android; no registry serves it):
// an async @JavascriptInterface method of a DWebView object gets one and completes the page's call with it.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
