/*
 * Public, mutable display metrics plus conversion of a size into pixels by density.
 */
package cn.pelderix.meetoftuhao.bean;

public class DensityScale {
	public int width;
	public int height;
	public int spacing;
	public float density;
	public String deviceId;
	public String summary;
	
	
	public int toPixels(int size){
		
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: size 3 at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (size * density + 0.5f);
		
	}
}
