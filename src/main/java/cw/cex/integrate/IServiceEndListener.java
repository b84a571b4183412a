package cw.cex.integrate;

/**
 * CEXService 换了当前用户（各对象须按新的 CEX 号重新取得）时回调。
 */
public interface IServiceEndListener {
	void serviceEnd();
}
