/*
 * Retrofit GET on the path given by id, parsed into a FacebookProfile.
 */
package com.renmenex.blob.Socials;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Graph API calls made through ApiClient.
 */
public interface FacebookService {
    @GET("{id}")
    Call<FacebookProfile> getProfile(@Path("id") String id);
}
