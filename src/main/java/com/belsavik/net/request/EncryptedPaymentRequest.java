package com.belsavik.net.request;

import com.belsavik.crypto.CipherKey;
import com.belsavik.crypto.CryptoFactory;
import com.belsavik.util.StringCodec;
import com.belsavik.platform.impl.CryptoHelper;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

import java.io.UnsupportedEncodingException;

/**
 * Base class for a payment request whose body and response are encrypted.
 */
public abstract class EncryptedPaymentRequest extends RetryableRequest
{
    /**
     * The cipher used for encrypting the request and decrypting the response
     */
    private final CryptoHelper cipher;

    /**
     * The key used for the encrypted payment details in the request and the response
     */
    private CipherKey responseKey;

    /**
     * The key used to encrypt the request and decrypt the response
     */
    private CipherKey requestKey;

    /**
     * Creates a new encrypted payment request (generates and encrypts the request body)
     *
     * @param cipher         the cipher used to encrypt and decrypt messages
     * @param name           the request name
     * @param endpoint       the name of the endpoint
     * @param url            the target URL
     * @param bodyParameters payment request in the form of a property bag including any necessary decrypted payment details
     */
    public EncryptedPaymentRequest(final CryptoHelper cipher, final String name,
        final String endpoint, final String url, final String bodyParameters)
    {
        super(name, endpoint);
        this.cipher = cipher;
        this.url = url;

        PropertyStore requestParams = ServiceLocator.storeProvider.getStore(bodyParameters);

        // The payment details are encrypted separately under responseKey with cipher type 1. The
        // encoded text replaces them, and the whole body is then encrypted again. responseKey
        // stays null when the field is absent.
        if (requestParams.contains("paymentDetails")) {
            // payment details present, encrypt them and attach
            final byte[] payload = requestParams.getStore("paymentDetails").toBytes();
            responseKey = CryptoFactory.createKey();

            String encPayload = StringCodec.encode(cipher.encryptPayload(payload, responseKey, 1));
            requestParams.remove("paymentDetails");
            requestParams.putString("encryptedPaymentDetails", encPayload);
        }
        // A new key for every request. encryptPayload leaves the generated key set on this object,
        // and parseResponse decrypts the reply with the same object.
        requestKey = CryptoFactory.createKey();

        byte[] bodyBytes = requestParams.toBytes();
        // The body is encrypted with cipher type 0.
        body = cipher.encryptPayload(bodyBytes, requestKey, 0);
    }

    @Override
    public final Object parseResponse(byte[] msg) throws UnsupportedEncodingException {
        // Decrypt the response msgBuf and get the result JSON object
        msg = CryptoHelper.decryptMessage(msg, requestKey);
        // decryptMessage throws when the decrypted length prefix is out of range, so a bad reply
        // fails here before any parsing.
        String result = new String(msg, "UTF8");

        PropertyStore resultJo = ServiceLocator.storeProvider.getStore(result);
        // Only decryptable when the request carried payment details, because responseKey is set
        // only then. Without this field, the decrypted text is returned as it is.
        if (resultJo.contains("encryptedPaymentDetails")) {
            // payment details present, decrypt and attach
            final String encPaymentDetails = resultJo.getString("encryptedPaymentDetails");
            msg = StringCodec.decode(encPaymentDetails);
            msg = CryptoHelper.decryptMessage(msg, responseKey);
            result = new String(msg, "UTF8");
            PropertyStore paymentDetailsJo = ServiceLocator.storeProvider.getStore(result);

            resultJo.remove("encryptedPaymentDetails");
            resultJo.putStore("paymentDetails", paymentDetailsJo);

            result = resultJo.getId();
        }

        return result;
    }

    @Override
    public final byte[] getBody() {
        return body;
    }

    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }
}
