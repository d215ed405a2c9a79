/*
 * Fetches the list of file names from the server's downloads endpoint when the screen opens and
 * shows them as a plain list. Tapping an entry starts a download coroutine for that name on the IO
 * scope. A failed request and an unparsable body both end in a network-error toast posted to the
 * main dispatcher. The base URL is read from SocketManager.serverUrl on each request, so a
 * settings change takes effect on the next open or tap.
 */
package app.mcevoy.syncrecordapp;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.DownloadFileCoroutine;
import app.ui.ShowNetworkError;
import app.ui.SocketManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/** Lists the takes' zips on the server; a tap saves one into Downloads. */
public final class DownloadsActivity extends ListActivity {
    /**
     * The downloads test reads the first log entry under this tag to find where a downloaded file
     * was saved.
     */
    public static final String TAG = "DownloadsActivity";
    /**
     * Coroutines launched here run on the IO dispatcher by default; the error toast overrides it
     * with the main dispatcher, since a toast must be shown on the UI thread.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = new Request.Builder().url(SocketManager.serverUrl + "/downloads").build();
        // enqueue runs the request off the main thread, and OkHttp calls back on one of its worker
        // threads.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowNetworkError(DownloadsActivity.this, e, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response on every path releases the connection, including when
                // parsing fails.
                try (response) {
                    // The body must be a JSON array whose entries become the names; an error page
                    // or other non-JSON body throws JSONException.
                    JSONArray array = new JSONArray(response.body().string());
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        names.add(array.getString(i));
                    }
                    // The adapter must be set on the UI thread, so it is posted there from the
                    // worker thread.
                    runOnUiThread(() -> setListAdapter(new ArrayAdapter<>(DownloadsActivity.this, android.R.layout.simple_list_item_1, names)));
                } catch (JSONException e) {
                    // Parse errors are wrapped so they take the same path, and give the same
                    // toast, as a failed request.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        String name = (String) getListAdapter().getItem(position);
        // EmptyCoroutineContext keeps the scope's IO dispatcher; the name is appended to the path
        // exactly as it appears in the list.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DownloadFileCoroutine(SocketManager.serverUrl + "/downloads/" + name, this, name, null));
    }
}
