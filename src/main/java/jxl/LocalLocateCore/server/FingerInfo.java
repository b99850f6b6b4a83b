/*
 * Holds one stored fingerprint: its building, floor, x/y coordinates, id and AP count, plus its AP
 * readings in a WifiMap.
 */
package jxl.LocalLocateCore.server;

import jxl.LocalLocateCore.protocol.WifiMap;

public    class  FingerInfo {
		public FingerInfo(int maxApNo) {
			WifiMapArray = new WifiMap(maxApNo);
		}
		 public FingerInfo() {
			 WifiMapArray = new WifiMap();
		}
		
		public      String Building;
		public   String Floor;
		 public  double    Xcor;
		public   double     Ycor;
		public   int           Id;
		public    WifiMap     WifiMapArray;
		public int ApNo;
	}
