/*
 * Fetches one day's list of transaction entries from the server and maps the JSON answer onto
 * Transaction objects. getTransactions formats the day and hands it to the request method
 * inherited from Root, using a shared prototype instance, then unwraps the data list.
 * getUrlResourceId tells that inherited method which endpoint string resource to use. Transaction
 * is a plain bean that Jackson fills through its annotated fields.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.model.Root;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The user's token and entry movements of one day. Unknown keys are ignored and null fields are
 * left out when written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetTransactions extends Root<GetTransactions> {

    /**
     * Shared by every call only as the receiver for the inherited request method; its own data
     * field is never set here.
     */
    private static final GetTransactions sPrototype = new GetTransactions();

    @JsonProperty("data")
    private List<Transaction> data;

    @JsonProperty("data")
    public List<Transaction> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<Transaction> data) {
        this.data = data;
    }

    /**
     * Blocking. The day goes to the server as yyyy-MM-dd. Returns null when the call or the parse
     * fails.
     */
    public static List<Transaction> getTransactions(Context context, Date day) {
        // Locale.US keeps the digits and separators ASCII whatever the device locale is. The
        // formatter uses the device's default time zone, so the day boundary is the local one.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
        GetTransactions response = sPrototype.getStandardWithParams(context, true, date);
        // A parsed answer without a data key also yields null here, so a null result can mean
        // either a failure or no list.
        return response != null ? response.getData() : null;
    }

    @Override
    protected int getUrlResourceId() {
        return R.string.transactions_url;
    }

    /**
     * One movement. timestamp is epoch milliseconds; amount is signed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Transaction {
        /**
         * Primitive fields such as this one read as zero when their key is missing from the
         * answer, while the String fields stay null.
         */
        @JsonProperty("timestamp")
        private long timestamp;
        @JsonProperty("description")
        private String description;
        @JsonProperty("amount")
        private float amount;
        @JsonProperty("code")
        private String code;
        @JsonProperty("unit")
        private String unit;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
