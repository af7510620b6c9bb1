/*
 * Stores key/value data in a JSONObject with typed put and get methods, plus the whole object as
 * text or UTF-8 bytes. Nested stores and JsonDocument array elements are kept as their inner
 * JSONObjects, and reading them back wraps each in a new JsonDocument that shares that object.
 * Getters report a missing or mistyped key with null or the type's MIN_VALUE, while writers turn
 * JSONException into an unchecked RuntimeException.
 */
package com.belsavik.app.android.services;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belsavik.platform.services.PropertyStore;

/**
 * {@link PropertyStore} implementation that is backed by an Android {@link JSONObject}.
 */
public final class JsonDocument
implements PropertyStore
{
    private final JSONObject json;

    /**
     * Initialise the PropertyStore as an empty {@link JSONObject}.
     */
    public JsonDocument()
    {
        this( new JSONObject() );
    }

    /**
     * @param  jsonText
     *            JSON encoded String.
     */
    public JsonDocument( final String jsonText )
    throws JSONException
    {
        // Malformed text throws JSONException to the caller instead of yielding an empty store.
        json = new JSONObject( jsonText );
    }

    /**
     * @param  json
     *            JSONObject to back the PropertyStore.
     */
    public JsonDocument( final JSONObject json )
    {
        this.json = json;
    }

    /**
     * Returns the live backing object, so changes made through it show up in this store.
     */
    public JSONObject getJson()
    {
        return json;
    }

    @Override
    public final void putInt( final String key, final int value )
    {
        try
        {
            json.put( key, value );
        }
        catch( final JSONException e )
        {
            // The JSONObject rejects a null key with JSONException, which reaches the caller as a
            // RuntimeException.
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void putLong( final String key, final long value )
    {
        try
        {
            json.put( key, value );
        }
        catch( final JSONException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void putStore( final String key, final PropertyStore value )
    {
        try
        {
            // Only JsonDocument values are accepted, since any other PropertyStore fails the cast;
            // a null value removes the key, because put with null deletes the mapping.
            json.put( key, value == null ? null : ( ( JsonDocument )value ).json );
        }
        catch( final JSONException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void putString( final String key, final String value )
    {
        try
        {
            json.put( key, value );
        }
        catch( final JSONException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void putBoolean( final String key, final boolean b )
    {
        try
        {
            json.put( key, b );
        }
        catch( final JSONException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void putArray( final String key, final Object[] array )
    {
        final JSONArray jsonArray = new JSONArray();
        for( int i = 0; i < array.length; ++i )
        {
            final Object element = array[i];
            // Only String, Integer and JsonDocument elements are allowed. A Long, Boolean or null
            // element throws before the key is written, leaving the store unchanged.
            if( element instanceof String || element instanceof Integer )
            {
                jsonArray.put( element );
            }
            else if( element instanceof JsonDocument )
            {
                jsonArray.put( ( ( JsonDocument )element ).json );
            }
            else
            {
                throw new RuntimeException( "Unsupported type in array: " + ( element == null ? "null" : element.getClass() ) );
            }
        }

        try
        {
            json.put( key, jsonArray );
        }
        catch( final JSONException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final boolean contains( final String key )
    {
        return json.has( key );
    }

    @Override
    public final String getId()
    {
        // The id is the compact JSON text, so two documents with the same entries in the same
        // order share an id.
        return json.toString();
    }

    @Override
    public final String getString( final String key )
    {
        String result = null;
        try
        {
            // A missing key gives null, and non-string values are converted, so a stored 5 reads
            // as "5".
            result = json.getString( key );
        }
        catch( final JSONException e )
        {
            // result stays null
        }
        return result;
    }

    @Override
    public final int getInt( final String key )
    {
        // Integer.MIN_VALUE marks a missing or non-numeric key, so a stored MIN_VALUE cannot be
        // told apart from it; numeric strings are accepted and doubles are truncated.
        int result = Integer.MIN_VALUE;
        try
        {
            result = json.getInt( key );
        }
        catch( final JSONException e )
        {
            // result stays MIN_VALUE
        }
        return result;
    }

    @Override
    public final byte[] toBytes()
    {
        try
        {
            // Every Java platform must support UTF-8, and "UTF8" is an accepted alias for it.
            return json.toString().getBytes( "UTF8" );
        }
        catch( final UnsupportedEncodingException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public final void remove( final String key )
    {
        json.remove( key );
    }

    @Override
    public final PropertyStore getStore( final String key )
    {
        PropertyStore result = null;
        try
        {
            // A missing key gives null. A value that is not a JSONObject throws an uncaught
            // ClassCastException. The returned store shares the nested object, so writes to it
            // change this document.
            result = new JsonDocument( ( JSONObject )json.get( key ) );
        }
        catch( final JSONException e )
        {
            // result stays null
        }
        return result;
    }

    @Override
    public final Object[] getArray( final String key )
    {
        Object[] result = null;
        try
        {
            // A missing key gives null because the JSONException resets the result; a value that
            // is not an array throws ClassCastException.
            final JSONArray jsonArray = ( JSONArray )json.get( key );
            if( jsonArray != null )
            {
                result = new Object[jsonArray.length()];
                for( int count = 0; count < result.length; ++count )
                {
                    final Object element = jsonArray.get( count );
                    // Elements are checked against the same types putArray allows, and nested
                    // objects are wrapped again. Anything else, such as a Long, Boolean, Double or
                    // nested array, throws RuntimeException.
                    if( element instanceof String || element instanceof Integer )
                    {
                        result[count] = element;
                    }
                    else if( element instanceof JSONObject )
                    {
                        result[count] = new JsonDocument( ( JSONObject )element );
                    }
                    else
                    {
                        throw new RuntimeException( "Unsupported type in array: " + element.getClass() );
                    }
                }
            }
        }
        catch( final JSONException e )
        {
            result = null;
        }
        return result;
    }

    @Override
    public final long getLong( final String key )
    {
        // Long.MIN_VALUE plays the same sentinel role here as in getInt.
        long result = Long.MIN_VALUE;
        try
        {
            result = json.getLong( key );
        }
        catch( final JSONException e )
        {
            // result stays MIN_VALUE
        }
        return result;
    }
}
