/*
 * Holds a curve point as two 16-word int arrays, built from strings or bytes through BaseField or
 * copied from int arrays. update overwrites those arrays in place, newCopy returns an independent
 * copy, Cleanup zeroes them, and a point whose coordinates are both zero counts as infinity.
 */
package ua.jalnedex.author.cryptolib;

/**
 * <code>EcPoint</code> class is designed to keep an elliptic curve point affine coordinates (<i>x</i>, <i>y</i>).
 */
public class EcPoint
{
/**
 * Coordinates of a point.
*/
	public int[] x, y;
	public EcPoint()
	{
		x = new int[16];
		y = new int[16];
	}
	public EcPoint(String coordX, String coordY)
	{
		x = BaseField.getElement(coordX);
		y = BaseField.getElement(coordY);
	}
	public EcPoint(byte[] coordX, byte[] coordY)
	{
		x = BaseField.getElement(coordX, coordX.length);
		y = BaseField.getElement(coordY, coordY.length);
	}
	/**
	 * this() allocates the 16-word arrays first, so that update has targets to copy into.
	 */
	public EcPoint(int[] coordX, int[] coordY)
	{ this(); update(coordX, coordY); }
	public void update(int[] coordX, int[] coordY)
	{
		// Exactly 16 words are copied, so each source array needs at least 16 elements or
		// arraycopy throws.
		System.arraycopy(coordX, 0, x, 0, 16);
		System.arraycopy(coordY, 0, y, 0, 16);
	}
	public EcPoint newCopy()
	{
		EcPoint result = new EcPoint();
		System.arraycopy(x, 0, result.x, 0, 16);
		System.arraycopy(y, 0, result.y, 0, 16);
		return result;
	}
	public void Cleanup()
	{
		// The same arrays are zeroed in place, so any code holding them sees the cleared values.
		for(int i = 0; i < 16; i++)
		{ x[i] = 0; }
		for(int i = 0; i < 16; i++)
		{ y[i] = 0; }
	}
	public boolean isInfinity()
	{ return BaseField.IsZero(x) && BaseField.IsZero(y); }
        /**
         * Overrides Object.equals(); points are equal when all coordinate words match.
         */
        @Override
        public boolean equals(Object o) {
            // Null and objects of other types fail instanceof and compare unequal.
            if(!( o instanceof EcPoint ))
                return false;
            // Equal points share x[0], which keeps hashCode, built from x[0] alone, consistent
            // with this test.
            for(int i = 0; i < 16; i++) {
                if(((EcPoint)o).x[i] != x[i])
                    return false;
            }
            for(int i = 0; i < 16; i++) {
                if(((EcPoint)o).y[i] != y[i])
                    return false;
            }
            return true;
        }

        /**
         * Overrides Object.hashCode()
         */
        @Override
	public int hashCode()
	{ return x[0]; }
}
