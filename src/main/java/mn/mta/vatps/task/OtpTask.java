/*
 * Requests an OtpDto through HttpService.getOtp off the UI thread and delivers the ReturnType
 * result to the callback after the task completes.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnType;
import mn.mta.vatps.dto.OtpDto;

public class OtpTask extends AsyncTask<String, Void, ReturnType<OtpDto>> {

    private Callback<ReturnType<OtpDto>> callback;

    public OtpTask(Callback<ReturnType<OtpDto>> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnType<OtpDto> doInBackground(String... strings) {


        // Only the token is read; extra arguments are ignored, and executing with none throws.
        String token = strings[0];

        return HttpService.instance().getOtp(token);
    }

    @Override
    protected void onPostExecute(ReturnType<OtpDto> result) {
        this.callback.callback(result);
    }
}
