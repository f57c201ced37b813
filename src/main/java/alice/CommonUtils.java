/*
 * Static helpers for date formatting and local-day arithmetic, comma-tolerant number parsing, Luhn
 * checks on card numbers, MD5 hex digests, and queries on screen, SIM, channel and plugin state.
 * Every date method works in the device's default time zone. The only shared state is
 * lastSyncTime, which only the synchronized isSyncTime touches.
 */
package alice;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.dao.ConfigDao;
import com.tencent.qqpimsecure.plugin.alice.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import meri.pluginsdk.PluginContext;
import app.message.AppConfig;
import app.message.SimCardHelper;
import app.message.SimCardManager;

public class CommonUtils {

    /**
     * 把毫秒时间戳转化成标准格式的时间 'yyyy-MM-dd HH:mm:ss'
     */
    public static String formatDateTime(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(milliseconds));
    }

    /**
     * 取日期
     */
    public static int getDayOfMonth(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return calendar.get(Calendar.DATE);
    }

    /**
     * 取月份，1-12
     */
    public static int getMonthOfYear(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        // Calendar months count from 0, so 1 is added to give 1 to 12.
        return (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 判断列表是否为空
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * 关闭IO对象
     */
    public static void closeQuietly(Object obj) {
        // Types other than the four listed are ignored, and any exception from close or disconnect
        // is swallowed.
        try {
            if (obj != null) {
                if (obj instanceof Cursor) {
                    ((Cursor) obj).close();
                } else if (obj instanceof InputStream) {
                    ((InputStream) obj).close();
                } else if (obj instanceof OutputStream) {
                    ((OutputStream) obj).close();
                } else if (obj instanceof HttpURLConnection) {
                    ((HttpURLConnection) obj).disconnect();
                }
            }
        } catch (Exception exp) {
        }
    }

    /**
     * 计算MD5值
     */
    public static String md5(String plainText) {
        //定义一个字节数组
        byte[] secretBytes = null;
        // A null plainText throws inside this try, so it returns an empty string, as does a
        // missing MD5 algorithm.
        try {
            // 生成一个MD5计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //写入字符串的字节
            md.update(plainText.getBytes());
            //获得摘要
            secretBytes = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] md5Chars = "0123456789abcdef".toCharArray();
        int len = secretBytes.length;
        StringBuilder md5 = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255. Unmasked, byte 0xAB is -85
            // and would index the array negatively.
            int val = secretBytes[i] & 0xff;
            // High nibble then low: 171 gives 171 >> 4 = 10, which is 'a', and 171 & 0xf = 11,
            // which is 'b'. So 16 digest bytes yield 32 characters.
            md5.append(md5Chars[val >> 4]).append(md5Chars[val & 0xf]);
        }

        return md5.toString();
    }

    /**
     * 检测是否是手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Needs exactly 11 digits starting 13, 14, 15, 17 or 18, so spaces, a '+' or a country
        // code fail.
        Pattern pattern = Pattern.compile("^(13|14|15|17|18)[0-9]{9}$");
        return pattern.matcher(phoneNumber).matches();
    }

    // 采用Luhn算法检验卡号有效性
    private static boolean passesLuhnCheck(String number) {
        // Walks digits right to left, doubling every second one from the right and subtracting 9
        // when the result exceeds 9. Each value reaches sum one pass late, and the last one is
        // added after the loop. For "18", '8' is kept and '1' doubles to 2, so the sum is 10 and
        // it passes.
        boolean isDouble = false;
        int lastDigitValue = 0;
        int sum = 0;
        for (int i = number.length() - 1; i >= 0; i--) {
            String digit = number.substring(i, i + 1);
            sum = sum + lastDigitValue;
            lastDigitValue = Integer.parseInt(digit);
            // 加倍
            if (isDouble == true) {
                lastDigitValue = lastDigitValue * 2;
                if (lastDigitValue > 9) {
                    lastDigitValue = lastDigitValue - 9;
                }
            }
            isDouble = !isDouble;
        }
        sum = sum + lastDigitValue;
        return (sum % 10 == 0);
    }

    /**
     * 校验银行卡卡号
     */
    public static boolean isValidCardNumber(String number) {
        // Only numbers of 7 to 19 characters reach the Luhn pass.
        if (number.length() < 7 || number.length() > 19) {
            return false;
        }

        if (!passesLuhnCheck(number)) {
            return false;
        }
        return true;
    }

    public static float parseFloat(String number) {
        // NaN marks failure, including null input. Commas are stripped first, so "1,234.5" gives
        // 1234.5.
        float ret = Float.NaN;
        try {
            ret = Float.parseFloat(number.replace(",", ""));
        } catch (Exception e) {
        }
        return ret;
    }

    public static long parseLong(String number) {
        // Long.MIN_VALUE marks failure, so it cannot be told apart from a real Long.MIN_VALUE.
        // "12,000" gives 12000.
        long ret = Long.MIN_VALUE;
        try {
            ret = Long.parseLong(number.replace(",", ""));
        } catch (Exception e) {
        }
        return ret;
    }

    public static String formatFloat(float f) {
        String ret = null;
        if (f != f) {
            return ret;
        }
        // Rounds to two decimals: 3.14159 times 100 is 314.159, which rounds to 314 and divides
        // back to 3.14, printed as "3.14". String.format uses the default locale's decimal
        // separator.
        f = Math.round((double) (f * 100.0F)) / 100.0F;
        ret = String.format("%1$.2f", f);
        return ret;
    }

    public static boolean hasLocalData() {
        return ConfigDao.getInstance().getDataTime() != 0L;
    }

    public static boolean isPluginReady() {
        return PluginContext.isReady();
    }

    public static boolean isTestEnvironment() {
        String channel = AppConfig.channel;
        return !TextUtils.isEmpty(channel) && channel.contains("test");
    }

    public static boolean isSameDay(long time1, long time2) {
        long offset = time1 - time2;
        // Times 24 hours or more apart are never the same day. Closer ones compare local day
        // indices, so 23:59 and 00:01 of the next day differ.
        if ((offset < DateUtils.DAY_IN_MILLIS) && (offset > -DateUtils.DAY_IN_MILLIS)) {
            return getDayIndex(time1) == getDayIndex(time2);
        } else {
            return false;
        }
    }

    /**
     * 0 means no sync has been claimed yet in this process.
     */
    private static long lastSyncTime;

    /**
     * True at most once per local day in this process: the first call of a day claims the sync.
     */
    public static synchronized boolean isSyncTime() {
        long now = System.currentTimeMillis();
        if (lastSyncTime != 0L && isSameDay(lastSyncTime, now)) {
            return false;
        }
        lastSyncTime = now;
        return true;
    }

    static long getDayIndex(long time) {
        // Counts local days since the epoch by adding the zone offset at that instant before
        // dividing. At UTC+8, 72,000,000 + 28,800,000 = 100,800,000, and dividing by 86,400,000
        // gives day 1.
        return (TimeZone.getDefault().getOffset(time) + time) / DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isSmallScreen(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return height <= 480;
    }

    public static Pair<Long, Long> getMonthRange(int year, int month) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        // Zeroing the time fields keeps the current time of day, left by getInstance, out of min.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long min = calendar.getTimeInMillis();

        // getActualMaximum uses the month set above, giving 29 for month 2 in a leap year.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long max = calendar.getTimeInMillis();
        return new Pair<Long, Long>(min, max);
    }

    public static String getLabelForType(int type) {
        String label = null;
        switch (type) {
            case 0:
                label = PluginInstance.getInstance().getString(R.string.fp);
                break;
            case 1:
                label = PluginInstance.getInstance().getString(R.string.fq);
                break;
            case 2:
                label = PluginInstance.getInstance().getString(R.string.fr);
                break;
        }
        return label;
    }

    public static int getSimCount(Context context) {
        SimCardManager simCardHelper = SimCardHelper.getManager(context);
        int simCount = 0;
        // On a multi-SIM device the count is the size of the manager's SIM list, or 0 if that list
        // is null or empty. Otherwise a single SIM counts only in SIM_STATE_READY, so absent or
        // locked cards give 0.
        if (simCardHelper.isMultiSim()) {
            ArrayList cards = simCardHelper.getSimList(context);
            simCount = (CommonUtils.isEmpty(cards) ? 0 : cards.size());
        } else {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simCount = 1;
            }
        }
        return simCount;
    }

}
