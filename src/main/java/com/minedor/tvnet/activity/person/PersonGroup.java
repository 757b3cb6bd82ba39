/*
 * Named group of people that Gson parses from typeName and persons; isEmpty treats a missing list
 * the same as an empty one.
 */
package com.minedor.tvnet.activity.person;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonGroup implements Serializable {

    @Expose
    @SerializedName("typeName")
    private String name;
    /**
     * Stays null when the reply has no persons key.
     */
    @Expose
    @SerializedName("persons")
    ArrayList<Person> personList;


    public String getName() {
        return name;
    }

    public ArrayList<Person> getPersonList() {
        return personList;
    }

    public boolean isEmpty() {
        return personList == null || personList.size() == 0;
    }
}
