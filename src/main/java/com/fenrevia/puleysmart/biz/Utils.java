/*
 * Gathers static helpers used across the app: spoken-name matching that rewrites Chinese and
 * English number words as digits and converts text to pinyin with pinyin4j, Wi-Fi and service
 * queries through Android system services, unit and time formatting, MD5 hashing, version
 * comparison, and parsing of lock history records into LockRecord objects. The name matchers all
 * pass through dehydrate and then getPinYin or getPinYinHeadChar. The record parsers share one
 * hex-name trimming loop and gb2312ToWord decoding. The only mutable shared state is the
 * last-click time that isFastClick reads and writes in a plain static field.
 */
package com.fenrevia.puleysmart.biz;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.LockRecord;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONObject;

public class Utils {
	/**
	 * Epoch milliseconds of the last click isFastClick accepted; it starts at 0, so the first call
	 * is never treated as fast.
	 */
	private static long lastClickTime;
	/**
	 * Window in milliseconds within which a further click counts as too fast.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 400;

	/**
	 * A thread without a looper gets null from myLooper, which never equals the main looper, so
	 * such a thread reports false.
	 */
	public static boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/**
	 * Only the language part of the default locale is checked, so zh_CN and zh_TW both count.
	 */
	public static boolean isLanguageCH() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * Case-insensitive match that treats null or empty on either side as no match, so two empty
	 * names are not equal.
	 */
	public static boolean sameName(String name1, String name2) {
		if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
			return false;
		} else {
			if (name1.toLowerCase().equals(name2.toLowerCase())) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean samePinyin(String name1, String name2) {
		String str1, str2;
		str1 = getPinYin(name1);
		str2 = getPinYin(name2);
		// The length test runs on the raw names, after both readings are computed, so names of
		// different char counts never match even when their readings agree.
		if (name1.length() != name2.length()) {
			return false;
		} else if ("".equals(str1) || "".equals(str2)) {
			return false;
		} else {
			if (str2.equals(str1)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Number words are first rewritten by dehydrate; then each char pinyin4j knows is replaced by
	 * its first reading with the tone digit removed, and every other char is kept as is, e.g. a
	 * char read as 'zhong1' or 'zhong4' adds 'zhong'.
	 */
	public static String getPinYin(String str) {
		char[] input = dehydrate(str).toCharArray();
		String output = "";
		for (int i = 0; i < input.length; i++) {
			String[] temp = PinyinHelper
					.toHanyuPinyinStringArray(input[i]);
			if (temp != null) {
				output += temp[0].replaceAll("[0123456789]", "");
			} else {
				output += String.valueOf(input[i]);
			}
		}

		return output;
	}

	public static String dehydrate(String str) {
		String harvest = str.toLowerCase();

		// Each char in CHN_NUMBER becomes its index as a digit, e.g. the char at index 3 becomes
		// '3'.
		for (int i = 0; i <= CHN_NUMBER.length - 1; i++) {
			harvest = harvest.replaceAll(CHN_NUMBER[i], i + "");
		}
		if (harvest.matches(".*\\d\u5341\\d.*")) {
			harvest = harvest.replaceAll("\u5341", "");
		} else if (harvest.matches(".*\\d\u5341\\D*")) {
			harvest = harvest.replaceAll("\u5341", "0");
		} else if (harvest.matches(".*\\D*\u5341\\D*")) {
			harvest = harvest.replaceAll("\u5341", "10");
		} else if (harvest.matches(".*\\D*\u5341\\d.*")) {

			harvest = harvest.replaceAll("\u5341", "1");
		}

		// Each tens word at index i stands for (i + 2) * 10, so 'twenty' is written with the digit
		// 2 and 'ninety' with 9.
		for (int i = 0; i < EN_NUMBER_2.length; i++) {
			if (harvest.contains(EN_NUMBER_2[i])) {
				int m = 0;
				do {
					// The search resumes at m; the occurrence found there has just been rewritten,
					// so each pass finds the next one and the loop ends when none is left.
					m = harvest.indexOf(EN_NUMBER_2[i], m);
					if (m != -1) {
						String num1 = "";
						// The unit word is read from one char past the tens word up to the next
						// space, so it is recognised only when a space follows it: 'twenty three
						// ok' becomes '23 ok', while a trailing 'twenty three' becomes '20 three'
						// here and '20 3' after the last loop.
						int start = m + EN_NUMBER_2[i].length() + 1;
						int end = harvest.indexOf(" ", start);
						StringBuilder builder = new StringBuilder(harvest);
						if (end != -1) {
							num1 = harvest.substring(start, end);
						}
						boolean flag = false;
						if (!num1.equals("") ) {
							// The unit is looked for among EN_NUMBER indices 0 to 18; a match
							// replaces the tens word, the separator and the unit with two digits,
							// e.g. i = 1 and j = 5 turn 'thirty five' into '35'.
							for (int j = 0; j < EN_NUMBER.length - 1; j++) {
								if (num1.equals(EN_NUMBER[j])) {
									harvest = builder.replace(
											m,
											EN_NUMBER_2[i].length() + m + 1
													+ num1.length(),
											(i + 2) + "" + j).toString();
									flag = true;
									break;
								}
							}
						}
						// With no recognised unit only the tens word itself is replaced, by its
						// digit and a zero, e.g. 'forty' becomes '40'.
						if (!flag) {
							harvest = builder.replace(m,
									EN_NUMBER_2[i].length() + m, (i + 2) + "0")
									.toString();
						}
						continue;
					}
					break;
				} while (true);
			}
		}

		// Runs from nineteen down to one so longer words go first: 'fourteen' becomes '14' before
		// 'four' could turn it into '4teen'. Index 0 is skipped, so 'zero' stays a word.
		for (int i = EN_NUMBER.length - 1; i > 0; i--) {
			harvest = harvest.replace(EN_NUMBER[i], "" + i);
		}

		return harvest;
	}

	/**
	 * Each char's position in the array is the digit dehydrate writes for it.
	 */
	private static final String[] CHN_NUMBER = { "零", "一", "二", "三", "四", "五",
			"六", "七", "八", "九" };

	/**
	 * Index equals the value; used for the unit after a tens word and in the final word-to-digit
	 * pass.
	 */
	private static final String[] EN_NUMBER = { "zero", "one", "two", "three",
			"four", "five", "six", "seven", "eight", "nine", "ten", "eleven",
			"twelve", "thirteen", "fourteen", "fifteen", "sixteen",
			"seventeen", "eighteen", "nineteen" };
	/**
	 * Index i stands for (i + 2) * 10.
	 */
	private static final String[] EN_NUMBER_2 = { "twenty", "thirty", "forty",
			"fifty", "sixty", "seventy", "eighty", "ninety" };

	/**
	 * Compares the initials of every char concatenated, e.g. two names read 'zhang san' both give
	 * 'ZS'; numbers are not rewritten first, and empty input on either side gives false.
	 */
	public static boolean samePinYinHeadChar(String str1, String str2) {
		String pinyin1 = "";
		for (int i = 0; i < str1.length(); i++) {
			pinyin1 += getPinYinHeadChar(String.valueOf(str1.charAt(i)));
		}

		String pinyin2 = "";
		for (int i = 0; i < str2.length(); i++) {
			pinyin2 += getPinYinHeadChar(String.valueOf(str2.charAt(i)));
		}

		if ("".equals(pinyin1) || "".equals(pinyin2)) {
			return false;
		} else {
			if (pinyin1.equals(pinyin2)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Only the first char of str is used, so str must not be empty: the result is the upper-cased
	 * first letter of its first pinyin reading, or the char itself upper-cased when pinyin4j has
	 * no reading for it.
	 */
	public static String getPinYinHeadChar(String str) {
		char c = str.charAt(0);
		String[] temp = PinyinHelper.toHanyuPinyinStringArray(c);
		if (temp != null) {
			return "" + String.valueOf(temp[0].charAt(0)).toUpperCase();
		} else {
			return "" + String.valueOf(c).toUpperCase();
		}
	}

	/**
	 * Same test as samePinYinHeadChar: per-char initials concatenated and compared, with empty
	 * input on either side giving false.
	 */
	public static boolean isSamePinYinHeadChar(String str1, String str2) {
		String pinyin1 = "";
		for (int j = 0; j < str1.length(); j++) {
			pinyin1 += getPinYinHeadChar(String.valueOf(str1.charAt(j)));
		}
		String pinyin2 = "";
		for (int i = 0; i < str2.length(); i++) {
			pinyin2 += getPinYinHeadChar(String.valueOf(str2.charAt(i)));
		}
		if ("".equals(pinyin1) || "".equals(pinyin2)) {
			return false;
		} else {
			if (pinyin1.equals(pinyin2))
				return true;
			else
				return false;
		}
	}

	/**
	 * Same rule as samePinyin: equal raw lengths, non-empty readings and equal readings.
	 */
	public static boolean isSamePinYin(String str1, String str2) {
		String pinyin1 = "";
		pinyin1 = getPinYin(str1);
		String pinyin2 = "";
		pinyin2 = getPinYin(str2);

		if (str1.length() != str2.length()) {
			return false;
		} else {
			if ("".equals(pinyin1) || "".equals(pinyin2)) {
				return false;
			} else {
				if (pinyin2.equals(pinyin1))
					return true;
				else
					return false;
			}
		}

	}

	/**
	 * An asterisk is appended directly without a pinyin lookup; every other char is handled as in
	 * getPinYin.
	 */
	public static String getSpeechPinYin(String str) {
		char[] input = dehydrate(str).toCharArray();
		String output = "";
		for (int i = 0; i < input.length; i++) {
			if ("*".equals(String.valueOf(input[i]))) {
				output += "*";
				continue;
			}
			String[] temp = PinyinHelper
					.toHanyuPinyinStringArray(input[i]);
			if (temp != null) {
				output += temp[0].replaceAll("[0123456789]", "");
			} else {
				output += String.valueOf(input[i]);
			}
		}

		return output;
	}

	/**
	 * Counts non-overlapping matches by cutting src after each one, e.g. 'aaaa' with 'aa' gives 2;
	 * c must not be empty.
	 */
	public int getStrAppearTimes(String src, String c) {
		int k = 0;
		do {
			int m = src.indexOf(c);
			if (m != -1) {
				src = src.substring(m + c.length());
				k++;
			} else
				return k;
		} while (true);
	}

	/**
	 * Returns the connected network's SSID without surrounding quotes, or null when there is no
	 * WifiManager or Wi-Fi is not connected. When the system reports '<unknown ssid>', the name is
	 * looked up among configured networks by network id; with no match, '<unknown ssid>' itself is
	 * returned.
	 */
	public static String getCurWifiName(Context ctx) {
		String SSID = null;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			return null;
		WifiInfo info = wm.getConnectionInfo();
		if (info != null && isWifiConnected(ctx)) {
			if ("<unknown ssid>".equals(info.getSSID())) {
				int id = info.getNetworkId();
				List<WifiConfiguration> wicList = getWifiList(ctx);
				for (WifiConfiguration wifi : wicList) {
					if (id == wifi.networkId) {
						// Configured SSIDs are taken to be quoted, so the first and last chars are
						// cut off.
						return wifi.SSID.substring(1, wifi.SSID.length() - 1);
					}
				}
			}
			// Quotes are stripped only when present at both ends; an SSID without them is returned
			// unchanged.
			SSID = info.getSSID().length() > 0
					&& info.getSSID().startsWith("\"")
					&& info.getSSID().endsWith("\"") ? info.getSSID()
					.substring(1, info.getSSID().length() - 1) : info
					.getSSID();
		}
		return SSID;
	}

	/**
	 * Used only as the fallback lookup in getCurWifiName.
	 */
	private static List<WifiConfiguration> getWifiList(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * False when the system has no Wi-Fi network info.
	 */
	private static boolean isWifiConnected(Context ctx) {
		NetworkInfo nw = getWifiNetworkInfo(ctx);
		return nw != null ? nw.isConnected() : false;
	}

	private static NetworkInfo getWifiNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

	/**
	 * Looks the SSID up, quotes removed, in the latest scan results and reports true when the
	 * first match's frequency in MHz starts with '5', e.g. 5180 is true and 2437 false. An SSID of
	 * two chars or fewer, counted with quotes, or one with no scan match gives false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean is5GWIFI(Context ctx, String ssid){
        WifiManager wm = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        String frequency = null;
        if(ssid != null && ssid.length() > 2) {
            String name = ssid.replace("\"", "");
		    List<ScanResult> results = wm.getScanResults();
		    for (ScanResult result : results) {
		        if (result.SSID.equals(name)) {
		            frequency = String.valueOf(result.frequency);
		            break;
		        }
		    }
        }

        if(frequency != null && frequency.length() > 0){
            if(frequency.charAt(0) == '5') {
                return true;
            }
		}

        return false;
    }

	/**
	 * Rounds to nearest by adding 0.5 before truncating, e.g. 10 dp at density 2.75 gives 27.5 +
	 * 0.5, so 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding, but with scaledDensity so the user's font size setting counts.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding, e.g. 28 px at density 2.75 gives 10.18 + 0.5,
	 * truncated to 10.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Reads the hex string two digits per byte and decodes the bytes as GB2312, e.g. '4142' gives
	 * bytes 0x41 0x42 and the text 'AB'. An odd last digit is ignored, empty input returns an
	 * empty string, and a non-hex digit throws NumberFormatException.
	 */
	public static String gb2312ToWord(String str) throws Exception {
		String barry = "";
		byte[] bs = new byte[str.length() / 2];
		byte n;
		for (int x = 0; x < bs.length; x++) {
			// Each digit is parsed on its own as 0-15, so the shift and OR stay within one byte:
			// '9' and 'C' give 0x9C, which the cast turns into a negative byte.
			n = (byte) ((Byte.parseByte(str.substring(2 * x, 2 * x + 1), 16) << 4) | Byte
					.parseByte(str.substring(2 * x + 1, 2 * x + 2), 16));
			bs[x] = n;
		}
		if (bs.length > 0) {
			barry = new String(bs, "gb2312");
		}

		return barry;
	}

	/**
	 * Hashes ANDROID_ID joined with Build.SERIAL; if MD5 is unavailable the joined text is
	 * returned unhashed.
	 */
	public static String getUniqueId() {
		String id = Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID)
				+ Build.SERIAL;
		try {
			return toMD5(id);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Hashes the bytes of plainText in the platform default charset and returns 32 lowercase hex
	 * chars.
	 */
	public static String toMD5(String plainText)
			throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(plainText.getBytes());
		byte b[] = md.digest();

		int i;

		StringBuilder builder = new StringBuilder();

		for (int offset = 0; offset < b.length; offset++) {
			// Bytes are signed, so adding 256 maps e.g. -1 to 255 before formatting.
			i = b[offset];
			if (i < 0) {
				i += 256;
			}

			// A leading zero keeps two chars per byte, e.g. 0x0A is written '0a' rather than 'a'.
			if (i < 16) {
				builder.append(0);
			}
			builder.append(Integer.toHexString(i));
		}

		return builder.toString();

	}

	/**
	 * Takes epoch milliseconds and formats them in the device's default time zone.
	 */
	public static String getTime(long date) {
		Date d = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}
	
	/**
	 * Takes epoch seconds; widening to long before multiplying by 1000 keeps values such as
	 * 1,700,000,000 from overflowing int.
	 */
	public static String getTime(int date) {
		Date d = new Date((long)date*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}
	
	/**
	 * Reads the byte as unsigned, e.g. (byte) 0xF0 gives 240.
	 */
	public static int byteToInt(byte b) {
        return b & 0xff;
    }
	
	

	/**
	 * Matches the fully qualified class name of c against running services; on Android 8 and later
	 * getRunningServices returns only the caller's own services.
	 */
	public static boolean isServiceRunning(Context context, Class<?> c) {
		if ("".equals(c.getName()) || c == null || context == null) {
			return false;

		}
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(
					c.getName())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Unlike dip2px this truncates, e.g. 10 dp at density 2.75 gives 27 here but 28 there.
	 */
	public static int dp2px(Context context, int dp) {
		float dv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
		return (int) dv;
	}

	/**
	 * Writes the bitmap as JPEG at quality 90, replacing any existing file; a null or empty path
	 * or any exception gives false, and the finally block closes the stream when writing stopped
	 * part way.
	 */
	public static boolean saveImage(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			if (path != null && path.length() > 0) {
				out = new FileOutputStream(path, false);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				return true;
			}
		} catch (Exception e) {
			System.out.println("saveImage(.): " + e.getMessage());
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
		}
		return false;
	}

	/**
	 * Hides the status and navigation bars and lets the layout extend under them; with
	 * SYSTEM_UI_FLAG_IMMERSIVE an edge swipe brings the bars back.
	 */
	public static void hideVirtualKey(Activity context) {
        final View decorView = context.getWindow().getDecorView();
        int flag=View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(flag);
    }


	/**
	 * Builds a local-time name of year, then month, day, hour, minute and second each padded to
	 * two digits, with '_' before the time; type 0 adds 'IMG_' and '.jpg', type 1 only '.mp4', any
	 * other type neither.
	 */
	public static String getFileNameWithTime(int type) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the + 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		StringBuffer buffer = new StringBuffer();
		if (type == 0)
			buffer.append("IMG_");
		buffer.append(year);
		if (month < 10)
			buffer.append('0');
		buffer.append(month);
		if (day < 10)
			buffer.append('0');
		buffer.append(day);
		buffer.append('_');
		if (hour < 10)
			buffer.append('0');
		buffer.append(hour);
		if (minute < 10)
			buffer.append('0');
		buffer.append(minute);
		if (second < 10)
			buffer.append('0');
		buffer.append(second);
		if (type == 0)
			buffer.append(".jpg");
		else if (type == 1)
			buffer.append(".mp4");
		return buffer.toString();
	}
	/**
	 * Maps the language code 'zh' to 'zh_cn' and anything else, null included, to 'en_us'.
	 */
	public static String getXunfeiLanguage(String val){
		String langu="";
		if (Locale.CHINESE.getLanguage().equals(val)) {
			langu = "zh_cn";
		}else {
			langu = "en_us";
		}
		return langu;

	}
	/**
	 * 'zh' selects one voice name; any other value, null included, selects the other.
	 */
	public static String getXunfeiVoiceName(String val){
		String voiceName="";
		if (Locale.CHINESE.getLanguage().equals(val)) {
			voiceName="xiaoyan";
		}else {
			voiceName="catherine";
		}
		return voiceName;
	}
	/**
	 * 版本号比较
	 *
	 * @param v1
	 * @param v2
	 * @return v1大于v2 返回true
	 *         v1小于或等于v2 返回false
	 */
	public static boolean compareVersions(String v1, String v2) {
		// Null or empty input on either side gives false.
		if (TextUtils.equals(v1, "")||TextUtils.equals(v2, "")||v1==null||v2==null)return false;
		String[] version1Array = v1.split("\\.");// 注意此处为正则匹配，不能用"."；
		String[] version2Array = v2.split("\\.");
		// Segments are compared left to right after the shorter of each pair is padded on the
		// right with zeros to the same width, so '1.5' against '1.10' compares 50 with 10 and
		// returns true. Same-length versions that tie on every segment give false, and a
		// non-numeric segment throws NumberFormatException.
		if (version1Array.length==version2Array.length){
			for (int i = 0; i < version1Array.length; i++) {
				int diff = version1Array[i].length() - version2Array[i].length();
				if (diff>0) {
					for (int j = 0; j < diff;j++){
						version2Array[i] += "0";
					}
				}else if (diff<0){
					for (int j = 0; j < Math.abs(diff);j++){
						version1Array[i] += "0";
					}
				}
				if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
					return true;
				} else if (Integer.parseInt(version1Array[i]) <Integer.parseInt(version2Array[i])) {
					return false;
				} else {
					int a = Integer.parseInt(version1Array[i]);
					int b = Integer.parseInt(version2Array[i]);
				}
			}
		}else if (version1Array.length>version2Array.length){
			// When v1 has more segments and ties on all shared ones, its extra segments decide:
			// any nonzero one gives true and all zeros give false, e.g. '1.2.1' against '1.2' is
			// true and '1.2.0' against '1.2' is false.
			for (int i = 0; i < version2Array.length;i++){
				int diff = version1Array[i].length() - version2Array[i].length();
				if (diff>0) {
					for (int j = 0; j < diff;j++){
						version2Array[i] += "0";
					}
				}else if (diff<0){
					for (int j = 0; j < Math.abs(diff);j++){
						version1Array[i] += "0";
					}
				}
				if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
					return true;
				} else if (Integer.parseInt(version1Array[i]) <Integer.parseInt(version2Array[i])) {
					return false;
				} else if (Integer.parseInt(version1Array[i])==Integer.parseInt(version2Array[i])){
					if (i<version2Array.length-1){
						continue;
					}else if (i==version2Array.length-1){
						for (i++; i< version1Array.length; i++) {
							if (Integer.parseInt(version1Array[i]) != 0) {
								return true;
							} else if (i == version1Array.length - 1) {
								return false;
							}
						}
						return true;
					}
				}
			}
		}else{
			// When v2 has more segments, a tie on every segment of v1 gives false, e.g. '1.2'
			// against '1.2.5' is false, and a tied single-segment v1 also ends at the final false.
			for (int i = 0; i < version1Array.length; i++) {
				int diff = version1Array[i].length() - version2Array[i].length();
				if (diff>0) {
					for (int j = 0; j < diff;j++){
						version2Array[i] += "0";
					}
				}else if (diff<0){
					for (int j = 0; j < Math.abs(diff);j++){
						version1Array[i] += "0";
					}
				}
				if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
					return true;
				} else if (Integer.parseInt(version1Array[i]) <Integer.parseInt(version2Array[i])) {
					return false;
				} else if (Integer.parseInt(version1Array[i])==Integer.parseInt(version2Array[i])){
					if (version1Array.length==1){
						continue;
					}else if (i==version1Array.length-1){
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the manifest versionName, or an empty string if the package lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as
	 * false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a LockRecord from one history item: id, family id and create time in epoch seconds
	 * are copied, the lock name comes from the device found for the item's MAC, and the hex
	 * 'record' string is parsed in one of three layouts picked by prefix and length. Any
	 * exception, such as a missing JSON key, gives null, as does a record that fits no layout or
	 * leaves name or mode unset.
	 */
	public static LockRecord getDoorByRecord(JSONObject item, Context ctx) {
		LockRecord lock = new LockRecord();
		try {
			lock.setOpenId(item.getString("id"));
			lock.setFamliyid(item.getString("family_id"));
			String record = item.getString("record");
			lock.setTime(Utils.getTime(item.getInt("create_time")));
			String mac = item.getString("mac");
			BaseDevice dev = GatewayManager.getDevice(mac, 0);

			if (dev != null)
				lock.setLockName(dev.getName());
			// First layout, checked before the length test below so a longer F5 record still lands
			// here: the name is hex chars 10-29, ten bytes, and the mode is the single hex digit
			// at index 31.
			if (record.startsWith("F5") && record.length() >= 50) {
				String name = record.substring(10, 30);
				// Trailing zero bytes ("00") are trimmed a byte at a time, so the name keeps whole
				// bytes for gb2312ToWord, which reads length/2 bytes.
				for (int n = name.length(); n > 0; n -= 2) {
					// e.g. '4142000000' is cut to '4142', and an all-zero name ends empty, which
					// gb2312ToWord turns into an empty name.
					if (name.endsWith("00")) {
						name = name.substring(0, n - 2);
					} else {
						name = name.substring(0, n);
						break;
					}
				}
				String name1 = gb2312ToWord(name);
				lock.setName(name1);
				// Digits 1, 2 and 3 pick the open_pass, open_finger and open_card strings; any
				// other digit picks open_invaild.
				String open_mode = record.substring(31, 32);
				String mode1 = "";
				switch (open_mode) {
				case "1":
					mode1 = ctx.getString(R.string.open_pass);
					break;
				case "2":
					mode1 = ctx.getString(R.string.open_finger);
					break;
				case "3":
					mode1 = ctx.getString(R.string.open_card);
					break;
				default:
					mode1 = ctx.getString(R.string.open_invaild);
					break;
				}
				lock.setMode(mode1);
			} else if (record.length() > 50) {
				String name = record.substring(12, 28);
				for (int n = name.length(); n > 0; n -= 2) {
					if (name.endsWith("00")) {
						name = name.substring(0, n - 2);
					} else {
						name = name.substring(0, n);
						break;
					}
				}
				String name1 = gb2312ToWord(name);
				String open_mode = record.substring(39, 40);
				String mode1 = "";
				switch (open_mode) {
				case "1":
					mode1 = ctx.getString(R.string.open_pass);
					break;
				case "2":
					mode1 = ctx.getString(R.string.open_finger);
					break;
				case "3":
					mode1 = ctx.getString(R.string.open_card);
					break;
				default:
					mode1 = ctx.getString(R.string.open_invaild);
					break;
				}
				// A decoded name of '*Network' replaces the mode with the open_remote string and
				// clears the name.
				if (name1.equals("*Network")) {
					mode1 = ctx.getString(R.string.open_remote);
					name1 = "";
				}
				lock.setMode(mode1);
				lock.setName(name1);
			} else if (record.startsWith("7E") && record.length() == 32) {
				String type = record.substring(14, 18);
				String mode = null;
				if (type.equals("8080")) {
					mode = ctx.getString(R.string.open_finger);
				} else if (type.equals("4040")) {
					mode = ctx.getString(R.string.open_pass);
				} else if (type.equals("2020")) {
					mode = ctx.getString(R.string.open_card);
				} else if (type.equals("1010")) {
					mode = ctx.getString(R.string.open_key);
				} else if (type.equals("0808")) {
					mode = ctx.getString(R.string.open_remote);
				} else if (type.equals("0404")) {
					mode = ctx.getString(R.string.open_ir);
				} else if (type.equals("0202")) {
                    mode = ctx.getString(R.string.open_dypass);
                }
				lock.setName("");
				lock.setMode(mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			lock = null;
		}

		// Lock name is still null here only when no device matched the MAC.
		if (lock != null && lock.getLockName() == null) {
			lock.setLockName(ctx.getString(R.string.deleted_lock));
		}
		if (lock == null || lock.getName() == null || lock.getMode() == null)
			return null;
		return lock;
	}

	/**
	 * Extracts the name from a hex record with the same layouts and trimming as getDoorByRecord:
	 * the F5 layout first, then any record over 50 chars, then a 32-char 7E record, which has no
	 * name and gives an empty string. Other records give null; a null record or a parse failure
	 * gives an empty string, and a '*Network' name is returned as is.
	 */
	public static String getNameByRecord(String record) {
		String name = "";
		try {
			if (record.startsWith("F5") && record.length() >= 50) {
				String sname = record.substring(10, 30);
				for (int n = sname.length(); n > 0; n -= 2) {
					if (sname.endsWith("00")) {
						sname = sname.substring(0, n - 2);
					} else {
						sname = sname.substring(0, n);
						break;
					}
				}
				name = gb2312ToWord(sname);
			} else {
				if (record.length() > 50) {
					String sname = record.substring(12, 28);
					for (int n = sname.length(); n > 0; n -= 2) {
						if (sname.endsWith("00")) {
							sname = sname.substring(0, n - 2);
						} else {
							sname = sname.substring(0, n);
							break;
						}
					}
					name = gb2312ToWord(sname);
				} else {
					if (record.startsWith("7E") && record.length() == 32) {
						name = "";
					} else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}
		return name;
	}

	/**
	 * Weighs text as its encoded byte count plus one for each byte outside printable ASCII
	 * 0x20-0x7E and reports whether that exceeds maxLength; in UTF-8 a Chinese char is three such
	 * bytes, so it weighs 6, while 'ab' weighs 2. Null or empty text is never too long.
	 */
	public static boolean isMaxLength(String text, int maxLength) {
		if (!TextUtils.isEmpty(text)) {
			byte[] byteArr = text.getBytes();
			int count = 0;
			for (int i = 0; i < byteArr.length; i++) {
				if (byteArr[i] < 0x20 || byteArr[i] > 0x7e) {
					count++;
				}
			}
			if (text.getBytes().length + count > maxLength) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true within 400 ms of the last accepted click; rejected calls leave the time
	 * unchanged, so taps every 300 ms are accepted only every other time. All callers share one
	 * timestamp.
	 */
	public static boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public static boolean isForeground(Context context) {
		// Asks for the app's own process: since Android 5 the running tasks are only the app's own,
		// shown or not, and none when it has no task.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible reports false.
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
