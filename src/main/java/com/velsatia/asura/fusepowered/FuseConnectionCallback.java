/*
 * Abstract adapter over FuseCallback that gives empty bodies to the chat, mail, configuration,
 * notification, reward, ad, account and friend callbacks. A subclass such as the anonymous
 * callback in AsuraFuseAPI.startSession then supplies only the session start and login-error
 * handlers. Every event handled here is dropped without logging.
 */
package com.velsatia.asura.fusepowered;

import com.fusepowered.util.ChatMessage;
import com.fusepowered.util.FuseAcceptFriendError;
import com.fusepowered.util.FuseAddFriendError;
import com.fusepowered.util.FuseCallback;
import com.fusepowered.util.FuseChatError;
import com.fusepowered.util.FuseFriendsListError;
import com.fusepowered.util.FuseMailError;
import com.fusepowered.util.FuseRejectFriendError;
import com.fusepowered.util.FuseRemoveFriendError;
import com.fusepowered.util.Mail;
import com.fusepowered.util.Player;

import java.util.ArrayList;

/**
 * Package-private and abstract, so it is used only through subclasses inside this package.
 */
abstract class FuseConnectionCallback extends FuseCallback
{
    // Chat Functionality

    @Override
    public void chatListReceived(ArrayList<ChatMessage> arg0, String arg1)
    {
    }

    /**
     * Errors from these services are ignored, just as their data is.
     */
    @Override
    public void chatListError(FuseChatError arg0)
    {
    }



    // Mail Functionality

    @Override
    public void mailListReceived(ArrayList<Mail> arg0, String arg1)
    {
    }

    @Override
    public void mailListError(FuseMailError arg0)
    {

    }

    @Override
    public void mailAcknowledged(int arg0, String arg1, int arg2)
    {

    }

    @Override
    public void mailError(FuseMailError arg0, int arg1)
    {

    }



    // Game Configuration and Notifications

    @Override
    public void gameConfigurationReceived()
    {

    }

    @Override
    public void notificationAction(String arg0)
    {

    }



    // Rewards Callbacks

    @Override
    public void timeUpdated(int arg0)
    {

    }

    @Override
    public void rewardRedeemed(int arg0, int arg1, String arg2, String arg3)
    {

    }

    @Override
    public void incentiveActionCompletedStatus(String arg0)
    {

    }



    // Ad callbacks

    @Override
    public void callback()
    {

    }

    /**
     * Availability answers that reach the session callback are discarded; isAdAvailable gets its
     * answer from the separate FuseAdCallback it passes to checkAdAvailable.
     */
    @Override
    public void adAvailabilityResponse(int iAvailable, int iError){}


    // Player Accounts Callbacks

    @Override
    public void accountLoginComplete(int arg0, String arg1){}



    // Friend Management Callbacks

    @Override
    public void friendAdded(String arg0, FuseAddFriendError arg1)
    {

    }

    @Override
    public void friendRemoved(String arg0, FuseRemoveFriendError arg1)
    {

    }

    @Override
    public void friendsListUpdated(ArrayList<Player> arg0)
    {

    }

    @Override
    public void friendsListError(FuseFriendsListError arg0)
    {

    }

    @Override
    public void friendRejected(String arg0, FuseRejectFriendError arg1)
    {

    }

    @Override
    public void friendAccepted(String arg0, FuseAcceptFriendError arg1)
    {

    }
}
