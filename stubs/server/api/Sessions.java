// Stand-in API server's handlers for the session commands, the home board and the register and recovery pages (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/*
 * qr_login: the access_token is a scanned login QR, the token of a session opened elsewhere (data.json "sessions":
 * token -> loginName) -> the login answer, with a new access_token. Any other token is the start page's receipt check
 * (Receipts.check): 400 {msg} tells what is known of the receipt.
 * reload: {year, season (1..4: quarters up to it), month ("0": all), mode ("promo": receipts with a refund)} -> the
 * user's receipts of that time from data.json "receipts" [{loginName, lottery_number, merchantName, total_amount,
 * receipt_status (3: confirmed), initial_date "yyyy-MM-dd HH:mm:ss", promoAmt, category}] as {confirmedReceiptCount,
 * unconfirmedReceiptCount, totalLotteryAmount, totalPromtionAmount, mobileTempReceiptDTOList, categories{category: sum},
 * promotionListDTO [{periodId, promoAmt}] (refunds of the earlier quarters), messages (data.json "messages"), prized,
 * sugalaa {announcement, alink (data.json "announcement"), lotteries [{period, lottery_number}]}, covid (Accounts.covid)}.
 * GET mobile/web/register, mobile/web/recover: the pages; POSTing their forms adds a user or sets a new password.
 */
class Sessions {

    static final String[] REGISTER = {"loginName", "Нэвтрэх нэр", "email", "И-мэйл", "civilId", "Регистр (12 оронтой ТТД)", "lastname", "Овог",
            "firstname", "Нэр", "phoneNo", "Утас", "password", "Нууц үг"};
    static final String[] RECOVER = {"username", "Нэвтрэх нэр, и-мэйл эсвэл регистр", "civilId", "Регистр (12 оронтой ТТД)", "password", "Шинэ нууц үг"};

    static void register(ApiServer s) {
        s.open("qr_login", (body, user) -> {
            if (user == null) throw new ApiServer.Refusal(Receipts.check(s, body.optString("access_token")));
            return s.session(user);
        });
        s.on("reload", (body, user) -> Receipts.links(s, reload(s.data(), body, user)));
        s.openPath("GET", "mobile/web/register", (body, user) -> page("Бүртгүүлэх", "", REGISTER));
        s.openPath("POST", "mobile/web/register", (body, user) -> {
            for (String k : new String[]{"loginName", "email", "civilId", "password", "firstname", "lastname", "phoneNo"}) {
                if (body.optString(k).trim().isEmpty()) return page("Бүртгүүлэх", "Бүх талбарыг бөглөнө үү", REGISTER);
            }
            if (body.getString("civilId").length() != 12 || body.getString("loginName").length() == 12 || body.getString("loginName").contains("@")
                    || !body.getString("email").contains("@")) return page("Бүртгүүлэх", "Мэдээлэл буруу байна", REGISTER);
            for (String k : new String[]{"loginName", "email", "civilId"}) {
                if (s.findUser(body.getString(k)) != null) return page("Бүртгүүлэх", "Бүртгэлтэй хэрэглэгч байна", REGISTER);
            }
            s.data().getJSONArray("users").put(new JSONObject().put("loginName", body.getString("loginName")).put("password", body.getString("password"))
                    .put("civilId", body.getString("civilId")).put("email", body.getString("email")).put("tin", body.getString("civilId"))
                    .put("regno", "").put("firstname", body.getString("firstname")).put("lastname", body.getString("lastname"))
                    .put("phoneNo", body.getString("phoneNo")).put("bankId", "").put("bankName", "").put("accNumber", "").put("foreign", 0)
                    .put("isTaxFree", 0).put("markets", new JSONArray()).put("marketQRDTOS", new JSONArray()).put("payFarmPrices", new JSONArray()));
            return page("Бүртгүүлэх", "Бүртгэл амжилттай. Та нэвтэрч орно уу.");
        });
        s.openPath("GET", "mobile/web/recover", (body, user) -> page("Нууц үг сэргээх", "", RECOVER));
        s.openPath("POST", "mobile/web/recover", (body, user) -> {
            JSONObject u = s.findUser(body.optString("username").trim());
            if (u == null || !u.optString("civilId").equalsIgnoreCase(body.optString("civilId").trim()) || body.optString("password").isEmpty()) {
                return page("Нууц үг сэргээх", "Мэдээлэл тохирохгүй байна", RECOVER);
            }
            u.put("password", body.getString("password"));
            return page("Нууц үг сэргээх", "Нууц үг шинэчлэгдлээ. Та нэвтэрч орно уу.");
        });
    }

    static JSONObject reload(JSONObject data, JSONObject q, JSONObject user) throws Exception {
        int year = q.optInt("year"), season = q.optInt("season", 4), month = q.optInt("month");
        boolean promo = q.optString("mode").equals("promo");
        int confirmed = 0, unconfirmed = 0;
        double total = 0, refund = 0;
        JSONArray list = new JSONArray(), lotteries = new JSONArray(), periods = new JSONArray();
        JSONObject categories = new JSONObject();
        Map<Integer, Double> past = new TreeMap<Integer, Double>();
        JSONArray receipts = data.optJSONArray("receipts");
        for (int i = 0; receipts != null && i < receipts.length(); i++) {
            JSONObject r = receipts.getJSONObject(i);
            if (!r.optString("loginName").equals(user.optString("loginName"))) continue;
            String date = r.getString("initial_date");
            int y = Integer.parseInt(date.substring(0, 4)), m = Integer.parseInt(date.substring(5, 7)), quarter = (m - 1) / 3 + 1;
            double amount = r.optDouble("total_amount", 0), promoAmt = r.optDouble("promoAmt", 0);
            // periodId: four to a year from 2020 on, the quarter's one at 4 + quarter (2020-1 is 5, 2021-1 is 9).
            if (promoAmt > 0 && (y < year || y == year && quarter < season)) past.merge((y - 2020) * 4 + 4 + quarter, promoAmt, Double::sum);
            if (y != year || quarter > season || month > 0 && m != month || promo && promoAmt <= 0) continue;
            list.put(r);
            lotteries.put(new JSONObject().put("period", y + "-" + quarter).put("lottery_number", r.optString("lottery_number")));
            if (r.optInt("receipt_status") == 3) confirmed++;
            else unconfirmed++;
            total += amount;
            refund += promoAmt;
            if (r.has("category")) categories.put(r.getString("category"), categories.optDouble(r.getString("category"), 0) + amount);
        }
        for (Map.Entry<Integer, Double> e : past.entrySet()) periods.put(new JSONObject().put("periodId", e.getKey()).put("promoAmt", e.getValue()));
        JSONObject note = data.optJSONObject("announcement");
        JSONObject sugalaa = new JSONObject().put("lotteries", lotteries)
                .put("announcement", note == null ? "" : note.optString("text")).put("alink", note == null ? "" : note.optString("link"));
        return new JSONObject().put("confirmedReceiptCount", confirmed).put("unconfirmedReceiptCount", unconfirmed)
                .put("totalLotteryAmount", total).put("totalPromtionAmount", refund).put("mobileTempReceiptDTOList", list)
                .put("categories", categories).put("promotionListDTO", periods)
                .put("messages", data.has("messages") ? data.getJSONArray("messages") : new JSONArray())
                .put("prized", data.optString("prized")).put("sugalaa", sugalaa)
                .put("covid", Accounts.covid(data, user));
    }

    // A page with its message and a form of the given (name, label) fields, posted back to the same address.
    static String page(String title, String msg, String... fields) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3><p>").append(msg).append("</p>");
        if (fields.length > 0) {
            sb.append("<form method=\"post\">");
            for (int i = 0; i < fields.length; i += 2) {
                sb.append("<p>").append(fields[i + 1]).append("<br><input name=\"").append(fields[i])
                        .append(fields[i].equals("password") ? "\" type=\"password\">" : "\">").append("</p>");
            }
            sb.append("<button type=\"submit\">").append(title).append("</button></form>");
        }
        return sb.append("</body></html>").toString();
    }
}
