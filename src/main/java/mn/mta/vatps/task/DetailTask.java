package mn.mta.vatps.task;

import android.os.AsyncTask;

import java.util.List;

import mn.mta.vatps.Callback;
import mn.mta.vatps.HttpService;
import mn.mta.vatps.ReturnType;
import mn.mta.vatps.dto.Detail;

public class DetailTask extends AsyncTask<String, Void, ReturnType<List<Detail>>> {

    private Callback<ReturnType<List<Detail>>> callback;

    public DetailTask(Callback<ReturnType<List<Detail>>> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnType<List<Detail>> doInBackground(String... strings) {
        // Argument order is fixed: access token, register number, date. Fewer than three strings
        // throws before any request is made.
        String token = strings[0];
        String registerNo = strings[1];
        String date = strings[2];

        return HttpService.instance().detail(token, registerNo, date);
    }

    @Override
    protected void onPostExecute(ReturnType<List<Detail>> data) {
        callback.callback(data);
    }
}
