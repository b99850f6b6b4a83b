/*
 * Fingerprint block record. Fingers and ApIds are final containers that loadBlock clears and
 * refills, and Loaded only becomes true after the whole file has parsed.
 */
package jxl.LocalLocateCore.server;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * 指纹库的一块：一个建筑一个楼层的指纹，保存在指纹包里的一个文件中（list1.txt 的 BLOCK 行）。
 * ApIds 为本块指纹出现过的全部接入点编号，用来挑选与扫描相关的块。
 */
public class Block {

	public int Id;
	public String Building;
	public String Floor;
	public String FileName;
	public final List<FingerInfo> Fingers = new ArrayList<FingerInfo>();
	/**
	 * Only non-negative AP ids are set here, because a BitSet has no negative indexes.
	 */
	public final BitSet ApIds = new BitSet();
	public boolean Loaded = false;

	public Block(int id, String building, String floor, String fileName) {
		Id = id;
		Building = building;
		Floor = floor;
		FileName = fileName;
	}
}
