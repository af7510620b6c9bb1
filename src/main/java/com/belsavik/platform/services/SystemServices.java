package com.belsavik.platform.services;

import com.belsavik.net.request.RetryableRequest;

import java.io.InputStream;
import java.io.OutputStream;

public interface SystemServices {

    Object handle(RetryableRequest message);
    
    /** Dispatch a system specific request. */
    Object dispatch( int code, Callback callback, Object request );

    String getLocale();

    void setInput( InputStream inputStream );

    void setOutput( OutputStream outputStream );

    String getName();
    
    OutputStream openOutput( String uri );
    
    InputStream openInput( String uri );
    
    InputStream openResource( String uri );

    String getVersion();

    void attach(Object payment);

    void detach(Object payment);

    /**
     * Runs the given runnable.
     * @param runnable the runnable to run.
     */
    void post2(Runnable runnable);

	boolean isAllowed(final String id);

	boolean isEnabled(String id);

	boolean isSupported(String id);

	String getDeviceId();
	
	boolean hasFeature( String name );

	public String getUserAgent();
}
