/*
 * Runs HttpService.checkUrlJSON on a worker thread and hands its ReturnType result to the callback
 * on the UI thread once the task finishes.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnType;
import mn.mta.vatps.dto.DocDto;

public class DocTask extends AsyncTask<String, Void, ReturnType<DocDto>> {

    private Callback<ReturnType<DocDto>> callback;

    public DocTask(Callback<ReturnType<DocDto>> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnType<DocDto> doInBackground(String... strings) {

        // Only the first argument is read; executing with no arguments throws before any request
        // is made.
        String url = strings[0];

        return HttpService.instance().checkUrlJSON(url);
    }

    @Override
    protected void onPostExecute(ReturnType<DocDto> result) {
        this.callback.callback(result);
    }
}
