/*
 * Fetches the published version name over HTTP off the main thread and hands it to a callback on
 * the main thread. The constructor reads the server URL from a string resource. doInBackground
 * downloads and parses the JSON, and onPostExecute passes the result on, with null standing for
 * any failure. The static showUpdateDialog works apart from the task and offers to open the store
 * page for the running package.
 */
package task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.garrebex.ocndenwa.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.VersionInfo;

/**
 * バージョンサーバー（URL は文字列リソース version_check_url）に公開中のバージョンを問い合わせる。
 * 応答は {"versionName":"1.2.0"} の形の JSON。失敗した場合は結果が null になる。
 */
public class VersionCheckTask extends AsyncTask<Void, Void, VersionInfo> {

    /**
     * 問い合わせ結果の通知先
     */
    public interface Callback {
        /**
         * @param result バージョン情報。取得できなかった場合は null
         */
        void onResult(VersionInfo result);
    }

    private final String url;
    private final Callback callback;

    public VersionCheckTask(Context context, Callback callback) {
        this.url = context.getString(R.string.version_check_url);
        this.callback = callback;
    }

    @Override
    protected VersionInfo doInBackground(Void... params) {
        // Declared outside the try so that finally can disconnect it on every path, including the
        // early return and exceptions.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 seconds. Running out throws, which the catch turns into a null
            // result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the whole body in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            // Malformed JSON or a missing versionName key throws JSONException, which becomes null
            // below.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            VersionInfo info = new VersionInfo();
            info.versionName = json.getString("versionName");
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(VersionInfo result) {
        // AsyncTask calls this on the main thread, so the callback may touch views, but it must
        // handle null.
        callback.onResult(result);
    }

    /**
     * 新しいバージョンの公開を知らせ、アップデートを選ぶとストアのアプリページを開く。
     */
    public static void showUpdateDialog(final Activity activity, VersionInfo info) {
        // info must not be null, because its versionName is formatted into the message.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.version_update_title)
                .setMessage(activity.getString(R.string.version_update_message, info.versionName))
                .setPositiveButton(R.string.version_update_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.version_update_negative, null)
                .show();
    }
}
