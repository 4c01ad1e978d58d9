/*
 * Serializable holder of base and info parts whose nested classes declare no members.
 */
package team.anterra.player.universalchannels;

import java.io.Serializable;

public class UCJson implements Serializable {
    BaseData base;
    InfoData info;

    public class BaseData {
    }

    public class InfoData {
    }
}
