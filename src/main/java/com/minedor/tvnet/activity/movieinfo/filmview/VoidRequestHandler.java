/*
 * Records a film view on the server. load hands the caller's name-value pairs to recordView.
 * recordView sends them in a GET request to the film view service path and parses the JSON reply
 * into an ApiResponse with a Void result. It then either throws the error carried in the response
 * or returns that result, which as a Void can only be null.
 */
package com.minedor.tvnet.activity.movieinfo.filmview;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class VoidRequestHandler  implements RequestLoader<Void>{

    @Override
    public Void load(List<NameValuePair> pair) throws FilmNetException {
        return recordView(pair);
    }

    private static VoidRequestHandler instance;

    private VoidRequestHandler() {
    }

    /**
     * Creates the handler on the first call and returns that same one afterwards.
     */
    public static VoidRequestHandler getInstance(){
        if (instance == null)
            instance = new VoidRequestHandler();
        return instance ;
    }
    public Void recordView(List<NameValuePair> pairs) throws FilmNetException {
        String response = HttpHelper.getRequest( "services/v2/filmview.ashx", pairs);
        // This Gson has no Expose filter, so all fields of the response classes are mapped, unlike
        // the list handler.
        Gson gson = new GsonBuilder().create();
        ApiResponse<Void> resp = gson.fromJson(response, new
                TypeToken<ApiResponse<Void>>() {
                }.getType());

        // A server-side error is raised as FilmNetException, so callers tell failure apart from
        // success by the exception and not by the return value.
        if (resp.hasError()) {
            throw resp.toException();
        } else {
            return resp.getResult();
        }
    }
}
