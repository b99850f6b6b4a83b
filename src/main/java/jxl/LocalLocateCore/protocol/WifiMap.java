/*
 * Keeps two parallel arrays sorted by key; put and get both find a key by binary search in
 * indexOfKey, whose negative result tells put where a missing key belongs, so keys stay unique and
 * ascending.
 */
package jxl.LocalLocateCore.protocol;

/**
 * 信号强度表：接入点编号（int）到信号强度（byte，dBm）的映射，按编号升序保存，
 * 所以 keyAt/valueAt 按编号顺序遍历。未记录的编号读作 -100。
 */
public class WifiMap {

	private int[] keys;
	private byte[] values;
	private int size;

	public WifiMap() {
		this(10);
	}

	public WifiMap(int capacity) {
		if (capacity < 0) {
			capacity = 0;
		}
		keys = new int[capacity];
		values = new byte[capacity];
		size = 0;
	}

	/**
	 * Searches only the first size slots; on a miss returns ~lo, e.g. keys {3,7} and key 5 give
	 * lo=1 and -2, which put decodes back to 1.
	 */
	private int indexOfKey(int key) {
		int lo = 0, hi = size - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (keys[mid] < key) {
				lo = mid + 1;
			} else if (keys[mid] > key) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// 未找到：返回插入位置的反码
		return ~lo;
	}

	/** 记录或替换一个接入点的信号强度 */
	public void put(int key, byte value) {
		int i = indexOfKey(key);
		if (i >= 0) {
			values[i] = value;
			return;
		}
		i = ~i;
		if (size == keys.length) {
			// The floor of 4 lets a map built with capacity 0 grow: 0 to 4, then 8, 16.
			int n = Math.max(4, size * 2);
			int[] k = new int[n];
			byte[] v = new byte[n];
			System.arraycopy(keys, 0, k, 0, size);
			System.arraycopy(values, 0, v, 0, size);
			keys = k;
			values = v;
		}
		// Shifts entries from i one slot right; size - i is 0 when appending.
		System.arraycopy(keys, i, keys, i + 1, size - i);
		System.arraycopy(values, i, values, i + 1, size - i);
		keys[i] = key;
		values[i] = value;
		size++;
	}

	public byte get(int key) {
		return get(key, (byte) -100);
	}

	public byte get(int key, byte valueIfKeyNotFound) {
		int i = indexOfKey(key);
		return i >= 0 ? values[i] : valueIfKeyNotFound;
	}

	public int size() {
		return size;
	}

	public int keyAt(int index) {
		if (index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return keys[index];
	}

	public byte valueAt(int index) {
		if (index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return values[index];
	}
}
