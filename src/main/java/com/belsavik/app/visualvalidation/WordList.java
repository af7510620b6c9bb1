package com.belsavik.app.visualvalidation;

import com.belsavik.platform.util.ByteUtils;

/**
 * Contains a list of words that users can
 * commit to memory. Used to validate ticket details.
 */
public final class WordList
{
    /**
     * A list of words that we can
     * present to the user.
     */
    private String[] words;

    /**
     * Initialise the word list from the comma-separated
     * configured words.
     */
    public WordList()
    {
        // The configured string is split on commas, one word per entry.
        this.words = ByteUtils.split( "${visual.validation.words}", "," );
    }

    /**
     * Get the word located at {@code index}, wrapping to the beginning of the
     * array if required.
     */
    public final String wordAt(int index)
    {
        // index must be non-negative. It wraps, so with 4 words index 9 gives word 1.
        return words[index % words.length];
    }
}
