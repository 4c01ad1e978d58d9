// Stand-in for the engine SDK's class l (outside code that can't be had): c is the key of a boolean
// preference. The real key is hidden; this stand-in uses a neutral key of its own.
package com.norbeno.engine.beta;

public class l {
    public static final String c = "engine_library_flag";
}
