/*
 * Wraps blocking HttpURLConnection calls to a remote service and turns each reply into a result
 * holder (TaxData, ReturnData, IndiData or ReturnType) instead of throwing, so callers check
 * codes, flags or null. Each helper opens a fresh connection, reads the whole body as one string
 * through readStream, and parses it with org.json or Gson. The endpoint methods at the end build
 * URLs from Shared.bits_onn(Shared.main_bits) and pass them to the generic GET and POST helpers.
 * One shared instance is reached through instance(), and the static bits array is split once when
 * the class loads.
 */
package mn.mta.vatps;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mn.mta.vatps.dto.Detail;
import mn.mta.vatps.dto.DocDto;
import mn.mta.vatps.dto.OtpDto;
import mn.mta.vatps.dto.Profile;
import mn.mta.vatps.dto.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpService {

    /**
     * Eager singleton; the private constructor keeps other code from creating more instances.
     */
    private static final HttpService service = new HttpService();

    /**
     * Comma-separated values decoded once at class load; check uses the third and fourth entries
     * as appId and appSecret, so the decoded string needs at least four entries.
     */
    private static final String[] bits = Shared.bits_onn(Shared.sub_bits).split(",");

    private HttpService() {
    }

    public static HttpService instance() {
        return service;
    }

    private static final String LOG_TAG = "BHLOG";

    /**
     * Lines are joined with no separator, so newlines in the body are dropped, which leaves JSON
     * meaning unchanged; bytes are decoded with the platform default charset.
     */
    private String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }


    /**
     * A 200 reply copies "status" into code and then "msg" into msg; a non-200 reply or any
     * exception, including a missing key, stops there and returns whatever was set so far.
     */
    public TaxData requestGetTaxData(String address, String token) {
        TaxData rd = new TaxData();
        try {
            // The token is always joined with "?", so the address must not already carry a query
            // string.
            if (token != null) address = address + "?access_token=" + token;
            Log.d("d", "aa=" + address);
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.connect();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                JSONObject obj = new JSONObject(result);
                Log.d("dd", "aaa=" + obj.toString());
                rd.setCode(obj.getInt("status"));
                rd.setMsg(obj.getString("msg"));
            }

        } catch (Exception e) {
        }

        return rd;
    }

    /**
     * Sets code 0 when the body was parsed, 1 for any non-200 status and 2 for any exception such
     * as a bad URL, a network error or malformed JSON.
     */
    public ReturnData requestGet(String address, String token) {

        ReturnData rd = new ReturnData();
        try {


            if (token != null) address = address + "?access_token=" + token;
            Log.d(LOG_TAG, "BHLOG=" + address);
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.connect();

            int code = conn.getResponseCode();
            Log.d(LOG_TAG, "statusCode: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Log.d(LOG_TAG, "result: " + result);

                JSONArray array = null;
                JSONObject object = null;
                // The parser is chosen by the first character, e.g. "[1,2]" becomes a JSONArray
                // and "{...}" a JSONObject; a body with leading whitespace goes to JSONObject and
                // fails into code 2.
                if (result.startsWith("[")) {
                    array = new JSONArray(result);
                } else {
                    object = new JSONObject(result);
                }
                rd.setData(array != null ? array : object);
                rd.setCode(0);

            } else {
                rd.setCode(1);
            }
        } catch (Exception e) {
            rd.setCode(2);
        }
        return rd;
    }

    public IndiData requestGet(String address) {
        // A failed request or a bad answer gives null, which the caller tells from a feed.
        IndiData rd = null;
        try {

            Log.d(LOG_TAG, "BHLOG=" + address);
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.connect();

            int code = conn.getResponseCode();
            Log.d(LOG_TAG, "statusCode: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Log.d(LOG_TAG, "result: " + result);

                Gson gson = new Gson();

                // Gson maps the whole body onto IndiData; this overload adds no token to the
                // request.
                rd = gson.fromJson(result, IndiData.class);

            }
        } catch (Exception e) {
        }
        return rd;
    }


    /**
     * Never sets a code on rd: a parsed body in data means success, and a message means failure.
     */
    public ReturnData requestPost(String address, String token, JSONObject json) {
        Log.d(LOG_TAG, "POST: " + address);
        ReturnData rd = new ReturnData();
        try {

            // Chooses the separator from the address, e.g. "x?a=1" becomes "x?a=1&access_token=T"
            // and "x" becomes "x?access_token=T".
            URL url = new URL(address + (address.contains("?") ? "&" : "?") + "access_token=" + token);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            String req = json.toString();
            byte[] outputInBytes = req.getBytes("UTF-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            // getResponseCode sends the written body and waits for the reply.
            int code = conn.getResponseCode();
            Log.d(LOG_TAG, "POST: " + json.toString());

            Log.d(LOG_TAG, "POST: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Log.d(LOG_TAG, "result: " + result);
                rd.setData(new JSONObject(result));
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // A 500 gets a fixed localized message instead of the server body.
                rd.setMessage("Уучлаарай алдаа гарлаа");
            } else {
                // Other statuses take the message from a JSON "msg" field; a body that is not JSON
                // becomes the message itself, and JSON without "msg" leaves the message unset.
                String result = readStream(conn.getErrorStream());
                Log.d(LOG_TAG, "result error: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("msg")) rd.setMessage(obj.getString("msg"));
                } catch (Exception ee) {
                    rd.setMessage(result);
                }

            }
        } catch (Exception e) {
            // Exceptions from connecting, writing or parsing a 200 body end up here as their text.
            rd.setMessage(e.toString());
        }

        return rd;
    }

    /**
     * Unlike the token overloads above, the token goes in a Bearer Authorization header, not the
     * query string; success is true only for 200, and the body is parsed by Gson into the given
     * Type.
     */
    public <T> ReturnType<T> requestGet(String address, Type tclass, String token) {
        ReturnType<T> rt = new ReturnType<T>();
        try {
            Log.d(LOG_TAG, address);
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            if (token != null)
                conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.connect();
            int code = conn.getResponseCode();
            Log.d(LOG_TAG, "statusCode: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Log.d(LOG_TAG, "result: " + result);
                Gson gson = new Gson();
                if (tclass instanceof List)
                    Log.d(LOG_TAG, "result is list: " + result);
                else
                    rt.setData(gson.fromJson(result, tclass));
                rt.setSuccess(true);
            } else {
                rt.setSuccess(false);
                // Non-200 replies store the raw error body as the message without looking for
                // "msg".
                String result = readStream(conn.getErrorStream());
                rt.setMessage(result);
            }
        } catch (Exception e) {
            rt.setSuccess(false);
            rt.setMessage(e.toString());
        }

        return rt;
    }


    /**
     * Shared POST for the endpoint methods; the status code is recorded in rt for every reply that
     * arrives, before any branch on it.
     */
    private <T> ReturnType<T> requestPost(String address, Object body, Type tclass, String content_type) {
        ReturnType<T> rt = new ReturnType<T>();

        try {


            URL url = new URL(address);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", content_type);
            StringBuilder sb = new StringBuilder();
            // form-encode a map body as key=value pairs joined by '&'
            if (body instanceof HashMap) {
                for (Map.Entry<String, String> entry : ((HashMap<String, String>) body).entrySet()) {
                    if (sb.length() != 0) sb.append('&');
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } else if (body instanceof String) {
                // A String body is percent-encoded as a whole, so any '=' or '&' inside it is
                // escaped too; any other body type sends an empty body.
                sb.append(URLEncoder.encode(String.valueOf(body), "UTF-8"));
            }

            byte[] outputInBytes = sb.toString().getBytes("UTF-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            int code = conn.getResponseCode();
            rt.setStatus(code);
            Log.d(LOG_TAG, "code: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Log.d(LOG_TAG, "result: " + result);
                rt.setSuccess(true);
                Gson gson = new Gson();
                if (tclass instanceof List) Log.d(LOG_TAG, "result is list: " + result);
                else rt.setData(gson.fromJson(result, tclass));
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                rt.setSuccess(false);
                // Same fixed localized message as the JSONObject POST above.
                rt.setMessage("Уучлаарай алдаа гарлаа");
            } else {
                rt.setSuccess(false);
                String result = readStream(conn.getErrorStream());
                Log.d(LOG_TAG, "result error: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("msg")) rt.setMessage(obj.getString("msg"));
                } catch (Exception ee) {
                    rt.setMessage(result);
                }
            }
        } catch (Exception e) {
            rt.setSuccess(false);
            rt.setMessage(e.toString());
         }
        return rt;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
     * expected; a null value is encoded as the text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public ReturnType<UserProfile> check(String user, String pass) {
        // String.replace changes every occurrence of "api" in the decoded base, not only the
        // first.
        String url = Shared.bits_onn(Shared.main_bits).replace("api","api/mobile");
        if (user.contains("@")) {
            url += "oauth/checkEmail?password=" + encodeParam(pass) + "&email=" + encodeParam(user) + "&appId=" + encodeParam(bits[2]) + "&appSecret=" + encodeParam(bits[3]);
        } else if (user.length() == 12) {
            url += "oauth/checkCivilId?password=" + encodeParam(pass) + "&civilId=" + encodeParam(user) + "&appId=" + encodeParam(bits[2]) + "&appSecret=" + encodeParam(bits[3]);
        } else {
            url += "oauth/check?password=" + encodeParam(pass) + "&loginname=" + encodeParam(user) + "&appId=" + encodeParam(bits[2]) + "&appSecret=" + encodeParam(bits[3]);
        }
        ReturnType<UserProfile> rt = requestPost(url, new HashMap<String, String>(), new TypeToken<UserProfile>() {
        }.getType(), "application/x-www-form-urlencoded");
        if (rt.isSuccess()) {
            // A 200 whose login name is present but blank or only spaces is turned into a failure
            // with a wrong-credentials message; a null login name still counts as success.
            if (rt.getData().getLogin_name() != null && rt.getData().getLogin_name().trim().replace(" ", "").isEmpty()) {
                rt.setSuccess(false);
                rt.setMessage("Нэвтрэх нэр эсвэл нууц үг буруу байна");
            }
        }
        return rt;
    }

    public ReturnType<Profile> checkUrl(String path) {
        // The path is appended to the base unchanged and no token is sent.
        return requestGet(Shared.bits_onn(Shared.main_bits) + path, new TypeToken<Profile>() {
        }.getType(), null);
    }
    public ReturnType<DocDto> checkUrlJSON(String path) {
        String url = Shared.bits_onn(Shared.main_bits) + path;
        Log.d("asdfas","act1="+url);
        return requestGet(url, new TypeToken<DocDto>() {
        }.getType(), null);
    }

    public ReturnType<List<Detail>> detail(String token, String regno, String date) {
        Log.d("BH_LOG","prSid: "+regno);
        Log.d("BH_LOG","date: "+date);
        // date must hold at least ten characters laid out like yyyy-MM-dd, since year, month and
        // day are cut from fixed positions; a shorter string throws outside any try, so the
        // exception reaches the caller, and regno is appended without encoding.
        return requestGet(Shared.bits_onn(Shared.main_bits)+"mobile/info/details?access_token=" + token+"&prSid="+regno+"&year="+date.substring(0,4)+"&month="+date.substring(5,7)+"&day="+date.substring(8,10), new TypeToken<List<Detail>>() {
        }.getType(), null);
    }

    public ReturnType<OtpDto> getOtp(String token) {
        // The token goes in the Bearer header set by requestGet, not in the URL.
        return requestGet(Shared.bits_onn(Shared.main_bits) + "bank/consumerOneTimePassword", new TypeToken<OtpDto>() {
        }.getType(), token);
    }
}
