// Stand-in for the Fuse SDK: the session's events; FuseAPI calls the session ones when they happen.
package com.fusepowered.util;

import java.util.ArrayList;

public abstract class FuseCallback
{
	public abstract void sessionStartReceived();
	public abstract void sessionLoginError( FuseLoginError eError );
	public abstract void chatListReceived( ArrayList<ChatMessage> axMessages, String xUser );
	public abstract void chatListError( FuseChatError xError );
	public abstract void mailListReceived( ArrayList<Mail> axMail, String xUser );
	public abstract void mailListError( FuseMailError xError );
	public abstract void mailAcknowledged( int iMessageID, String xUser, int iRequestID );
	public abstract void mailError( FuseMailError xError, int iRequestID );
	public abstract void gameConfigurationReceived();
	public abstract void notificationAction( String xAction );
	public abstract void timeUpdated( int iTime );
	public abstract void rewardRedeemed( int iAmount, int iItemID, String xItem, String xCurrency );
	public abstract void incentiveActionCompletedStatus( String xStatus );
	public abstract void callback();
	public abstract void adAvailabilityResponse( int iAvailable, int iError );
	public abstract void accountLoginComplete( int iType, String xAccountID );
	public abstract void friendAdded( String xFriendID, FuseAddFriendError xError );
	public abstract void friendRemoved( String xFriendID, FuseRemoveFriendError xError );
	public abstract void friendsListUpdated( ArrayList<Player> axFriends );
	public abstract void friendsListError( FuseFriendsListError xError );
	public abstract void friendRejected( String xFriendID, FuseRejectFriendError xError );
	public abstract void friendAccepted( String xFriendID, FuseAcceptFriendError xError );
}
