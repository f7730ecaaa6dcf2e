// Stand-in for the Fuse Powered SDK's RewardedInfo (the reward of a rewarded-video zone).
package com.fusepowered;

public class RewardedInfo {

    public String rewardMessage;

    RewardedInfo(String rewardMessage) {
        this.rewardMessage = rewardMessage;
    }
}
