package com.dralezo.flobber.helper;

import cn.kornan.sign.SignApi;

import com.eldevik.framework.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.z;

public class RequestSigner {

    /**
     * Joins, with no separators, each form-body string, URL-decoded or raw if decoding fails, then
     * time, the SignApi key and the package name. It MD5-hashes the result and passes it to
     * SignApi.getSign. Any change in order or separators changes every signature.
     */
    public static String buildSignature(z request, long time) {
        StringBuilder params = new StringBuilder();
        okhttp3.q formbodyBuilder = (okhttp3.q) request.a();
        if (formbodyBuilder != null) {
            for (int i = 0; i < formbodyBuilder.b(); i++) {
                String value = "";
                try {
                    value = URLDecoder.decode(formbodyBuilder.a(i), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    value = formbodyBuilder.a(i);
                }
                params.append(value);
            }
        } else {
            // Without a form body, the values named by multipartbody.C() are appended in that
            // order.
            okhttp3.t multipartbody = request.j();
            for (String name : multipartbody.C()) {
                params.append(multipartbody.B(name));
            }
        }

        params.append(time);
        params.append(SignApi.getKey());
        params.append("com.dralezo.flobber");
        String sign = MD5Util.MD5(params.toString());
        return SignApi.getSign(sign);
    }
}
