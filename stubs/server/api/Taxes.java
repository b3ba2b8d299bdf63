// Stand-in API server's handlers for the taxes commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/*
 * data.json "taxes": {civilId: {office, registered, paid[{year, name, amount}], reports[{year, name, status}]}};
 * "marketTypes" [{type, name}]: the market types a seller with a market QR chooses from ("0000000": farm products,
 * whose QR is the seller's TIN and who keeps the prices of the products in payFarmPrices).
 * GET mobile/info/getTaxPayed?year -> {status (1 paid, 0 nothing paid), msg}: the user's tax paid in the year.
 * tax_admin {civilId ("": the user's own), year} -> {taxId, name, tabs[3][{label, value}]}: the taxes paid, the
 * receipts registered ("receipts" of the person's loginName) and the reports of the year.
 * balance_admin {civilId, year} -> {rows[{label, value}]}: the person's tax registration and the total paid.
 * create_qr_code {} -> {data: the user's market QR text, profile}; the user gets the market types to choose from.
 * marketSet {market{type, name}} -> {msg}; farm_price_set {payFarmPrices[{code, price, price1, qty1}]} -> {msg}.
 */
class Taxes {

    static void register(ApiServer s) {
        s.onPath("GET", "mobile/info/getTaxPayed", (b, u) -> {
            String year = b.optString("year");
            double sum = 0;
            for (JSONObject p : rows(s, u.optString("civilId"), "paid", year)) sum += p.getDouble("amount");
            return new JSONObject().put("status", sum > 0 ? 1 : 0).put("msg", sum > 0
                    ? year + " онд та нийт " + money(sum) + " татвар төлсөнд баярлалаа!" : year + " онд төлсөн татвар бүртгэгдээгүй байна.");
        });
        s.on("tax_admin", (b, u) -> {
            JSONObject p = person(s, b, u);
            String year = b.optString("year");
            JSONArray paid = new JSONArray(), receipts = new JSONArray(), reports = new JSONArray();
            for (JSONObject r : rows(s, p.getString("civilId"), "paid", year)) paid.put(row(r.getString("name"), money(r.getDouble("amount"))));
            int count = 0;
            double total = 0;
            JSONArray all = s.data().optJSONArray("receipts");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (r.optString("loginName").equals(p.getString("loginName")) && r.optString("initial_date").startsWith(year) && r.optInt("receipt_status") != 9) {
                    count++;
                    total += r.getDouble("total_amount");
                }
            }
            if (count > 0) receipts.put(row("Бүртгүүлсэн баримт", count + " ш")).put(row("Нийт дүн", money(total)));
            for (JSONObject r : rows(s, p.getString("civilId"), "reports", year)) reports.put(row(r.getString("name"), r.getString("status")));
            return new JSONObject().put("taxId", p.getString("tin")).put("name", p.optString("lastname") + " " + p.optString("firstname"))
                    .put("tabs", new JSONArray().put(paid).put(receipts).put(reports));
        });
        s.on("balance_admin", (b, u) -> {
            JSONObject p = person(s, b, u);
            JSONObject t = tax(s, p.getString("civilId"));
            double sum = 0;
            for (JSONObject r : rows(s, p.getString("civilId"), "paid", null)) sum += r.getDouble("amount");
            return new JSONObject().put("rows", new JSONArray().put(row("Регистрийн дугаар", p.optString("regno")))
                    .put(row("Татварын алба", t.optString("office"))).put(row("Бүртгэсэн огноо", t.optString("registered")))
                    .put(row("Нийт төлсөн татвар", money(sum))));
        });
        s.on("create_qr_code", (b, u) -> {
            if (u.isNull("marketQr")) {
                u.put("marketQr", "MQR" + u.getString("tin"));
                u.put("markets", s.data().getJSONArray("marketTypes"));
                u.put("marketQRDTOS", new JSONArray().put(new JSONObject().put("qrData", u.getString("marketQr"))));
            }
            JSONObject profile = new JSONObject(u.toString());
            profile.remove("password");
            return new JSONObject().put("data", u.getString("marketQr")).put("profile", profile);
        });
        s.on("marketSet", (b, u) -> {
            JSONObject m = b.optJSONObject("market");
            JSONArray markets = u.optJSONArray("markets");
            for (int i = 0; m != null && markets != null && i < markets.length(); i++) {
                if (markets.getJSONObject(i).getString("type").equals(m.optString("type"))) {
                    u.put("marketTypeCode", m.getString("type"));
                    return new JSONObject().put("msg", "Борлуулалтын төрөл: " + markets.getJSONObject(i).getString("name"));
                }
            }
            throw new ApiServer.Refusal("Борлуулалтын төрөл олдсонгүй");
        });
        s.on("farm_price_set", (b, u) -> {
            JSONArray prices = b.optJSONArray("payFarmPrices");
            if (prices == null) throw new ApiServer.Refusal("Үнийн мэдээлэл алга");
            u.put("payFarmPrices", prices);
            return new JSONObject().put("msg", "Бүтээгдэхүүний үнэ хадгалагдлаа");
        });
    }

    // The scanned person, or the user when no civil ID is given.
    static JSONObject person(ApiServer s, JSONObject b, JSONObject u) throws Exception {
        String civilId = b.optString("civilId");
        JSONObject p = civilId.isEmpty() ? u : civilId.length() == 12 ? s.findUser(civilId) : null;
        if (p == null) throw new ApiServer.Refusal("Иргэний мэдээлэл олдсонгүй");
        return p;
    }

    static JSONObject tax(ApiServer s, String civilId) {
        JSONObject taxes = s.data().optJSONObject("taxes");
        JSONObject t = taxes == null ? null : taxes.optJSONObject(civilId);
        return t == null ? new JSONObject() : t;
    }

    // The person's entries of the list for the year (every year when year is null).
    static java.util.List<JSONObject> rows(ApiServer s, String civilId, String list, String year) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
        JSONArray a = tax(s, civilId).optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (year == null || year.equals(a.getJSONObject(i).optString("year"))) out.add(a.getJSONObject(i));
        }
        return out;
    }

    static JSONObject row(String label, String value) throws Exception {
        return new JSONObject().put("label", label).put("value", value);
    }

    static String money(double v) {
        return String.format(Locale.US, "%,.0f ₮", v);
    }
}
