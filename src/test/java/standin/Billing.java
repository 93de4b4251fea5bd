package standin;

import com.alibaba.fastjson.JSONObject;

/**
 * The payment provider's notice that a payment is paid, which only a test gives: the stand-in that
 * runs answers unpaid. It changes the state of the HospitalApi that serves, the copy StandIns starts
 * outside Robolectric's sandboxes (each sandbox loads its own copy of these classes).
 */
public final class Billing {
    private Billing() {}

    public static void markPaid(String tradeNo) throws Exception {
        Class.forName(Billing.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethod("paid", String.class).invoke(null, tradeNo);
    }

    /** Marks tradeNo paid, and its consult paid and waiting for the doctor. */
    public static void paid(String tradeNo) {
        synchronized (HospitalApi.LOCK) {
            JSONObject pay = HospitalApi.find(HospitalApi.payments, "tradeNo", tradeNo);
            pay.put("paid", true);
            JSONObject c = HospitalApi.find(HospitalApi.consults, "Id", pay.getString("objectId"));
            if (c != null && "-1".equals(c.getString("currentStatus"))) {
                c.put("currentStatus", "0");
                HospitalApi.addMessage(c.getString("userId"), 22, "您的咨询已付款，等待医生回复。");
            }
        }
    }
}
