/*
 * Callback for selecting a player's parameters, with a force flag.
 */
package elbenia.football.misc;

public interface Managable {
    void setSelected(PlayerParams plr, boolean force);
}
