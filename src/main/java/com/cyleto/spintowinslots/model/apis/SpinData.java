/*
 * Jackson model of a spin reply. getUrlResourceId supplies Root with the spin URL template. The
 * reply nests a Data object holding the spin Results and an optional lobby popup. Results carry
 * the reel stop indices, the winning PayoutLine entries, bonus values, multiplier, free spins, the
 * total payout and any instant prize.
 */
package com.cyleto.spintowinslots.model.apis;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.common.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class SpinData extends Root<SpinData> {

    @JsonProperty("data")
    public Data data;

    /**
     * Hook through which Root picks the spindata_url template for this request type.
     */
    @Override
    protected int getUrlResourceId() {
        return R.string.spindata_url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true )
    @JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
    public static class Data {
        /**
         * The JSON key is "results", plural, while the field is named result.
         */
        @JsonProperty("results")
        public Results result;

        @JsonProperty("popup")
        public LobbyPopup popup;

        @JsonIgnoreProperties(ignoreUnknown = true )
        @JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
        public static class Results {
            @JsonProperty("reelIndices")
            public int[] reelIndices;

            @JsonProperty("payouts")
            public PayoutLine[] payouts;

            @JsonProperty("bonusValues")
            public int[] bonusValues;

            @JsonProperty("bonusGameMultiplier")
            public int bonusGameMultiplier;

            @JsonProperty("freeSpins")
            public int freeSpins;

            /**
             * Held as a long, while each PayoutLine amount is an int, so the sum of many lines can
             * exceed the int range.
             */
            @JsonProperty("totalPayout")
            public long totalPayout;

            @JsonProperty("instantWinner")
            public User.UnclaimedPrize instantWinner;
        }
    }

    /**
     * One winning line of a spin: its payline, amount, the row per reel and the matched pattern.
     * bonus marks a bonus-triggering line.
     */
    public static class  PayoutLine {
        @JsonProperty("payline")
        public int payline;

        @JsonProperty("amount")
        public int amount;

        @JsonProperty("rows")
        public int[] rows;

        @JsonProperty("comboPattern")
        public String comboPattern;

        @JsonProperty("bonus")
        public boolean bonus;
    }
}
