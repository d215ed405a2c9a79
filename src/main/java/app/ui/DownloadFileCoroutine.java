/*
 * Downloads a file over HTTP with OkHttp, saves it into the shared Downloads collection through
 * MediaStore, and reports the outcome on the main dispatcher. It is a two-argument suspend lambda.
 * invoke builds a fresh copy through create, which stores the coroutine scope in scope, and then
 * runs invokeSuspend once from start to end with no suspension point. The request blocks the
 * calling thread. Each outcome (HTTP failure, save error, network error or success) launches a
 * separate UI coroutine in that scope; no view is touched here.
 */
package app.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import java.io.OutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

public final class DownloadFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the receiver passed to create. Only the copy made in create has it set, and
     * invokeSuspend casts it to CoroutineScope to launch the UI reports.
     */
    public Object scope;
    public final String url;
    public final DownloadsActivity activity;
    public final String fileName;

    public DownloadFileCoroutine(String url, DownloadsActivity activity, String fileName, Continuation completion) {
        super(2, completion);
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
    }

    /**
     * Each call runs on a new instance from create, so the scope of one run is never written into
     * this instance.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DownloadFileCoroutine) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        DownloadFileCoroutine coroutine = new DownloadFileCoroutine(this.url, this.activity, this.fileName, completion);
        coroutine.scope = value;
        return coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        DownloadsActivity activity = this.activity;
        // Rethrows if the incoming result holds a failure; invoke passes Unit, which goes straight
        // through.
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url);
        String fileName = this.fileName;
        try {
            // execute() runs the request synchronously on the current thread. An IOException here,
            // such as no connection or a timeout, skips both inner blocks and lands in the outer
            // catch as a network error.
            Response response = client.newCall(requestBuilder.build()).execute();
            try {
                int code = response.code();
                // Only codes 200 to 299 count as success. For example 199, 304 and 404 take this
                // branch, and a 404 gives "Download failed: 404 - " followed by the response's
                // reason text. The response is still closed below.
                if (200 > code || code >= 300) {
                    String message = "Download failed: " + code + " - " + response.message();
                    Log.e(activity.TAG, message);
                    BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowDownloadFailure(activity, message, null));
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
                    // The entry always gets the zip MIME type and the Downloads relative path,
                    // whatever the URL serves; fileName becomes its display name.
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                    Uri uri = null;
                    try {
                        uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                        // A null URI reaches the catch below as a plain Exception. There uri is
                        // still null, so nothing is deleted.
                        if (uri == null) {
                            throw new Exception("Failed to create new MediaStore entry for " + fileName);
                        }
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
                        if (outputStream != null) {
                            try {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    BufferedSource source = body.source();
                                    if (source != null) {
                                        // Copy the response body into the MediaStore entry
                                        source.readAll(Okio.sink(outputStream));
                                    }
                                }
                            } catch (Throwable t) {
                                // closeFinally closes the stream and attaches any close failure to
                                // t as suppressed. An Exception rethrown here goes to the catch
                                // below, which deletes the partly written entry.
                                CloseableKt.closeFinally(outputStream, t);
                                throw t;
                            }
                            CloseableKt.closeFinally(outputStream, null);
                        }
                        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowDownloadSuccess(activity, fileName, null));
                        Log.d(activity.TAG, "File downloaded to: " + uri);
                    } catch (Exception e) {
                        Log.e(activity.TAG, "Error saving file via MediaStore: " + e.getMessage(), e);
                        // uri is non-null only when insert succeeded, so only an entry this run
                        // created is removed. If delete itself throws, the Exception escapes to
                        // the response-level catch and is reported as a network error.
                        if (uri != null) {
                            activity.getContentResolver().delete(uri, null, null);
                        }
                        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowSaveError(activity, e, null));
                    }
                }
            } catch (Throwable t) {
                // Any throwable from the status check or the reporting closes the response first,
                // with close failures suppressed onto t. Exceptions then reach the network-error
                // catch below.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            // The response is closed only after the body has been copied, because closing it
            // releases the body stream.
            CloseableKt.closeFinally(response, null);
            return unit;
        } catch (Exception e) {
            // Besides connection failures, this catch also receives Exceptions rethrown from the
            // response-level catch, so those are reported as network errors too.
            Log.e(activity.TAG, "Network error during download: " + e.getMessage(), e);
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowNetworkError(activity, e, null));
            return unit;
        }
    }
}
