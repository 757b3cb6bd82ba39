/*
 * Sends a list request to the server and returns its Boolean result. load passes the pairs to
 * addToList. addToList issues a GET request to the list handler path and parses the JSON into an
 * ApiResponse with a Boolean result. It throws the response's error as FilmNetException, and
 * returns the parsed result otherwise.
 */
package com.minedor.tvnet.activity.movieinfo.list;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class BooleanRequestHandler implements RequestLoader<Boolean>{

    @Override
    public Boolean load(List<NameValuePair> pair) throws FilmNetException {
        return addToList(pair);
    }

    private static BooleanRequestHandler instance;

    private BooleanRequestHandler() {
    }
    /**
     * Created on the first call; every later call gets the same handler.
     */
    public static BooleanRequestHandler getInstance(){
        if (instance == null)
            instance= new BooleanRequestHandler();
        return instance ;
    }
    public Boolean addToList(List<NameValuePair> pairs) throws FilmNetException {
        String response = HttpHelper.getRequest( "ListHandler.ashx", pairs);
        // Only fields marked with @Expose are read from the reply, so a response field without
        // that annotation stays at its default.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<Boolean> resp = gson.fromJson(response, new
                TypeToken<ApiResponse<Boolean>>() {
                }.getType());

        // An error in the response becomes an exception here, so a false result means the server
        // answered without an error.
        if (resp.hasError()) {
            throw resp.toException();
        } else {
            return resp.getResult();
        }
    }

}
