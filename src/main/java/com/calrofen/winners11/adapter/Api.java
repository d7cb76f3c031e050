/*
 * Declares the Retrofit endpoints for fetching, creating, updating and uploading images for
 * matches, for the terms message, and for password login, all resolved against BASE_URL. Every
 * match and terms-message call passes the access token as a query parameter, not a header.
 */
package com.calrofen.winners11.adapter;

import com.calrofen.winners11.model.Model;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {
    String BASE_URL = "http://203.0.113.10:8080/winner11_prod/";

    @GET("match")
    Call<List<Model>> matchGet(@Query("access_token") String access_token);

    /**
     * Returns a list even for a single id, and callers take the first element.
     */
    @GET("match/{id}")
    Call<List<Model>> matchGet(@Path("id") String id, @Query("access_token") String access_token);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("match")
    Call<Object> matchPut(@Query("access_token") String access_token, @Body Model model);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("match")
    Call<Object> matchPost(@Query("access_token") String access_token, @Body Model model);

    /**
     * The id selects the match, and the multipart part carries the file.
     */
    @Multipart
    @POST("match/{id}/upload/3")
    Call<Object> uploadImage(@Path("id") String id, @Query("access_token") String access_token, @Part MultipartBody.Part file);

    @GET("tcmessage")
    Call<Object> tcMessage(@Query("access_token") String access_token);

    /**
     * The leading slash makes the path absolute, so Retrofit resolves it against the host root and
     * drops the path segment of BASE_URL.
     */
    @POST("/oauth/token?grant_type=password")
    Call<Object> oauthTokenPassword(@Query("username") String username, @Query("password") String password);
}
