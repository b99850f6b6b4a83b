/*
 * Static helpers that turn server text into numbers and display strings, keep only the tail of
 * ids, and stamp the current time. The numeric parsers treat null, the literal "null" and "" as
 * zero; any other non-numeric text throws NumberFormatException.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Util {
	/**
	 * The pattern gives a 14-digit local time, year through second, with no separators.
	 */
	private static SimpleDateFormat timeStampSdf = new SimpleDateFormat("yyyyMMddHHmmss");
	public static double getDouble(String str) {
		double strd = 0;
		if (str != null && !"null".equals(str)
				&& !"".equals(str)) {
			strd = Double.parseDouble(str);
		}
		return strd;
	}
	
	public static int getInt(String str) {
		int strd = 0;
		if (str != null && !"null".equals(str)
				&& !"".equals(str)) {
			strd = Integer.parseInt(str);
		}
		return strd;
	}
	
	/**
	 * Always two decimals, using DecimalFormat's default half-even rounding: "3.456" gives "3.46"
	 * and "5" gives "5.00".
	 */
	public static String formateRate2(String rateStr){
		if("null".equals(rateStr) || rateStr == null || rateStr.equals("")){
			rateStr = "0";
		}
		double d = Double.valueOf(rateStr);
		String str;
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);// 小数点后最多几位
		df.setMinimumFractionDigits(2);// 小数点后最少几位
		str = df.format(d);
		return str;
	}
	
	public static String formatRate(String rateStr){
		if("null".equals(rateStr) || rateStr == null || rateStr.equals("")){
			rateStr = "0";
		}
		double d = Double.valueOf(rateStr);
		String str;
		// The pattern "0" drops the fraction with half-even rounding: "2.5" gives "2" and "3.5"
		// gives "4".
		DecimalFormat df = new DecimalFormat("0");
		str = df.format(d);
		return str;
	}
	
	public static String getTimeStamp(){
		String str = "";
		try{
			str = timeStampSdf.format(new Date());
		}catch(Exception ex){
		}
		return str;
	}

	/**
	 * 截取最后8位
	 */
	public static String getLast8Word(String spliteStr){
		// Whitespace-only input counts as empty and returns "". Strings of eight or fewer
		// characters come back unchanged, and "12345678901" gives "45678901".
		if(isEmpty(spliteStr)){
			return "";
		}
		if(spliteStr.length() > 8){
			return spliteStr.substring(spliteStr.length() -8 , spliteStr.length());
		}
		return spliteStr;
	}
	
	/**
	 * 截取最后4位
	 */
	public static String getLast4Word(String spliteStr){
		if(isEmpty(spliteStr)){
			return "";
		}
		if(spliteStr.length() > 4){
			return spliteStr.substring(spliteStr.length() - 4, spliteStr.length());
		}
		return spliteStr;
	}
	/**
	 * 判断输入的字符是否为空
	 * 
	 * @return 为空返回true,否则返回false
	 */
	public static boolean isEmpty(String input) {
		
		if (input == null || "".equals(input))
			return true;
		
		// Only space, tab, CR and LF count as blank. Any other character, including other Unicode
		// spaces, makes the input non-empty.
		for(int i=0;i<input.length();i++){
			char c = input.charAt(i);
			if(c!=' '&&c!='\t'&&c!='\r'&&c!='\n')
				return false;
		}
		return true;
	}
}
