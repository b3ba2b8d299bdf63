/*
 * Resolves a Profile from a URL via HttpService.checkUrl in the background, then calls the
 * callback on the UI thread with the ReturnType result.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnType;
import mn.mta.vatps.dto.Profile;

public class UrlTask extends AsyncTask<String, Void, ReturnType<Profile>> {

    private Callback<ReturnType<Profile>> callback;

    public UrlTask(Callback<ReturnType<Profile>> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnType<Profile> doInBackground(String... strings) {

        // checkUrl receives the URL alone; extra arguments are ignored.
        String url = strings[0];

        return HttpService.instance().checkUrl(url);
    }

    @Override
    protected void onPostExecute(ReturnType<Profile> profileReturnType) {
        this.callback.callback(profileReturnType);
    }
}
