/*
 * Plane geometry for a point and a segment: straight distance, distance to the segment, the
 * perpendicular foot, whether that foot lies within the segment, and the nearest segment point
 * built from the last two.
 */
package com.qualatra.bl.common;

public class Utility {
	
	public static double getDistance(double x, double y, double x1, double y1) {
		return Math.sqrt((x-x1) * (x-x1) + (y-y1) * (y-y1)); 
	}
	
	public static double PointToSegDist(double x, double y, double x1, double y1, double x2, double y2) {
		double dist; 
		// Dot product of the segment direction with the vector to the point; at most zero means
		// the start is closest, at least the squared length means the end. Example: segment
		// (0,0)-(4,0), point (1,3) gives cross 4, d2 16, r 0.25, foot (1,0), distance 3.
		double cross = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1); 
		if (cross <= 0) {
			dist = getDistance(x, y, x1, y1); 
		} else {
			double d2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1); 
			if (cross >= d2) {
				dist = getDistance(x, y, x2, y2); 
			} else {
				double r = cross / d2; 
				double px = x1 + (x2 - x1) * r; 
				double py = y1 + (y2 - y1) * r; 
				dist = Math.sqrt(((x - px) * (x - px) + (y - py) * (y - py))); 
			}
		}
		return dist; 
	}
	
	/**
	 * 点在直线上的垂足
	 */ 
	public static double[] getRoot(double X, double Y, double sX, double sY, double eX, double eY) { 
		double r = (eX - sX) * (eX - sX) + (eY - sY) * (eY - sY);
	    // r is the fraction from the end back toward the start, so the foot is r*s + (1-r)*e;
	    // ProjectPointOnSegment calls this only after a zero-length segment is ruled out.
	    r = ((eX - sX) * (eX - X) + (eY - sY) * (eY - Y)) / r;
	    double Temp_x = r * sX + (1.0 - r) * eX;
	    double Temp_y = r * sY + (1.0 - r) * eY;
	    return new double[]{Temp_x, Temp_y};
	}
	
	public static boolean IsProjectOnLine(double X, double Y, double sX, double sY, double eX, double eY) {
		
		boolean bReturn = true;
		if (sX == eX && sY == eY) {
			bReturn = false;
		} else {
			//各点之间距离的平方
			double asq = (X - sX) * (X - sX) + (Y - sY) * (Y - sY);
			double bsq = (X - eX) * (X - eX) + (Y - eY) * (Y - eY);
			double csq = (eX - sX) * (eX - sX) + (eY - sY) * (eY - sY);
			
			// By the law of cosines, an obtuse angle at the end or start puts the foot outside; a
			// right angle still counts as on the segment.
			if (bsq + csq < asq) {
				bReturn = false;
			} else if (asq + csq < bsq) {
				bReturn = false;
			}
		}
		
		return bReturn;
	}
	
	public static double[] ProjectPointOnSegment(double X, double Y, double sX, double sY, double eX, double eY) {
		double[] dArrayResult = null;
		
		if (IsProjectOnLine(X, Y, sX, sY, eX, eY)) {
			dArrayResult = getRoot(X, Y, sX, sY, eX, eY);
		} else {
			//选取距离短的
			double dStart = (X - sX) * (X - sX) + (Y - sY) * (Y - sY);
			double dEnd = (X - eX) * (X - eX) + (Y - eY) * (Y - eY);
			
			// Ties go to the end point.
			if (dStart < dEnd) {
				dArrayResult = new double[]{sX, sY};
			} else {
				dArrayResult = new double[]{eX, eY};
			}
		}
		
		return dArrayResult;
	}
}
