/*
 * Abstract base for loadable resources: it keeps the zone id given at construction and a disposed
 * flag that dispose sets.
 */
package com.calmelin.include;

abstract class Resource
{
    public Resource( int ZoneId )
    {
        mZoneId = ZoneId;
        mDisposed = false;
    }

    public void dispose()
    {
        mDisposed = true;
    }
    
	public final int zoneId()
	{
		return mZoneId;
	}
    
    public abstract void load( String Filename );
    
	protected int mZoneId = 0;
    protected boolean mDisposed = false;
};
