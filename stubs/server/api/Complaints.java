// Stand-in API server's handlers for the complaints commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * sums: {"officeCode"} -> {"sums": [{"code", "name"}]}: data.json's sub-offices of the office (none for "00").
 * send_complain: the complaint {"lotteryNo" ("-" when none), "fullname", "phoneno", "taxpayer_name", "bank_name",
 * "bank_account", "office_code", "suboffice_code", "type", "desc", "recType", "lat", "lng", "accSid"} -> {"msg"};
 * kept in data's "complaints" with the sender's loginName and a number.
 * send_qr: {"data"} of ACT_LENGTH (45) characters is an excise stamp -> {"act": the stamp of data's "stamps" whose
 * "stockQr" it is}; other texts go to the send_qr registered before (the receipts').
 */
class Complaints {

    static void register(ApiServer s) {
        s.on("sums", (body, user) -> {
            JSONArray sums = s.data().getJSONObject("sums").optJSONArray(body.optString("officeCode"));
            return new JSONObject().put("sums", sums == null ? new JSONArray() : sums);
        });
        s.on("send_complain", (body, user) -> {
            if (body.optString("taxpayer_name").isEmpty() || body.optString("type").isEmpty() || body.optString("fullname").isEmpty()) {
                throw new ApiServer.Refusal("Гомдлын мэдээлэл дутуу байна");
            }
            JSONArray kept = s.data().getJSONArray("complaints");
            body.put("id", kept.length() + 1).put("loginName", user.getString("loginName"));
            kept.put(body);
            return new JSONObject().put("msg", "Таны гомдлыг хүлээн авлаа. Гомдлын дугаар: " + body.getInt("id"));
        });
        ApiServer.Handler receipt = s.handler("send_qr");
        s.on("send_qr", (body, user) -> {
            String code = body.optString("data");
            if (code.length() != 45) {
                if (receipt == null) throw new ApiServer.Refusal("Баримт олдсонгүй");
                return receipt.handle(body, user);
            }
            JSONArray stamps = s.data().getJSONArray("stamps");
            for (int i = 0; i < stamps.length(); i++) {
                if (stamps.getJSONObject(i).getString("stockQr").equals(code)) return new JSONObject().put("act", stamps.getJSONObject(i));
            }
            throw new ApiServer.Refusal("Тэмдэг бүртгэлгүй байна");
        });
    }
}
