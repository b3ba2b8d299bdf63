/*
 * Holds app-wide static state and helpers: the shared database manager, typefaces, screen size,
 * bank and region lookup tables, and small string formatters. init fills the tables, creates the
 * SQLManager once and loads the fonts, so it must run before anything reads sql or tf; TimerView
 * reads tf[5] in its constructor. Table entries are "code:name" strings, and the four lookup
 * methods split them on the colon and compare case-insensitively. bits_onn turns a digit string
 * into text at three digits per character, then swaps one address segment according to isstage.
 */
package mn.mta.vatps;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.List;

public class Shared {
  public static List<String> w;
  public static boolean first_load;
  /**
   * init fills these fixed 50-slot tables; slots it leaves out, including banks[4], stay null and
   * every lookup skips them.
   */
  public static String[] banks = new String[50];
  public static String[] aimags = new String[50];
  public static int height;
  public static int width;
  public static SQLManager sql;
  public static Typeface[] tf;
  /**
   * When 1, bits_onn substitutes the stage address segment; any other value uses the other one.
   */
  public static int isstage = 0;
  /**
   * Digit strings meant for bits_onn, read three digits per character code.
   */
  public static String main_bits = "104116116112115058047047109111098105108101046101098097114105109116046109110047114101115116047";
  public static String sub_bits = "097112112073100044097112112083101099114101116044090118085085057076085069086122097087082109082048074079082107044078050070116087110090086086084108077086085086087101109070088";
  public static String load_bits = "117114108044106115111110";
  public static String scannedData = "";
  public static boolean QrService;
  public static String prized = "";
  public static String network_status = "";
  public static long network_last;
  public static String handle;
  public static int cameraMode = 1;
  /**
   * The feed that startup() shows. A setting: runs and tests point it at the API stand-in.
   */
  public static String feed_url = "https://mobile.receipts.example/api/feed";

  /**
   * Masks the characters at indices 3 to 5, e.g. "99112233" gives "991***33"; strings of three or
   * fewer characters come back unchanged.
   */
  public static String hideNumber(String number) {
	String ret = "";
	for (int i = 0; i < number.length(); i++) {
	  if (i >= 3 && i < 6) {
	    ret += "*";
	  } else {
	    ret += number.charAt(i);
	  }
	}
	return ret;
  }

  public static String bits_onn(String number) {
	// Every three digits form one character code
	int qw = number.length() / 3;
	char[] characters = new char[qw];
	for (int i = 0; i < number.length() / 3; i++) {
      String n = number.substring(i * 3, i * 3 + 3);
      characters[i] = (char)Integer.parseInt(n);
    }
	String ret = new String(characters);

	if (number.equals(main_bits) || number.equals(sub_bits) || number.equals(load_bits)) {

    }

	String addrs = "mobile.ebarimt.mn/rest";
	if (Shared.isstage == 1) {
		addrs = "st-mobile.ebarimt.mn/api";
	} else {
		addrs = "mobile.ebarimt.mn/api";
	}

	// Only text containing the rest segment is changed; any other decoded string is returned as it
	// is.
	ret = ret.replace("mobile.ebarimt.mn/rest", addrs);

	Log.d("d", "bdd = " + ret);

	return ret;
  }

  public static void main(String[] args) {
	  // Runs bits_onn on main_bits and prints the result to standard output.
	  System.out.println(bits_onn(main_bits));
  }

  public static void init(Context context) {
    // The manager is created only once, so repeated init calls keep one open database, while the
    // tables and fonts are rebuilt each time.
    if (Shared.sql == null) {
      Shared.sql = new SQLManager(context);
    }
    // Bank codes do not follow array order, so lookups search the whole table.
    Shared.banks[0] = "04:Худалдаа хөгжлийн банк";
    Shared.banks[1] = "05:ХААН банк";
    Shared.banks[2] = "15:Голомт банк";
    Shared.banks[3] = "21:Ариг банк";
    Shared.banks[5] = "30:Капитрон";
    Shared.banks[6] = "32:Хас банк";
    Shared.banks[7] = "33:Чингис хаан банк";
    Shared.banks[8] = "29:ҮХО-н банк";
    Shared.banks[9] = "34:Төрийн банк";
    Shared.banks[10] = "19:Тээвэр хөгжлийн банк";
    Shared.banks[11] = "38:Богд банк";
    Shared.banks[12] = "39:МБанк";
    Shared.banks[13] = "50:Мобифинанс";

    Shared.aimags[0] = "00:Аймаг/дүүрэг";
    Shared.aimags[1] = "25:Сүхбаатар дүүрэг";
    Shared.aimags[2] = "35:Чингэлтэй";
    Shared.aimags[3] = "23:Хан-уул";
    Shared.aimags[4] = "24:Баянзүрх";
    Shared.aimags[5] = "26:Баянгол";
    Shared.aimags[6] = "34:Сонгинохайрхан";
    Shared.aimags[7] = "29:Налайх";
    Shared.aimags[8] = "27:Багануур";
    Shared.aimags[9] = "28:Багахангай";
    Shared.aimags[10] = "01:Архангай";
    Shared.aimags[11] = "03:Баянхонгор";
    Shared.aimags[12] = "02:Баян-өлгий";
    Shared.aimags[13] = "04:Булган";
    Shared.aimags[14] = "05:Говь-алтай";
    Shared.aimags[15] = "19:Дархан-уул";
    Shared.aimags[16] = "06:Дорноговь";
    Shared.aimags[17] = "07:Дорнод";
    Shared.aimags[18] = "08:Дундговь";
    Shared.aimags[19] = "09:Завхан";
    Shared.aimags[20] = "20:Орхон";
    Shared.aimags[21] = "10:Өвөрхангай";
    Shared.aimags[22] = "11:Өмнөговь";
    Shared.aimags[23] = "14:Төв";
    Shared.aimags[24] = "15:Увс";
    Shared.aimags[25] = "13:Сэлэнгэ";
    Shared.aimags[26] = "12:Сүхбаатар";
    Shared.aimags[27] = "18:Хэнтий";
    Shared.aimags[28] = "16:Ховд";
    Shared.aimags[29] = "17:Хөвсгөл";
    Shared.aimags[30] = "32:Говьсүмбэр";
    // Callers pick fonts by index: TimerView uses tf[5], and slots 0 to 4 hold the medium face
    // except slot 3, which is the bold one.
    tf = new Typeface[6];
    tf[0] = Typeface.createFromAsset(context.getAssets(), "Exo2-Medium.ttf");
    tf[1] = Typeface.createFromAsset(context.getAssets(), "Exo2-Medium.ttf");
    tf[2] = Typeface.createFromAsset(context.getAssets(), "Exo2-Medium.ttf");
    tf[3] = Typeface.createFromAsset(context.getAssets(), "Exo2-Bold.ttf");
    tf[4] = Typeface.createFromAsset(context.getAssets(), "Exo2-Medium.ttf");
    tf[5] = Typeface.createFromAsset(context.getAssets(), "Quicksand-Regular.ttf");
  }

  public static String bankValue(String name) {
    // A null or unknown name gives "00", which bankName maps back to "".
    String ret = "00";

    if (name == null) return ret;

    for (int i = 0; i < Shared.banks.length; i++) {
      if (Shared.banks[i] == null) continue;
      String entryName = Shared.banks[i].split(":")[1];
      // Compares only the name part, ignoring case; the first match wins.
      if (entryName.toLowerCase().equals(name.toLowerCase())) {
        ret = Shared.banks[i].split(":")[0];
        break;
      }
    }

    return ret;
  }

  /**
   * Reverse lookup from code to name. "00" or an unknown code gives "", and a null code throws.
   */
  public static String bankName(String code) {
    if (code.equals("00")) {
      return "";
    }

    String ret = "";
    for (int i = 0; i < Shared.banks.length; i++) {
      if (Shared.banks[i] == null) continue;
      String entryCode = Shared.banks[i].split(":")[0];

      if (entryCode.toLowerCase().equals(code.toLowerCase())) {
        ret = Shared.banks[i].split(":")[1];
        break;
      }
    }

    return ret;
  }

  public static String aimagCode(String name) {
    if (name == null) return "00";
    Log.d("aaaa", "aaaa " + name);
    for (int j = 0; j < aimags.length; j++) {
      if (aimags[j] == null) continue;
      String[] splitValue = aimags[j].split(":");

      if (splitValue[1].toLowerCase().equals(name.toLowerCase())) {
        return splitValue[0];
      }
    }
    return "00";
  }

  /**
   * Unlike bankName, this gives code "00" no special case: it finds entry 0 and returns its
   * placeholder label. Unknown codes give "", and a null code throws once any entry is filled.
   */
  public static String aimagName(String code) {
    String ret = "";
    Log.d("d", "aimagCode = " + code);
    for (int j = 0; j < Shared.aimags.length; j++) {
      if (Shared.aimags[j] == null) continue;
      String entryCode = Shared.aimags[j].split(":")[0];
      if (entryCode.toLowerCase().equals(code.toLowerCase())) {
        ret = Shared.aimags[j].split(":")[1];
        break;
      }
    }
    return ret;
  }

  /**
   * Groups the first 16 characters in fours, e.g. "1234567812345678" gives "1234 5678 1234 5678";
   * characters past 16 are dropped, and shorter input comes back unchanged.
   */
  public static String cardNo(String raw) {
    String ret = raw;

    if (raw.length() >= 16) {
      ret = raw.substring(0, 4) + " " + raw.substring(4, 8) + " " + raw.substring(8, 12) + " " + raw.substring(12, 16);
    }
    return ret;
  }

  public static String priceWithoutDecimal (Double price) {
    // Adds grouping separators and keeps up to two decimals with no trailing zeros, e.g. 1234567.0
    // gives "1,234,567" and 12.5 gives "12.5"; the separator symbols follow the default locale.
    DecimalFormat formatter = new DecimalFormat("###,###,###.##");
    return formatter.format(price);
  }
}
