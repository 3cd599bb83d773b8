/*
 * Retrofit converter factory that yields null for an empty response body instead of passing it on
 * to the next converter.
 */
package com.eldevik.framework.base;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullOnEmptyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // Takes the converter registered after this one, so this factory must be added before the
        // one it wraps.
        final Converter<ResponseBody, ?> converter =
                retrofit.nextResponseBodyConverter(this, type, annotations);

        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // Only a length of exactly zero counts as empty, so an unknown length of -1 still
                // reaches the wrapped converter.
                if (value.contentLength() == 0) {
                    return null;
                }
                return converter.convert(value);
            }
        };
    }
}
