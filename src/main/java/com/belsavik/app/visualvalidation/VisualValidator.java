package com.belsavik.app.visualvalidation;

import com.belsavik.crypto.CipherKey;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Encapsulates the visual validation process. For each period (day, hour, quarter hour)
 * a seed is chosen by date and XORed with the ticket id, combined with the aligned time
 * and the period index, and fed through a {@link CipherKey}. The resulting value is
 * scaled to a list of colors (or words) and presented to the user.
 */
public final class VisualValidator
{
    /** Period lengths, in seconds: a day, an hour and a quarter hour */
    private static final int[] periodSeconds            = { 86400, 3600, 900 };

    /** The number of periods in periodSeconds */
    private static final int periodCount               = periodSeconds.length;

    /** Alternate period lengths, in seconds: an hour, a day and a quarter hour */
    private static final int[] alternatePeriodSeconds   = { 3600, 86400, 900};

    /** The number of periods in alternatePeriodSeconds */
    private static final int alternatePeriodCount       = alternatePeriodSeconds.length;

    /**
     * A list of colors to present to the user, stored as integers.
     */
    private static final int[] palette =
    {
             0xff0000,
             0xFFAA00,
             0xFFFC00,
             0xBDFF00,
             0x00FF03,
             0xAA013F,
             0x7F00C0,
             0x6465F2,
             0x25008D,
             0x0003FF,
             0xff00fc,
             0x008081,
             0x7F7F7F,
             0xC95F00,
             0x00CCCC
    };

    /**
     * A list of colors to present to the user in the alternate mode, stored as integers.
     */
    private static final int[] alternatePalette =
    {
             0xff0000,
             0xFFFC00,
             0x00FF03,
             0x0003FF,
             0xEE99FF,
             0x7F7F7F,
             0xFFAA22,
             0x000000,
             0x99BBFF,
             0x007700
    };

    /**
     * Static, so every instance shares it. buildValidationData sets it, and alignedCalendar and
     * colorForSlot read it. 1 selects the alternate periods and palette.
     */
    private static int mode = 0;

    /**
     * The time, in milliseconds since the epoch, of the aligned period start
     * for which each color was last computed. If the time and mode are unchanged,
     * the cached color is reused instead of being computed again.
     */
    private long[] lastTimes = new long[ periodCount * 2 ];

    /**
     * Cached colors, corresponding to lastTimes.
     */
    private int[] cachedColors = new int[ periodCount * 2 ];

    /**
     * The mode the cached colors were computed in.
     */
    private int cachedMode = 0;

    /**
     * A unique identifier for this ticket.
     */
    private String validationId;

    /**
     * A collection of seeds and the dates on which they are activated.
     */
    private SeedEntry[] seeds;

    /**
     * List of words that we should use.
     */
    private WordList words;

    /**
     * Constructs a new VisualValidator. The supplied properties must
     * contain the following entries:
     *  - id: a unique id associated with this ticket
     *  - visval: a list of PropertyStores containing a
     *            "seed" byte list and a "starts" date value
     *
     * @param visvalProps
     *            Properties of the visual validation.
     */
    public VisualValidator( final PropertyStore visvalProps)
    {
        // selectSeed needs the id to be between 8 and 16 bytes.
        this.validationId = visvalProps.getString("id");
        Object[] arraySeeds = visvalProps.getArray("visval");

        // selectSeed scans from the end and takes the first entry whose start is not after the
        // date, so entries should be in ascending start order.
        this.seeds = new SeedEntry[ arraySeeds.length ];
        this.words = new WordList();

        //
        // Each seed is stored together with the date from which it
        // becomes valid.
        //
        for(int iter = 0; iter < arraySeeds.length; iter++)
        {
            PropertyStore child     = (PropertyStore)arraySeeds[ iter ];
            Object[]      byteValue = child.getArray("seed");
            byte[]        value     = new byte[ byteValue.length ];

            for( int count=0; count<byteValue.length; count++ )
            {
                // Only the low 8 bits of each Integer are kept.
                value[count] = (byte)( (Integer)byteValue[count] ).intValue();
            }

            // "starts" is narrowed to a short so it compares directly with DateUtils.packDate
            // values.
            seeds[iter]             = new SeedEntry(value, (short)child.getInt("starts"));
        }
    }

    /**
     * Get the color to use for the period specified by {@code period}. This value aligns
     * with the periodSeconds, so this[0] is the color for the day, this[1] is for the hour,
     * and this[2] is for the quarter hour.
     *
     * @param  period
     *              The index of the period in periodSeconds
     *
     * @param  base
     *              The cipher key used to compute the digest
     *
     * @param  now
     *              A calendar object representing current time, accurate to the second
     *
     * @param  alternate
     *              Whether to compute the color for the following period
     *
     * @return
     *              The color for the slot, or 0 if no seed applies.
     */
    private int colorForSlot( int period, final CipherKey base, Calendar now, boolean alternate )
    {
        // Stays 0 when no seed applies. Nothing is cached in that case, so the next call tries
        // again.
        int     returnIndex     = 0;
        now                     = VisualValidator.alignedCalendar( period, now, alternate );

        // Slots 0 to 2 hold the current day, hour and quarter hour. Slots 3 to 5 hold the
        // following ones.
        int     slotIndex       = period + (alternate ? VisualValidator.periodCount : 0);

        long    nowMillis       = now.getTime().getTime();

        // lastTimes starts at 0, so the first call for a slot always computes.
        if(this.lastTimes != null     &&  nowMillis == this.lastTimes[slotIndex])
        {
            returnIndex = this.cachedColors[slotIndex];
        }
        else
        {
            byte[] seed         = this.selectSeed( DateUtils.packDate(now) );
            if(seed != null)
            {
                byte[] timeBytes    = timeBytes(now);
                byte[] byteArray    = VisualValidator.buildInput( seed, timeBytes, period );
                int    colorIndex   = VisualValidator.digestIndex( base, byteArray );
                // Mode 1 indexes the 10-color alternatePalette, every other mode the 15-color
                // palette.
                if(mode == 1)
                {
                    returnIndex = VisualValidator.alternatePalette[ colorIndex % VisualValidator.alternatePalette.length ];
                }
                else
                {
                    returnIndex = VisualValidator.palette[ colorIndex % VisualValidator.palette.length ];
                }

                if(this.lastTimes != null && this.cachedColors != null)
                {
                    this.lastTimes[slotIndex]   = nowMillis;
                    this.cachedColors[slotIndex]= returnIndex;
                }
            }
        }

        return returnIndex;
    }

    /**
     * Compute the index we should use, given {@code base} and {@code time}.
     *
     * @param   base
     *              The base cipher key instance. It is reset before use.
     *
     * @param   time
     *              32 bytes of input, fed to the key in two 16-byte blocks.
     */
    private static int digestIndex(final CipherKey base, final byte[] time)
    {
        // The same key serves every slot and the word in buildValidationData, so it is reset
        // before each digest.
        base.setIv(null);

        byte[] buffer   = new byte[ 16 ];

        // time must hold at least 32 bytes; buildInput supplies exactly 32.
        System.arraycopy(time, 0,  buffer, 0, 16);
        base.update( buffer );
        System.arraycopy(time, 16,  buffer, 0, 16);
        base.update( buffer );

        return Math.abs(base.digestValue());
    }

    /**
     * Given the current time and the period specified by {@code periodSeconds}, align
     * the current time to the beginning of the displayed period. This method will do
     * things like convert 7:35PM to 7:30PM when periodSeconds contains the number of
     * seconds in 15 minutes 15*60, or when it contains 3600 to represent the number
     * of seconds in an hour. When {@code alternate} is set, the time is first moved
     * forward by one period (except for the alternate mode's period 1).
     *
     * @param  period
     *              Index in periodSeconds corresponding to the desired period
     *
     * @param   now
     *              Time, specified to the second, to align for viewing
     * @return
     *              The beginning of the date segment displayed during the time period
     *              specified by {@code now}
     */
    private static final Calendar alignedCalendar(int period, final Calendar now, boolean alternate)
    {
        // A new Calendar, so the caller's is left unchanged.
        Calendar when = Calendar.getInstance();
        if( alternate )
        {
            if( mode == 1 )
            {
                // In mode 1, period 1 is a whole day and its alternate is not moved forward, so
                // both slots get the same start.
                if( period == 1 )
                {
                    when.setTime( new Date( now.getTime().getTime() ) );
                }
                else
                {
                  when.setTime(new Date(now.getTime().getTime() + (1000 * alternatePeriodSeconds[period]) ));
                }
            }
            else
            {
                // Moving forward one period before aligning gives the start of the next period.
                // For example, 19:35 plus 900 s is 19:50, which aligns to 19:45.
                when.setTime(new Date(now.getTime().getTime() + (1000 * periodSeconds[period]) ));
            }
        }
        else
        {
            when.setTime( new Date(now.getTime().getTime()) );
        }

        // Seconds since midnight. Example: 19:35:10 is 70510; 70510 % 900 = 310, so the start is
        // 70200, which is 19:30:00. A 86400 period always gives midnight.
        int      elapsed        = (3600 * when.get(Calendar.HOUR_OF_DAY)) + (60 * when.get(Calendar.MINUTE)) + when.get(Calendar.SECOND);
        int      periodStart    = 0;
        if( mode == 1 )
        {
          periodStart = elapsed - (elapsed % alternatePeriodSeconds[period]);
        }
        else
        {
          periodStart = elapsed - (elapsed % periodSeconds[period]);
        }

        when.set( Calendar.HOUR_OF_DAY, periodStart / 3600 );
        when.set( Calendar.MINUTE,      (periodStart % 3600) / 60 );
        when.set( Calendar.SECOND,      periodStart % 60 );
        when.set( Calendar.MILLISECOND, 0 );

        return when;
    }

    /**
     * Get an array representing a given time and date, accurate to the second.
     */
    private static final byte[] timeBytes(Calendar when)
    {
        // Seven bytes: the year big-endian in two bytes, then the zero-based Calendar month, the
        // day, the hour, the minute and the second.
        int year = when.get(Calendar.YEAR);

        return new byte[]
        {
            (byte)((year >> 0x08) & 0xFF),
            (byte)( year         & 0xFF ),
            (byte)( when.get(Calendar.MONTH) ),
            (byte)( when.get(Calendar.DATE) ),
            (byte)( when.get(Calendar.HOUR_OF_DAY) ),
            (byte)( when.get(Calendar.MINUTE) ),
            (byte)( when.get(Calendar.SECOND) )
        };
    }

    /**
     * Find the last seed in the list that becomes valid on or prior to {@code dt}
     * and return it XORed with the bytes of the validation ID.
     */
    private final byte[] selectSeed(short dt)
    {
        byte[] value    = null;

        if(this.seeds == null || this.seeds.length == 0)
        {
            return value;
        }

        for(int iter = seeds.length - 1; iter >= 0; iter--)
        {
            short start = this.seeds[iter].getStart();

            if(start <= dt)
            {
                value         = this.seeds[iter].getSeed();

                break;
            }
        }

        //
        // Now that we have the seed, we want to XOR the seed with the validation ID
        //
        if(value == null)
        {
            return null;
        }

        // The id fills 16 bytes by repeating its own start. A 10-byte id gives bytes 0 to 9, then
        // bytes 0 to 5 again. arraycopy throws unless the id is 8 to 16 bytes.
        int      pad    = this.validationId.length();
        byte[]   input  = new byte[ 16 ];
        byte[]   bytes  = this.validationId.getBytes();

        System.arraycopy(bytes, 0, input, 0,   pad);
        System.arraycopy(bytes, 0, input, pad, 16 - pad);

        // A seed of any length other than 16 counts as no seed.
        if(value.length != input.length)
        {
            return null;
        }

        byte[]   returnValue  = new byte[ value.length ];

        for(int iter = 0; iter < returnValue.length; iter++)
        {
            returnValue[iter] = (byte)(value[iter] ^ input[iter]);
        }

        return returnValue;
    }

    /**
     * Builds input text, a 32-byte block of data: the seed, followed by the
     * time bytes, followed by the period index.
     */
    private static final byte[] buildInput(byte[] seed, byte[] time, int period)
    {
        // 16 seed bytes, 7 time bytes and 1 period byte fill 24 bytes; the last 8 stay zero.
        byte[]      buffer      = new byte[ 32 ];
        System.arraycopy( seed, 0, buffer, 0,           seed.length );
        System.arraycopy( time, 0, buffer, seed.length, time.length );

        buffer[seed.length+time.length]  = (byte)period;

        return buffer;
    }

    /**
     * Sets the shared mode, then fills all six color slots. Returns "colors" and "timeOffsets"
     * (each slot's start minus now, in ms), plus "word" and "colorExpiry".
     */
    public final PropertyStore buildValidationData(int newMode)
    {
        CipherKey    baseKey        = new CipherKey(true);
        Calendar     now            = Calendar.getInstance();
        Calendar     midnight       = Calendar.getInstance();

        // Today's midnight, used for mode 1's period 1 and for the word.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE,      0);
        midnight.set(Calendar.SECOND,      0);
        midnight.set(Calendar.MILLISECOND, 0);

        // Must be set before colorForSlot, because alignment and palette choice read it.
        VisualValidator.mode = newMode;
        // Colors cached in another mode come from the other palette, so they are dropped.
        if( this.cachedMode != newMode )
        {
            this.lastTimes      = new long[ periodCount * 2 ];
            this.cachedColors   = new int[ periodCount * 2 ];
            this.cachedMode     = newMode;
        }
        for(int iter = 0; iter < VisualValidator.periodCount; iter++)
        {
            if( iter == 1 && newMode == 1 )
            {
                colorForSlot( iter, baseKey, midnight, false );
                colorForSlot( iter, baseKey, midnight, true );
            }
            else
            {
                colorForSlot( iter, baseKey, now, false );
                colorForSlot( iter, baseKey, now, true );
            }
        }

        PropertyStore result = ServiceLocator.storeProvider.getStore();

        Object[] tmpColors = new Object[this.cachedColors.length];
        for( int count=0; count < this.cachedColors.length; count++ )
        {
            tmpColors[count] = new Integer(this.cachedColors[count]);
        }

        result.putArray( "colors", tmpColors );

        long     longNow = now.getTime().getTime();
        Object[] offsets = new Object[ this.lastTimes.length ];
        for( int count=0; count < this.lastTimes.length; count++ )
        {
            offsets[count] = new Integer( (int)(this.lastTimes[count] - longNow) );
        }
        result.putArray( "timeOffsets", offsets );

        // Aligning midnight to period 1 gives midnight in either mode, so the word depends only on
        // the date and the seed.
        Calendar hourCal  = VisualValidator.alignedCalendar(1, midnight, false);
        byte[] selectedSeed = this.selectSeed( DateUtils.packDate(hourCal) );

        int wordIndex = 0;
        if(selectedSeed != null)
        {
            byte[] bTime      = VisualValidator.timeBytes( hourCal );
            byte[] byteArray  = VisualValidator.buildInput( selectedSeed, bTime, 1);
            // wordIndex stays 0 when no seed applies.
            wordIndex         = VisualValidator.digestIndex( baseKey, byteArray );
        }
        result.putString( "word", this.words.wordAt(wordIndex));

        // Slot 5 is the start of the next quarter hour. At 19:35:10 that is 19:45:00, giving
        // 589000 ms.
        int expiryTime  = (int)(this.lastTimes[VisualValidator.periodCount + 2] - longNow);
        result.putInt("colorExpiry", expiryTime);

        return result;
    }
}
