// Stand-in for the Appboy SDK's NotificationSubscriptionType.
package com.appboy.enums;

public enum NotificationSubscriptionType {
    SUBSCRIBED, UNSUBSCRIBED
}
