/*
 * Builds a Retrofit client for the Facebook Graph API with Gson conversion and hands out a
 * Retrofit-generated implementation of the requested service interface, caching the most recent
 * one.
 */
package com.renmenex.blob.Socials;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private retrofit2.Retrofit retrofit;
    /**
     * Only one service is cached; it is typed Object so any interface can be stored.
     */
    private Object service;

    /**
     * Every instance builds its own OkHttp client and Retrofit. Level NONE keeps the Graph URLs and
     * profile bodies out of the device log.
     */
    public ApiClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();
        Gson gson = new GsonBuilder().create();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://graph.facebook.com/v2.5/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clas) {
        // Asking for a different interface replaces the cache, so alternating between two
        // interfaces rebuilds each one every time.
        if (service == null || !clas.isInstance(service))
            service = retrofit.create(clas);
        return (T) service;
    }
}
