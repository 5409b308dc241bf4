/*
 * A deprecated alias that only forwards the id to the bayeux ChannelId constructor.
 */
package org.cometd.common;

@Deprecated
public class ChannelId extends org.cometd.bayeux.ChannelId
{
    public ChannelId(String id)
    {
        super(id);
    }
}
