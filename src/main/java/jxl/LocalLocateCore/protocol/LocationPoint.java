/*
 * A mutable fix holding a floor, two coordinates and a capture timestamp. The coordinate
 * constructors stamp Time with the current clock, the no-argument constructor leaves Floor null
 * and both coordinates at -1, and clone makes a shallow copy.
 */
package jxl.LocalLocateCore.protocol;

public class LocationPoint implements Cloneable{

	
	/**楼层**/
	public  String Floor=null;
	/**X坐标，-1代表无X坐标**/
	public double Xcor=-1;
	/**Y坐标，-1代表无Y坐标**/
	public double Ycor=-1;
	/**定位时间，自1970 年1 月1 日算起的毫秒数（UTC）**/
	public long Time;
	
	
	public LocationPoint() {
		
	}

	public LocationPoint(double Xcor, double Ycor) {
		this.Xcor = Xcor;
		this.Ycor = Ycor;
		Time = System.currentTimeMillis();
	}
	
	
	public LocationPoint(String Floor, double Xcor, double Ycor) {
		this.Floor = Floor;
		this.Xcor = Xcor;
		this.Ycor = Ycor;
		Time = System.currentTimeMillis();
	}


	/*
	 * 复制
	 */
	@Override
	public Object clone(){
		LocationPoint locationPoint=null;
		try {
			locationPoint=(LocationPoint) super.clone();
			
		} catch (CloneNotSupportedException e) {
			
		}
		return locationPoint;
		
	}
}
