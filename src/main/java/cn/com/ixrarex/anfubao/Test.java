/*
 * main calls output, which concatenates a prefix, the value 1.5 and the simple class name.
 */
package cn.com.ixrarex.anfubao;

public class Test {

	public static void main(String[] args) {
		output(1.5, Test.class);
	}
	
	public static void output(Object value,Class className){
		String strMsg = ("iceqi: ");
		strMsg += value;
		strMsg += ("; ");
		strMsg += className.getSimpleName();
	}

}
