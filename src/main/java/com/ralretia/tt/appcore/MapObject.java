/*
 * Map point with an owner, ordered by x+y and then by x.
 */
package com.ralretia.tt.appcore;

import com.ralretia.util.HasCompare;

public class MapObject implements HasCompare
{
    protected int fX;
    protected int fY;
    protected int fKey;
    protected int fOwner;
    
    public MapObject(int x, int y)
    {
        fX=x;
        fY=y;
        fKey=fX+fY;
    }
            
    /**
     * Example: (3,5) and (5,3) both have key 8, so x decides: 3-5 = -2, and (3,5) sorts first. The
     * owner does not affect the order.
     */
    public int compareTo(Object o)
    {
        MapObject rhs=(MapObject)o;
        MapObject lhs = this;
        int res=lhs.fKey-rhs.fKey;
        return (res==0) ? lhs.fX-rhs.fX : res;
    }
    
    public int getX() { return fX; }
    public int getY() { return fY; }
    public int getKey() { return fKey; }
    public int getOwner() { return fOwner; }
    public void setOwner(int o) { fOwner=o; }
}
