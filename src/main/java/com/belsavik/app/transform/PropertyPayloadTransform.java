/*
 * Builds a new store whose "payload" array holds the result of running a PayloadEncoder over the
 * input's payload bytes, after each input property is written into the encoder as a chunk keyed by
 * its id. The encoded bytes are turned into JSON text and parsed by the store provider, and the
 * parsed array is copied into a fresh output store, which holds no other keys.
 */
package com.belsavik.app.transform;

import com.belsavik.payload.encoding.PayloadEncoder;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

import java.io.IOException;

/**
 * Payload transformer that converts a {@link PropertyStore}.
 */

public final class PropertyPayloadTransform implements PayloadTransform
{

    /**
     * Payload encoder object.
     */
    PayloadEncoder encoder;

    /**
     * Convert ticket data (held in a {@link PropertyStore}) to a {@link PropertyStore}.
     *
     * @param  input
     *            The input store, holding "payload" and optional "properties"
     */
    public PropertyStore transform( final PropertyStore input ) throws IOException
    {
        PropertyStore output = ServiceLocator.storeProvider.getStore();
        // A new encoder per call keeps chunks from earlier calls out of this one; the field holds
        // the encoder from the latest call.
        encoder = new PayloadEncoder();

        Object[] properties = input.getArray("properties");
        Object[] payloadValues = input.getArray("payload");

        // The input must hold a "payload" array of Integers; the byte cast keeps each value's low
        // 8 bits, so 200 becomes -56.
        byte[] payload = new byte[payloadValues.length];

        for( int count=0; count < payload.length; count++ )
        {
            payload[count] = (byte)( (Integer)payloadValues[count] ).intValue();
        }

        if( properties != null )
        {
            for( int count=0; count < properties.length; count++ )
            {
                PropertyStore data = (PropertyStore)properties[count];
                // Entries that lack either id or value are skipped without error.
                if( data.contains("id") && data.contains("value") )
                {
                    // Ids 45 and 50 pass the value cut to one byte, so 300 becomes 44; every other
                    // id, 46 to 49 included, passes the full long.
                    switch( data.getInt("id") )
                    {
                        case 45:
                        case 50:
                            encoder.writeChunk( data.getInt( "id" ), ((byte)data.getInt( "value" )) );
                            break;
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                            encoder.writeChunk( data.getInt( "id" ), data.getLong( "value" ) );
                            break;
                        default:
                            encoder.writeChunk( data.getInt( "id" ), data.getLong( "value" ) );
                            break;
                    }
                }
            }
        }

        byte[] encoded = encoder.encode( payload );

        // Bytes are written as signed decimals, so 0xF0 appears as -16 in the text.
        String json = "{\"payload\":[";

        for( int count=0; count < encoded.length; count++ )
        {
            if( count == encoded.length-1 )
            {
                json += encoded[count] + "]}";
            }
            else
            {
                json += encoded[count] + ",";
            }
        }

        // Parsing the text back yields the encoded bytes as an array in the store's own element
        // form, ready for putArray.
        PropertyStore outputStore = ServiceLocator.storeProvider.getStore( json );

        output.putArray( "payload", outputStore.getArray("payload") );

        return output;
    }
}
