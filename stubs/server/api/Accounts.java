// Stand-in API server's handlers for the accounts commands (see ApiServer).
package api;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * profile_update: body {firstname, lastname, regno, bankId, bankName, accNumber, phoneNo, email, isForeign, isPrimary,
 * password: the user's password} -> {msg}; the user's profile keeps the new values (isForeign as "foreign"), and a
 * stored register number stays.
 * get_card: -> {cards[{cardNo, type}]}, type 9 = vehicle. send_card: body {cardNo, type} -> {msg}: a card of 16 digits
 * (spaces aside) with a type 1..4, or a 7-character plate with type 9; kept without spaces, upper-cased.
 * data.json "cards": {loginName: [{cardNo, type}]}; "covid": {loginName: {lastDate (epoch ms), age, country, gender}}, the
 * questionnaire answers, which reload's answer carries as covid (see covid()).
 */
class Accounts {

    static void register(ApiServer s) {
        s.on("profile_update", (body, user) -> {
            if (!user.optString("password").equals(body.optString("password"))) throw new ApiServer.Refusal("Нууц үг буруу байна");
            for (String k : new String[]{"firstname", "lastname", "bankId", "bankName", "accNumber", "phoneNo", "email", "isPrimary"})
                if (body.has(k)) user.put(k, body.get(k));
            if (user.optString("regno").isEmpty()) user.put("regno", body.optString("regno").trim().toUpperCase());
            user.put("foreign", body.optInt("isForeign"));
            return new JSONObject().put("msg", "Таны мэдээлэл хадгалагдлаа");
        });
        s.on("get_card", (body, user) -> new JSONObject().put("cards", cards(s, user)));
        s.on("send_card", (body, user) -> {
            String no = body.optString("cardNo").replace(" ", "").toUpperCase();
            int type = body.optInt("type");
            if (type == 9 ? no.length() != 7 : !no.matches("[0-9]{16}")) throw new ApiServer.Refusal("Дугаар буруу байна");
            if (type < 1 || type > 4 && type != 9) throw new ApiServer.Refusal("Картын төрөл буруу байна");
            JSONArray cards = cards(s, user);
            for (int i = 0; i < cards.length(); i++)
                if (cards.getJSONObject(i).getString("cardNo").equals(no)) throw new ApiServer.Refusal("Энэ дугаар бүртгэгдсэн байна");
            cards.put(new JSONObject().put("cardNo", no).put("type", type));
            return new JSONObject().put("msg", type == 9 ? "Тээврийн хэрэгсэл бүртгэгдлээ" : "Карт бүртгэгдлээ");
        });
    }

    // The user's questionnaire status: {lastDate (null if never answered), users (how many answered), age, country, gender}.
    static JSONObject covid(JSONObject data, JSONObject user) throws Exception {
        JSONObject all = data.has("covid") ? data.getJSONObject("covid") : new JSONObject();
        JSONObject mine = all.optJSONObject(user.getString("loginName"));
        JSONObject c = mine == null ? new JSONObject().put("lastDate", JSONObject.NULL) : new JSONObject(mine.toString());
        for (String k : new String[]{"age", "country", "gender"}) c.put(k, c.optInt(k));
        return c.put("users", all.length());
    }

    // The user's list, made on first use.
    static JSONArray cards(ApiServer s, JSONObject user) throws Exception {
        if (!s.data().has("cards")) s.data().put("cards", new JSONObject());
        JSONObject all = s.data().getJSONObject("cards");
        if (!all.has(user.getString("loginName"))) all.put(user.getString("loginName"), new JSONArray());
        return all.getJSONArray(user.getString("loginName"));
    }
}
