/*
 * Sends a request's body as an HTTP POST on an AsyncTask background thread and hands the outcome
 * back to the request on the UI thread. doInBackground runs sendRequest, which stores the response
 * and its body in fields and returns any exception as the task result rather than throwing it.
 * onPostExecute then uses that result and those fields to choose between handling the response and
 * retrying.
 */
package com.belsavik.app.android.services;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.belsavik.net.request.RetryableRequest;

/**
 * Use Android Asynchronous tasks to perform HTTP requests.
 */
public final class HttpPostTask
extends AsyncTask
{
    /** Maintain a reference to the response. */
    private HttpResponse response;

    /** Maintain a reference to the response body bytes. */
    private byte[] responseBody;

    /** Reference to the request object. */
    private RetryableRequest request;

    public HttpPostTask( final RetryableRequest request )
    {
        this.request = request;
        Log.d( "AsyncHttpCall", "AsyncHttpCall()" );
    }

    /**
     * Fundamental request method.
     */
    private Exception sendRequest()
    {
        Log.d( "AsyncHttpCall", "Starting network processing..." );

        try
        {
            final HttpClient httpClient = new DefaultHttpClient();
            final ByteArrayEntity entity = new ByteArrayEntity( this.request.getBody() );

            final URI base = new URI( this.request.getEndpoint() );
            // By standard URI resolution, a relative url replaces everything after the endpoint's
            // last slash, so the endpoint needs a trailing slash to keep its final path segment.
            final URI uri = base.resolve( this.request.getUrl() );

            final HttpPost httpPost = new HttpPost( uri );
            httpPost.setHeader( "Content-Type", this.request.getContentType() );
            httpPost.setEntity( entity );

            Log.d( "AsyncHttpCall", "Using request URL " + httpPost.getURI() );

            this.response = httpClient.execute( httpPost );

            Log.d( "AsyncHttpCall", "Response received: " + this.response );

            // The body is read in full on the background thread, so onPostExecute only works with
            // bytes already in memory.
            this.responseBody = EntityUtils.toByteArray( this.response.getEntity() );

            return null;
        }
        catch( Exception ex )
        {
            // Returning the exception lets onPostExecute see the failure on the UI thread and send
            // the request down the retry path.
            return ex;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final Object doInBackground( final Object[] params )
    {
        return sendRequest();
    }

    /** {@inheritDoc} */
    @Override
    protected final void onPostExecute( final Object result )
    {
        Exception exception = ( Exception )result;
        // Every status code, error codes included, goes to handleResponse; only a thrown exception
        // or a missing response leads to retryOrFail.
        if( exception == null && this.response != null )
        {
            final int statusCode = this.response.getStatusLine().getStatusCode();
            this.request.handleResponse( this.responseBody, statusCode );
        }
        else
        {
            this.request.retryOrFail( true );
        }
    }
}
