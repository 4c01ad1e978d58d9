package team.anterra.player.time;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;

/**
 * Pairs a server time with the local wall clock at the moment it was set, so the current time can
 * be derived later.
 */
public class NtpTime implements Serializable {

    protected long ntpTime;
    protected long localTime;
    // Set while the time follows the application's clock, until a time is set
    private transient ApplicationBase app;

    /**
     * Follows the application's clock (ApplicationBase.getCurrentTime(), synced or not) until a time is set.
     */
    public NtpTime(ApplicationBase app) {
        this.app = app;
    }

    public NtpTime(long ntpTime){
        this.ntpTime = ntpTime;
        this.localTime = System.currentTimeMillis();
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setNtpTime(long ntpTime) {
        this.app = null;
        this.ntpTime = ntpTime;
        this.localTime = System.currentTimeMillis();
    }

    /**
     * Adds the local time that has passed since the server time was set. For example, ntpTime 1000
     * set 250 ms ago gives 1250.
     */
    public Long getCurrentTime(){
        if (app != null) return ApplicationBase.getCurrentTime();
        return this.ntpTime + System.currentTimeMillis() - localTime;
    }

    /**
     * A sample older than 24 hours counts as stale and leads to a new sync.
     */
    public boolean isExpired(){
        return System.currentTimeMillis() - getLocalTime() > (1000L * 60 * 60 * 24); // 1 day
    }

}
