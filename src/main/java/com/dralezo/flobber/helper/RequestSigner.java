/*
 * Builds a request signature from the request's parameter values, a time value, a key from SignApi
 * and the app package name. The text is hashed with MD5 and then passed through SignApi.getSign.
 */
package com.dralezo.flobber.helper;

import cn.kornan.sign.SignApi;

import com.eldevik.framework.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Request;

public class RequestSigner {

    public static String buildSignature(Request request, long time) {
        StringBuilder params = new StringBuilder();
        // The cast assumes any body is a FormBody. A body of another type throws
        // ClassCastException.
        okhttp3.FormBody formBody = (okhttp3.FormBody) request.body();
        if (formBody != null) {
            // Only values are concatenated, in body order, with no names or separators. For
            // example, a=1&b=22 contributes "122".
            for (int i = 0; i < formBody.size(); i++) {
                String value = "";
                try {
                    // Each value is decoded before signing. If decoding fails, the encoded form is
                    // used instead.
                    value = URLDecoder.decode(formBody.encodedValue(i), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    value = formBody.encodedValue(i);
                }
                params.append(value);
            }
        } else {
            // Without a form body, the values named by url.queryParameterNames() are appended in that
            // order.
            okhttp3.HttpUrl url = request.url();
            for (String name : url.queryParameterNames()) {
                // For a repeated name, queryParameter returns only the first value.
                params.append(url.queryParameter(name));
            }
        }

        // The order of time, key and package name is part of the signature, and changing it
        // changes every hash.
        params.append(time);
        params.append(SignApi.getKey());
        params.append("com.dralezo.flobber");
        String sign = MD5Util.MD5(params.toString());
        return SignApi.getSign(sign);
    }
}
