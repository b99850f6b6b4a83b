/*
 * Builds one brand entry whose sort key is computed once in the constructor. toPinyin turns the
 * name into uppercase, toneless pinyin, and compareTo orders by that key, puts '#'-prefixed keys
 * last, and breaks ties with the raw name. There is no setter, so the key always matches the name.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.productlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 品牌（热门 / 字母）列表的一项：品牌名称、品牌编码和名称的大写拼音。
 * 按拼音排序（字母列表的分组标题取拼音首字母）；不以字母开头的名称归入“#”，排在最后。
 */
public class HeatAndLetterSearchModel implements Comparable<HeatAndLetterSearchModel> {

	/**
	 * Shared by all instances and configured once in the static block before any toPinyin call;
	 * WITH_V writes ü as v, so converted syllables stay within A–Z.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private String name;
	private String brandID;
	private String pinyin;

	public HeatAndLetterSearchModel(String name, String brandID) {
		this.name = name;
		this.brandID = brandID;
		this.pinyin = toPinyin(name);
	}

	public String getName() {
		return name;
	}

	public String getBrandID() {
		return brandID;
	}

	/**
	 * 名称的大写拼音（汉字转拼音，字母转大写，其余字符原样），如“耐克”为“NAIKE”；
	 * 首字符不是字母时前面加“#”。从不为空。
	 */
	public String getPinyin() {
		return pinyin;
	}

	private static String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			// Trimming first means leading spaces never decide whether the key gets the '#'
			// prefix.
			for (char c : name.trim().toCharArray()) {
				String[] py = null;
				// Only characters in this CJK range are looked up; digits, punctuation and Latin
				// letters fall through to the uppercase branch below.
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
					try {
						py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						py = null;
					}
				}
				if (py != null && py.length > 0) {
					// A character with several readings returns several strings; only the first is
					// used, so that character always contributes its first reading.
					sb.append(py[0]);
				} else {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		// A null or empty name yields "#", and "3M" becomes "#3M" because '3' is below 'A', so
		// every name that does not start with a letter lands in the '#' group.
		if (sb.length() == 0 || sb.charAt(0) < 'A' || sb.charAt(0) > 'Z') {
			sb.insert(0, '#');
		}
		return sb.toString();
	}

	@Override
	public int compareTo(HeatAndLetterSearchModel another) {
		// The group is decided first: an entry starting with '#' compares greater, so it sorts
		// after every letter entry whatever the rest of its key.
		boolean mine = pinyin.startsWith("#");
		boolean other = another.pinyin.startsWith("#");
		if (mine != other) {
			return mine ? 1 : -1;
		}
		int result = pinyin.compareTo(another.pinyin);
		// Equal keys, such as two names with the same pinyin, fall back to the name so their order
		// is fixed; if either name is null the result stays 0.
		if (result == 0 && name != null && another.name != null) {
			result = name.compareTo(another.name);
		}
		return result;
	}
}
