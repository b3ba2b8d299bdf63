package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnType;
import mn.mta.vatps.dto.UserProfile;

public class CheckTask extends AsyncTask<String, Void, ReturnType<UserProfile>> {

    private Callback<ReturnType<UserProfile>> callback;

    public CheckTask(Callback<ReturnType<UserProfile>> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnType<UserProfile> doInBackground(String... strings) {

        // Callers must pass organization, then encrypted data. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException on the background thread.
        String organization = strings[0];
        String encryptedData = strings[1];

        return HttpService.instance().check(organization, encryptedData);
    }

    @Override
    protected void onPostExecute(ReturnType<UserProfile> profileReturnType) {
        this.callback.callback(profileReturnType);
    }
}
