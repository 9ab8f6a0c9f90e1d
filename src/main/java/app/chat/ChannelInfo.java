/*
 * Mutable holder for a channel's title, subtitle, link and image address strings.
 */
package app.chat;

public class ChannelInfo {

    public String title;

    public String subtitle;

    public String url;

    public String imageUrl;


}
