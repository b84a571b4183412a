/*
 * Contract for a per-user message store. The type codes select alarm or violation messages for
 * queries and counts.
 */
package cw.cex.integrate;

import java.util.ArrayList;

/**
 * 每个 CEX 号的消息存储（报警、违章），按类型读取，可删除。
 */
public interface IInfoManager {
	int TYPE_ALARM = 1;
	int TYPE_VIOLATION = 2;

	/** 存入一条消息，返回它的编号 */
	long addInfoManager(int type, String time, String data);

	/** 一种类型的消息，按到达先后 */
	ArrayList<InfoManagerData> getInfoManagerByType(int type);

	/** 每种类型最新的一条，按类型 */
	ArrayList<InfoManagerData> getLatestInfoManagerOfTypes();

	/** 一种类型的消息条数 */
	int getInfoManagerCount(int type);

	/**
	 * Deletes by the ids that addInfoManager returns or that each InfoManagerData carries.
	 */
	void deleteInfoManager(ArrayList<Long> ids);
}
