// Stand-in API server's handlers for the payments commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

/*
 * data.json: payGroups [{name, payServiceCategories[{id, entRegno, name}]}]; payServices [service with categoryId;
 * documents, qr where the kind needs them]; payInvoices [{id, serviceId, regno (whose to pay, "" for
 * fines and declarations, found by value), value, totalAmount, paid}]; payBanks [{name, link}]; payAccounts
 * {loginName: {balance (refund balance), assets, children}}; payments, payUploads, payRequests: what the commands add.
 * pay_groups -> {groups}. pay_services {categoryId} -> {services}: each with category{id, entRegno}, the user's
 *   assets (code 09000009) and, for serviceType 35, url = {"result": {"childList": the user's children}}.
 * pay_me_invoices {invoiceType}: 2 -> {invoices[{id, serviceId, serviceCode, name, totalAmount}]}: the user's unpaid
 *   invoices; 1 -> the services the user has paid, each with the amount paid.
 * pay_invoice_service {invoiceId} / inv_service {serviceCode, value} -> {service} with the invoice's totalAmount and
 *   invoiceId; a value with no unpaid invoice is refused.
 * qr_service {qr} -> {data: [the service whose qr it is, its payOrganization the producer of its id (see Farms)], markets}.
 * payment_make {invoiceId, serviceId, value ("0:<months>@type" counts the months), amount} -> {invoiceCode, amount, banks}.
 * pay_push_invoice {invoiceCode}: paid from the refund balance -> {paid, msg}. pay_check_invoice -> {paid, msg}.
 * sws_action {serviceId, files[{docId, fileId}]}, sws_action_child {serviceId, months}, GET mobile/sws/request
 *   ?serviceId, POST upload?groupId {image} -> {fileId}, POST complaintUpload {..., image}, mobile/send/assetData
 *   {json}, mobile/pay/createInvoiceTax {officeCode, subCode, buyer, saller, amount} -> {msg: JSON text}.
 */
class Payments {

    static void register(ApiServer s) {
        s.on("pay_groups", (b, u) -> new JSONObject().put("groups", s.data().getJSONArray("payGroups")));
        s.on("pay_services", (b, u) -> {
            JSONArray out = new JSONArray(), all = s.data().getJSONArray("payServices");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getInt("categoryId") == b.optInt("categoryId")) out.put(service(s, u, all.getJSONObject(i).getInt("id")));
            return new JSONObject().put("services", out);
        });
        s.on("pay_me_invoices", (b, u) -> {
            JSONArray out = new JSONArray(), all = s.data().getJSONArray(b.optInt("invoiceType") == 1 ? "payments" : "payInvoices");
            for (int i = 0; i < all.length(); i++) {
                JSONObject inv = all.getJSONObject(i), svc = service(s, u, inv.getInt("serviceId"));
                if (b.optInt("invoiceType") == 1 && inv.getBoolean("paid") && inv.getString("login").equals(u.getString("loginName")))
                    out.put(svc.put("totalAmount", inv.getDouble("amount")));
                if (b.optInt("invoiceType") == 2 && !inv.getBoolean("paid") && inv.getString("regno").equals(u.optString("regno")))
                    out.put(new JSONObject().put("id", inv.getLong("id")).put("serviceId", "" + inv.getInt("serviceId"))
                            .put("serviceCode", svc.getString("serviceCode")).put("name", svc.getString("name")).put("totalAmount", inv.getDouble("totalAmount")));
            }
            return new JSONObject().put("invoices", out);
        });
        s.on("pay_invoice_service", (b, u) -> new JSONObject().put("service", invoiceService(s, u, invoice(s, b.optLong("invoiceId"), 0, ""))));
        s.on("inv_service", (b, u) -> {
            JSONObject svc = find(s.data().getJSONArray("payServices"), "serviceCode", b.optString("serviceCode"));
            JSONObject inv = svc == null ? null : invoice(s, 0, svc.getInt("id"), b.optString("value"));
            if (inv == null) throw new ApiServer.Refusal(b.optString("value") + " дугаартай төлөх нэхэмжлэх олдсонгүй");
            return new JSONObject().put("service", invoiceService(s, u, inv));
        });
        s.on("qr_service", (b, u) -> {
            JSONObject svc = find(s.data().getJSONArray("payServices"), "qr", b.optString("qr"));
            if (svc == null) throw new ApiServer.Refusal("QR кодод тохирох үйлчилгээ олдсонгүй");
            JSONObject org = Farms.org(Farms.find(s, "producers", "serviceId", "" + svc.getInt("id")));
            return new JSONObject().put("data", new JSONArray().put(service(s, u, svc.getInt("id")).put("payOrganization", org))).put("markets", new JSONArray());
        });
        s.on("payment_make", (b, u) -> {
            JSONObject svc = service(s, u, Integer.parseInt(b.optString("serviceId", "0")));
            JSONObject inv = invoice(s, b.optLong("invoiceId"), svc.getInt("id"), b.optString("value"));
            String value = b.optString("value");
            int count = value.startsWith("0:") ? value.substring(2).split("@")[0].split(",").length : 1;
            double amount = inv != null ? inv.getDouble("totalAmount") : count * svc.getDouble("totalAmount");
            if (amount <= 0) throw new ApiServer.Refusal("Төлөх дүн олдсонгүй");
            JSONArray payments = s.data().getJSONArray("payments");
            String code = String.format("INV%09d", payments.length() + 1);
            payments.put(new JSONObject().put("invoiceCode", code).put("login", u.getString("loginName")).put("serviceId", svc.getInt("id"))
                    .put("invoiceId", inv == null ? 0 : inv.getLong("id")).put("value", value).put("amount", amount).put("paid", false));
            JSONArray banks = new JSONArray().put(new JSONObject().put("name", "Буцаан олголтын данс")
                    .put("link", "ebarimt://refund#" + Math.round(account(s, u).getDouble("balance"))));
            JSONArray payBanks = s.data().getJSONArray("payBanks");
            for (int i = 0; i < payBanks.length(); i++) {
                JSONObject bank = payBanks.getJSONObject(i);
                banks.put(new JSONObject().put("name", bank.getString("name")).put("link", bank.getString("link") + (bank.getString("link").endsWith("=") ? code : "")));
            }
            return new JSONObject().put("invoiceCode", code).put("amount", amount).put("banks", banks);
        });
        s.on("pay_push_invoice", (b, u) -> {
            JSONObject p = payment(s, u, b.optString("invoiceCode")), acc = account(s, u);
            if (!p.getBoolean("paid")) {
                if (acc.getDouble("balance") < p.getDouble("amount")) throw new ApiServer.Refusal("Буцаан олголтын дансны үлдэгдэл хүрэлцэхгүй байна");
                acc.put("balance", acc.getDouble("balance") - p.getDouble("amount"));
                paid(s, p);
            }
            return new JSONObject().put("paid", true).put("msg", "Төлбөр амжилттай төлөгдлөө");
        });
        s.on("pay_check_invoice", (b, u) -> {
            boolean paid = payment(s, u, b.optString("invoiceCode")).getBoolean("paid");
            return new JSONObject().put("paid", paid).put("msg", paid ? "Нэхэмжлэх төлөгдсөн байна" : "Нэхэмжлэх төлөгдөөгүй байна");
        });
        s.on("sws_action", (b, u) -> {
            JSONArray docs = service(s, u, b.optInt("serviceId")).optJSONArray("documents"), files = b.optJSONArray("files");
            for (int i = 0; docs != null && i < docs.length(); i++) {
                boolean given = false;
                for (int j = 0; files != null && j < files.length(); j++) {
                    JSONObject f = files.getJSONObject(j), up = find(s.data().getJSONArray("payUploads"), "fileId", f.optString("fileId"));
                    given |= f.optString("docId").equals(docs.getJSONObject(i).getString("id")) && up != null && up.getString("groupId").equals(f.optString("docId"));
                }
                if (!given) throw new ApiServer.Refusal(docs.getJSONObject(i).getString("name") + " хавсаргаагүй байна");
            }
            return request(s, u, b.optInt("serviceId"));
        });
        s.on("sws_action_child", (b, u) -> {
            JSONArray children = account(s, u).getJSONArray("children");
            for (String sel : b.optString("months").split(",")) {
                int n = Integer.parseInt(sel.trim());
                JSONObject month = find(children.getJSONObject(n / 100 - 1).getJSONArray("months"), "month", "" + n % 100);
                if (month == null || (month.getInt("status") != 0 && month.getInt("status") != 4)) throw new ApiServer.Refusal("Сонгосон сарын хүсэлт илгээгдсэн байна");
                month.put("status", 1);
            }
            return new JSONObject().put("msg", "Хүсэлт амжилттай илгээгдлээ");
        });
        s.onPath("GET", "mobile/sws/request", (b, u) -> request(s, u, b.optInt("serviceId")));
        s.onPath("POST", "upload", (b, u) -> {
            if (Base64.getDecoder().decode(b.optString("image")).length == 0) throw new ApiServer.Refusal("Зураг хоосон байна");
            String id = UUID.randomUUID().toString();
            s.data().getJSONArray("payUploads").put(new JSONObject().put("fileId", id).put("groupId", b.optString("groupId")).put("login", u.getString("loginName")));
            return new JSONObject().put("fileId", id);
        });
        s.onPath("POST", "complaintUpload", (b, u) -> {
            if (b.optString("image").isEmpty() || b.optString("name").length() < 3) throw new ApiServer.Refusal("Мэдээлэл дутуу байна");
            b.remove("image");
            s.data().getJSONArray("payRequests").put(b.put("login", u.getString("loginName")).put("serviceId", 350));
            return new JSONObject().put("msg", "Таны гомдлыг хүлээн авлаа");
        });
        s.onPath("POST", "mobile/send/assetData", (b, u) -> {
            JSONArray chosen = new JSONArray(b.getString("json")), assets = account(s, u).getJSONArray("assets");
            int free = 0;
            for (int i = 0; i < chosen.length(); i++) free += chosen.getJSONObject(i).optInt("isFree") == 1 ? 1 : 0;
            if (free != 2) throw new ApiServer.Refusal("Заавал 2 үл хөдлөх хөрөнгө сонгоно");
            for (int i = 0; i < chosen.length(); i++) {
                JSONObject a = find(assets, "id", "" + chosen.getJSONObject(i).optInt("id"));
                if (a == null) throw new ApiServer.Refusal("Үл хөдлөх хөрөнгө олдсонгүй");
                a.put("isFree", chosen.getJSONObject(i).optInt("isFree"));
            }
            return new JSONObject().put("status", 1).put("msg", "Сонгосон үл хөдлөх хөрөнгө албан татвараас чөлөөлөгдлөө");
        });
        s.onPath("POST", "mobile/pay/createInvoiceTax", (b, u) -> {
            JSONObject msg = new JSONObject();
            if (b.optString("buyer").equalsIgnoreCase(b.optString("saller"))) msg.put("message", "Худалдагч, худалдан авагч ижил байна");
            else if (b.optDouble("amount", 0) <= 0 || "00".equals(b.optString("officeCode"))) msg.put("message", "Мэдээлэл дутуу байна");
            else {
                JSONArray invoices = s.data().getJSONArray("payInvoices");
                long id = 7001 + invoices.length();
                // Property-sale tax: 2 % of the price, to be paid by the seller.
                invoices.put(new JSONObject().put("id", id).put("serviceId", 301).put("regno", b.getString("saller").toUpperCase())
                        .put("value", "").put("totalAmount", Math.round(b.getDouble("amount") * 0.02)).put("paid", false));
                msg.put("invoiceNo", "" + id);
            }
            return new JSONObject().put("msg", msg.toString());
        });
    }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    static JSONObject account(ApiServer s, JSONObject u) throws Exception {
        JSONObject all = s.data().getJSONObject("payAccounts");
        if (!all.has(u.getString("loginName")))
            all.put(u.getString("loginName"), new JSONObject().put("balance", 0).put("assets", new JSONArray()).put("children", new JSONArray()));
        return all.getJSONObject(u.getString("loginName"));
    }

    /** A copy of the service as the app reads it, with what it holds for this user. */
    static JSONObject service(ApiServer s, JSONObject u, int id) throws Exception {
        JSONObject svc = find(s.data().getJSONArray("payServices"), "id", "" + id);
        if (svc == null) throw new ApiServer.Refusal("Үйлчилгээ олдсонгүй");
        svc = new JSONObject(svc.toString());
        JSONObject cat = null;
        JSONArray groups = s.data().getJSONArray("payGroups");
        for (int i = 0; cat == null && i < groups.length(); i++)
            cat = find(groups.getJSONObject(i).getJSONArray("payServiceCategories"), "id", "" + svc.getInt("categoryId"));
        svc.put("category", new JSONObject().put("id", cat.getInt("id")).put("entRegno", cat.getString("entRegno")));
        svc.put("invoiceId", 0);
        if (svc.getString("code").equals("09000009")) svc.put("assets", account(s, u).getJSONArray("assets"));
        if (svc.getInt("serviceType") == 35)
            svc.put("url", new JSONObject().put("result", new JSONObject().put("childList", account(s, u).getJSONArray("children"))).toString());
        return svc;
    }

    /** The unpaid invoice with this id, or else of this service with this value; null when there is none. */
    static JSONObject invoice(ApiServer s, long id, int serviceId, String value) throws Exception {
        JSONArray all = s.data().getJSONArray("payInvoices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject inv = all.getJSONObject(i);
            if (id > 0 ? inv.getLong("id") != id : inv.getInt("serviceId") != serviceId || value.isEmpty() || !inv.getString("value").equals(value)) continue;
            if (inv.getBoolean("paid")) throw new ApiServer.Refusal("Нэхэмжлэх төлөгдсөн байна");
            return inv;
        }
        if (id > 0) throw new ApiServer.Refusal("Нэхэмжлэх олдсонгүй");
        return null;
    }

    static JSONObject invoiceService(ApiServer s, JSONObject u, JSONObject inv) throws Exception {
        return service(s, u, inv.getInt("serviceId")).put("totalAmount", inv.getDouble("totalAmount")).put("invoiceId", inv.getLong("id"));
    }

    static JSONObject payment(ApiServer s, JSONObject u, String code) throws Exception {
        JSONObject p = find(s.data().getJSONArray("payments"), "invoiceCode", code);
        if (p == null || !p.getString("login").equals(u.getString("loginName"))) throw new ApiServer.Refusal("Нэхэмжлэх олдсонгүй");
        return p;
    }

    /** Marks a payment and the invoice it pays as paid; a bank that takes the payment does the same. */
    static void paid(ApiServer s, JSONObject p) throws Exception {
        p.put("paid", true);
        JSONObject inv = p.getLong("invoiceId") > 0 ? find(s.data().getJSONArray("payInvoices"), "id", "" + p.getLong("invoiceId")) : null;
        if (inv != null) inv.put("paid", true);
    }

    static JSONObject request(ApiServer s, JSONObject u, int serviceId) throws Exception {
        service(s, u, serviceId);
        s.data().getJSONArray("payRequests").put(new JSONObject().put("login", u.getString("loginName")).put("serviceId", serviceId));
        return new JSONObject().put("msg", "Таны хүсэлт амжилттай илгээгдлээ");
    }
}
