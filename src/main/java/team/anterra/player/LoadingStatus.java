/*
 * Holds the loading flags in one shared LiveData map that UI code can observe: base load, virtual
 * playlist ready and EPG loading. The static setters write through the lazily created singleton.
 * They change its map in place and republish it, with setValue on the main thread or postValue
 * elsewhere. A flag that was never set reads as false, so a fresh instance reports idle.
 */
package team.anterra.player;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import team.anterra.player.util.UrlUtils;

public class LoadingStatus extends MutableLiveData<LoadingStatus.FlagMap>
{
    private static LoadingStatus instance;

    public static LoadingStatus getInstance()
    {
        if (instance == null)
        {
            instance = new LoadingStatus();
        }
        return instance;
    }

    /**
     * postValue delivers later on the main thread, yet readers see the new flag at once because
     * the map object is the same.
     */
    private void publish(FlagMap val)
    {
        if (UrlUtils.isMainThread()) {
            instance.setValue(val);
        } else {
            instance.postValue(val);
        }
    }

    // The one map lives from the start, so flags set from a worker thread before a posted value
    // lands are kept.
    private LoadingStatus()
    {
        super(new FlagMap());
    }

    public static class FlagMap extends HashMap<LoadFlag, Boolean>
    {
    }

    /**
     * Starting a base load also clears the virtual-playlist-ready and EPG-loading flags; ending
     * one changes only base_load.
     */
    public static void setBaseLoading(boolean value)
    {
        getInstance().setFlag(LoadFlag.base_load, value);
        if (value)
        {
            setVirtualPlaylistReady(false);
            setEpgsLoading(false);
        }
    }

    public static void setEpgsLoading(boolean value)
    {
        getInstance().setFlag(LoadFlag.epgs, value);
    }

    public static boolean isBaseLoading()
    {
        return getInstance().getFlag(LoadFlag.base_load);
    }

    public static void setVirtualPlaylistReady(boolean value)
    {
        getInstance().setFlag(LoadFlag.virtualplaylist_ready, value);
    }

    public static boolean isEpgsLoading()
    {
        return getInstance().getFlag(LoadFlag.epgs);
    }

    public static boolean isVirtualPlaylistReady()
    {
        return getInstance().getFlag(LoadFlag.virtualplaylist_ready);
    }

    public static boolean isIdle()
    {
        return !isLoading();
    }

    /**
     * True while either the base load flag or the EPG loading flag is set; the
     * virtual-playlist-ready flag does not count.
     */
    public static boolean isLoading()
    {
        return isBaseLoading() || isEpgsLoading();
    }

    public enum LoadFlag
    {
        base_load,
        virtualplaylist_ready,
        epgs,
    }

    public void setFlag(LoadFlag flag, Boolean value)
    {
        // Works on the singleton's map, not this object's, whichever instance the call is made on.
        FlagMap map = instance.getValue();
        if (map == null)
        {
            map = new FlagMap();
        }
        map.put(flag, value);
        publish(map);
    }

    public boolean getFlag(LoadFlag flag)
    {
        FlagMap map = instance.getValue();
        // Missing keys read as false; for example, isEpgsLoading() is false until setEpgsLoading
        // is first called.
        return (map != null && map.containsKey(flag)) ? map.get(flag) : false;
    }

}
