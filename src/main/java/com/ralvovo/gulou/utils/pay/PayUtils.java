package com.ralvovo.gulou.utils.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** Payment helpers: the payment channels the server knows and the app's trade numbers. */
public class PayUtils {
    /** The channel a payment result is asked for (sent to the server by its name). */
    public enum EPayType { ALYPAY, WEIXIN, PINGPP }

    private static final Random RANDOM = new Random();

    /**
     * A new trade number: the time to the second, the phone's last four digits and three random
     * digits, e.g. "20261216213000" + "5678" + "042".
     */
    public static String createTradeNo(String phone) {
        String tail = phone == null ? "0000" : phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + tail
                + String.format(Locale.US, "%03d", RANDOM.nextInt(1000));
    }
}
