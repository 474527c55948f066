package ooo.oxo.early.api;

import ooo.oxo.early.model.Base;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.c_2;

public interface MusicApi {

    /**
     * Sends the query text as the "query" URL parameter of a POST to "graphiql".
     */
    @POST("graphiql")
    c_2<Base> query(@Query("query") String query);
}
