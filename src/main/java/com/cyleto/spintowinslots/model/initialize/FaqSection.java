/*
 * Groups a title with its list of Faq entries. Jackson builds the list from the faqs array and
 * keeps the server's order.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A titled group of FAQs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FaqSection {

    @JsonProperty("title")
    private String title;

    /**
     * Null, not an empty list, when the answer has no faqs key.
     */
    @JsonProperty("faqs")
    private List<Faq> faqs;

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("faqs")
    public List<Faq> getFaqs() {
        return faqs;
    }

    @JsonProperty("faqs")
    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }
}
