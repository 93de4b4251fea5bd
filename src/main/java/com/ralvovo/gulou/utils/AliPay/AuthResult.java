/*
 * resultStatus comes straight from the map; result_code and auth_code come from the result string,
 * and a null map or result leaves all three null.
 */
package com.ralvovo.gulou.utils.AliPay;

import java.util.Map;

/**
 * The map that Alipay's AuthTask returns. Its "result" is a query string such as
 * success="true"&amp;result_code="200"&amp;auth_code="x"; removeBrackets strips the quotes around the values.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) return;
        for (String pair : result.split("&")) {
            // Splits at the first '=' only, so a value that itself holds '=' stays whole; a pair
            // without '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // E.g. auth_code="x" gives the value with its quotes, stripped here to x; a lone quote
            // is too short to strip.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // A repeated key keeps its last value; other keys are ignored.
            if ("result_code".equals(key)) resultCode = value;
            else if ("auth_code".equals(key)) authCode = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
