// Stand-in API server's handlers for the receipts commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/*
 * data.json "receipts" (the home board's list, see Sessions.reload) also holds the receipts nobody registered yet
 * (loginName ""), and each may carry ddtd, merchantTin, source (how it was registered: qr, hy, sms, handle) and
 * items[{productName, prdQuantity, unitPrice, amount, vatAmount, cityTax}]. "merchants" [{tin, name, category}];
 * "confirms": receipts waiting for their buyer's answer [{id, loginName, source (0 a sale, 14 a receipt type, 16 the
 * merchant's request to cancel one), lottery_number, total_amount, initial_date, merchantTin}]; "prized": the endings of
 * the last draw's prized numbers, "no1,no2"; "announcement" {text, link}.
 * A receipt's QR text has 32 characters: the merchant's TIN (7 digits), the lottery number (2 letters, 8 digits), the
 * amount in tögrög (7 digits) and the date (yyyyMMdd).
 * A checked receipt returns PROMO of its amount to the buyer.
 */
class Receipts {

    static final double PROMO = 0.02;

    static void register(ApiServer s) {
        s.on("send_qr", (b, u) -> sendQr(s, b.optString("data"), u));
        s.on("send_lottery", (b, u) -> byHand(s, b, u, "lottery_number"));
        s.on("send_ddtd", (b, u) -> byHand(s, b, u, "ddtd"));
        s.on("confirm_lottery_list", (b, u) -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : mine(s, "confirms", u)) list.put(row(s, c).put("id", c.get("id")).put("source", c.getInt("source")));
            return new JSONObject().put("list", list);
        });
        s.on("confirm_receipt", (b, u) -> confirm(s, b, u));
        s.on("source_type", (b, u) -> {
            JSONObject n = new JSONObject().put("byQr", 0).put("byHy", 0).put("bySms", 0).put("byHandle", 0);
            String[][] keys = {{"qr", "byQr"}, {"hy", "byHy"}, {"sms", "bySms"}, {"handle", "byHandle"}};
            for (JSONObject r : mine(s, "receipts", u)) {
                for (String[] k : keys) {
                    if (r.optString("initial_date").startsWith(b.optString("year")) && k[0].equals(r.optString("source"))) n.put(k[1], n.getInt(k[1]) + 1);
                }
            }
            return n;
        });
        // The lines of the user's receipts from merchant prSid on that day.
        s.onPath("GET", "mobile/info/details", (q, u) -> {
            JSONArray lines = new JSONArray();
            String date = q.optString("year") + "-" + q.optString("month") + "-" + q.optString("day");
            for (JSONObject r : mine(s, "receipts", u)) {
                if (!r.optString("merchantTin").equals(q.optString("prSid")) || !r.optString("initial_date").startsWith(date)) continue;
                JSONArray items = r.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) lines.put(items.get(i));
            }
            return lines;
        });
        // A one-time pass that stays the same for 60 seconds: {sec: seconds left, oneTimePass}.
        s.onPath("GET", "bank/consumerOneTimePassword", (q, u) -> {
            JSONObject otps = s.data().has("otps") ? s.data().getJSONObject("otps") : new JSONObject();
            s.data().put("otps", otps);
            JSONObject otp = otps.optJSONObject(u.getString("loginName"));
            long now = System.currentTimeMillis();
            if (otp == null || otp.getLong("until") <= now) {
                otp = new JSONObject().put("pass", String.format("%06d", new java.util.Random().nextInt(1000000))).put("until", now + 60000);
                otps.put(u.getString("loginName"), otp);
            }
            return new JSONObject().put("sec", (otp.getLong("until") - now + 999) / 1000).put("oneTimePass", otp.getString("pass"));
        });
    }

    /** The lottery part of the login answer: the draw's announcement and the user's lottery numbers. */
    static JSONObject sugalaa(ApiServer s, JSONObject u) throws Exception {
        JSONObject note = s.data().optJSONObject("announcement");
        JSONArray lotteries = new JSONArray();
        for (JSONObject r : mine(s, "receipts", u)) {
            String date = r.optString("initial_date");
            if (r.optInt("receipt_status") == 9 || date.length() < 7) continue;
            lotteries.put(new JSONObject().put("period", date.substring(0, 4) + "-" + (Integer.parseInt(date.substring(5, 7)) + 2) / 3)
                    .put("lottery_number", r.optString("lottery_number")));
        }
        return new JSONObject().put("announcement", note == null ? "" : note.optString("text"))
                .put("alink", link(s, note == null ? "" : note.optString("link"))).put("lotteries", lotteries);
    }

    /** The reload answer with its links under this server: the messages' img and url, the announcement's alink. */
    static JSONObject links(ApiServer s, JSONObject answer) throws Exception {
        JSONArray messages = new JSONArray(answer.getJSONArray("messages").toString());
        for (int i = 0; i < messages.length(); i++) {
            for (String k : new String[]{"img", "url"}) {
                if (messages.getJSONObject(i).has(k)) messages.getJSONObject(i).put(k, link(s, messages.getJSONObject(i).getString(k)));
            }
        }
        JSONObject sugalaa = answer.getJSONObject("sugalaa");
        return answer.put("messages", messages).put("sugalaa", sugalaa.put("alink", link(s, sugalaa.optString("alink"))));
    }

    static JSONObject sendQr(ApiServer s, String qr, JSONObject u) throws Exception {
        return take(issued(s, qr), u, "qr");
    }

    // The receipt that a receipt's QR text tells of; one that the list lacks is added to it as nobody's yet.
    static JSONObject issued(ApiServer s, String qr) throws Exception {
        if (!qr.matches("[0-9]{7}[A-Z]{2}[0-9]{23}")) throw new ApiServer.Refusal("Баримтын QR код буруу байна");
        String tin = qr.substring(0, 7), no = qr.substring(7, 17), date = qr.substring(24, 28) + "-" + qr.substring(28, 30) + "-" + qr.substring(30);
        double amount = Integer.parseInt(qr.substring(17, 24));
        try {
            LocalDate.parse(date);
        } catch (Exception e) {
            throw new ApiServer.Refusal("Баримтын QR код буруу байна");
        }
        if (merchant(s, tin) == null) throw new ApiServer.Refusal("Баримт олгосон байгууллага бүртгэлгүй байна");
        JSONObject r = find(s, "lottery_number", no);
        if (r == null) {
            r = receipt(s, tin, no, amount, date + " 00:00:00").put("loginName", "");
        } else if (!r.optString("merchantTin").equals(tin) || r.getDouble("total_amount") != amount || !r.getString("initial_date").startsWith(date)) {
            throw new ApiServer.Refusal("Баримтын мэдээлэл таарахгүй байна");
        }
        return r;
    }

    // What the start page's check of a scanned receipt QR is told: registered or not, its merchant, amount and date.
    static String check(ApiServer s, String qr) throws Exception {
        if (qr.length() != 32) return "QR код хүчингүй байна";
        JSONObject r = issued(s, qr);
        return String.format(java.util.Locale.US, "%s: %s, %,d ₮, %s", r.optString("loginName").isEmpty() ? "Баримт бүртгэгдээгүй байна"
                : "Баримт бүртгэгдсэн байна", r.getString("merchantName"), Math.round(r.getDouble("total_amount")), r.getString("initial_date").substring(0, 10));
    }

    // send_lottery finds the receipt by its lottery number, send_ddtd by its ДДТД; the amount must match. A prized
    // number also needs its receipt's ДДТД.
    static JSONObject byHand(ApiServer s, JSONObject b, JSONObject u, String key) throws Exception {
        if (!b.has("total_amount")) throw new ApiServer.Refusal("Худалдан авалтын дүнг оруулна уу");
        JSONObject r = b.optString(key).isEmpty() ? null : find(s, key, b.optString(key));
        if (r == null || r.getDouble("total_amount") != b.getDouble("total_amount")) {
            throw new ApiServer.Refusal(key.equals("ddtd") ? "ДДТД эсвэл дүн буруу байна" : "Сугалааны дугаар эсвэл дүн буруу байна");
        }
        if (key.equals("lottery_number") && prized(s, r.getString("lottery_number")) && !r.optString("ddtd").equals(b.optString("ddtd"))) {
            throw new ApiServer.Refusal("Шагналтай сугалаа тул баримтын ДДТД-г зөв оруулна уу");
        }
        return take(r, u, "handle");
    }

    static JSONObject take(JSONObject r, JSONObject u, String source) throws Exception {
        if (!r.optString("loginName").isEmpty()) throw new ApiServer.Refusal("Энэ баримт бүртгэгдсэн байна");
        r.put("loginName", u.getString("loginName")).put("source", source).put("receipt_status", 1).put("promoAmt", 0);
        return new JSONObject().put("msg", "Баримт бүртгэгдлээ. Сугалааны дугаар: " + r.getString("lottery_number"));
    }

    // isAcceptedReturnRequest 1 accepts, 13 rejects. An accepted sale or type becomes the user's checked receipt; an
    // accepted cancel request removes the receipt, a rejected sale is cancelled.
    static JSONObject confirm(ApiServer s, JSONObject b, JSONObject u) throws Exception {
        int answer = b.optInt("isAcceptedReturnRequest");
        if (answer != 1 && answer != 13) throw new ApiServer.Refusal("Хариу буруу байна");
        JSONArray confirms = s.data().getJSONArray("confirms");
        for (int i = 0; i < confirms.length(); i++) {
            JSONObject c = confirms.getJSONObject(i);
            if (!c.get("id").toString().equals(b.opt("id") + "") || !c.getString("loginName").equals(u.getString("loginName"))) continue;
            confirms.remove(i);
            if (c.getInt("source") == 16) {
                JSONObject r = find(s, "lottery_number", c.getString("lottery_number"));
                if (answer == 13) return new JSONObject().put("msg", "Цуцлах хүсэлтийг татгалзлаа");
                if (r != null) r.put("receipt_status", 9);
                return new JSONObject().put("msg", "Баримт цуцлагдлаа");
            }
            if (answer == 13) return new JSONObject().put("msg", "Баримт цуцлагдлаа");
            receipt(s, c.getString("merchantTin"), c.getString("lottery_number"), c.getDouble("total_amount"), c.getString("initial_date"))
                    .put("loginName", u.getString("loginName")).put("receipt_status", 3).put("promoAmt", c.getDouble("total_amount") * PROMO);
            return new JSONObject().put("msg", "Баримт баталгаажлаа");
        }
        throw new ApiServer.Refusal("Баримт олдсонгүй");
    }

    static String link(ApiServer s, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : s.url() + path;
    }

    static boolean prized(ApiServer s, String no) {
        for (String end : s.data().optString("prized").split(",")) if (!end.isEmpty() && no.endsWith(end)) return true;
        return false;
    }

    // A new receipt of the merchant in the list, with the merchant's name and category.
    static JSONObject receipt(ApiServer s, String tin, String no, double amount, String date) throws Exception {
        JSONObject m = merchant(s, tin), r = new JSONObject().put("lottery_number", no).put("merchantName", m.getString("name"))
                .put("total_amount", amount).put("initial_date", date).put("category", m.getString("category")).put("ddtd", "")
                .put("merchantTin", tin).put("source", "");
        s.data().getJSONArray("receipts").put(r);
        return r;
    }

    static JSONObject row(ApiServer s, JSONObject c) throws Exception {
        return new JSONObject().put("lottery_number", c.getString("lottery_number")).put("total_amount", c.getDouble("total_amount"))
                .put("initial_date", c.getString("initial_date")).put("merchantName", merchant(s, c.getString("merchantTin")).getString("name"));
    }

    static java.util.List<JSONObject> mine(ApiServer s, String key, JSONObject u) throws Exception {
        java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
        JSONArray a = s.data().getJSONArray(key);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString("loginName").equals(u.getString("loginName"))) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject find(ApiServer s, String key, String value) throws Exception {
        JSONArray a = s.data().getJSONArray("receipts");
        for (int i = 0; i < a.length(); i++) if (value.equals(a.getJSONObject(i).optString(key))) return a.getJSONObject(i);
        return null;
    }

    static JSONObject merchant(ApiServer s, String tin) throws Exception {
        JSONArray a = s.data().getJSONArray("merchants");
        for (int i = 0; i < a.length(); i++) if (tin.equals(a.getJSONObject(i).getString("tin"))) return a.getJSONObject(i);
        return null;
    }
}
