package com.belsavik.app.android.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belsavik.platform.services.BufferProvider;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Vector;

/**
 * Sources entropy on Android phones from the accelerometer and uses it to
 * seed a SHA1PRNG {@link SecureRandom}.
 */
public final class SensorEntropySource
implements SensorEventListener, BufferProvider
{
    //
    // Pool of 12-byte entropy blocks, filled up to 24 blocks.
    //
    private Vector       pool;

    /**
     * Stays null when SHA1PRNG is not available; getBlock and onSensorChanged then fail.
     */
    SecureRandom random;

    private Sensor       sensor;

    private SensorManager sensorManager;

    /**
     * Construct a new entropy source, looking up the accelerometer (if any)
     * and the SHA1PRNG generator.
     */
    public SensorEntropySource(Context context)
    {
        this.pool         = new Vector();
        this.sensorManager= (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // With no accelerometer, the sensor stays null and refill fills the pool from the generator
        // instead.
        if(sensorList != null && sensorList.size() > 0)
        {
            this.sensor  = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        else
        {
            this.sensor  = null;
        }

        try
        {
            random        = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException err)
        {

        }
    }

    /**
     * Write the four least-significant bytes of {@code value} into {@code writeTo}, starting
     * at {@code offset}.
     *
     * @param  value
     *              Integer value to write out
     *
     * @param  writeTo
     *              Byte array to write {@code value} into, starting at {@code offset}
     *
     * @param  offset
     *              Offset of the place in {@code writeTo} to write out the four bytes of the int.
     */
    private static final void writeIntLittleEndian(int value, byte[] writeTo, int offset)
    {
        for(int iter = 0; iter < 32; iter += 8)
        {
            // Lowest byte first: 0x11223344 is written as 44 33 22 11.
            writeTo[offset++] = (byte)((value >> iter) & 0xFF);
        }
    }

    /**
     * Event handler that gets accelerometer data as it comes in. Each reading becomes
     * a 12-byte block that is added to the pool and used to seed the generator; once
     * the pool holds 24 blocks the listener is unregistered.
     */
    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        if(this.pool.size() < 24)
        {
            byte[] buffer = new byte[12];

            // Raw bits of the x, y and z readings, with no conversion to integers.
            int    x      = Float.floatToIntBits(event.values[0]);
            int    y      = Float.floatToIntBits(event.values[1]);
            int    z      = Float.floatToIntBits(event.values[2]);

            //
            // Make sure that we don't run with the same
            // seed twice.
            //
            int    ms     = (byte)(System.currentTimeMillis() & 0xFF) << 24;

            // ms carries the low byte of the clock in the top byte only. A low byte of 0xAB gives
            // 0xAB000000, so only the top byte of each word changes.
            writeIntLittleEndian((x ^ ms), buffer, 0);
            writeIntLittleEndian((y ^ ms), buffer, 4);
            writeIntLittleEndian((z ^ ms), buffer, 8);

            this.pool.addElement(buffer);
            // setSeed on SecureRandom adds to the existing seed rather than replacing it.
            this.random.setSeed(buffer);
        }
        else
        {
            // A reading that arrives once the pool is full only unregisters the listener and is
            // discarded.
            this.sensorManager.unregisterListener(this);
        }
    }

    //
    // We currently aren't concerned with the accuracy of the accelerometer
    // data.
    //
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    /**
     * Refills the pool up to 24 blocks: from the accelerometer if there is one,
     * otherwise directly from the generator.
     */
    @Override
    public final void refill()
    {
        // Nothing is removed; the pool is only topped up to 24 blocks.
        if(this.pool.size() < 24)
        {
            if(this.sensor != null)
            {
                // With a sensor, filling happens later through onSensorChanged, so the pool may
                // still be short when this returns.
                this.sensorManager.registerListener(this, sensor,  SensorManager.SENSOR_DELAY_NORMAL);
            }
            else
            {
                while(this.pool.size() < 24)
                {
                    // Without a sensor, filling is synchronous from the generator.
                    this.pool.addElement(this.getBlock(12));
                }
            }
        }
    }

    /**
     * Get some number of bytes (specified by the request parameter) from the
     * generator and return them.
     */
    @Override
    public final byte[] getBlock(int requestNum)
    {
        byte[] result = new byte[requestNum];
        this.random.nextBytes(result);
        return result;
    }

    @Override
    public final Vector getEntries()
    {
        // The live pool is returned, not a copy.
        return this.pool;
    }
}
