/*
 * Fetches IndiData from a URL with the one-argument HttpService.requestGet, which takes no token,
 * and passes the result to the callback after the background work ends.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.IndiData;

public class UrlIndiTask extends AsyncTask<String, Void, IndiData> {

    private Callback<IndiData> callback;

    public UrlIndiTask(Callback<IndiData> callback) {
        this.callback = callback;
    }

    @Override
    protected IndiData doInBackground(String... strings) {

        String url = strings[0];

        return HttpService.instance().requestGet(url);
    }

    @Override
    protected void onPostExecute(IndiData data) {
        this.callback.callback(data);
    }
}
