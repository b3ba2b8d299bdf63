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

        // Callers must pass the login name, then the password. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException on the background thread.
        String user = strings[0];
        String password = strings[1];

        return HttpService.instance().check(user, password);
    }

    @Override
    protected void onPostExecute(ReturnType<UserProfile> profileReturnType) {
        this.callback.callback(profileReturnType);
    }
}
