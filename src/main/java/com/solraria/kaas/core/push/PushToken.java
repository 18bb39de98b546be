package com.solraria.kaas.core.push;

import androidx.annotation.Keep;

/**
 * Push token that PushController hands out (missing from the tree; written from its one use).
 */
@Keep
public class PushToken
{
}
