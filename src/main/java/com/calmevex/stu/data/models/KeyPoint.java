/*
 * One lesson key point: a word with its type, status, picture, description and audio path.
 */
package com.calmevex.stu.data.models;

public class KeyPoint {
    /**
     * id : 13194
     * word : r
     * type : 1
     * status : 1
     * description :
     * audioUrl : random-word/610f596f8f9ab9e627f29d80/speech.mp3
     */

    public long id;
    public String word;
    public int type;
    public String pictureUrl;
    public int status;
    public String description;
    /**
     * Starts as an empty string rather than null.
     */
    public String audioUrl = "";
    public long courseDetailId;
}
