/*
 * Holds one winner entry from the server: name, location, date text, prize amount and a facebookid
 * string. Jackson fills each of them through the annotated setters.
 */
package com.cyleto.spintowinslots.model.initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A recent prize winner shown on the Recent Winners screen. date is text (newest first when
 * sorted as text); amount is whole dollars.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RecentWinner {

    @JsonProperty("name")
    private String name;

    /**
     * Kept as sent, not parsed. Sorting by it compares characters, which matches time order only
     * if the server writes the date with fixed-width fields, largest unit first.
     */
    @JsonProperty("date")
    private String date;

    @JsonProperty("location")
    private String location;

    /**
     * A missing amount reads as 0 dollars.
     */
    @JsonProperty("amount")
    private int amount;

    /**
     * The key and the field are both all lowercase, so the annotation and the bean name agree.
     */
    @JsonProperty("facebookid")
    private String facebookid;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("location")
    public String getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("amount")
    public int getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(int amount) {
        this.amount = amount;
    }

    @JsonProperty("facebookid")
    public String getFacebookid() {
        return facebookid;
    }

    @JsonProperty("facebookid")
    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }
}
