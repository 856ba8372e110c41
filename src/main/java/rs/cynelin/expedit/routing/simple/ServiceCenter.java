/*
 * Immutable IServiceCenter holding a numeric ID, a name, an abbreviation and the isIPoint flag,
 * all fixed at construction. It does not override equals or hashCode, so two instances with the
 * same values are still unequal.
 */
package rs.cynelin.expedit.routing.simple;

import rs.cynelin.expedit.common.routing.IServiceCenter;

public class ServiceCenter implements IServiceCenter
{
    private final int m_iD;
    private final String m_centerName;
    private final String m_centerNameAbbr;
    private final boolean m_isIPoint;
    
    public ServiceCenter(int ID, String centerName, String centerNameAbbr, boolean isIPoint)
    {
        m_iD = ID;
        m_centerName = centerName;
        m_centerNameAbbr = centerNameAbbr;
        m_isIPoint = isIPoint;
    }
    
    @Override
    public int getCenterID() 
    {
        return m_iD;
    }
    
    public String getCenterName()
    {
        return m_centerName;
    }
    
    @Override    
    public String getCenterAbbr()
    {
        return m_centerNameAbbr;
    }

    @Override
    public boolean isIPoint()
    {
        return m_isIPoint;
    }
}
