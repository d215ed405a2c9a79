package app.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import java.io.OutputStream;

/**
 * Coroutine body that fetches url and saves the response into the public Downloads collection
 * under fileName. Every outcome is reported back through one of the Show* tasks launched on scope,
 * so the caller learns of it only through those tasks.
 */
public final class DownloadFileCoroutine extends s2.h_2 implements w2.p_2 {
    public Object scope;
    public final String url;
    public final DownloadsActivity activity;
    public final String fileName;

    public DownloadFileCoroutine(String url, DownloadsActivity activity, String fileName, q2.e_2 completion) {
        super(completion);
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final Object c(Object value, Object completion) {
        return ((DownloadFileCoroutine) f((e3.v_2) value, (q2.e_2) completion)).h(n2.f_2.a);
    }

    @Override
    public final q2.e_2 f(Object value, q2.e_2 completion) {
        DownloadsActivity activity = this.activity;
        String fileName = this.fileName;
        // Each start builds a fresh instance that carries the captured url, activity and fileName
        // and keeps the scope it runs in.
        DownloadFileCoroutine coroutine = new DownloadFileCoroutine(this.url, activity, fileName, completion);
        coroutine.scope = value;
        return coroutine;
    }

    @Override
    public final Object h(Object result) {
        n2.f_2 unit = n2.f_2.a;
        DownloadsActivity activity = this.activity;
        e2.q_2.z1(result);
        e3.v_2 scope = (e3.v_2) this.scope;
        i3.y_2 client = new i3.y_2();
        i3.a0_2 requestBuilder = new i3.a0_2();
        requestBuilder.d(this.url);
        String fileName = this.fileName;
        try {
            i3.d0_2 response = new m3.j_2(client, requestBuilder.a(), false).f();
            try {
                int code = response.f;
                // Only 2xx codes count as success. For any other code the failure is logged and
                // shown, and no MediaStore entry is created.
                if (200 > code || code >= 300) {
                    String message = "Download failed: " + code + " - " + response.e;
                    Log.e(activity.TAG, message);
                    e2.q_2.B0(scope, kotlinx.coroutines.internal.k_2.a, new ShowDownloadFailure(activity, message, null), 2);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "application/zip");
                    contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    Uri uri = null;
                    try {
                        uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                        if (uri == null) {
                            throw new Exception("Failed to create new MediaStore entry for " + fileName);
                        }
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
                        if (outputStream != null) {
                            try {
                                i3.f0_2 body = response.i;
                                if (body != null) {
                                    v3.h_2 source = ((i3.e0_2) body).e;
                                    if (source != null) {
                                        // Copy the response body into the MediaStore entry
                                        source.E(new v3.b_2(outputStream, new v3.w_2()));
                                    }
                                }
                            } catch (Throwable t) {
                                e2.q_2.G(outputStream, t);
                                throw t;
                            }
                            e2.q_2.G(outputStream, null);
                        }
                        // Success is reported even when openOutputStream returns null or there is
                        // no body or source. Those paths fall through without throwing, so the
                        // entry can be left empty.
                        e2.q_2.B0(scope, kotlinx.coroutines.internal.k_2.a, new ShowDownloadSuccess(activity, fileName, null), 2);
                        Log.d(activity.TAG, "File downloaded to: " + uri);
                    } catch (Exception e) {
                        Log.e(activity.TAG, "Error saving file via MediaStore: " + e.getMessage(), e);
                        // A failed save deletes the entry it created, so no empty or partial zip
                        // is left in Downloads. If insert itself failed, uri is still null and
                        // nothing is deleted.
                        if (uri != null) {
                            activity.getContentResolver().delete(uri, null, null);
                        }
                        e2.q_2.B0(scope, kotlinx.coroutines.internal.k_2.a, new ShowSaveError(activity, e, null), 2);
                    }
                }
            } catch (Throwable t) {
                e2.q_2.G(response, t);
                throw t;
            }
            e2.q_2.G(response, null);
            return unit;
        } catch (Exception e) {
            Log.e(activity.TAG, "Network error during download: " + e.getMessage(), e);
            e2.q_2.B0(scope, kotlinx.coroutines.internal.k_2.a, new ShowNetworkError(activity, e, null), 2);
            return unit;
        }
    }
}
