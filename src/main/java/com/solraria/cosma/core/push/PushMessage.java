/*
 * Holds the action a push message carries, and a static factory returns one already set to
 * synchronisation.
 */
package com.solraria.cosma.core.push;

import androidx.annotation.Keep;

@Keep
public class PushMessage {

  /**
   * Stays null on an instance made with the default constructor until the setter is called.
   */
  private PushAction messageAction;

  public static PushMessage createForSynchronisation() {
    PushMessage syncMessage = new PushMessage();
    syncMessage.setMessageAction(PushAction.SYNCHRONISATION);
    return syncMessage;
  }

  public PushAction getMessageAction() {
    return messageAction;
  }

  public void setMessageAction(PushAction messageAction) {
    this.messageAction = messageAction;
  }
}
