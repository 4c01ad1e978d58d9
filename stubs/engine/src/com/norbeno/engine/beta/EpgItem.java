// Stand-in for the engine SDK's EpgItem (outside code that can't be had): one text entry of an EPG event.
package com.norbeno.engine.beta;

public class EpgItem {
    public String text;
    public String code;
    public String detail;
}
