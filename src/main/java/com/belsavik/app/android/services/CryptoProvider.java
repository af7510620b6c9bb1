/*
 * Supplies SHA-256 hashing and AES decryption in CFB mode without padding through the standard
 * Java crypto providers. Both methods turn any failure into an unchecked RuntimeException.
 */
package com.belsavik.app.android.services;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.belsavik.platform.services.Cipher2;

/**
 * Implements a Cipher2 using Android's built in SHA-256 and AES.
 */
public final class CryptoProvider implements Cipher2
{

    /** {@inheritDoc} */
    @Override
    public byte[] hash( final byte[] input )
    {
        try
        {
            // A new digest is made per call, so calls share no state, and every result is 32 bytes
            // long.
            MessageDigest digester = MessageDigest.getInstance( "SHA-256" );
            digester.update( input, 0, input.length );
            return digester.digest();
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new RuntimeException( "Could not generate sha256Hash" );
        }
    }

    /** {@inheritDoc} */
    @Override
    public byte[] decrypt( byte[] input, int length, byte[] decryptionKey, byte[] iv )
    {
        try
        {
            Cipher cipher = Cipher.getInstance( "AES/CFB/NoPadding" );
            // The key length selects AES-128, 192 or 256, and CFB needs a 16-byte IV. With no
            // padding, the output is exactly as long as the decrypted range.
            cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( decryptionKey, "AES" ), new IvParameterSpec( iv ) );
            // Decryption starts at offset 33 of the input.
            return cipher.doFinal( input, 33, length );
        }
        catch( Exception e )
        {
            throw new RuntimeException( "Could not decrypt data", e );
        }
    }
}
