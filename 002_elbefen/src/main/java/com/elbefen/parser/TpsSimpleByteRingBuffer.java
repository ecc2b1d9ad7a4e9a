package com.elbefen.parser;

/**
 * Class TpsSimpleByteRingBuffer.
 * <p>
 * A simple fixed-capacity ring buffer of bytes, kept as simple as possible.
 */
class TpsSimpleByteRingBuffer
{
    //=========================================================
    // Member Variables
    //=========================================================
    private byte[] mArray;
    /**
     * mDequeueIndex and mEnqueueIndex always stay in the range 0 to mCapacity-1 because both wrap
     * to 0 at the capacity.
     */
    private int mDequeueIndex;
    private int mEnqueueIndex;
    /**
     * The item count is not bounded by the capacity. Enqueueing into a full buffer overwrites the
     * oldest byte and the count still grows.
     */
    private int mItemCount;
    private int mCapacity;

    //=========================================================
    // Constructors
    //=========================================================

    //=========================================================
    // Function TpsSimpleByteRingBuffer
    //
    /**
     * Default constructor.
     */
    public TpsSimpleByteRingBuffer()
    {
        // With this constructor mArray stays null, so create or setCapacity must run before
        // enqueue or dequeue.
        initMembers();
    }

    //=========================================================
    // Function TpsSimpleByteRingBuffer
    //
    /**
     * Constructor that takes capacity
     * @param capacity Max byte capacity.
     */
    public TpsSimpleByteRingBuffer( int capacity )
    {
        initMembers();
        setCapacity(capacity);
    }

    //=========================================================
    // Function create
    //
    /**
     * 
     * @param capacity Max byte capacity.
     */
    public void create(int capacity) { setCapacity(capacity); }

    //=========================================================
    // Function getSize
    //
    /**
     *
     * @return Number of items currently in queue.
     */
    public int getSize() { return mItemCount; }
    
    //=========================================================
    // Function getCapacity
    //
    /**
     *
     * @return Capacity in items.
     */
    public int getCapacity() 
    {
        // Reports 0 until an array is allocated, so setCapacity always allocates on the first call
        // with a nonzero size.
        if (mArray == null)
        {
            return 0;
        }
        else
        {
            return mCapacity;
        }
    }

    //=========================================================
    // Function initMembers
    //
    /**
     *  Initialize member variables.
     */
    private void initMembers()
    {
        mDequeueIndex = 0;
        mEnqueueIndex = 0;
        mItemCount = 0;
        mCapacity = 0;
    }

    //=========================================================
    // Function setCapacity
    //
    /**
     * This sets the capacity of the dynamically allocated ring buffer.
     * Changing this clears everything out.
     *
     * @param newCapacity Max byte capacity.
     */
    public void setCapacity( int newCapacity )
    {
        // Setting the same capacity keeps the existing contents. Only a change reallocates the
        // array and empties the buffer.
        if (newCapacity != getCapacity() )
        {
            mArray = new byte[newCapacity];
            mCapacity = newCapacity;
            clear();
        }
    }

    //=========================================================
    // Function clear
    //
    /**
     * Clear out the buffer. After calling this, the ring buffer is considered to be empty and it
     * should be available to use it, as if it was just created.
     */
    public void clear()
    {
        mEnqueueIndex = 0;
        mDequeueIndex = 0;
        mItemCount = 0;
    }

    //=========================================================
    // Function dequeue
    //
    /**
     * Removes and returns an item from the ring buffer.
     *
     * @return The item removed as a byte. Do not cast down what is returned.
     */
    public byte dequeue()
    {
        byte item;
        // Nothing checks for emptiness. Dequeueing an empty buffer returns a stale byte and drives
        // mItemCount negative.
        item = mArray[mDequeueIndex];
        mDequeueIndex++;
        if (mDequeueIndex >= getCapacity())
        {
            mDequeueIndex = 0;
        }
        mItemCount--;
        return item;
    }

    //=========================================================
    // Function enqueue
    //
    /**
     * Enqueue an item.
     *
     * @param item Item. Do not cast up the item parameter type.
     */
    public void enqueue( byte item )
    {
        // When the buffer goes from empty to one item, every slot is first filled with that first
        // byte.
        if (mItemCount == 0)
        {
            fillWholeArrayWithValue(item);
        }
        mArray[mEnqueueIndex] = item;
        mEnqueueIndex++;
        if (mEnqueueIndex >= getCapacity())
        {
            mEnqueueIndex = 0;
        }
        mItemCount++;
    }

    //=========================================================
    // Function fillWholeArrayWithValue
    //
    /**
     * Stuffs the whole array with the given value. This is called from enqueue when the
     * queue is empty.
     *
     * @param value Value to use.
     */
    public void fillWholeArrayWithValue( byte value )
    {
        // The loop bound comes from getCapacity, so it covers mCapacity slots once mArray exists.
        for (int i = 0; i < getCapacity(); i++ )
        {
            mArray[i] = value;
        }
    }

}
