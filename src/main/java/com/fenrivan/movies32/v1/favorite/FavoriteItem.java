/*
 * One favorite channel, a display name and a channel id, whose identity for equals and hashCode is
 * the ChannelId alone.
 */
package com.fenrivan.movies32.v1.favorite;

public class FavoriteItem {
    public String Name;
    public String ChannelId;

    public FavoriteItem() {
        ChannelId = "";
        Name = "";
    }

    public FavoriteItem(final String name, final String channelId) {
        this.Name = name;
        this.ChannelId = channelId;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof FavoriteItem) {
            final FavoriteItem newItem = (FavoriteItem) obj;
            // Name is ignored, so ("A","42") equals ("B","42") and both hash alike.
            result = ChannelId.equals(newItem.ChannelId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ChannelId.hashCode();
    }

}
