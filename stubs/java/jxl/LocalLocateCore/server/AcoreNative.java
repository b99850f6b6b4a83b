/*
 * Stand-in for libAcore.so, the native half of jxl.LocalLocateCore.server.Acore (its `native`
 * methods), which is not in the tree and not served. Plain Java doing what the methods' names and
 * their caller LocalServer say: the tuning parameters, the signal distance between a scan and a
 * fingerprint, the k-nearest-neighbour list and its weights, the floor vote, the weighted
 * interpolation and the adaptive neighbour cut-off (jxlCondition / jxlAveDis). Acore's methods
 * hand on to these, passing the Acore so that its public DEFAULT_* tuning fields are honoured.
 */
package jxl.LocalLocateCore.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class AcoreNative {

	/** Scans hearing at least this many known access points count as rich. */
	static final int BIAS1 = 6;
	/** At most this many neighbours may lie off the leading floor for the narrow cut-off. */
	static final int BIAS2 = 1;
	/** Neighbours wanted for a rich scan. */
	static final int DEFAULT_NBR_NO = 4;
	/** Difference (dB) an access point heard by only one of scan and fingerprint counts as. */
	static final double UNHEARD_DIS = 6.0;

	private AcoreNative() {
	}

	static Parameters getParameters() {
		Parameters p = new Parameters();
		p.default_min_match_apno = 3;
		p.default_min_rssi_dis = 1.0;
		p.default_xcor_error_value = 10.0;
		p.default_ycor_error_value = 10.0;
		p.default_nbr_p_value = 3;
		p.default_max_nbr_no = 8;
		p.bias1 = BIAS1;
		p.max_ap_feature_no = 256;
		p.bias2 = BIAS2;
		p.default_nbr_no = DEFAULT_NBR_NO;
		// Password of the fingerprint packages (list1.pkg): the packages made for this project are
		// not encrypted.
		p.xxx = "";
		return p;
	}

	/**
	 * Signal distance (dB) of a fingerprint from a scan: the root mean square difference over the
	 * access points either side hears, at least DEFAULT_MIN_RSSI_DIS. The matchNo common ones
	 * count with mesc's mean squared centred difference (mds); each of the
	 * scanApNo + fingerApNo - 2 * matchNo heard on one side only counts as UNHEARD_DIS, as if
	 * heard very weakly on the other side. No common access point gives +infinity.
	 */
	static double rssiDistance(Acore core, double mds, double matchNo, double scanApNo,
			double fingerApNo) {
		if (matchNo <= 0) {
			return Double.POSITIVE_INFINITY;
		}
		double unmatched = Math.max(scanApNo + fingerApNo - 2 * matchNo, 0);
		double squares = Math.max(mds, 0) * matchNo + UNHEARD_DIS * UNHEARD_DIS * unmatched;
		return Math.max(Math.sqrt(squares / (matchNo + unmatched)), core.DEFAULT_MIN_RSSI_DIS);
	}

	/**
	 * Inserts the fingerprint fi, at signal distance dis, into nbrs: the array stays sorted by
	 * ascending distance with empty (null) slots at the end, and the farthest falls off when full.
	 */
	static void updateNeighborP(Acore core, double dis, FingerInfo fi, PointDouble[] nbrs) {
		if (fi == null || nbrs == null || Double.isNaN(dis) || Double.isInfinite(dis)) {
			return;
		}
		int pos = 0;
		while (pos < nbrs.length && nbrs[pos] != null && nbrs[pos].Dis <= dis) {
			pos++;
		}
		if (pos >= nbrs.length) {
			return;
		}
		System.arraycopy(nbrs, pos, nbrs, pos + 1, nbrs.length - pos - 1);
		PointDouble p = new PointDouble(fi.Floor, fi.Xcor, fi.Ycor);
		p.Building = fi.Building;
		p.Id = fi.Id;
		p.Dis = dis;
		p.P = 0;
		nbrs[pos] = p;
	}

	/**
	 * Moves the neighbours to the front of nbrs (order kept) and gives each the weight
	 * 1 / max(Dis, DEFAULT_MIN_RSSI_DIS)^DEFAULT_NBR_P_VALUE, normalised to sum 1. Returns the number
	 * of neighbours.
	 */
	static int resetNbrPointsWeight(Acore core, PointDouble[] nbrs) {
		if (nbrs == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < nbrs.length; i++) {
			if (nbrs[i] != null) {
				nbrs[n++] = nbrs[i];
			}
		}
		for (int i = n; i < nbrs.length; i++) {
			nbrs[i] = null;
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			double d = Math.max(nbrs[i].Dis, core.DEFAULT_MIN_RSSI_DIS);
			nbrs[i].P = 1.0 / Math.pow(d, core.DEFAULT_NBR_P_VALUE);
			sum += nbrs[i].P;
		}
		for (int i = 0; i < n; i++) {
			nbrs[i].P /= sum;
		}
		return n;
	}

	/** The floor with the largest summed weight; a tie goes to the floor of the nearer neighbour. */
	static String decideFloor(PointDouble[] nbrs) {
		Map<String, Double> weights = new LinkedHashMap<String, Double>();
		if (nbrs != null) {
			for (PointDouble p : nbrs) {
				if (p == null) {
					continue;
				}
				Double w = weights.get(p.Floor);
				weights.put(p.Floor, (w == null ? 0 : w) + p.P);
			}
		}
		String best = null;
		double bestWeight = -1;
		for (Map.Entry<String, Double> e : weights.entrySet()) {
			if (e.getValue() > bestWeight) {
				best = e.getKey();
				bestWeight = e.getValue();
			}
		}
		return best;
	}

	/**
	 * Weighted mean position of the neighbours. floorType 0 (a one-floor building) uses them all,
	 * on the floor of the nearest; otherwise only those on the floor decideFloor picks. Neighbours
	 * farther than DEFAULT_XCOR_ERROR_VALUE / DEFAULT_YCOR_ERROR_VALUE from that mean are then left
	 * out and the mean taken again, unless that would leave none. Null when there is no neighbour.
	 */
	static PointDouble Interloc(Acore core, PointDouble[] nbrs, int floorType) {
		if (nbrs == null) {
			return null;
		}
		String floor = null;
		if (floorType != 0) {
			floor = decideFloor(nbrs);
		} else {
			for (PointDouble p : nbrs) {
				if (p != null) {
					floor = p.Floor;
					break;
				}
			}
		}
		boolean[] use = new boolean[nbrs.length];
		int count = 0;
		for (int i = 0; i < nbrs.length; i++) {
			PointDouble p = nbrs[i];
			use[i] = p != null && (floorType == 0 || same(floor, p.Floor));
			if (use[i]) {
				count++;
			}
		}
		if (count == 0) {
			return null;
		}
		PointDouble mean = weightedMean(nbrs, use);
		boolean[] near = new boolean[nbrs.length];
		int nearCount = 0;
		for (int i = 0; i < nbrs.length; i++) {
			near[i] = use[i] && Math.abs(nbrs[i].Xcor - mean.Xcor) <= core.DEFAULT_XCOR_ERROR_VALUE
					&& Math.abs(nbrs[i].Ycor - mean.Ycor) <= core.DEFAULT_YCOR_ERROR_VALUE;
			if (near[i]) {
				nearCount++;
			}
		}
		if (nearCount > 0 && nearCount < count) {
			mean = weightedMean(nbrs, near);
		}
		mean.Floor = floor;
		return mean;
	}

	private static PointDouble weightedMean(PointDouble[] nbrs, boolean[] use) {
		double sw = 0, sx = 0, sy = 0, sd = 0;
		PointDouble first = null;
		for (int i = 0; i < nbrs.length; i++) {
			if (!use[i]) {
				continue;
			}
			PointDouble p = nbrs[i];
			if (first == null) {
				first = p;
			}
			// Weights not yet reset (all 0) count equally.
			double w = p.P > 0 ? p.P : 1e-9;
			sw += w;
			sx += w * p.Xcor;
			sy += w * p.Ycor;
			sd += w * p.Dis;
		}
		PointDouble r = new PointDouble(first.Floor, sx / sw, sy / sw);
		r.Building = first.Building;
		r.Id = first.Id;
		r.Dis = sd / sw;
		r.P = 1;
		return r;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Rich scan: at least BIAS1 known access points and DEFAULT_NBR_NO neighbours. */
	static boolean jxlCondition1(Acore core, int apNo, int nbrNo1, int nbrNo2) {
		return apNo >= BIAS1 && nbrNo1 >= DEFAULT_NBR_NO;
	}

	/** Of the nbrNo1 neighbours, nbrNo2 lie on the leading floor, and at most BIAS2 do not. */
	static boolean jxlCondition11(Acore core, int apNo, int nbrNo1, int nbrNo2) {
		return nbrNo1 - nbrNo2 <= BIAS2;
	}

	/**
	 * Cut-off for a rich scan whose neighbours keep to one floor: meanDis, the mean distance of
	 * the nb1 neighbours on the leading floor, widened by the share of the nb2 others among nbrNo.
	 */
	static double jxlAveDis11(int nbrNo, int nb1, double meanDis, int nb2) {
		if (nbrNo <= 0 || nb1 <= 0) {
			return Double.MAX_VALUE;
		}
		return meanDis * (1.0 + (double) nb2 / nbrNo);
	}

	/** Cut-off for a rich scan over several floors: the mean distance, dis / nbrNo1. */
	static double jxlAveDis12(double dis, int nbrNo1) {
		return nbrNo1 <= 0 ? Double.MAX_VALUE : dis / nbrNo1;
	}

	/** Ordinary scan: at least DEFAULT_MIN_MATCH_APNO known access points and two neighbours. */
	static boolean jxlCondition2(Acore core, int apNo, int nbrNo1, int nbrNo2) {
		return apNo >= core.DEFAULT_MIN_MATCH_APNO && nbrNo1 >= 2;
	}

	/** Cut-off for an ordinary scan: 1.5 times the mean distance. */
	static double jxlAveDis2(double dis, int nbrNo1) {
		return nbrNo1 <= 0 ? Double.MAX_VALUE : 1.5 * dis / nbrNo1;
	}

	/** Sparse scan: any neighbour at all. */
	static boolean jxlCondition3(Acore core, int apNo, int nbrNo1, int nbrNo2) {
		return nbrNo1 >= 1;
	}

	/** Cut-off for a sparse scan: twice the mean distance. */
	static double jxlAveDis3(double dis, int nbrNo1) {
		return nbrNo1 <= 0 ? Double.MAX_VALUE : 2.0 * dis / nbrNo1;
	}
}
