/*
 * Retrofit call that POSTs a query string to graphiql and emits a Base.
 */
package ooo.oxo.early.api;

import ooo.oxo.early.model.Base;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MusicApi {

    @POST("graphiql")
    Observable<Base> query(@Query("query") String query);
}
