package com.sydania.news.recommendation;

import android.text.TextUtils;

import java.util.Date;

/**
 * Process-wide holder for the recommendation session id.
 */
public class SessionManager
{
    private static SessionManager sharedInstance;
    private String session;
    private long sessionStartMillis;

    public static synchronized SessionManager getsInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new SessionManager();
        }
        return sharedInstance;
    }
    public SessionManager() { }

    /*
    * Get the active session or return init if the session is older than 1 hour
    * */
    public String getSession()
    {
        if(session == null)
        {
            // Reports "init" until a session has been set or once an hour has passed since
            // setSession, e.g. 3600000 ms.
            session = "init";
        }else if(((new Date()).getTime() - sessionStartMillis) >= 3600*1000)
        {
            // The expired value is overwritten, so later calls keep returning "init" until
            // setSession is called again.
            session ="init";
            // return init for sessions older than 1 hour
        }
        return session;
    }

    public void setSession(String _s)
    {
        // Null or empty values are ignored and do not restart the one-hour window.
        if(!TextUtils.isEmpty(_s))
        {
            sessionStartMillis = (new Date()).getTime();
            session = _s;
        }
    }
}
