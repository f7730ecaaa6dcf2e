// Stand-in for the Fuse Powered SDK's FuseSDKListener (session and ad events).
package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;

public interface FuseSDKListener {
    void sessionStartReceived();
    void sessionLoginError(FuseError error);
    void gameConfigurationReceived();
    void accountLoginComplete(int userId, String userSession);
    void accountLoginError(String accountId, FuseError error);
    void notificationAction(String info);
    void notificationWillClose();
    void friendAdded(String userId, FuseError error);
    void friendRemoved(String userId, FuseError error);
    void friendAccepted(String userId, FuseError error);
    void friendRejected(String userId, FuseError error);
    void friendsMigrated(String result, FuseError error);
    void friendsListUpdated(ArrayList<Player> friendsList);
    void friendsListError(FuseError error);
    void purchaseVerification(int statusCode, String orderId, String packageName);
    void adAvailabilityResponse(boolean available, int adType);
    void adWillClose();
    void adFailedToDisplay();
    void rewardedAdCompleteWithObject(RewardedInfo reward);
    void IAPOfferAcceptedWithObject(IAPOfferInfo offer);
    void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offer);
    void timeUpdated(int seconds);
    void didRecieveGCMRegistrationToken(String token);
}
