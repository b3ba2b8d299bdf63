/*
 * Posts a JSON body to a URL through HttpService.requestPost on a worker thread and passes the
 * ReturnData result to the callback.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnData;

import org.json.JSONObject;

public class UrlDnoPostTask extends AsyncTask<String, Void, ReturnData> {
    private Callback<ReturnData> callback;

    public UrlDnoPostTask(Callback<ReturnData> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnData doInBackground(String... strings) {

        String url = strings[0];
        String token = strings[1];
        String json = strings[2];

        // Text that fails to parse as JSON, or any exception from the request, yields null, so the
        // callback receives null.
        try {
            return HttpService.instance().requestPost(url, token, new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ReturnData data) {
        this.callback.callback(data);
    }
}
