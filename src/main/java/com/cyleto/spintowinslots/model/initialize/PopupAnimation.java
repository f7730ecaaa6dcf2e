/*
 * Describes one popup animation that Jackson 1.x reads from JSON: its type, duration, compass
 * direction, easing curve, and whether it plays on show or on dismiss. The three nested enums fix
 * the set of accepted values. The JSON keys differ from the field names for type, durationSeconds
 * and easing. The class implements Serializable, and so do its enums.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupAnimation implements Serializable {
    /**
     * The JSON key "type" binds to animationName. The enum is read with Jackson's default
     * handling, which has no fallback value like LobbyHero's Actions.NONE.
     */
    @JsonProperty("type")
    private AnimationType animationName;
    /**
     * A primitive float, so it is 0.0f when the key is absent and is always written on output
     * despite NON_NULL.
     */
    @JsonProperty("durationSeconds")
    private float animationDurationSeconds;
    @JsonProperty("direction")
    private CardinalDirection direction;
    @JsonProperty("easing")
    private EasingType easingType;
    /**
     * whether this animation is used to show the popup (true) or dismiss it (false)
     */
    @JsonProperty("isIntro")
    private boolean isIntro = true;

    /**
     * Annotated so the key stays "isIntro"; the getter name alone would give the bean name
     * "intro".
     */
    @JsonProperty("isIntro")
    public boolean isIntro() {
        return isIntro;
    }

    @JsonProperty("isIntro")
    public void setIsIntro(boolean isIntro) {
        this.isIntro = isIntro;
    }

    @JsonProperty("type")
    public AnimationType getAnimationName() {
        return animationName;
    }

    @JsonProperty("type")
    public void setAnimationName(AnimationType animationName) {
        this.animationName = animationName;
    }

    @JsonProperty("durationSeconds")
    public float getAnimationDurationSeconds() {
        return animationDurationSeconds;
    }

    @JsonProperty("durationSeconds")
    public void setAnimationDurationSeconds(float animationDurationSeconds) {
        this.animationDurationSeconds = animationDurationSeconds;
    }

    @JsonProperty("direction")
    public CardinalDirection getDirection() {
        return direction;
    }

    @JsonProperty("direction")
    public void setDirection(CardinalDirection direction) {
        this.direction = direction;
    }

    @JsonProperty("easing")
    public EasingType getEasingType() {
        return easingType;
    }

    @JsonProperty("easing")
    public void setEasingType(EasingType easingType) {
        this.easingType = easingType;
    }


    public enum AnimationType implements Serializable {
        FLY_IN,
        ZOOM,
        ROTATE
    }


    public enum CardinalDirection implements Serializable {
        NORTH, NORTHEAST, NORTHWEST, SOUTH, SOUTHEAST, SOUTHWEST, EAST, WEST
    }


    public enum EasingType implements Serializable {
        ACCELERATE, ACCELERATE_DECELERATE, DECELERATE, BOUNCE, OVERSHOOT
    }


}
