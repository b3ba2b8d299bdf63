/*
 * Loads TaxData with HttpService.requestGetTaxData in the background and passes it unchanged to
 * the callback on the UI thread.
 */
package mn.mta.vatps.task;

import android.os.AsyncTask;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.TaxData;

public class TaxDnoTask extends AsyncTask<String, Void, TaxData> {

    private Callback<TaxData> callback;

    public TaxDnoTask(Callback<TaxData> callback) {
        this.callback = callback;
    }

    @Override
    protected TaxData doInBackground(String... strings) {

        String url = strings[0];
        // The token is optional: execute(url) sends null, while execute(url, token) sends the
        // token.
        String token = strings.length > 1 ? strings[1] : null;

        return HttpService.instance().requestGetTaxData(url, token);
    }

    @Override
    protected void onPostExecute(TaxData data) {
        this.callback.callback(data);
    }
}
