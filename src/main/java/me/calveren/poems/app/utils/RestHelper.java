/*
 * Builds Retrofit services: createAdapter and createUserService give the user API on an endpoint
 * the caller chooses, while recordService sets up its own adapter for the actions endpoint with an
 * Authorization header on every request.
 */
package me.calveren.poems.app.utils;

import me.calveren.poems.app.GitHubClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

/**
 * Retrofit services of the user API and of the actions endpoint.
 */
public class RestHelper {

    public static RestAdapter createAdapter(String endpoint) {
        // Only the endpoint is set, so the default client and converter apply and no auth header
        // is added.
        return new RestAdapter.Builder().setEndpoint(endpoint).build();
    }

    /**
     * The user API's login call is GitHubClient.GitHub.login, on the same base.
     */
    public static GitHubClient.GitHub createUserService(RestAdapter adapter) {
        return adapter.create(GitHubClient.GitHub.class);
    }

    /**
     * Posts the model.Request bodies to the actions endpoint, with the same Basic credentials
     * as the other actions calls.
     */
    public static RecordService recordService() {
        // Each call builds a new adapter and service, so callers that keep the result avoid
        // rebuilding it.
        return new RestAdapter.Builder()
                .setEndpoint("http://2000.service.example")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for every request of this service, so every POST carries
                        // MyUrl.loserAuthorization.
                        request.addHeader("Authorization", MyUrl.loserAuthorization);
                    }
                })
                .build()
                .create(RecordService.class);
    }

    public interface RecordService {
        /**
         * The reply is handed on as the raw response; the callbacks read its JSON text.
         */
        @POST("/actions")
        void getRecordStuff(@Body TypedInput body, Callback<Response> callback);
    }
}
