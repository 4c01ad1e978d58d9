/*
 * Lists the menu sections; declaration order is the sort order MenuItemList applies.
 */
package team.anterra.player.menu;

public enum MenuSection {
    bookmarks,
    divider_channel_start,
    channels,
    divider_channel_end,
    app,
    deals,
    settings,
    system
}
