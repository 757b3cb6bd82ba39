/*
 * Represents one row of the flat search list. Each constructor fills one of movie, person or text,
 * and the type code tells readers which getter holds the row's data.
 */
package com.minedor.tvnet.activity.search.model;

import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.person.Person;

public class SearchItem {
    // -1 section header, 1 genre, 4 movie, 8 package, 16 serial, 32 person
    private int type;
    private MovieInfo movie;
    private Person person;
    private CategoryItem genre;
    private String text;


    /**
     * The caller supplies the code, so one MovieInfo class backs movie, package and serial rows;
     * SearchResult passes 4, 8 or 16.
     */
    public SearchItem(MovieInfo movie, int type){
        this.movie = movie;
        this.type = type;
    }

    public SearchItem(Person person){
        this.person = person;
        this.type = 32;
    }

    public SearchItem(String text){
        this.text = text;
        this.type = -1;
    }


    public int getType() {
        return type;
    }

    public MovieInfo getMovie() {
        return movie;
    }

    public Person getPerson() {
        return person;
    }

    public CategoryItem getGenre() {
        return genre;
    }

    public String getText() {
        return text;
    }
}
