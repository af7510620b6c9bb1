package com.belsavik.platform.services;

import com.belsavik.net.request.RetryableRequest;

import java.io.InputStream;
import java.io.OutputStream;

public interface SystemServices {

    Object sendRequest(RetryableRequest request);
    
    /** Runs the callback once the milliseconds have passed; the result is the timer to cancel. */
    Object startTimer( int milliseconds, Callback callback, Object request );

    String getDeviceModel();

    void closeInput( InputStream inputStream );

    void closeOutput( OutputStream outputStream );

    String getUniqueId();
    
    OutputStream openOutput( String uri );
    
    InputStream openInput( String uri );
    
    InputStream openResource( String uri );

    String getVersion();

    void cancelRequest(Object request);

    void cancelTimer(Object timer);

    /**
     * Runs the given runnable.
     * @param runnable the runnable to run.
     */
    void post(Runnable runnable);

	boolean deleteResource(final String id);

	boolean resourceExists(String id);

	boolean deleteRecord(String id);

	String getPlatformName();
	
	boolean recordExists( String name );

	public String getAppVersion();
}
