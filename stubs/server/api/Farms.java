// Stand-in API server's handlers for the farms commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * qr_service {qr: a producer's civil ID or register number} -> {data[{payOrganization{entRegno, civilId, isNoat,
 * isNxat, officeName, payMarket}, url: "{\"id\": serviceId}"}], markets[{code "0000000", payFarmPrices}]};
 * other codes go to the handler registered before this one.
 * payment_make_b2b {serviceId, tgtRegno, amount (or, from the number pad, the money as qty), qty, product} -> a new
 * invoice in "b2bInvoices": {invoiceCode, types[{name, link}], deepLinks[{name, link}]}.
 * generate_ebarimt {invoiceCode, type, buyerRegno} -> a receipt in "farmReceipts" on the user or, for bybarmerch, on
 * the taxpayer: {msg, lottery_number}. check_merch_regno {regno} -> {name} of the taxpayer.
 * generate_ebarimt_offline {data: "amount,civilId,buyerRegno[,qty[,product]]"} -> a receipt: {msg}.
 * pay_push_invoice and pay_check_invoice of a B2B invoice: paid from the refund balance ("payAccounts"), or checked.
 */
class Farms {

    static void register(ApiServer s) {
        ApiServer.Handler other = s.handler("qr_service");
        s.on("qr_service", (body, user) -> {
            JSONObject p = find(s, "producers", "civilId", body.optString("qr"));
            if (p == null) p = find(s, "producers", "regno", body.optString("qr"));
            if (p == null && other != null) return other.handle(body, user);
            if (p == null) throw new ApiServer.Refusal("QR код танигдсангүй");
            JSONObject row = new JSONObject().put("payOrganization", org(p))
                    .put("url", new JSONObject().put("id", p.getInt("serviceId")).put("name", p.getString("name")).toString());
            JSONObject market = new JSONObject().put("code", "0000000").put("payFarmPrices", p.getJSONArray("payFarmPrices"));
            return new JSONObject().put("data", new JSONArray().put(row)).put("markets", new JSONArray().put(market));
        });
        s.on("payment_make_b2b", (body, user) -> {
            JSONObject p = find(s, "producers", "regno", body.optString("tgtRegno"));
            if (p == null || p.getInt("serviceId") != body.optInt("serviceId")) throw new ApiServer.Refusal("Борлуулагч олдсонгүй");
            double amount = body.has("amount") ? body.getDouble("amount") : body.optDouble("qty", 0);
            if (amount < 300 || amount > 1000000000) throw new ApiServer.Refusal("Худалдан авалтын дүн буруу байна");
            JSONArray invoices = list(s, "b2bInvoices");
            String code = String.format("B2B%09d", invoices.length() + 1);
            invoices.put(new JSONObject().put("invoiceCode", code).put("loginName", user.getString("loginName"))
                    .put("tgtRegno", p.getString("regno")).put("amount", amount).put("qty", body.optDouble("qty", 0))
                    .put("product", body.optString("product")).put("paid", false));
            JSONArray types = new JSONArray()
                    .put(new JSONObject().put("name", "Хувь хүнд, бэлнээр").put("link", "bybarcode_cash"))
                    .put(new JSONObject().put("name", "Хувь хүнд, бэлэн бусаар").put("link", "bybarcode_noncash"))
                    .put(new JSONObject().put("name", "Байгууллагад").put("link", "bybarmerch"));
            types.put(new JSONObject().put("name", "Буцаан олголтын данс").put("link", "ebarimt://refund#" + Math.round(refund(s, user).optDouble("balance", 0))));
            JSONArray banks = new JSONArray();
            for (int i = 0; i < s.data().getJSONArray("farmBanks").length(); i++) {
                JSONObject b = s.data().getJSONArray("farmBanks").getJSONObject(i);
                banks.put(new JSONObject().put("name", b.getString("name")).put("link", b.getString("link") + code));
            }
            return new JSONObject().put("invoiceCode", code).put("types", types).put("deepLinks", banks);
        });
        // The refund balance pays a B2B invoice; the bank's payment is checked on the return from its app.
        ApiServer.Handler push = s.handler("pay_push_invoice"), check = s.handler("pay_check_invoice");
        s.on("pay_push_invoice", (body, user) -> {
            JSONObject inv = find(s, "b2bInvoices", "invoiceCode", body.optString("invoiceCode"));
            if (inv == null && push != null) return push.handle(body, user);
            if (inv == null) throw new ApiServer.Refusal("Нэхэмжлэх олдсонгүй");
            JSONObject acc = refund(s, user);
            if (!inv.getBoolean("paid")) {
                if (acc.optDouble("balance", 0) < inv.getDouble("amount")) throw new ApiServer.Refusal("Буцаан олголтын дансны үлдэгдэл хүрэлцэхгүй байна");
                acc.put("balance", acc.optDouble("balance", 0) - inv.getDouble("amount"));
                inv.put("paid", true);
            }
            return new JSONObject().put("paid", true).put("msg", "Төлбөр амжилттай төлөгдлөө");
        });
        s.on("pay_check_invoice", (body, user) -> {
            JSONObject inv = find(s, "b2bInvoices", "invoiceCode", body.optString("invoiceCode"));
            if (inv == null && check != null) return check.handle(body, user);
            if (inv == null) throw new ApiServer.Refusal("Нэхэмжлэх олдсонгүй");
            return new JSONObject().put("paid", inv.getBoolean("paid")).put("msg", inv.getBoolean("paid") ? "Нэхэмжлэх төлөгдсөн байна" : "Нэхэмжлэх төлөгдөөгүй байна");
        });
        s.on("check_merch_regno", (body, user) -> new JSONObject().put("name", taxpayer(s, body.optString("regno")).getString("name")));
        s.on("generate_ebarimt", (body, user) -> {
            JSONObject inv = find(s, "b2bInvoices", "invoiceCode", body.optString("invoiceCode"));
            if (inv == null || !inv.getString("loginName").equals(user.getString("loginName"))) throw new ApiServer.Refusal("Нэхэмжлэх олдсонгүй");
            if (inv.has("receipt")) throw new ApiServer.Refusal("Энэ гүйлгээний баримт үүссэн байна");
            String type = body.optString("type");
            JSONObject receipt;
            if (type.startsWith("bybarmerch")) {
                JSONObject t = taxpayer(s, body.optString("buyerRegno"));
                receipt = receipt(s, inv.getDouble("amount"), inv.getString("tgtRegno"), t.getString("regno"));
                inv.put("paid", true);
                inv.put("receipt", receipt.getString("ddtd"));
                return new JSONObject().put("msg", "Баримт " + t.getString("name") + " дээр үүслээ. ДДТД: " + receipt.getString("ddtd"));
            }
            if (!type.startsWith("bybarcode")) throw new ApiServer.Refusal("Баримтын төрөл буруу байна");
            receipt = receipt(s, inv.getDouble("amount"), inv.getString("tgtRegno"), user.getString("regno"));
            String lottery = String.format("ФЗ%08d", list(s, "farmReceipts").length());
            receipt.put("lottery_number", lottery).put("cash", !type.endsWith("_noncash"));
            // A non-cash receipt is paid through the bank that the user chooses next.
            inv.put("paid", !type.endsWith("_noncash"));
            inv.put("receipt", receipt.getString("ddtd"));
            return new JSONObject().put("msg", "Баримт амжилттай үүслээ. Сугалааны дугаар: " + lottery).put("lottery_number", lottery);
        });
        s.on("generate_ebarimt_offline", (body, user) -> {
            String[] f = body.optString("data").split(",");
            JSONObject p = f.length > 2 ? find(s, "producers", "civilId", f[1]) : null;
            if (p == null) throw new ApiServer.Refusal("Борлуулагч бүртгэлгүй байна");
            JSONObject t = taxpayer(s, f[2]);
            double amount = Double.parseDouble(f[0]);
            if (amount < 300 || amount > 1000000000) throw new ApiServer.Refusal("Худалдан авалтын дүн буруу байна");
            JSONObject receipt = receipt(s, amount, p.getString("regno"), t.getString("regno")).put("offline", true)
                    .put("qty", f.length > 3 ? Double.parseDouble(f[3]) : 0).put("product", f.length > 4 ? f[4] : "");
            return new JSONObject().put("msg", "Оффлайн баримт " + t.getString("name") + " дээр үүслээ. ДДТД: " + receipt.getString("ddtd"));
        });
    }

    static JSONArray list(ApiServer s, String key) throws Exception {
        if (!s.data().has(key)) s.data().put(key, new JSONArray());
        return s.data().getJSONArray(key);
    }

    // The producer as qr_service shows it (a state service's QR shows the producer of its id); payment_make_b2b takes its regno.
    static JSONObject org(JSONObject p) throws Exception {
        return new JSONObject().put("entRegno", p.getString("regno")).put("civilId", p.getString("civilId"))
                .put("isNoat", p.getInt("isNoat")).put("isNxat", p.getInt("isNxat")).put("officeName", p.getString("officeName"))
                .put("payMarket", p.getJSONObject("payMarket"));
    }

    static JSONObject find(ApiServer s, String key, String field, String value) throws Exception {
        JSONArray a = list(s, key);
        for (int i = 0; i < a.length(); i++) if (!value.isEmpty() && value.equals(a.getJSONObject(i).optString(field))) return a.getJSONObject(i);
        return null;
    }

    // The user's refund account, kept with the payments ("payAccounts"); none gives an empty one.
    static JSONObject refund(ApiServer s, JSONObject user) throws Exception {
        JSONObject all = s.data().optJSONObject("payAccounts");
        return all == null || !all.has(user.getString("loginName")) ? new JSONObject() : all.getJSONObject(user.getString("loginName"));
    }

    static JSONObject taxpayer(ApiServer s, String regno) throws Exception {
        JSONObject t = find(s, "taxpayers", "regno", regno.trim());
        if (t == null) throw new ApiServer.Refusal("Ийм регистрийн дугаартай татвар төлөгч олдсонгүй");
        return t;
    }

    // A receipt of the seller on the buyer, kept in "farmReceipts".
    static JSONObject receipt(ApiServer s, double amount, String seller, String buyer) throws Exception {
        JSONArray receipts = list(s, "farmReceipts");
        JSONObject r = new JSONObject().put("ddtd", String.format("%033d", receipts.length() + 1)).put("amount", amount)
                .put("sellerRegno", seller).put("buyerRegno", buyer);
        receipts.put(r);
        return r;
    }
}
