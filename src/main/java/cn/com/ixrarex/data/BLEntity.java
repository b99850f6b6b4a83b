/*
 * Common supertype that lets any parsed response travel, and be serialized, as a BLEntity.
 */
package cn.com.ixrarex.data;

import java.io.Serializable;

/**
 * 所有数据实体的基类；缓存以 Java 序列化保存，所以实体必须可序列化。
 */
public class BLEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public BLEntity() {
	}
}
