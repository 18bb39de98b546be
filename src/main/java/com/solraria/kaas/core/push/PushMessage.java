package com.solraria.kaas.core.push;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Push Message
 */
@Keep
public class PushMessage
{

    /**
     * Extracted action
     */
    private PushAction messageAction;

    /**
     * Returns message action.
     *
     * @return Message action.
     */
    @Nullable
    public PushAction getMessageAction()
    {
        // Null when no action was set.
        return messageAction;
    }

    /**
     * Set the message action.
     *
     * @param messageAction message action.
     */
    public void setMessageAction(@Nullable final PushAction messageAction)
    {
        // Null is accepted and clears any earlier action.
        this.messageAction = messageAction;
    }
}
