/*
 * Computes the match score between a live Wi-Fi scan and a stored fingerprint, and forwards the
 * neighbour, floor, interpolation and threshold methods to AcoreNative. The constructor copies the
 * tuning values from AcoreNative.getParameters into public fields that the forwarded methods can
 * read through this, then sizes four scratch arrays that only mesc uses. mesc pairs the readings
 * by AP key and returns the match count with a mean squared difference.
 */
package jxl.LocalLocateCore.server;

import jxl.LocalLocateCore.protocol.WifiMap;

public class Acore{ 
	// The native library libAcore.so is not shipped: AcoreNative computes its methods in Java.
	
	public int DEFAULT_MIN_MATCH_APNO;
	public double DEFAULT_MIN_RSSI_DIS;
	public double DEFAULT_XCOR_ERROR_VALUE;
	public double DEFAULT_YCOR_ERROR_VALUE;
	public int DEFAULT_NBR_P_VALUE;
	public int DEFAULT_MAX_NBR_NO;
	private int  maxApFeatureNo;
	public  String XXX;
	
	
	/**
	 * Scratch buffers sized by maxApFeatureNo and reused by every mesc call, so two mesc calls on
	 * one instance must not overlap.
	 */
	private int []matchedRssi;
	private int []matchedRefValues;
	private double []centeredRssi;
	private double []centeredRefValues;
	
	public Acore()
	{
		// The tuning values come from the native side (AcoreNative).
		Parameters params = getParameters();
		DEFAULT_MIN_MATCH_APNO = params.default_min_match_apno;
		DEFAULT_MIN_RSSI_DIS = params.default_min_rssi_dis;
		DEFAULT_XCOR_ERROR_VALUE = params.default_xcor_error_value;
		DEFAULT_YCOR_ERROR_VALUE = params.default_ycor_error_value;
		DEFAULT_NBR_P_VALUE= params.default_nbr_p_value;
		DEFAULT_MAX_NBR_NO= params.default_max_nbr_no;
		
		int bias1 = params.bias1;
		maxApFeatureNo = params.max_ap_feature_no;
		int bias2 = params.bias2;
		int default_nbr_no= params.default_nbr_no;
		XXX = params.xxx;
		
		
		// More APs matched in one mesc call than maxApFeatureNo makes the buffer writes throw
		// ArrayIndexOutOfBoundsException.
		matchedRssi = new int[maxApFeatureNo];
		matchedRefValues = new int[maxApFeatureNo];
	 	
	 	centeredRssi = new double[maxApFeatureNo];
	 	centeredRefValues = new double[maxApFeatureNo];
	}

public    Parameters getParameters(){ return AcoreNative.getParameters(); }
public    double rssiDistance(double r1,double x1,double r2,double x2){ return AcoreNative.rssiDistance(this,r1,x1,r2,x2); }
public    int resetNbrPointsWeight(PointDouble [] nbrs){ return AcoreNative.resetNbrPointsWeight(this,nbrs); }
public    void updateNeighborP(double dis1,FingerInfo fi,PointDouble[] nbrs){ AcoreNative.updateNeighborP(this,dis1,fi,nbrs); }
public    String decideFloor(PointDouble [] nbrs){ return AcoreNative.decideFloor(nbrs); }
public    PointDouble Interloc(PointDouble[] nbrs,int floorType){ return AcoreNative.Interloc(this,nbrs,floorType); }
public   boolean  jxlCondition1(int apNo,int nbrNo1,int nbrNo2 ){ return AcoreNative.jxlCondition1(this,apNo,nbrNo1,nbrNo2); }
public  boolean  jxlCondition11(int apNo,int nbrNo1,int nbrNo2  ){ return AcoreNative.jxlCondition11(this,apNo,nbrNo1,nbrNo2); }
public   double jxlAveDis11(int nbrNo,int nb1,double varX,int nb2){ return AcoreNative.jxlAveDis11(nbrNo,nb1,varX,nb2); }
public  double jxlAveDis12(double dis,int nbrNo1){ return AcoreNative.jxlAveDis12(dis,nbrNo1); } 
public   boolean  jxlCondition2(int apNo,int nbrNo1,int nbrNo2 ){ return AcoreNative.jxlCondition2(this,apNo,nbrNo1,nbrNo2); }
public  double jxlAveDis2(double dis,int nbrNo1){ return AcoreNative.jxlAveDis2(dis,nbrNo1); }
public   boolean  jxlCondition3(int apNo,int nbrNo1,int nbrNo2 ){ return AcoreNative.jxlCondition3(this,apNo,nbrNo1,nbrNo2); }
public   double jxlAveDis3(double dis,int nbrNo1){ return AcoreNative.jxlAveDis3(dis,nbrNo1); }

// Mean squared difference of the mean-centered readings over the APs present in both maps
public Mesc mesc(WifiMap wifi_map_array, WifiMap wifi_map_fp)
{
	
	int reading_count = 0;
	double wifi_sumN = 0, wifi_sumF = 0;
	int matchNo = 0;	
		
	//calculate wifi N,F average
	for (int i = 0; i < wifi_map_array.size(); i++)
	{
		int k = wifi_map_array.keyAt(i);
		int v = wifi_map_array.valueAt(i);
		// -100 is the default passed to get, so an AP missing from the fingerprint and one stored
		// as -100 are both skipped.
		if (wifi_map_fp.get(k, (byte )-100) == -100) continue;

		// reading_count and matchNo rise together, so either one bounds the filled part of the
		// buffers.
		reading_count++;
		wifi_sumN += (double) v;
		matchedRssi[matchNo] = v;
		int f = wifi_map_fp.get(k);
		wifi_sumF += (double) f;

		matchedRefValues[matchNo] = f;
		matchNo++;
	}
	
	
	
	double wifi_avN = 0, wifi_avF = 0;
	// With no common APs both averages stay 0 and mesc returns a count of 0 and a score of 0.
	if (reading_count > 0)
	{
		wifi_avN = wifi_sumN / reading_count;
		wifi_avF = wifi_sumF / reading_count;
	}
	double diff_sum = 0;
	for (int i = 0; i < matchNo; i++)
	{
		centeredRssi[i] =   ((double) matchedRssi[i]) - wifi_avN;	
		centeredRefValues[i] = ((double) matchedRefValues[i]) - wifi_avF;
		double diffs = centeredRssi[i] - centeredRefValues[i];
		diff_sum += diffs*diffs;				
	}
	
	double curMds = 0;
	if (reading_count > 0)
	{
		// Example: scan {-50,-60} and fingerprint {-55,-70} give means -55 and -62.5, centred
		// values (5,-5) and (7.5,-7.5), squared differences 6.25 each, so the score is 12.5/2 =
		// 6.25.
		curMds = diff_sum / reading_count;
	}
	return new Mesc(reading_count,curMds );
}


	
}
