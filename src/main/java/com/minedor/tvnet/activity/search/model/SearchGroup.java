/*
 * Wraps a single JSON value found under the key group, so the nested person, genre and category
 * entries of a search response can be parsed and then unwrapped through getGroup.
 */
package com.minedor.tvnet.activity.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchGroup<T extends Serializable> implements Serializable {

        @Expose
        @SerializedName("group")
        private T group;


    public SearchGroup(){}


    public T getGroup(){
        return group;
    }




    @Override
    public String toString() {
        return group.toString();
    }

}
