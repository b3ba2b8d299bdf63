/*
 * Performs a GET through HttpService.requestGet on a worker thread and delivers the ReturnData to
 * the callback on the UI thread.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnData;

public class UrlDnoTask extends AsyncTask<String, Void, ReturnData> {

    private Callback<ReturnData> callback;

    public UrlDnoTask(Callback<ReturnData> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnData doInBackground(String... strings) {

        String url = strings[0];
        // A second argument is an optional token; without one, null is passed.
        String token = strings.length > 1 ? strings[1] : null;

        return HttpService.instance().requestGet(url, token);
    }

    @Override
    protected void onPostExecute(ReturnData data) {
        this.callback.callback(data);
    }
}
